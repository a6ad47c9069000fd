/*
 * Two fields with plain getters and setters and no logic; an unset return_code reads as 0, which
 * is not the success value 1.
 */
package com.milevia.bbs.model;

/**
 * Answer that carries only its status: return_code 1 = success, return_info = message.
 */
public class ReleaseBbsModel {

    private int return_code;
    private String return_info;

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
}
