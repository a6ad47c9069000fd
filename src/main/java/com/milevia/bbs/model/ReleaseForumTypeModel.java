/*
 * Holds a status code, a message and a wrapper whose one field is a list of type entries, each an
 * id and a display name. Values pass through the setters and getters unchanged, with no checks.
 */
package com.milevia.bbs.model;

import java.util.List;

/**
 * Thread types of a forum module.
 */
public class ReleaseForumTypeModel {

    private int return_code;
    private String return_info;
    /**
     * One object, not a list; it is null until set, so reaching typelist takes two null checks.
     */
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

        private List<TypelistBean> typelist;

        public List<TypelistBean> getTypelist() {
            return typelist;
        }

        public void setTypelist(List<TypelistBean> typelist) {
            this.typelist = typelist;
        }

        public static class TypelistBean {

            /**
             * Kept as a String, so the id is handed on exactly as received and is never parsed.
             */
            private String typeid;
            private String name;

            public String getTypeid() {
                return typeid;
            }

            public void setTypeid(String typeid) {
                this.typeid = typeid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
