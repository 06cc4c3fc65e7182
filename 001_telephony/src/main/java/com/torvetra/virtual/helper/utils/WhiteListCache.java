package com.torvetra.virtual.helper.utils;

import android.content.Context;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.telephony.HostCore;

/**
 * In-memory copy of the "whitelist" preferences: the packages stored with the value true.
 */
public class WhiteListCache {

    private static final String PREF_NAME = "whitelist";

    public static final Set<String> whiteList = new HashSet<String>();

    /**
     * Adds the packages stored as true to the cache.
     */
    public static void load() {
        Map<String, ?> all = HostCore.get().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                whiteList.add(entry.getKey());
            }
        }
    }

    /**
     * Drops the cache and reads it again from the preferences.
     */
    public static void refresh() {
        whiteList.clear();
        load();
    }
}
