/*
 * Holds the discovery feed answer: a status pair and datas.doing, a list of posts. Each DoingBean
 * bundles one post's author, text, images, optional video, time, the user's like flag, the names
 * of those who liked it and its comments. DiscoveryDetailModel reuses DoingBean by extending it,
 * so the feed and the detail screen read the same fields. All types here are plain holders, and
 * any field not set stays null or 0.
 */
package com.milevia.bbs.model;

import java.util.List;

/**
 * Discovery feed (also a user's own posts).
 */
public class DiscoveryModel {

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
         * Stays null until setDoing runs, so code that loops over it must check for null first.
         */
        private List<DoingBean> doing;

        public List<DoingBean> getDoing() {
            return doing;
        }

        public void setDoing(List<DoingBean> doing) {
            this.doing = doing;
        }

        /**
         * DiscoveryDetailModel.DatasBean.DoingBean extends this type, so any field added or
         * renamed here changes the detail answer too.
         */
        public static class DoingBean {

            private String doid;
            private PublicUserBean publicUser;
            private String message;
            private List<ImageBean> imgs;
            /**
             * Null for a post that has no video; only then should a caller fall back to the image
             * list.
             */
            private VideoBean video;

            /**
             * Unix seconds as digits.
             */
            private String dateline;

            /**
             * 1 when the user likes it.
             */
            private int islike;

            /**
             * Each liker carries only a username and no id, so duplicate names cannot be told
             * apart here.
             */
            private List<DolikeListBean> dolikeList;
            private List<CommentArrayBean> commentArray;

            public String getDoid() {
                return doid;
            }

            public void setDoid(String doid) {
                this.doid = doid;
            }

            public PublicUserBean getPublicUser() {
                return publicUser;
            }

            public void setPublicUser(PublicUserBean publicUser) {
                this.publicUser = publicUser;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public List<ImageBean> getImgs() {
                return imgs;
            }

            public void setImgs(List<ImageBean> imgs) {
                this.imgs = imgs;
            }

            public VideoBean getVideo() {
                return video;
            }

            public void setVideo(VideoBean video) {
                this.video = video;
            }

            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }

            /**
             * An int, unlike the post's other scalar fields, which are Strings; 0 is both the
             * default and the value for a post the user has not liked.
             */
            public int getIslike() {
                return islike;
            }

            public void setIslike(int islike) {
                this.islike = islike;
            }

            public List<DolikeListBean> getDolikeList() {
                return dolikeList;
            }

            public void setDolikeList(List<DolikeListBean> dolikeList) {
                this.dolikeList = dolikeList;
            }

            public List<CommentArrayBean> getCommentArray() {
                return commentArray;
            }

            public void setCommentArray(List<CommentArrayBean> commentArray) {
                this.commentArray = commentArray;
            }

            /**
             * The post's author: uid, display name and icon address, all Strings with no checks in
             * this class.
             */
            public static class PublicUserBean {

                private String uid;
                private String username;
                private String iconurl;

                public String getUid() {
                    return uid;
                }

                public void setUid(String uid) {
                    this.uid = uid;
                }

                public String getUsername() {
                    return username;
                }

                public void setUsername(String username) {
                    this.username = username;
                }

                public String getIconurl() {
                    return iconurl;
                }

                public void setIconurl(String iconurl) {
                    this.iconurl = iconurl;
                }
            }

            /**
             * Two addresses for the video: url for the media and picurl for its picture.
             */
            public static class VideoBean {

                private String url;
                private String picurl;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getPicurl() {
                    return picurl;
                }

                public void setPicurl(String picurl) {
                    this.picurl = picurl;
                }
            }

            public static class DolikeListBean {

                private String username;

                public String getUsername() {
                    return username;
                }

                public void setUsername(String username) {
                    this.username = username;
                }
            }
        }
    }
}
