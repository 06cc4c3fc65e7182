package app.telephony;

/**
 * Array helpers of IntObjectMap: shared empty arrays, the growth size, and a binary search over the
 * first size slots of a sorted int array.
 */
class ArrayUtils {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /** The array length to allocate for at least need ints: need*4 bytes rounded up to a power of two less 12 bytes of header. */
    static int idealIntArraySize(int need) {
        int bytes = need * 4;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                bytes = (1 << i) - 12;
                break;
            }
        }
        return bytes / 4;
    }

    /** The index of key in a[0..size), or ~insertionPoint when absent. */
    static int binarySearch(int[] a, int size, int key) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int value = a[mid];
            if (value < key) {
                lo = mid + 1;
            } else if (value > key) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }
}
