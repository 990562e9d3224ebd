/*
 * Accepts only records whose first byte, looked up in CachedRecord.typeBuckets, equals the
 * configured type.
 */
package unnamed;

import javax.microedition.rms.RecordFilter;

final class RecordTypeFilter implements RecordFilter {
    public byte type;

    public final boolean matches(byte[] candidate) {
        if (CachedRecord.typeBuckets[candidate[0]] == type) {
            return true;
        }
        return false;
    }
}
