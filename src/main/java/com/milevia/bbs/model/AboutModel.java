/*
 * Holds one server answer: an int code, a text message and a nested datas object carrying a single
 * string, all plain fields with getters and setters and no logic.
 */
package com.milevia.bbs.model;

/**
 * Answer of the settings link: datas.about_us is a web address.
 */
public class AboutModel {

    /**
     * An int field defaults to 0, so an answer that never sets it reads as code 0.
     */
    private int return_code;
    private String return_info;
    private DatasBean datas;

    public int getReturn_code() {
        return return_code;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public String getReturn_info() {
        return return_info;
    }

    public void setReturn_info(String return_info) {
        this.return_info = return_info;
    }

    public DatasBean getDatas() {
        return datas;
    }

    public void setDatas(DatasBean datas) {
        this.datas = datas;
    }

    public static class DatasBean {

        /**
         * Address of the "about us" page.
         */
        private String about_us;

        public String getAbout_us() {
            return about_us;
        }

        public void setAbout_us(String about_us) {
            this.about_us = about_us;
        }
    }
}
