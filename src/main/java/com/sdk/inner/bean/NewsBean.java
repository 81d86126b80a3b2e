/*
 * Mutable bean for one message, built empty and filled through its setters. Only id, title,
 * content and create_time can be read back; the other six fields, the read flag among them, have
 * setters only.
 */
package com.sdk.inner.bean;

/**
 * One message of the platform's message list.
 */
public class NewsBean {
    /**
     * Ids are kept as strings, so no numeric range applies.
     */
    private String id;
    private String title;
    private String content;
    /**
     * Creation time is kept as the string given, not parsed.
     */
    private String create_time;
    private String game_id;
    private String game_sub_id;
    private String ver_id;
    private String status;
    private String create_user;
    /**
     * False until setRead is called, as Java defaults booleans.
     */
    private boolean read;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setGame_sub_id(String game_sub_id) {
        this.game_sub_id = game_sub_id;
    }

    public void setVer_id(String ver_id) {
        this.ver_id = ver_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
