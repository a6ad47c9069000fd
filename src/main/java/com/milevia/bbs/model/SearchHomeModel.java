/*
 * Holds a status code, a message and one wrapper carrying a page of article entries plus a page
 * record with a page number and a total count. Each entry has an id, title, newfrom, comment
 * count, create_time and a list of image addresses. Every value passes through the setters
 * unchanged. The comment count and the time stay Strings, so any arithmetic or formatting is left
 * to the reader.
 */
package com.milevia.bbs.model;

import java.util.List;

/**
 * Article search results, one page at a time.
 */
public class SearchHomeModel {

    private int return_code;
    private String return_info;
    /**
     * Null until set; articlelist and page inside it can each be null as well.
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

        private List<ArticlelistBean> articlelist;
        /**
         * Page and count are ints, so missing keys leave them at 0 rather than null, and a reader
         * cannot tell an absent count from a count of zero.
         */
        private PageBean page;

        public List<ArticlelistBean> getArticlelist() {
            return articlelist;
        }

        public void setArticlelist(List<ArticlelistBean> articlelist) {
            this.articlelist = articlelist;
        }

        public PageBean getPage() {
            return page;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        public static class PageBean {

            /**
             * Page number of this answer; 1 replaces the list.
             */
            private int page;

            /**
             * Total number of matching articles.
             */
            private int count;

            public int getPage() {
                return page;
            }

            public void setPage(int page) {
                this.page = page;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }
        }

        public static class ArticlelistBean {

            private String article_id;
            private String title;
            private String newfrom;
            /**
             * A String, not an int, so displaying it needs no conversion but comparing or summing
             * counts needs parsing first.
             */
            private String commentnum;
            /**
             * Kept as the received text; no date parsing happens here.
             */
            private String create_time;
            /**
             * Null until set; readers should treat null and an empty list the same way.
             */
            private List<String> imgs;

            public String getArticle_id() {
                return article_id;
            }

            public void setArticle_id(String article_id) {
                this.article_id = article_id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getNewfrom() {
                return newfrom;
            }

            public void setNewfrom(String newfrom) {
                this.newfrom = newfrom;
            }

            public String getCommentnum() {
                return commentnum;
            }

            public void setCommentnum(String commentnum) {
                this.commentnum = commentnum;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public List<String> getImgs() {
                return imgs;
            }

            public void setImgs(List<String> imgs) {
                this.imgs = imgs;
            }
        }
    }
}
