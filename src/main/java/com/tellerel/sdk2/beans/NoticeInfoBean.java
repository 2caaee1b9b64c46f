/*
 * Holds the answer for a single notice: a code, a message and one Data with the notice's id, title
 * and content. The content is the field that the page-list NoticeBean leaves out, and
 * NoticeApiTest reads both title and content from it.
 */
package com.tellerel.sdk2.beans;

import java.io.Serializable;

/**
 * One notice with its content.
 */
public class NoticeInfoBean implements Serializable {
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
        private String id;
        private String title;
        private String content;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
