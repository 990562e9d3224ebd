/*
 * Keeps network items in a record store, indexed in memory by the hash of their key and grouped
 * into buckets chosen from each item's type byte through typeBuckets. Each of buckets 0 to 3 is a
 * doubly linked list in most-recently-used order: put and get move an entry to the head, and
 * eviction takes from the tails. put serializes a header plus the item's own write output into a
 * store record, and get rebuilds the item by type when only the header is held in memory. trim
 * drops entries older than their bucket lifetime and frees in-memory content under size or memory
 * pressure. The static put, get and trim are synchronized on the class.
 */
package unnamed;

import TWC.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public final class CachedRecord {
    /** Network Item Types */
    public static final byte               TYPE_STORY_DATA              = 0x00;
    /**
     * Each value is the first byte of a stored record and an index into typeBuckets, so a new type
     * needs a typeBuckets slot and a case in loadContent.
     */
    public static final byte               TYPE_FACILITY_LIST_RECORD    = 0x01;
    public static final byte               TYPE_AIR_QUALITY             = 0x02;
    public static final byte               TYPE_MONTHLY_AVERAGES        = 0x03;
    public static final byte               TYPE_CURRENT_CONDITIONS      = 0x04;
    public static final byte               TYPE_RAW_PAYLOAD             = 0x05;
    public static final byte               TYPE_EVENT_RECORD            = 0x07;
    public static final byte               TYPE_EVENT_LIST              = 0x08;
    public static final byte               TYPE_HOURLY_FORECAST         = 0x09;
    public static final byte               TYPE_LOCATION_INFO           = 0x0A;
    public static final byte               TYPE_LRS_RECORD              = 0x0B;
    public static final byte               TYPE_POLLEN_FORECAST_RECORD  = 0x0D;
    public static final byte               TYPE_DAILY_FORECAST          = 0x0F;
    public static final byte               TYPE_DAY_FORECAST            = 0x10;
    public static final byte               TYPE_TROPICAL_INFO           = 0x11;
    public static final byte               TYPE_REGION_SUMMARY          = 0x12;

    /**
     * Lifetime factor for buckets 0 to 2 in trim: an entry expires after 30000 ms times this
     * value, which is 30 seconds with the current values.
     */
    private static int[]                   ageMultipliers = { 1, 1, 1 };

    /**
     * Most recently used entry of each bucket list 0 to 3; bucket 4 has no slot here.
     */
    private static CachedRecord[]          bucketHeads    = { null, null, null, null };

    /**
     * Least recently used entry of each bucket list; evictLast removes from these.
     */
    private static CachedRecord[]          bucketTails    = { null, null, null, null };

    /**
     * Byte threshold in trim: once the summed size of kept records in buckets 0 to 2 exceeds it,
     * entries from there on lose their in-memory content.
     */
    private static int                     maxCacheSize     = 50;

    /**
     * Bytes of free heap below which trim drops in-memory content.
     */
    private static int                     minFreeMemory    = 50;

    /**
     * Bucket for each type byte, indexed by type. 4 means put ignores the item; 3 means the key is
     * written into the record and content is dropped from memory after each save or load. For
     * example TYPE_RAW_PAYLOAD (5) maps to 3 and TYPE_LRS_RECORD (0x0B) maps to 4. A type of 23 or
     * more throws ArrayIndexOutOfBoundsException.
     */
    public static final byte[]             typeBuckets    = { 1, 0, 2, 2, 0, 3, 4, 1, 1, 1, 4, 4, 4, 2, 4, 2, 1, 1, 1, 4, 4, 1, 4 };

    /**
     * -1 until save first adds the record to the store; after that save overwrites the same
     * record.
     */
    private int                            recordId       = -1;

    private byte                           type;

    /**
     * Milliseconds of the last put, compared against the bucket lifetime in trim.
     */
    private long                           timestamp;

    /**
     * key.hashCode(); find matches on this alone, so keys with equal hash codes resolve to the
     * same entry.
     */
    private int                            keyHash;

    private CachedRecord                   next           = null;

    private CachedRecord                   previous       = null;

    /**
     * Held only for bucket 3, where it is also written into the record.
     */
    private String                         key            = null;

    /**
     * Byte length of the serialized record, summed by trim.
     */
    private int                            size;

    /**
     * Null when only the header was read, after trim or remove cleared it, or for bucket 3 outside
     * save and loadContent.
     */
    private NetworkItem                    content        = null;

    /**
     * Writes first, then links, so that making room for the record never evicts the new entry.
     * Bucket 3 content is held only until save has written it.
     */
    private CachedRecord(NetworkItem content, String key) {
        this.content = content;
        this.timestamp = Application.lastTickTime;
        type = content.getType();
        timestamp = new Date().getTime();
        keyHash = key.hashCode();
        if (typeBuckets[type] == 3)
            this.key = key;
        save();
        link();
        if (typeBuckets[type] == 3)
            this.content = null;
    }

    /**
     * Rebuilds an entry from an existing store record, reading only the header so content stays
     * null until loadContent. The entry is attached after previous, which lets a caller chain
     * records into a list in store order; this constructor does not set bucket heads or tails,
     * setHead and setTail do that. A failed read is swallowed and leaves the header fields at
     * their defaults.
     */
    public CachedRecord(int recordId, CachedRecord previous) {
        this.recordId = recordId;
        try {
            byte[] buffer = CacheManager.cacheStore.getRecord(this.recordId);
            this.size = buffer.length;
            ByteArrayInputStream baInStream = new ByteArrayInputStream(buffer);
            DataInputStream dataInStream = new DataInputStream(baInStream);
            content = null;
            readFields(dataInStream);
            if (previous != null) {
                this.previous = previous;
                previous.next = this;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The bucket comes from element.type, so the element's header must already be read.
     */
    public static void setHead(CachedRecord element) {
        bucketHeads[typeBuckets[element.type]] = element;
    }

    public static void setTail(CachedRecord element) {
        bucketTails[typeBuckets[element.type]] = element;
    }

    /**
     * Types in bucket 4 are not stored. An entry with the same key hash keeps its record id, is
     * overwritten in place and moved to the list head; otherwise a new entry is written and
     * linked.
     */
    public synchronized static void put(NetworkItem content, String key) {
        if ( typeBuckets[content.getType()] != 4 ) {
            CachedRecord element;
            if ((element = find(key)) != null) {
                element.timestamp = new Date().getTime();
                element.content = content;
                element.save();
                element.link();
                if (typeBuckets[element.type] == 3) {
                    element.content = null;
                }
            } else {
                new CachedRecord(content, key);
            }
        }
    }

    /**
     * When content is null the record is read again: the header is re-read, which also moves the
     * stream past it, and the type byte picks the reader for the rest. Types without a case, and
     * read failures, leave content null so null is returned. The entry moves to its list head
     * either way.
     */
    private NetworkItem loadContent() {
        if ( this.content == null ) {
            try {
                byte[] buff = CacheManager.cacheStore.getRecord(this.recordId);
                this.size = buff.length;
                ByteArrayInputStream baInStream = new ByteArrayInputStream(buff);
                DataInputStream dataInStream = new DataInputStream(baInStream);
                readFields(dataInStream);
                switch ( this.type ) {
                    case TYPE_STORY_DATA:
                        this.content = new StoryData(dataInStream);
                    break;
                    case TYPE_FACILITY_LIST_RECORD:
                        this.content = new FacilityListRecord(dataInStream);
                    break;
                    case TYPE_AIR_QUALITY:
                        this.content = new AirQuality(dataInStream);
                    break;
                    case TYPE_MONTHLY_AVERAGES:
                        this.content = new MonthlyAverages(dataInStream);
                    break;
                    case TYPE_CURRENT_CONDITIONS:
                        this.content = new CurrentConditions(dataInStream);
                    break;
                    case TYPE_RAW_PAYLOAD:
                        // RawPayload gets the buffer with an offset just past the header. For a
                        // bucket 3 record with a 10-character ASCII key the header is 1 + 4 + 8 +
                        // (2 + 10) = 25 bytes, giving offset 25 and length buff.length - 25.
                        this.content = new RawPayload(buff, buff.length - baInStream.available(), baInStream.available());
                    break;
                    case TYPE_EVENT_RECORD:
                        this.content = new EventRecord(dataInStream);
                    break;
                    case TYPE_EVENT_LIST:
                        this.content = new EventList(dataInStream);
                    break;
                    case TYPE_HOURLY_FORECAST:
                        this.content = new HourlyForecast(dataInStream);
                    break;
                    case TYPE_LOCATION_INFO:
                        // LocationInfo receives the whole record, header included.
                        this.content = new LocationInfo(buff);
                    break;
                    case TYPE_LRS_RECORD:
                        this.content = new LrsRecord(dataInStream);
                    break;
                    case TYPE_POLLEN_FORECAST_RECORD:
                        this.content = new PollenForecastRecord(dataInStream);
                    break;
                    case TYPE_DAILY_FORECAST:
                        this.content = new DailyForecast(dataInStream);
                    break;
                    case TYPE_DAY_FORECAST:
                        this.content = new DayForecastRecord(dataInStream);
                    break;
                    case TYPE_TROPICAL_INFO:
                        this.content = new TropicalInfo(dataInStream);
                    break;
                    case TYPE_REGION_SUMMARY:
                        this.content = new RegionSummary(dataInStream);
                    break;
                }
            } catch (Exception e) {
            }
        }
        link();
        NetworkItem c = this.content;
        // Bucket 3 content is returned to the caller but not kept, so each get reads it from the
        // store again.
        if (typeBuckets[type] == 3) {
            this.content = null;
        }
        return c;
    }

    /**
     * Returns null when no entry has the key's hash, or when reloading the content fails.
     */
    public synchronized static NetworkItem get(String key) {
        CachedRecord element;
        if ((element = find(key)) != null) {
            return element.loadContent();
        }
        return null;
    }

    /**
     * Moves this entry to the head of its bucket list. For a list A, B, C, linking C makes B the
     * tail, unlinks C, then puts C in front, giving C, A, B. A head returns at once; a new entry
     * with both links null is pushed on the front and also becomes the tail of an empty list.
     */
    private void link() {
        if (this == bucketHeads[typeBuckets[this.type]])
            return;
        if (this == bucketTails[typeBuckets[this.type]]) {
            bucketTails[typeBuckets[this.type]] = previous;
        }
        if (previous != null) {
            previous.next = next;
        }
        if (next != null) {
            next.previous = previous;
        }
        previous = null;
        next = bucketHeads[typeBuckets[this.type]];
        if (bucketHeads[typeBuckets[this.type]] != null) {
            bucketHeads[typeBuckets[this.type]].previous = this;
        }
        bucketHeads[typeBuckets[this.type]] = this;
        if (bucketTails[typeBuckets[this.type]] == null)
            bucketTails[typeBuckets[this.type]] = this;
    }

    /**
     * Record layout: type byte, int key hash, long timestamp, the key as UTF for bucket 3 only,
     * then the item's own write output. readFields reads this same header, so both must change
     * together. Any exception from writing or from the store is swallowed, and a new record then
     * keeps recordId -1.
     */
    private void save() {
        try {
            ByteArrayOutputStream baOutStream = new ByteArrayOutputStream();
            DataOutputStream dataOutStream = new DataOutputStream(baOutStream);
            dataOutStream.writeByte(this.content.getType());
            dataOutStream.writeInt(keyHash);
            dataOutStream.writeLong(timestamp);
            if (typeBuckets[type] == 3) {
                dataOutStream.writeUTF(key);
            }
            this.content.write(dataOutStream);
            dataOutStream.flush();
            this.size = baOutStream.size();
            if (this.recordId == -1) {
                // Evict the oldest entries until the record fits or nothing is left to evict
                while ( CacheManager.cacheStore.getSizeAvailable() < this.size && evictLast() ) {
                }
                recordId = CacheManager.cacheStore.addRecord(baOutStream.toByteArray(), 0, baOutStream.size());
            } else {
                CacheManager.cacheStore.setRecord(this.recordId, baOutStream.toByteArray(), 0, baOutStream.size());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the header save writes; the key follows only when type maps to bucket 3, so type must
     * be read first.
     */
    private void readFields(DataInputStream dataInStream) throws java.io.IOException {
        type = dataInStream.readByte();
        keyHash = dataInStream.readInt();
        timestamp = dataInStream.readLong();
        if (typeBuckets[type] == 3) {
            this.key = dataInStream.readUTF();
        }
    }

    /**
     * Scans buckets 0 to 3 in order, head to tail, and returns the first entry whose key hash
     * matches; the key text is never compared.
     */
    private static CachedRecord find(String key) {
        CachedRecord element = null;
        int keyHashRef = key.hashCode();
        for (byte i = 0; i < 4; i++) {
            element = bucketHeads[i];
            while (element != null) {
                if ((keyHashRef == element.keyHash)) {
                    return element;
                }
                element = element.next;
            }
        }
        return null;
    }

    /**
     * Removes entries in buckets 0 to 2 whose timestamp is older than now minus 30000 ms times the
     * bucket multiplier; bucket 3 is left to eviction. For example at now = 100000 with multiplier
     * 1, an entry stamped 65000 is removed and one stamped 80000 is kept. Kept sizes add up across
     * all three buckets, and once the total passes maxCacheSize, or free memory is low, that entry
     * and each later one keep only their header in memory.
     */
    public synchronized static void trim() {
        // Collecting first lets the freeMemory checks below count memory the collector has
        // reclaimed.
        System.gc();
        long size = 0;
        CachedRecord element = null;
        long currentTime = new Date().getTime();
        for (byte i = 0; i < 3; i++) {
            long expirationTime = currentTime - 30000L * ageMultipliers[i];
            element = bucketHeads[i];
            while (element != null) {
                // remove clears next, so the following entry is taken first.
                CachedRecord following = element.next;
                if (element.timestamp < expirationTime) {
                    remove(element);
                } else {
                    size += element.size;
                }
                if ((size > maxCacheSize) || (Runtime.getRuntime().freeMemory() < minFreeMemory)) {
                    element.content = null;
                }
                element = following;
            }
        }
    }

    /**
     * Deletes the store record, ignoring store errors, and unlinks the entry from its bucket list
     * even when the delete fails. Links, key and content are then cleared so the entry holds
     * nothing.
     */
    private static void remove(CachedRecord element) {
        try {
            CacheManager.cacheStore.deleteRecord(element.recordId);
        } catch (Exception e) {
        }
        if (element == bucketHeads[typeBuckets[element.type]])
            bucketHeads[typeBuckets[element.type]] = element.next;
        if (element == bucketTails[typeBuckets[element.type]])
            bucketTails[typeBuckets[element.type]] = element.previous;
        if (element.next != null)
            element.next.previous = element.previous;
        if (element.previous != null)
            element.previous.next = element.next;
        element.content = null;
        element.key = null;

        element.next = null;
        element.previous = null;

    }

    /**
     * Removes the least recently used entry of the highest non-empty bucket, trying 3 first and 0
     * last, so raw payloads go before any other type. Returns false only when all four lists are
     * empty, which ends the eviction loop in save.
     */
    private static boolean evictLast() {
        for (byte i = 3; i >= 0; i--) {
            CachedRecord element;
            if ((element = bucketTails[i]) != null) {
                remove(element);
                return true;
            }
        }
        return false;
    }
}
