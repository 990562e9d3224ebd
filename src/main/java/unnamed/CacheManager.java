/*
 * Keeps an on-device cache in the TWCICACHE record store. The constructor opens the store and
 * links each record type's ids into CachedRecord's list. getCached and putCached pass straight to
 * CachedRecord, and a shared Timer calls trim through run.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class CacheManager extends TimerTask
{
	private static Timer timer;
	public static RecordStore cacheStore = null;
	
	public CacheManager()
	{
		try 
		{
			cacheStore = RecordStore.openRecordStore("TWCICACHE", true);
			
			RecordTypeFilter filter = new RecordTypeFilter();
			
			// For types 0 to 3, ids arrive in DescendingRecordComparator order; the first becomes
			// the head and the last the tail. A type with no records leaves head and tail
			// unchanged.
			for (byte i = 0; i < 4; i++)
			{
				filter.type = i;
				
				RecordEnumeration cached;
				if ((cached = cacheStore.enumerateRecords(filter, new DescendingRecordComparator(), false)).hasNextElement())
				{
					CachedRecord last;
					CachedRecord.setHead(last = new CachedRecord(cached.nextRecordId(), null));
					
					while (cached.hasNextElement())
					{
						last = new CachedRecord(cached.nextRecordId(), last);
					}
	
					CachedRecord.setTail(last);
				}
				cached.destroy();
			}
		}
		catch (Exception ex)
		{
		}
	}

	public static int readInt(byte[] buffer, int off)
	{
		// Reads a big-endian int starting at the given offset.
		return ((buffer[off]&0xff) << 24) |
		((buffer[off+1]&0xff) << 16) |
		((buffer[off+2]&0xff) << 8) |
		(buffer[off+3]&0xff);
	}

	/**
	 * The low word is masked so its sign does not spread; a low int of -1 adds 0xffffffff rather
	 * than all ones.
	 */
	public static long readLong(byte[] buffer)
	{
		// The timestamp of a cache record follows its type byte and key hash, at offset 5.
		return ((long) readInt(buffer, 5) << 32) | (readInt(buffer, 9) & 0xffffffffL);
	}

	public static NetworkItem getCached(String url)
	{
		return CachedRecord.get(url);
	}
	
	public static void putCached(String url, NetworkItem ni)
	{
		CachedRecord.put(ni, url);
	}

	public final void schedule()
	{
		if (timer == null)
			timer = new Timer();

		// Runs trim at once, then every 30000 ms.
		timer.scheduleAtFixedRate(this, 0, 30000);
	}

	public final void run()
	{
		CachedRecord.trim();
	}
}
