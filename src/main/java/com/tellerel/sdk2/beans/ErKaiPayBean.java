/*
 * Holds a payment response as a code, a message and a data block, and the data block keeps account
 * figures and flags as strings plus a list of pay menu entries. Every class here implements
 * Serializable, and so does ArrayList. Java's default serialization needs this for each nested
 * object, so the whole tree can be written out as one value.
 */
package com.tellerel.sdk2.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class ErKaiPayBean implements Serializable {
    /**
     * Boxed, so it stays null when never set; comparing getCode() with an int literal then throws
     * on unboxing.
     */
    private Integer code;
    private String message;
    /**
     * Null until set, so callers of getData check it before reading its fields.
     */
    private Data data;

    public Integer getCode() {
        return code;
    }
    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can be created without an enclosing ErKaiPayBean instance.
     */
    public static class Data implements Serializable {
        /**
         * Every Data field is a String, including ones named like amounts or flags such as money
         * and is_bind, so callers parse them themselves.
         */
        private String coin;
        private String is_coin;
        private String bind_coin;
        private String zhekou;
        private String zhekou_note;
        /**
         * Stored and returned as the same list object with no copy, so changes made through
         * getPay_menu show up in this bean.
         */
        private ArrayList<Pay_menu> pay_menu;
        private String user_name;
        private String oid;
        private String is_bind;
        private String is_coupon;
        private String money;
        private String token;

        public String getBind_coin() {
            return bind_coin;
        }

        public String getCoin() {
            return coin;
        }

        public String getIs_bind() {
            return is_bind;
        }

        public String getIs_coin() {
            return is_coin;
        }

        public String getIs_coupon() {
            return is_coupon;
        }

        public String getMoney() {
            return money;
        }

        public String getOid() {
            return oid;
        }

        public ArrayList<Pay_menu> getPay_menu() {
            return pay_menu;
        }

        public String getToken() {
            return token;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getZhekou() {
            return zhekou;
        }

        public String getZhekou_note() {
            return zhekou_note;
        }

        public void setBind_coin(String bind_coin) {
            this.bind_coin = bind_coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public void setIs_bind(String is_bind) {
            this.is_bind = is_bind;
        }

        public void setIs_coin(String is_coin) {
            this.is_coin = is_coin;
        }

        public void setIs_coupon(String is_coupon) {
            this.is_coupon = is_coupon;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setOid(String oid) {
            this.oid = oid;
        }

        /**
         * Keeps the caller's list itself; later edits to that list change this bean.
         */
        public void setPay_menu(ArrayList<Pay_menu> pay_menu) {
            this.pay_menu = pay_menu;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public void setZhekou(String zhekou) {
            this.zhekou = zhekou;
        }

        public void setZhekou_note(String zhekou_note) {
            this.zhekou_note = zhekou_note;
        }

        public static class Pay_menu implements Serializable {

            /**
             * Primitive, so an entry never given a status reads 0.
             */
            private int status;
            private String type;
            private String name;
            /**
             * Starts as false rather than null, so unboxing getSelect() on a new entry does not
             * throw; setSelect(null) puts null back.
             */
            private Boolean select = false;
            private String icon;

            public String getIcon() {
                return icon;
            }

            public String getName() {
                return name;
            }

            public Boolean getSelect() {
                return select;
            }

            public int getStatus() {
                return status;
            }

            public String getType() {
                return type;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setSelect(Boolean select) {
                this.select = select;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }

}
