/*
 * Holds one poem: a status code and text, then under datas the poem info with its type, media
 * address, title, dynasty name and author, plus the content and analysis. Every value is stored
 * exactly as it was set. No HTML is parsed here, so a caller has to render or strip the content
 * and analysis itself.
 */
package com.milevia.bbs.model;

/**
 * One poem; content and analysis are HTML.
 */
public class PoetryDetailModel {

    private int return_code;
    private String return_info;
    /**
     * Null until set, and getPoetry_info may also return null.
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

        private PoetryInfoBean poetry_info;

        public PoetryInfoBean getPoetry_info() {
            return poetry_info;
        }

        public void setPoetry_info(PoetryInfoBean poetry_info) {
            this.poetry_info = poetry_info;
        }

        public static class PoetryInfoBean {

            /**
             * "video", "audio" or "text"; never null.
             */
            private String type;

            /**
             * The video or audio address.
             */
            private String url;

            private String title;
            private String dynasty_name;
            private String author;
            private String content;
            private String analysis;

            /**
             * Compare the type with equals, for example "audio".equals(getType()), rather than
             * with ==.
             */
            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            /**
             * Check the type before using this: the class keeps whatever url was set, whatever the
             * type.
             */
            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDynasty_name() {
                return dynasty_name;
            }

            public void setDynasty_name(String dynasty_name) {
                this.dynasty_name = dynasty_name;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            /**
             * HTML markup held as text, for example "<p>line</p>". Show it through an HTML
             * renderer rather than as plain text.
             */
            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            /**
             * HTML as well, handled like the content.
             */
            public String getAnalysis() {
                return analysis;
            }

            public void setAnalysis(String analysis) {
                this.analysis = analysis;
            }
        }
    }
}
