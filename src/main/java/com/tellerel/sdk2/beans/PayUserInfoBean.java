/*
 * Holds the answer with the paying user's name and two balances, coin and bind_coin, beside the
 * code and message. Every value is a string, so a caller that does sums must parse the balances
 * first, as with "20" and "5" in PayApiTest.
 */
package com.tellerel.sdk2.beans;

import java.io.Serializable;

/**
 * The paying user's name and coin balances, as strings.
 */
public class PayUserInfoBean implements Serializable {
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
        private String user_name;
        private String coin;
        private String bind_coin;

        public String getUser_name() {
            return user_name;
        }

        public String getCoin() {
            return coin;
        }

        public String getBind_coin() {
            return bind_coin;
        }
    }
}
