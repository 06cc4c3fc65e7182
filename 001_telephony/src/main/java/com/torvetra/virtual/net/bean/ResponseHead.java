package com.torvetra.virtual.net.bean;

/**
 * The "head" of every server reply: {"statuscode":"000000","statusmsg":"..."}.
 */
public class ResponseHead {
    private String statuscode;
    private String statusmsg;

    public String getStatuscode() {
        return statuscode;
    }

    public String getStatusmsg() {
        return statusmsg;
    }
}
