package com.tellerel.sdk2.beans;

import java.io.Serializable;

/**
 * A response whose data is plain text, such as a URL or an order id.
 */
public class Code implements Serializable {
    private Integer code;
    private String message;
    private String data;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
