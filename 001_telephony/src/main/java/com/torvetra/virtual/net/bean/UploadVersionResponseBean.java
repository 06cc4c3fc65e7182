package com.torvetra.virtual.net.bean;

/**
 * Reply of UploadFramePluginVersion: {"head":{...}}.
 */
public class UploadVersionResponseBean {
    private ResponseHead head;

    public ResponseHead getHead() {
        return head;
    }
}
