package com.torvetra.xphonecontacts.hanzi;

import com.torvetra.xphonecontacts.model.ContactInfo;

import java.util.Comparator;

/**
 * 按拼音排序: by the A-Z sort bucket, "#" (and no bucket) last, then by the name's pinyin.
 */
public class Pycomparator implements Comparator<ContactInfo> {

    @Override
    public int compare(ContactInfo o1, ContactInfo o2) {
        String k1 = o1.getSortKey() == null ? "#" : o1.getSortKey();
        String k2 = o2.getSortKey() == null ? "#" : o2.getSortKey();
        if (!k1.equals(k2)) {
            if ("#".equals(k1)) {
                return 1;
            }
            if ("#".equals(k2)) {
                return -1;
            }
            return k1.compareTo(k2);
        }
        return pinyin(o1).compareTo(pinyin(o2));
    }

    private String pinyin(ContactInfo c) {
        return c.getName() == null ? "" : CharacterParser.getInstance().getSelling(c.getName()).toLowerCase();
    }
}
