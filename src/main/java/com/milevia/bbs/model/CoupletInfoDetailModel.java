/*
 * Holds the article-detail answer: datas pairs one article record with a list of comments, and
 * each comment carries its own list of nested answers as CommentAllBean entries. All values are
 * plain fields with getters and setters and no checks. Counts and times arrive as strings, while
 * the like flag is the one int inside a comment, so a missing flag reads as 0.
 */
package com.milevia.bbs.model;

import java.util.List;

/**
 * Article detail with its comments.
 */
public class CoupletInfoDetailModel {

    /**
     * Defaults to 0 when not set.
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
         * One article record; null until set, independent of whether commentlist is set.
         */
        private ArticleInfoBean article_info;
        /**
         * Null until set; code that lists comments needs to treat null like an empty list or check
         * it first.
         */
        private List<CommentlistBean> commentlist;

        public ArticleInfoBean getArticle_info() {
            return article_info;
        }

        public void setArticle_info(ArticleInfoBean article_info) {
            this.article_info = article_info;
        }

        public List<CommentlistBean> getCommentlist() {
            return commentlist;
        }

        public void setCommentlist(List<CommentlistBean> commentlist) {
            this.commentlist = commentlist;
        }

        /**
         * Every article field is a string, including the id and the comment count.
         */
        public static class ArticleInfoBean {

            private String article_id;
            private String title;
            private String newfrom;
            private String newfromurl;
            private String create_time;
            private String content;

            /**
             * A String: "0" means no comments.
             */
            private String commentnum;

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

            public String getNewfromurl() {
                return newfromurl;
            }

            public void setNewfromurl(String newfromurl) {
                this.newfromurl = newfromurl;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            /**
             * To test for comments, compare the string, e.g. "0".equals(getCommentnum()); a
             * numeric test needs Integer.parseInt, which throws NumberFormatException on null or
             * non-digits.
             */
            public String getCommentnum() {
                return commentnum;
            }

            public void setCommentnum(String commentnum) {
                this.commentnum = commentnum;
            }
        }

        /**
         * One top-level comment; its nested answers hang off its comment list, one level below
         * commentlist.
         */
        public static class CommentlistBean {

            private String pid;
            private String author;
            private String authorimg;
            private String message;

            /**
             * Unix seconds as digits.
             */
            private String dateline;

            /**
             * 0 = not liked by the user.
             */
            private int isdolike;

            private List<CommentAllBean> comment;

            public String getPid() {
                return pid;
            }

            public void setPid(String pid) {
                this.pid = pid;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getAuthorimg() {
                return authorimg;
            }

            public void setAuthorimg(String authorimg) {
                this.authorimg = authorimg;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            /**
             * Raw digits; to get milliseconds for java.util.Date, multiply the parsed long by
             * 1000, e.g. 60 seconds becomes 60000.
             */
            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }

            /**
             * Only 0 is documented; because an int field defaults to 0, an answer that omits the
             * flag also reads as not liked.
             */
            public int getIsdolike() {
                return isdolike;
            }

            public void setIsdolike(int isdolike) {
                this.isdolike = isdolike;
            }

            /**
             * Answers under this comment, each with only author and message; null until set.
             */
            public List<CommentAllBean> getComment() {
                return comment;
            }

            public void setComment(List<CommentAllBean> comment) {
                this.comment = comment;
            }
        }
    }
}
