package com.torvetra.xphonecontacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torvetra.xphonecontacts.hanzi.CharacterParser;
import com.torvetra.xphonecontacts.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * T9 搜索: lists the contacts whose number contains the typed keys, or whose name, spelt in pinyin
 * and turned into keypad digits (whole or initials), contains them.
 */
public class T9Adapter extends BaseAdapter implements Filterable {

    private static final String KEYS = "22233344455566677778889999";

    private final Context context;
    private List<ContactInfo> allContacts = new ArrayList<ContactInfo>();
    private List<ContactInfo> shownContacts = new ArrayList<ContactInfo>();
    private Filter filter;

    public T9Adapter(Context context) {
        this.context = context;
    }

    public void assignment(List<ContactInfo> contacts) {
        allContacts = contacts;
        shownContacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shownContacts.size();
    }

    @Override
    public ContactInfo getItem(int position) {
        return shownContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return shownContacts.get(position).getContactId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ContactInfo contact = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(contact.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                contact.getPhones().isEmpty() ? "" : contact.getPhones().get(0));
        return convertView;
    }

    /** 拼音转键盘数字: a-z to 2-9, every other character kept. */
    static String toKeys(String pinyin) {
        StringBuilder keys = new StringBuilder();
        for (char c : pinyin.toLowerCase().toCharArray()) {
            keys.append(c >= 'a' && c <= 'z' ? KEYS.charAt(c - 'a') : c);
        }
        return keys.toString();
    }

    private static boolean matches(ContactInfo contact, String input) {
        for (String phone : contact.getPhones()) {
            if (phone != null && phone.replace(" ", "").replace("-", "").contains(input)) {
                return true;
            }
        }
        String name = contact.getName();
        if (name == null || name.length() == 0) {
            return false;
        }
        CharacterParser parser = CharacterParser.getInstance();
        StringBuilder initials = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // a Latin letter is an initial only at the start of a word; each Chinese character gives one
            char before = i == 0 ? ' ' : name.charAt(i - 1);
            if (c < 0x80 && before < 0x80 && Character.isLetterOrDigit(before)) {
                continue;
            }
            String spelt = parser.getSelling(String.valueOf(c)).trim();
            if (spelt.length() > 0) {
                initials.append(spelt.charAt(0));
            }
        }
        return toKeys(parser.getSelling(name).replace(" ", "")).contains(input)
                || toKeys(initials.toString()).contains(input);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<ContactInfo> source = allContacts;
                    List<ContactInfo> found = new ArrayList<ContactInfo>();
                    String input = constraint == null ? "" : constraint.toString();
                    for (ContactInfo contact : source) {
                        if (input.length() == 0 || matches(contact, input)) {
                            found.add(contact);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    shownContacts = (List<ContactInfo>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
