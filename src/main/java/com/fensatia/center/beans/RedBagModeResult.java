package com.fensatia.center.beans;

public class RedBagModeResult extends ResponseBeanCenter {
    /** "1" when the game's red-bag activity is on, "0" when off */
    private String is_red_packet;

    public String getIs_red_packet() {
        return is_red_packet;
    }
}
