package com.torvetra.virtual.net.bean;

/**
 * Reply of UploadFramePluginStatistics: {"head":{...}}.
 */
public class UploadStaticsResponseBean {
    private ResponseHead head;

    public ResponseHead getHead() {
        return head;
    }
}
