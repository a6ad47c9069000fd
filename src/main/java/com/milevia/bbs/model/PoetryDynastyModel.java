/*
 * Holds the dynasty choices as groups. datas is a list of groups, each with a heading, a category
 * type and its dynasties (sons). Each dynasty has an id, name and description. A dynasty's own
 * fields hold no type, so the type for a chosen dynasty has to be read from the group that
 * contains it.
 */
package com.milevia.bbs.model;

import java.util.List;

/**
 * Dynasties, grouped.
 */
public class PoetryDynastyModel {

    private int return_code;
    private String return_info;
    /**
     * The groups in the order given; an empty list leaves nothing to show.
     */
    private List<DatasBean> datas;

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

    public List<DatasBean> getDatas() {
        return datas;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    public static class DatasBean {

        /**
         * The heading text of the group.
         */
        private String attr_name;

        /**
         * Category type handed on to the poem list.
         */
        private String type;

        /**
         * The dynasties of this group. This is null until set.
         */
        private List<SonsBean> sons;

        public String getAttr_name() {
            return attr_name;
        }

        public void setAttr_name(String attr_name) {
            this.attr_name = attr_name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<SonsBean> getSons() {
            return sons;
        }

        public void setSons(List<SonsBean> sons) {
            this.sons = sons;
        }

        public static class SonsBean {

            /**
             * The id is kept as text, so pass it on as a string or parse it first.
             */
            private String dynastyid;
            private String name;
            private String desc;

            public String getDynastyid() {
                return dynastyid;
            }

            public void setDynastyid(String dynastyid) {
                this.dynastyid = dynastyid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
        }
    }
}
