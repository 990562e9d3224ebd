/*
 * Reads numbered values from an RMS record store or from a packed file bundled with the app, and
 * writes strings to RMS. Only a store named preferences.res is tried in RMS first; when that read
 * fails, the bundled file of the same name is used. Index n maps to RMS record id n+3, and values
 * decode as UTF strings or as image bytes wrapped in EncodedImage.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ResourceStore
{
	public static final int STRING = 0;
	public static final int IMAGE = 2;

	/**
	 * Shared 4096-byte copy buffer, released once a bundled file has been read.
	 */
	private static byte[] readBuffer = null;
	private String storeName;
	/**
	 * The bundled file's whole contents, loaded on the first readFromResource call and reused by
	 * later reads.
	 */
	private byte[] resourceData;

	public ResourceStore(final String storeName)
	{
		this.storeName = storeName;
	}

	public final boolean writeString(final int index, final String value)
	{
		RecordStore store = null;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(value);
			dos.close();
			store = RecordStore.openRecordStore(storeName, true);
			// KEY_START_PAGE 3 lands in record id 6, and KEY_GEO_PERMISSION 8 in id 11.
			writeRecord(store, index+3, baos.toByteArray());
			store.closeRecordStore();
			baos.close();
		}
		catch (Exception ex)
		{
			// A failed write still closes the store.
			try { store.closeRecordStore(); } catch (Exception closed) { }
			return false;
		}
		return true;
	}

	public final Object readRecord(final int index, final int type)
	{
		try
		{
			if (storeName.equals("preferences.res"))
			{
				RecordStore store = null;
				try
				{
					Object value = null;
					RecordEnumeration records = (store = RecordStore.openRecordStore(storeName, false)).enumerateRecords(null, null, false);

	            	while (records.hasNextElement())
	            	{
	            		records.nextRecord();
	            	}
	            	
	            	byte [] recordData = store.getRecord(index+3);
	            	DataInputStream dis = new DataInputStream(new ByteArrayInputStream(recordData));
	            	// Index -2 asks for the leading long value.
	            	if (index == -2)
	            	{
						value = new Long(dis.readLong());
					}
					else
					{
						// The record length is passed as the size, which only image decoding uses.
						value = decodeValue(dis, recordData.length, type);
					}

					return value;
				}
				catch (Exception ex)
				{
				}
				finally
				{
					// Read or not, the store is closed again.
					try { store.closeRecordStore(); } catch (Exception closed) { }
				}
			}

			return readFromResource(index, type);
		}
		catch (IOException ioexn)
		{
			return null;
		}
	}

	private Object readFromResource(final int index, final int type) throws IOException
	{
		// The file is loaded once per instance; later calls go straight to the parsing below.
		if (resourceData == null)
		{
			InputStream in = getClass().getResourceAsStream("/" + storeName);

			int read;
            ByteArrayOutputStream bo = new ByteArrayOutputStream(4096);

            if (readBuffer == null)
            	readBuffer = new byte[4096];
			
            for (read = in.read(readBuffer, 0, 4096); read != -1; read = in.read(readBuffer, 0, 4096))
            	bo.write(readBuffer, 0, read);
            
            resourceData = bo.toByteArray();
            
            try
            {
            	bo.close();
            	in.close();
            }
            catch (Exception ex)
            {
            }
            
            readBuffer = null;
		}
		
		if (resourceData == null)
			return null;

		ByteArrayInputStream bi = new ByteArrayInputStream(resourceData);
		DataInputStream di = new DataInputStream(bi);
		long filesize = di.readLong();
		
		// Index -2 asks for the leading long value.
		if (index == -2)
		{
			return new Long(filesize);
		}
		else
		{
			// The header is a long, a short item count, then itemCount+1 int offsets counted from
			// the first data byte. With itemCount 3, item 1 spans offset[1] to offset[2].
			int itemCount = di.readShort();
			// Each offset entry is 4 bytes, so index 2 skips 8 bytes to reach its own entry.
			di.skip(index << 2);
			// Get beg location and length of item.
			int start = di.readInt();
			int size = di.readInt() - start;
			// Shift binds looser than minus, so this skips the (itemCount-index-1) remaining
			// 4-byte entries, then start data bytes.
			di.skip((itemCount - index - 1 << 2) + start);
			Object value = decodeValue(di, size, type);
			di.close();
			bi.close();
			return value;
		}		
	}

	/**
	 * Adds empty records until the record count reaches index, then overwrites id index. On an
	 * empty store with index 6, ids 1 to 6 are added and id 6 is set.
	 */
	private static void writeRecord(RecordStore store, final int index, final byte[] data) throws RecordStoreException
	{
		RecordEnumeration records = store.enumerateRecords(null, null, false);

		while (records.hasNextElement())
		{
			records.nextRecord();
		}

		for (int i = store.getNumRecords(); i < index; i++)
		{
			store.addRecord(null, 0, 0);
		}

		store.setRecord(index, data, 0, data.length);
	}

	/**
	 * Type 1 yields null, IMAGE reads size bytes into an EncodedImage, and every other type,
	 * STRING included, reads a UTF string whose own length prefix sets how much is read.
	 */
	private static Object decodeValue(final DataInputStream di, final int size, final int type) throws IOException
	{
		switch (type)
		{
			case 1:
			{
				return null;
			}
			case ResourceStore.IMAGE:
			{
				final byte [] imageData = new byte[size];
				di.read(imageData);
				return new EncodedImage(imageData);
			}
			default:
			{
				return di.readUTF();
			}
		}
	}
}
