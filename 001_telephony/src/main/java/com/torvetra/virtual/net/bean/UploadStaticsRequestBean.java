package com.torvetra.virtual.net.bean;

/**
 * Body of UploadFramePluginStatistics: one use of a plugin's class.
 */
public class UploadStaticsRequestBean {
    private String client_id;
    private String package_name;
    private String class_name;

    public UploadStaticsRequestBean(String clientId, String packageName, String className) {
        this.client_id = clientId;
        this.package_name = packageName;
        this.class_name = className;
    }

    @Override
    public String toString() {
        return "UploadStaticsRequestBean{client_id=" + client_id + ", package_name=" + package_name
                + ", class_name=" + class_name + "}";
    }
}
