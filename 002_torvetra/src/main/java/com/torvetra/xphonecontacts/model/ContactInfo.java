package com.torvetra.xphonecontacts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact: name, its A-Z/# sort bucket, numbers, photo and note.
 */
public class ContactInfo {

    private long contactId;
    private String name;
    private String sortKey;
    private String remark;
    private byte[] photo;
    private List<String> phones = new ArrayList<String>();

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setContactPhones(ArrayList<String> contactPhones) {
        this.phones = contactPhones;
    }
}
