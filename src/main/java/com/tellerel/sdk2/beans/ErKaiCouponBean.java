package com.tellerel.sdk2.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The coupons usable on an order. jian is the amount taken off and money the order amount it
 * needs, both as strings.
 */
public class ErKaiCouponBean implements Serializable {
    private Integer code;
    private String message;
    private ArrayList<Data> data;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String id;
        private String name;
        private String jian;
        private String money;
        private String end_time;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getJian() {
            return jian;
        }

        public String getMoney() {
            return money;
        }

        public String getEnd_time() {
            return end_time;
        }
    }
}
