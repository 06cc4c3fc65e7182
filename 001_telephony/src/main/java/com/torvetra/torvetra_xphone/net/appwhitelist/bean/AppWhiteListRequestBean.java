package com.torvetra.torvetra_xphone.net.appwhitelist.bean;

/**
 * Body of GetWhiteList (also called WhileListRequestBean): the white-list version the client holds,
 * its id and its version.
 */
public class AppWhiteListRequestBean {
    private String version_code;
    private String client_id;
    private String client_version;

    public AppWhiteListRequestBean(String versionCode, String clientId, String clientVersion) {
        this.version_code = versionCode;
        this.client_id = clientId;
        this.client_version = clientVersion;
    }
}
