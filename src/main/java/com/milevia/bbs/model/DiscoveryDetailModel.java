package com.milevia.bbs.model;

import java.util.List;

/**
 * One discovery post with all its likes and comments.
 */
public class DiscoveryDetailModel {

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

        private List<DoingBean> doing;

        public List<DoingBean> getDoing() {
            return doing;
        }

        public void setDoing(List<DoingBean> doing) {
            this.doing = doing;
        }

        /**
         * The post has the same fields as a row of the discovery list.
         */
        public static class DoingBean extends DiscoveryModel.DatasBean.DoingBean {
        }
    }
}
