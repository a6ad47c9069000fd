/*
 * Holds a status code, a message and a wrapper whose fileurl is itself an object holding url, so
 * the address sits three levels down at datas.fileurl.url. The classes only hold values.
 */
package com.milevia.bbs.model;

/**
 * Answer of a video upload: unlike an image upload, datas.fileurl is an object.
 */
public class UploadVideoDiscoveryModel {

    private int return_code;
    private String return_info;
    /**
     * Null until set, and so are fileurl and url beneath it, so three null checks come before the
     * address can be used.
     */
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

        private FileurlBean fileurl;

        public FileurlBean getFileurl() {
            return fileurl;
        }

        public void setFileurl(FileurlBean fileurl) {
            this.fileurl = fileurl;
        }

        public static class FileurlBean {

            /**
             * Address of the uploaded video.
             */
            private String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
