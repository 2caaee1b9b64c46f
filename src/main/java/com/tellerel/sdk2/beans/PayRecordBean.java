/*
 * Holds one page of the user's orders: a code, a message and a list of records, each with an order
 * id, an amount and a status, all as strings. In PayApiTest an unpaid order reads status 0 and a
 * paid order reads status 1.
 */
package com.tellerel.sdk2.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the user's orders.
 */
public class PayRecordBean implements Serializable {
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
        private String oid;
        private String money;
        private String status;

        public String getOid() {
            return oid;
        }

        public String getMoney() {
            return money;
        }

        public String getStatus() {
            return status;
        }
    }
}
