package com.torvetra.torvetra_xphone.net.appwhitelist.bean;

import com.torvetra.virtual.net.bean.ResponseHead;

import java.util.List;

/**
 * Reply of GetWhiteList (also called WhileListResponseBean):
 * {"head":{"statuscode","statusmsg"},"body":{"package_name":[...],"version_code":"..."}}.
 */
public class AppwhiteListResponseBean {
    private ResponseHead head;
    private Body body;

    public ResponseHead getHead() {
        return head;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {
        private List<String> package_name;
        private String version_code;

        public List<String> getPackage_name() {
            return package_name;
        }

        public String getVersion_code() {
            return version_code;
        }
    }
}
