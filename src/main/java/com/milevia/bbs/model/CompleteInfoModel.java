/*
 * Holds the profile-save answer: code, info, and datas wrapping one UserInfo under ucresult.
 * Reaching the user takes getDatas().getUcresult(), and either step returns null if it was not
 * set.
 */
package com.milevia.bbs.model;

/**
 * Answer of saving the profile: datas.ucresult is the updated user.
 */
public class CompleteInfoModel {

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
         * Held by reference; the setter stores the object passed without copying it.
         */
        private UserInfo ucresult;

        public UserInfo getUcresult() {
            return ucresult;
        }

        public void setUcresult(UserInfo ucresult) {
            this.ucresult = ucresult;
        }
    }
}
