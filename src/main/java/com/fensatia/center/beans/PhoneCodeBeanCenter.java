package com.fensatia.center.beans;

/**
 * The answer to an SMS code request; code_sign and timeout go back with the code the player types.
 */
public class PhoneCodeBeanCenter extends ResponseBeanCenter {
    private String code_sign;
    private String timeout;

    public String getCode_sign() {
        return code_sign;
    }

    public String getTimeout() {
        return timeout;
    }
}
