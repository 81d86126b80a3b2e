package com.fensatia.proxy.beans;

/**
 * The login check's reply: the SDK user id, the session token (gid) and an optional notice.
 */
public class LoginResult extends ResponseBean {
    private String user_id;
    private String gid;
    private Notice init_notice;

    public String getUser_id() {
        return user_id;
    }

    public Notice getInit_notice() {
        return init_notice;
    }

    public static class Notice {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
