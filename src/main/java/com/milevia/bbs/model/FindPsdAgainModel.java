/*
 * Holds the status pair and a single uid from the code check; datas stays null until setDatas
 * runs, so getDatas().getUid() needs a null check first.
 */
package com.milevia.bbs.model;

/**
 * Answer of the SMS code check when resetting a password: datas.uid is the account.
 */
public class FindPsdAgainModel {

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
         * The account id as text, passed on as given with no parsing.
         */
        private String uid;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
