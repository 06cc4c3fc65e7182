package com.torvetra.xphonecontacts.service;

/**
 * Type of the dial screen's (unused) phone listener field.
 */
public class PhoneListener {
}
