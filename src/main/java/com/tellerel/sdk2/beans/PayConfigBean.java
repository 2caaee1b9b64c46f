/*
 * Holds the pay config answer: a code, a message and a Data whose only field is the pay menu. Each
 * entry of that list is an ErKaiPayBean.Data.Pay_menu, so no separate entry type is declared here.
 */
package com.tellerel.sdk2.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The pay config: the pay methods on offer.
 */
public class PayConfigBean implements Serializable {
    private Integer code;
    private String message;
    private Data data;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private ArrayList<ErKaiPayBean.Data.Pay_menu> pay_menu;

        public ArrayList<ErKaiPayBean.Data.Pay_menu> getPay_menu() {
            return pay_menu;
        }
    }
}
