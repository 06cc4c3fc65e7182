package com.torvetra.xphonecontacts.model;

/**
 * Call-log entry type of the dial screen's (unused) list field.
 */
public class CallLogInfos {
}
