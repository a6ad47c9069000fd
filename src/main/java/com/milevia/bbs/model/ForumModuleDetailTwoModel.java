/*
 * Holds the status pair and a map of replies keyed by Integer for detail answers that number their
 * replies. Because the keys are numbers, ordering the replies means ordering the numbers: 2 comes
 * before 10, unlike text keys where "10" sorts before "2".
 */
package com.milevia.bbs.model;

import java.util.Map;

/**
 * Thread detail whose replylist came as an object instead of an array.
 */
public class ForumModuleDetailTwoModel {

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
         * Object keyed "0", "1", ...; shown in key order.
         */
        private Map<Integer, ReplylistBean> replylist;

        public Map<Integer, ReplylistBean> getReplylist() {
            return replylist;
        }

        public void setReplylist(Map<Integer, ReplylistBean> replylist) {
            this.replylist = replylist;
        }
    }
}
