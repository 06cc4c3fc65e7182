/*
 * Maps int keys to objects with two parallel arrays kept sorted by key and searched by binary
 * search. Removal only overwrites a value with the private TOMBSTONE marker and sets needsGc. The
 * key stays in its slot, so the key array remains sorted and the key-based methods can search it
 * without compacting. Methods that work by position, along with size, indexOfKey and indexOfValue,
 * call compact first, so positions count only live entries. put and append grow the arrays when
 * full, and reuse a tombstoned slot or compact before growing when they can.
 */
package app.telephony;

public class IntObjectMap<E> implements Cloneable {
    /**
     * Sentinel stored in a removed slot and compared by identity; because it is private, it cannot
     * be passed in as a value.
     */
    private static final Object TOMBSTONE;
    /**
     * True while at least one slot may hold TOMBSTONE; cleared by compact and clear.
     */
    private boolean needsGc;
    private int[] keys;
    private Object[] values;
    /**
     * Number of used slots, live or tombstoned, at the front of both arrays.
     */
    private int count;
    
    static {
        TOMBSTONE = new Object();
    }
    
    
    public IntObjectMap() {
        this(10);
    }
    
    public IntObjectMap(int capacity) {
        needsGc = false;
        // A capacity of 0 shares the empty arrays; the first put or append then grows them.
        if(capacity == 0) {
            keys = ArrayUtils.EMPTY_INTS;
            values = ArrayUtils.EMPTY_OBJECTS;
        } else {
            capacity = ArrayUtils.idealIntArraySize(capacity);
            keys = new int[capacity];
            values = new Object[capacity];
        }
        count = 0;
    }
    
    /**
     * Slides live entries left in order over tombstoned ones and nulls the vacated value slots.
     * For values [a, TOMBSTONE, b] the result is [a, b, null] with count 2.
     */
    private void compact() {
        int size = count;
        int[] keyArray = keys;
        Object[] valueArray = values;
        int dest = 0;
        for(int src = 0; src < size; src++) {
            Object value = valueArray[src];
            if(value != TOMBSTONE) {
                if(src != dest) {
                    keyArray[dest] = keyArray[src];
                    valueArray[dest] = value;
                    valueArray[src] = null;
                }
                dest++;
            }
        }
        needsGc = false;
        count = dest;
    }
    
    /**
     * Compares by identity, not equals, and returns the position among live entries, or -1 if
     * there is none.
     */
    public int indexOfValue(E e) {
        if(needsGc) {
            compact();
        }
        int index;
        for(index = 0; index < count; index++) {
            if(values[index] == e) {
                return index;
            }
        }
        index = -1;
        return index;
    }
    
    /**
     * Clones both arrays, so later inserts or removals on one map do not affect the other, but the
     * stored values are shared. The class implements Cloneable, so the catch is not reached.
     */
    public IntObjectMap<E> copy() {
        IntObjectMap result = null;
        try {
            result = (IntObjectMap) super.clone();
            result.keys = (int[]) keys.clone();
            result.values = (Object[]) values.clone();
        } catch(CloneNotSupportedException cloneNotSupportedException) {
        }
        return result;
    }
    
    public E get(int key) {
        return get(key, null);
    }
    
    /**
     * A key whose slot is tombstoned counts as absent and yields the default e.
     */
    public E get(int key, E e) {
        int index = ArrayUtils.binarySearch(keys, count, key);
        return (index >= 0 && values[index] != TOMBSTONE) ? (E) this.values[index] : e;
    }
    
    /**
     * index is a raw slot position; no compaction happens first, and the end is capped at count.
     */
    public void removeRange(int index, int length) {
        int end = Math.min(count, index + length);
        for(; index < end; index++) {
            removeAt(index);
        }
    }
    
    public int size() {
        if(needsGc) {
            compact();
        }
        return count;
    }
    
    /**
     * Only marks the slot; the arrays are compacted later, by a positional method or by put or
     * append when full.
     */
    public void remove(int key) {
        int index = ArrayUtils.binarySearch(keys, count, key);
        if(index >= 0 && values[index] != TOMBSTONE) {
            values[index] = TOMBSTONE;
            needsGc = true;
        }
    }
    
    /**
     * The code treats a negative search result as the complement of the insertion point. A key
     * that is found, even in a tombstoned slot, just gets the new value.
     */
    public void put(int key, E e) {
        int index = ArrayUtils.binarySearch(keys, count, key);
        if(index >= 0) {
            values[index] = e;
        } else {
            index = ~index;
            // Reusing a tombstoned slot at the insertion point keeps the order: with keys [3, 7,
            // 9] and 7 removed, put(5) writes 5 over 7.
            if(index < count && values[index] == TOMBSTONE) {
                keys[index] = key;
                values[index] = e;
            } else {
                // When the arrays are full, compacting may free room without growing; the
                // insertion point must be searched again because slots moved.
                if(needsGc && count >= keys.length) {
                    compact();
                    index = ~ArrayUtils.binarySearch(keys, count, key);
                }
                if(count >= keys.length) {
                    int length = ArrayUtils
                            .idealIntArraySize(count + 1);
                    int[] newKeys = new int[length];
                    Object[] newValues = new Object[length];
                    System.arraycopy(keys, 0, newKeys, 0, keys.length);
                    System
                            .arraycopy(values, 0, newValues, 0,
                                    values.length);
                    keys = newKeys;
                    values = newValues;
                }
                // Otherwise the entries from index on shift one slot right: put(5) into [3, 7, 9]
                // gives [3, 5, 7, 9] and count 4.
                if(count - index != 0) {
                    System.arraycopy(keys, index, keys, index + 1, count
                            - index);
                    System.arraycopy(values, index, values, index + 1,
                            count - index);
                }
                keys[index] = key;
                values[index] = e;
                count++;
            }
        }
    }
    
    /**
     * Keeps the arrays and their capacity; only the values are nulled, so the objects can be
     * collected.
     */
    public void clear() {
        int size = count;
        Object[] valueArray = values;
        for(int i = 0; i < size; i++) {
            valueArray[i] = null;
        }
        count = 0;
        needsGc = false;
    }
    
    public void delete(int key) {
        remove(key);
    }
    
    public void setValueAt(int index, E e) {
        if(needsGc) {
            compact();
        }
        values[index] = e;
    }
    
    @Override
    public Object clone() {
        return copy();
    }
    
    /**
     * Takes a raw slot position without compacting, unlike keyAt and valueAt.
     */
    public void removeAt(int index) {
        if(values[index] != TOMBSTONE) {
            values[index] = TOMBSTONE;
            needsGc = true;
        }
    }
    
    /**
     * A key above the last used key goes straight to the end with no search or shift; any other
     * key goes through put. The last slot's key counts even if that slot is tombstoned, so the
     * order still holds.
     */
    public void append(int key, E e) {
        if(count != 0 && key <= keys[count - 1]) {
            put(key, e);
        } else {
            if(needsGc && count >= keys.length) {
                compact();
            }
            int size = count;
            if(size >= keys.length) {
                int length = ArrayUtils.idealIntArraySize(size + 1);
                int[] newKeys = new int[length];
                Object[] newValues = new Object[length];
                System.arraycopy(keys, 0, newKeys, 0, keys.length);
                System.arraycopy(values, 0, newValues, 0, values.length);
                keys = newKeys;
                values = newValues;
            }
            keys[size] = key;
            values[size] = e;
            count = size + 1;
        }
    }
    
    public int keyAt(int index) {
        if(needsGc) {
            compact();
        }
        return keys[index];
    }
    
    public E valueAt(int index) {
        if(needsGc) {
            compact();
        }
        return (E) values[index];
    }
    
    /**
     * Removes and returns the value in one search; an absent or already removed key gives null and
     * changes nothing.
     */
    public E pull(int key) {
        int index = ArrayUtils.binarySearch(keys, count, key);
        Object value;
        if(index >= 0 && values[index] != TOMBSTONE) {
            value = values[index];
            values[index] = TOMBSTONE;
            needsGc = true;
        } else {
            value = null;
        }
        return (E) value;
    }
    
    /**
     * Compacts first, so the result is a live position usable with keyAt and valueAt; a missing
     * key gives a negative value.
     */
    public int indexOfKey(int key) {
        if(needsGc) {
            compact();
        }
        return ArrayUtils.binarySearch(keys, count, key);
    }
    
    @Override
    public String toString() {
        String string;
        // size() compacts, so the loop below sees only live entries; a map that holds itself
        // prints as (this Map) instead of recursing.
        if(size() <= 0) {
            string = "{}";
        } else {
            StringBuilder stringBuilder = new StringBuilder(count * 28);
            stringBuilder.append('{');
            for(int i = 0; i < count; i++) {
                if(i > 0) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(keyAt(i));
                stringBuilder.append('=');
                E e = valueAt(i);
                if(e != this) {
                    stringBuilder.append(e);
                } else {
                    stringBuilder.append("(this Map)");
                }
            }
            stringBuilder.append('}');
            string = stringBuilder.toString();
        }
        return string;
    }
}
