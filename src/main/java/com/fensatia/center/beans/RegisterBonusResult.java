package com.fensatia.center.beans;

public class RegisterBonusResult extends ResponseBeanCenter {
    /** 0: the first role was just created and its bonus is waiting */
    private int status;

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return super.toString() + ", status=" + status;
    }
}
