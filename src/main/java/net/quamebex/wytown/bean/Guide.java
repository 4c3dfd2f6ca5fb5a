/*
 * Mutable holder for one guide image record, in which each upper-case field has a plain getter and
 * setter that do no checking or defaulting.
 */
package net.quamebex.wytown.bean;

public class Guide {
    private int IMAGE_ID;
    private String SRC_NAME;
    private String PATH;
    private int ROWNUM_;

    public int getIMAGE_ID() {
        return IMAGE_ID;
    }

    public void setIMAGE_ID(int IMAGE_ID) {
        this.IMAGE_ID = IMAGE_ID;
    }

    public String getSRC_NAME() {
        return SRC_NAME;
    }

    public void setSRC_NAME(String SRC_NAME) {
        this.SRC_NAME = SRC_NAME;
    }

    public String getPATH() {
        return PATH;
    }

    public void setPATH(String PATH) {
        this.PATH = PATH;
    }

    /**
     * Returns 0 when never set, because int fields default to zero.
     */
    public int getROWNUM_() {
        return ROWNUM_;
    }

    public void setROWNUM_(int ROWNUM_) {
        this.ROWNUM_ = ROWNUM_;
    }


}
