/*
 * Holds one page of the notice list as the server answers it: a code, a message and a list of
 * notices, each with only an id and a title. The content of a notice comes through NoticeInfoBean.
 */
package com.tellerel.sdk2.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of notices.
 */
public class NoticeBean implements Serializable {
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
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
