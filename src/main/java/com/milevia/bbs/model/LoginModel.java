package com.milevia.bbs.model;

/**
 * Answer of login (and of the calls that log in again): datas is the user.
 */
public class LoginModel {

    private int return_code;
    private String return_info;
    private UserInfo datas;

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

    public UserInfo getDatas() {
        return datas;
    }

    public void setDatas(UserInfo datas) {
        this.datas = datas;
    }
}
