package com.fensatia.proxy.beans;

import com.fensatia.center.beans.ResponseBeanCenter;

import java.io.Serializable;

/**
 * The SDK server's reply, in the Gamble platform's form: code 0 is success; a POST reply carries the
 * result encrypted in data, keyed by protocol_id.
 */
public class ResponseBean extends ResponseBeanCenter implements Serializable {
}
