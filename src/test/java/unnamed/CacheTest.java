/*
 * Exercises CachedRecord and CacheManager inside a running MIDlet: expiry through trim,
 * least-recently-used eviction through the private evictLast, storing when the record store
 * reports no space, and the newest-first record comparator. Private fields and methods are reached
 * by reflection. All tests share one static cache, and the full-store test empties it at its end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.Test;

import TWC.Phone;

/** The download cache's rules: expiry, least-recently-used order and the order on restart. */
public class CacheTest {
    /**
     * Runs once for the class, so every test shares one MIDlet and its cache.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.startServer();
        Phone.start();
    }

    /**
     * An empty airport list, parsed the same way as a service reply, serves as a small cacheable
     * item.
     */
    static NetworkItem airports() {
        return WeatherRulesTest.parse(new FacilityListRecord(), "<weather><fds></fds></weather>");
    }

    /**
     * Reads the head of one bucket of the private bucketHeads array; the entries of a bucket are
     * chained through their next field, as the loop below walks them.
     */
    static Object bucketHead(int bucket) throws Exception {
        Field heads = CachedRecord.class.getDeclaredField("bucketHeads");
        heads.setAccessible(true);
        return ((Object[]) heads.get(null))[bucket];
    }

    @Test
    public void trimRemovesEveryExpiredEntry() throws Exception {
        for (String key : new String[] {"trim-a", "trim-b", "trim-c"}) {
            CachedRecord.put(airports(), key);
        }
        Field timestamp = CachedRecord.class.getDeclaredField("timestamp");
        timestamp.setAccessible(true);
        Field next = CachedRecord.class.getDeclaredField("next");
        next.setAccessible(true);
        // Only bucket 0 is walked, so the three entries put above are expected there; a timestamp
        // of zero makes each of them old enough for trim to remove.
        for (Object e = bucketHead(0); e != null; e = next.get(e)) {
            timestamp.setLong(e, 0);
        }
        CachedRecord.trim();
        assertNull(CachedRecord.get("trim-a"));
        assertNull(CachedRecord.get("trim-b"));
        assertNull(CachedRecord.get("trim-c"));
    }

    @Test
    public void evictionKeepsTheRecentlyUsedEntriesReachable() throws Exception {
        for (String key : new String[] {"lru-a", "lru-b", "lru-c"}) {
            CachedRecord.put(airports(), key);
        }
        // Reading lru-b marks it as recently used, so evictLast removes lru-a, the oldest
        // untouched entry, and keeps lru-b and lru-c.
        assertNotNull(CachedRecord.get("lru-b"));
        Method evict = CachedRecord.class.getDeclaredMethod("evictLast");
        evict.setAccessible(true);
        evict.invoke(null);
        assertNull(CachedRecord.get("lru-a"));
        assertNotNull(CachedRecord.get("lru-c"));
        assertNotNull(CachedRecord.get("lru-b"));
    }

    @Test
    public void anEntryStoredIntoAFullStoreIsFoundAgain() throws Exception {
        RecordStore store = CacheManager.cacheStore;
        // A store with no room left: every older entry is evicted to make room for the new one.
        CacheManager.cacheStore = new RecordStore() {
            // Only these three methods are overridden: the reported free space is zero while adds
            // and deletes go to the real store, so put has to evict and still write the new entry.
            public int getSizeAvailable() {
                return 0;
            }

            public int addRecord(byte[] data, int offset, int length) throws RecordStoreException {
                return store.addRecord(data, offset, length);
            }

            public void deleteRecord(int id) throws RecordStoreException {
                store.deleteRecord(id);
            }
        };
        try {
            CachedRecord.put(airports(), "full-a");
        } finally {
            // The real store is put back in finally, so a failing put does not leave the
            // zero-space store to the other tests.
            CacheManager.cacheStore = store;
        }
        assertNotNull(CachedRecord.get("full-a"));
        Method evict = CachedRecord.class.getDeclaredMethod("evictLast");
        evict.setAccessible(true);
        while ((Boolean) evict.invoke(null)) {
            // empties the cache for the other tests
        }
    }

    /**
     * Builds a record in the byte layout that readLong and the comparator read: a byte, an int,
     * the long time and an int, 1 + 4 + 8 + 4 = 17 bytes, with the time at byte offset 5.
     */
    static byte[] record(long time) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeInt(12345);
        out.writeLong(time);
        out.writeInt(0);
        return bytes.toByteArray();
    }

    @Test
    public void storedRecordsAreReindexedNewestFirst() throws Exception {
        // The two times are 30000 ms apart; the newer record must sort first, so compare(newer,
        // older) is PRECEDES and the reverse is FOLLOWS.
        long older = 1700000000000L;
        long newer = 1700000030000L;
        assertEquals(newer, CacheManager.readLong(record(newer)));
        DescendingRecordComparator order = new DescendingRecordComparator();
        assertEquals(RecordComparator.PRECEDES, order.compare(record(newer), record(older)));
        assertEquals(RecordComparator.FOLLOWS, order.compare(record(older), record(newer)));
    }
}
