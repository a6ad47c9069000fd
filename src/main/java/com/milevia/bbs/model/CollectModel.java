package com.milevia.bbs.model;

/**
 * Answer of the favourite check: return_info tells whether the item is collected.
 */
public class CollectModel {

    private int return_code;
    private String return_info;

    /**
     * Null on a normal answer; callers apply return_info ("未收藏" or not) only then.
     */
    private String message;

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
