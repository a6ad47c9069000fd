/*
 * Holds the thread part of a thread detail answer: a status pair and datas.thread, a single
 * ThreadBean with subject, category names, counts, author, time, body text, an image list and two
 * int flags. Most fields are Strings, so views and replies must be parsed before they are used as
 * numbers. dateline here is Unix seconds, whereas ForumModuleModel's list rows keep a date ready
 * to show, so the two cannot be displayed the same way.
 */
package com.milevia.bbs.model;

import java.util.List;

/**
 * Thread detail; the replies are parsed apart (as a list, or through ForumModuleDetailTwoModel).
 */
public class ForumModuleDetailModel {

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

        private ThreadBean thread;

        public ThreadBean getThread() {
            return thread;
        }

        public void setThread(ThreadBean thread) {
            this.thread = thread;
        }

        /**
         * The thread itself; the screen parses it alone from datas.thread.
         */
        public static class ThreadBean {

            private String pid;
            private String subject;
            private String typename;
            private String fname;
            /**
             * views and replies are counts as text, such as "25"; parse them before comparing,
             * since as Strings "9" sorts after "25".
             */
            private String views;
            private String replies;
            private String author;
            private String authorimg;

            /**
             * Unix seconds as digits.
             */
            private String dateline;

            private String message;
            /**
             * A plain list of addresses, unlike the list beans, which also split images into
             * imgOne..imgThree for storage; null until set.
             */
            private List<String> imgs;

            /**
             * 1 when the thread is the user's own.
             */
            private int is_selfreply;

            /**
             * 1 for a couplet thread.
             */
            private int isCouplet;

            public String getPid() {
                return pid;
            }

            public void setPid(String pid) {
                this.pid = pid;
            }

            public String getSubject() {
                return subject;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }

            public String getTypename() {
                return typename;
            }

            public void setTypename(String typename) {
                this.typename = typename;
            }

            public String getFname() {
                return fname;
            }

            public void setFname(String fname) {
                this.fname = fname;
            }

            public String getViews() {
                return views;
            }

            public void setViews(String views) {
                this.views = views;
            }

            public String getReplies() {
                return replies;
            }

            public void setReplies(String replies) {
                this.replies = replies;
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

            /**
             * Turning this into a java.util.Date needs Long.parseLong(dateline) * 1000, because
             * Date counts milliseconds: "60" becomes 60000 ms.
             */
            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public List<String> getImgs() {
                return imgs;
            }

            public void setImgs(List<String> imgs) {
                this.imgs = imgs;
            }

            public int getIs_selfreply() {
                return is_selfreply;
            }

            public void setIs_selfreply(int is_selfreply) {
                this.is_selfreply = is_selfreply;
            }

            /**
             * An int here, while the module types in ForumModel and ForumBigClassifyModel hold
             * isCouplet as a String, so a check written for one ("1".equals) does not fit the
             * other (== 1).
             */
            public int getIsCouplet() {
                return isCouplet;
            }

            public void setIsCouplet(int isCouplet) {
                this.isCouplet = isCouplet;
            }
        }
    }
}
