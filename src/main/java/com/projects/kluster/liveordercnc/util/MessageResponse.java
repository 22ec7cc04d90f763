package com.projects.kluster.liveordercnc.util;

/**
 * The WhatsApp gateway's JSON answer, read with Gson: {"data": {"status_code": ...}}.
 */
public class MessageResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String status_code;

        public String getStatus_code() {
            return status_code;
        }
    }
}
