/*
 * Holds one catalog entry of a novel: ids, title, two time strings, section number, free flag,
 * coin cost and an admitted flag. It implements Parcelable: writeToParcel writes the fields in a
 * fixed order, the protected constructor reads them back in that same order, and CREATOR lets the
 * framework rebuild instances and arrays. CatalogAdapter reads SECTION_SN to mark the current
 * chapter and uses NOVEL_ID with SECTION_SN for its cache lookup.
 */
package com.example.reader.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Catalog implements Parcelable {

    private String SECTION_ID;
    private String NOVEL_ID;
    private String SECTION_TITLE;
    private String PUBLISH_TIME;
    private String CREATE_TIME;
    /**
     * An int here, while the ids are Strings, so the adapter can compare it directly with its
     * chapter number.
     */
    private int SECTION_SN;
    private int IS_FREE;
    private String COST_COIN;

    /**
     * Not part of the server-style uppercase fields, but still carried through parcels as a single
     * byte.
     */
    private boolean admitted;

    public String getSECTION_ID() {
        return SECTION_ID;
    }

    public void setSECTION_ID(String SECTION_ID) {
        this.SECTION_ID = SECTION_ID;
    }

    public String getNOVEL_ID() {
        return NOVEL_ID;
    }

    public void setNOVEL_ID(String NOVEL_ID) {
        this.NOVEL_ID = NOVEL_ID;
    }

    public String getSECTION_TITLE() {
        return SECTION_TITLE;
    }

    public void setSECTION_TITLE(String SECTION_TITLE) {
        this.SECTION_TITLE = SECTION_TITLE;
    }

    public String getPUBLISH_TIME() {
        return PUBLISH_TIME;
    }

    public void setPUBLISH_TIME(String PUBLISH_TIME) {
        this.PUBLISH_TIME = PUBLISH_TIME;
    }

    public String getCREATE_TIME() {
        return CREATE_TIME;
    }

    public void setCREATE_TIME(String CREATE_TIME) {
        this.CREATE_TIME = CREATE_TIME;
    }

    public int getSECTION_SN() {
        return SECTION_SN;
    }

    public void setSECTION_SN(int SECTION_SN) {
        this.SECTION_SN = SECTION_SN;
    }

    public int getIS_FREE() {
        return IS_FREE;
    }

    public void setIS_FREE(int IS_FREE) {
        this.IS_FREE = IS_FREE;
    }

    public String getCOST_COIN() {
        return COST_COIN;
    }

    public void setCOST_COIN(String COST_COIN) {
        this.COST_COIN = COST_COIN;
    }

    public boolean isAdmitted() {
        return admitted;
    }

    public void setAdmitted(boolean admitted) {
        this.admitted = admitted;
    }

    public Catalog() {

    }

    /**
     * The reads must follow writeToParcel exactly: five strings, two ints, one string, one byte;
     * changing one side without the other puts values into the wrong fields or misreads the rest.
     */
    protected Catalog(Parcel in) {
        SECTION_ID = in.readString();
        NOVEL_ID = in.readString();
        SECTION_TITLE = in.readString();
        PUBLISH_TIME = in.readString();
        CREATE_TIME = in.readString();
        SECTION_SN = in.readInt();
        IS_FREE = in.readInt();
        COST_COIN = in.readString();
        // Any nonzero byte reads as true, and writeToParcel only ever writes 1 or 0.
        admitted = in.readByte() != 0;
    }

    /**
     * Parcelable requires this public static field named CREATOR for the framework to rebuild
     * objects from a Parcel.
     */
    public static final Creator<Catalog> CREATOR = new Creator<Catalog>() {
        @Override
        public Catalog createFromParcel(Parcel in) {
            return new Catalog(in);
        }

        @Override
        public Catalog[] newArray(int size) {
            return new Catalog[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(SECTION_ID);
        dest.writeString(NOVEL_ID);
        dest.writeString(SECTION_TITLE);
        dest.writeString(PUBLISH_TIME);
        dest.writeString(CREATE_TIME);
        dest.writeInt(SECTION_SN);
        dest.writeInt(IS_FREE);
        dest.writeString(COST_COIN);
        dest.writeByte((byte) (admitted ? 1 : 0));
    }
}
