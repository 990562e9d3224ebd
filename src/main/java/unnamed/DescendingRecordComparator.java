/*
 * Sorts records so that those whose leading long, read by CacheManager.readLong, is larger come
 * first.
 */
package unnamed;

import javax.microedition.rms.RecordComparator;

final class DescendingRecordComparator implements RecordComparator {
    public final int compare(byte[] lhs, byte[] rhs) {
        if (CacheManager.readLong(lhs) > CacheManager.readLong(rhs)) {
            return PRECEDES;
        }
        return FOLLOWS;
    }
}
