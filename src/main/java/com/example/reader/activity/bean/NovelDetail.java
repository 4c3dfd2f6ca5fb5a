/*
 * Holds the details of one novel as plain fields with getters and setters, plus a nested
 * SectionInfoBean for one section record. There is no logic: each setter stores its value and each
 * getter returns it unchanged, and nothing checks ranges or nulls. Unlike the other bean classes
 * it does not implement Parcelable, and several fields use different types from the fields with
 * the same names in those classes.
 */
package com.example.reader.activity.bean;

public class NovelDetail {

    /**
     * An int here but a String in Catalog and ChapterDetail, so a comparison across classes needs
     * a conversion; 42 here and "42" there do not compare equal without one.
     */
    private int NOVEL_ID;
    private int SITE_ID;
    private String NOVEL_TITLE;
    private String NOVEL_LOGO;
    private int IS_COMPLETED;
    private String NOVEL_LABEL;
    private String NOVEL_INTRO;
    /**
     * An int here but a String in NovelInfo, so values moved between the two classes need a
     * conversion.
     */
    private int TOTAL_PRICE;
    private int BARGAIN;
    /**
     * AUTH_LEVEL, COMPLETE_TIME, FYYDUNOVEL_CATEGORY and NOVEL_TYPE_DESC are typed Object and take
     * any value, so a caller must check the actual type before casting what the getters return.
     */
    private Object AUTH_LEVEL;
    private int NOVEL_SCORE;
    private String NOVEL_AUTHOR;
    private String CREATE_TIME;
    private Object COMPLETE_TIME;
    private int WORDS_SUM;
    private int IS_PUBLIC;
    private String NOVEL_CATEGORY;
    private Object FYYDUNOVEL_CATEGORY;
    private String NOVEL_TYPE;
    private Object NOVEL_TYPE_DESC;
    /**
     * Stays null until setSectionInfo is called, and getSectionInfo then returns null, so callers
     * must handle that case.
     */
    private SectionInfoBean sectionInfo;
    private int CLICK_SUM;
    private int RECOMMEND_VOTE;

    public int getNOVEL_ID() {
        return NOVEL_ID;
    }

    public void setNOVEL_ID(int NOVEL_ID) {
        this.NOVEL_ID = NOVEL_ID;
    }

    public int getSITE_ID() {
        return SITE_ID;
    }

    public void setSITE_ID(int SITE_ID) {
        this.SITE_ID = SITE_ID;
    }

    public String getNOVEL_TITLE() {
        return NOVEL_TITLE;
    }

    public void setNOVEL_TITLE(String NOVEL_TITLE) {
        this.NOVEL_TITLE = NOVEL_TITLE;
    }

    public String getNOVEL_LOGO() {
        return NOVEL_LOGO;
    }

    public void setNOVEL_LOGO(String NOVEL_LOGO) {
        this.NOVEL_LOGO = NOVEL_LOGO;
    }

    public int getIS_COMPLETED() {
        return IS_COMPLETED;
    }

    public void setIS_COMPLETED(int IS_COMPLETED) {
        this.IS_COMPLETED = IS_COMPLETED;
    }

    public String getNOVEL_LABEL() {
        return NOVEL_LABEL;
    }

    public void setNOVEL_LABEL(String NOVEL_LABEL) {
        this.NOVEL_LABEL = NOVEL_LABEL;
    }

    public String getNOVEL_INTRO() {
        return NOVEL_INTRO;
    }

    public void setNOVEL_INTRO(String NOVEL_INTRO) {
        this.NOVEL_INTRO = NOVEL_INTRO;
    }

    public int getTOTAL_PRICE() {
        return TOTAL_PRICE;
    }

    public void setTOTAL_PRICE(int TOTAL_PRICE) {
        this.TOTAL_PRICE = TOTAL_PRICE;
    }

    public int getBARGAIN() {
        return BARGAIN;
    }

    public void setBARGAIN(int BARGAIN) {
        this.BARGAIN = BARGAIN;
    }

    /**
     * Returns Object, so the caller decides how to interpret the value.
     */
    public Object getAUTH_LEVEL() {
        return AUTH_LEVEL;
    }

    public void setAUTH_LEVEL(Object AUTH_LEVEL) {
        this.AUTH_LEVEL = AUTH_LEVEL;
    }

    public int getNOVEL_SCORE() {
        return NOVEL_SCORE;
    }

    public void setNOVEL_SCORE(int NOVEL_SCORE) {
        this.NOVEL_SCORE = NOVEL_SCORE;
    }

    public String getNOVEL_AUTHOR() {
        return NOVEL_AUTHOR;
    }

    public void setNOVEL_AUTHOR(String NOVEL_AUTHOR) {
        this.NOVEL_AUTHOR = NOVEL_AUTHOR;
    }

    public String getCREATE_TIME() {
        return CREATE_TIME;
    }

    public void setCREATE_TIME(String CREATE_TIME) {
        this.CREATE_TIME = CREATE_TIME;
    }

    public Object getCOMPLETE_TIME() {
        return COMPLETE_TIME;
    }

    public void setCOMPLETE_TIME(Object COMPLETE_TIME) {
        this.COMPLETE_TIME = COMPLETE_TIME;
    }

    public int getWORDS_SUM() {
        return WORDS_SUM;
    }

    public void setWORDS_SUM(int WORDS_SUM) {
        this.WORDS_SUM = WORDS_SUM;
    }

    public int getIS_PUBLIC() {
        return IS_PUBLIC;
    }

    public void setIS_PUBLIC(int IS_PUBLIC) {
        this.IS_PUBLIC = IS_PUBLIC;
    }

    public String getNOVEL_CATEGORY() {
        return NOVEL_CATEGORY;
    }

    public void setNOVEL_CATEGORY(String NOVEL_CATEGORY) {
        this.NOVEL_CATEGORY = NOVEL_CATEGORY;
    }

    public Object getFYYDUNOVEL_CATEGORY() {
        return FYYDUNOVEL_CATEGORY;
    }

    public void setFYYDUNOVEL_CATEGORY(Object FYYDUNOVEL_CATEGORY) {
        this.FYYDUNOVEL_CATEGORY = FYYDUNOVEL_CATEGORY;
    }

    public String getNOVEL_TYPE() {
        return NOVEL_TYPE;
    }

    public void setNOVEL_TYPE(String NOVEL_TYPE) {
        this.NOVEL_TYPE = NOVEL_TYPE;
    }

    public Object getNOVEL_TYPE_DESC() {
        return NOVEL_TYPE_DESC;
    }

    public void setNOVEL_TYPE_DESC(Object NOVEL_TYPE_DESC) {
        this.NOVEL_TYPE_DESC = NOVEL_TYPE_DESC;
    }

    public SectionInfoBean getSectionInfo() {
        return sectionInfo;
    }

    /**
     * Stores the reference without copying, so later changes made to that bean are seen through
     * getSectionInfo.
     */
    public void setSectionInfo(SectionInfoBean sectionInfo) {
        this.sectionInfo = sectionInfo;
    }

    public int getCLICK_SUM() {
        return CLICK_SUM;
    }

    public void setCLICK_SUM(int CLICK_SUM) {
        this.CLICK_SUM = CLICK_SUM;
    }

    public int getRECOMMEND_VOTE() {
        return RECOMMEND_VOTE;
    }

    public void setRECOMMEND_VOTE(int RECOMMEND_VOTE) {
        this.RECOMMEND_VOTE = RECOMMEND_VOTE;
    }

    /**
     * Static, so it can be created and filled without a NovelDetail instance and then attached
     * through setSectionInfo.
     */
    public static class SectionInfoBean {

        /**
         * SECTION_ID and SUBSECTION_ID are ints here, unlike the String SECTION_ID in Catalog and
         * ChapterDetail.
         */
        private int SECTION_ID;
        private int SUBSECTION_ID;
        private String SECTION_TITLE;
        /**
         * SYSTEM_TIME and CREATE_TIME are kept as raw strings, and nothing here parses them.
         */
        private String SYSTEM_TIME;
        private String CREATE_TIME;

        public int getSECTION_ID() {
            return SECTION_ID;
        }

        public void setSECTION_ID(int SECTION_ID) {
            this.SECTION_ID = SECTION_ID;
        }

        public int getSUBSECTION_ID() {
            return SUBSECTION_ID;
        }

        public void setSUBSECTION_ID(int SUBSECTION_ID) {
            this.SUBSECTION_ID = SUBSECTION_ID;
        }

        public String getSECTION_TITLE() {
            return SECTION_TITLE;
        }

        public void setSECTION_TITLE(String SECTION_TITLE) {
            this.SECTION_TITLE = SECTION_TITLE;
        }

        public String getSYSTEM_TIME() {
            return SYSTEM_TIME;
        }

        public void setSYSTEM_TIME(String SYSTEM_TIME) {
            this.SYSTEM_TIME = SYSTEM_TIME;
        }

        public String getCREATE_TIME() {
            return CREATE_TIME;
        }

        public void setCREATE_TIME(String CREATE_TIME) {
            this.CREATE_TIME = CREATE_TIME;
        }
    }
}
