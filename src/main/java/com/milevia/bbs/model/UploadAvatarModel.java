/*
 * Holds a status code, a message and a wrapper with two strings: the upload status text and the
 * icon address. The status text and return_code are separate fields, so either can be set without
 * the other; nothing here ties them together.
 */
package com.milevia.bbs.model;

/**
 * Answer of the avatar upload.
 */
public class UploadAvatarModel {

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
         * "api_uploadavatar_success" when the avatar was stored.
         */
        private String uploadavatar;

        /**
         * Stored as received, without validation; null until set.
         */
        private String iconurl;

        public String getUploadavatar() {
            return uploadavatar;
        }

        public void setUploadavatar(String uploadavatar) {
            this.uploadavatar = uploadavatar;
        }

        public String getIconurl() {
            return iconurl;
        }

        public void setIconurl(String iconurl) {
            this.iconurl = iconurl;
        }
    }
}
