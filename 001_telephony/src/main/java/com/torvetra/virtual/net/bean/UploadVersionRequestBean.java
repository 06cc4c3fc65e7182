package com.torvetra.virtual.net.bean;

/**
 * Body of UploadFramePluginVersion: the client's version and, set by PluginVersions.fillVersions
 * through reflection under these field names, the version of each installed plugin.
 */
public class UploadVersionRequestBean {
    private String client_id;
    private String client_version;
    private String launcher_version;
    private String settings_version;
    private String import_app_version;
    private String contacts_version;
    private String guide_page_version;
    private String providers_contacts_version;
    private String ucard_version;
    private String uyou_version;

    public UploadVersionRequestBean(String clientId, String clientVersion) {
        this.client_id = clientId;
        this.client_version = clientVersion;
    }
}
