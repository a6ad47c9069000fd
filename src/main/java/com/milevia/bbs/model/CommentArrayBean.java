/*
 * Holds one comment as plain fields: its ids and text, plus a sender and a receiver object that
 * each carry a uid and a username. No logic; every field is null until set.
 */
package com.milevia.bbs.model;

/**
 * One comment on a discovery post.
 */
public class CommentArrayBean {

    private String id;
    private String doid;
    private String message;

    /**
     * Who wrote the comment.
     */
    private SendDataBean sendData;

    /**
     * Whom it answers.
     */
    private ReceiveDataBean receiveData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDoid() {
        return doid;
    }

    public void setDoid(String doid) {
        this.doid = doid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public SendDataBean getSendData() {
        return sendData;
    }

    public void setSendData(SendDataBean sendData) {
        this.sendData = sendData;
    }

    public ReceiveDataBean getReceiveData() {
        return receiveData;
    }

    public void setReceiveData(ReceiveDataBean receiveData) {
        this.receiveData = receiveData;
    }

    /**
     * Same shape as ReceiveDataBean but a separate type, so a sender object cannot be passed where
     * a receiver is expected.
     */
    public static class SendDataBean {

        private String uid;
        private String username;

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
    }

    /**
     * Null when unset; code that shows the answered name must check receiveData before reading
     * from it.
     */
    public static class ReceiveDataBean {

        private String uid;
        private String username;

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
    }
}
