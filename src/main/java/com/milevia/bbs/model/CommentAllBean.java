package com.milevia.bbs.model;

/**
 * One answer under a reply or a comment (shown by CommentListAdapter).
 */
public class CommentAllBean {

    private String author;
    private String message;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
