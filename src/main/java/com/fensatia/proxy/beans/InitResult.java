package com.fensatia.proxy.beans;

/**
 * The init reply: a forced update when init_game_update holds an APK URL, the H5 URL, and the
 * red-packet switch ("1" is on).
 */
public class InitResult extends ResponseBean {
    private String init_game_update;
    private String init_game_update_version;
    private String init_game_update_content;
    private String h5_url;
    private String is_red_packet;

    public String getInit_game_update() {
        return init_game_update;
    }

    public String getInit_game_update_version() {
        return init_game_update_version;
    }

    public String getInit_game_update_content() {
        return init_game_update_content;
    }

    public String getH5_url() {
        return h5_url;
    }

    public String getIs_red_packet() {
        return is_red_packet;
    }

    @Override
    public String toString() {
        return "InitResult{code=" + getCode() + ", init_game_update=" + init_game_update
                + ", init_game_update_version=" + init_game_update_version + ", h5_url=" + h5_url
                + ", is_red_packet=" + is_red_packet + "}";
    }
}
