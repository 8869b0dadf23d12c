/*
 * Gives native code a file-like handle interface over class-path resources: open returns an
 * integer id, and read, seek, tell and close look up the agent stored under that id in a static
 * map. Each agent wraps a buffered stream and tracks its own byte offset and the length measured
 * when it was opened. init hands the context's AssetManager to native code through
 * setAssetManager.
 */
package com.telneza.SampleApp;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.ArrayMap;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

public class ResourceAgent {

	private static final String TAG = "ResourceAgent";
	
	/**
	 * Maps open ids to their agents. An entry is added only by open and removed only by close.
	 */
	private static final Map<Integer, ResourceAgent> caches = new ArrayMap<Integer, ResourceAgent>();
		
	private InputStream is;
	private int offset;
	private int length;
	
	private int id;
	
	public static void init(Context context) {
		AssetManager manager = context.getAssets();
		Log.i(TAG, "AssetManager was init " + manager.toString());
		
		setAssetManager(manager);
	}
	
	public static int open(String path) {
		ResourceAgent agent = new ResourceAgent();
		int id = agent.doOpen(path);
		// If the resource cannot be opened, is stays null and nothing is cached, but the id is
		// still returned. read and tell with that id then return 0, and seek does nothing.
		if (id != 0 && agent.is != null) {
			caches.put(id, agent);
		}
		
		return id;
	}
	
	public static int close(int id) {
		ResourceAgent agent = getInstance(id);
		
		if (agent != null) {
			agent.close();
			caches.remove(id);
		}
		
		// Returns 0 whether or not the id was open.
		return 0;
	}
	
	public static int read(byte[] buffer, int size, int count, int id) {
		int read = 0;
		ResourceAgent agent = caches.get(id);
		if (agent != null) {
			// size * count is the byte limit, so size 4 and count 3 ask for 12 bytes. The result
			// is the stream's byte count, or -1 at end of stream, not a count of items.
			read = agent.read(buffer, size * count);
		}
		return read;
	}
	
	public static void seek(int id, int offset, int whence) {
		ResourceAgent agent = caches.get(id);
		if (agent != null) {
			agent.seek(offset, whence);
		}
	}
	
	public static int tell(int id) {
		int offset = 0;
		ResourceAgent agent = caches.get(id);
		if (agent != null) {
			// The offset is the position kept by read and seek; the stream itself is not queried.
			offset = agent.offset;
		}
		return offset;
	}
	
	private static ResourceAgent getInstance(int id) {
		return caches.get(id);
	}
	
	/**
	 * The new id is one more than the largest id in caches; for example, ids 1 and 4 give 5. With
	 * caches empty it is 1.
	 */
	private int doOpen(String path) {
		id = 1;
		try {
			Collection<ResourceAgent> agents = caches.values();
			for (ResourceAgent agent : agents) {
				if (agent.id >= id) {
					id = agent.id + 1;
				}
			}
						
			is = ResourceAgent.class.getResourceAsStream(path);
			// available() is read before any byte is consumed and is kept as the total length that
			// SEEK_END counts back from.
			length = is.available();
			// Marked at its start and kept there, so that seek can move the stream back as well.
			is = new BufferedInputStream(is);
			// A read limit of Integer.MAX_VALUE keeps the mark valid however far the stream is
			// read.
			is.mark(Integer.MAX_VALUE);
			Log.i(TAG, path + " id " + id + " length " + length);
		} catch (Exception e) {
			Log.e(TAG, "doOpen: ", e);
		}
		return id;
	}
	
	private void close() {
		try {
			if (is != null) {
				is.close();
				is = null;
			}
		} catch (IOException e) {
			Log.e(TAG, "close: ", e);
		}
	}
	
	private int read(byte[] buffer, int bufferLength) {
		int size = 0;
		try {
			size = is.read(buffer, 0, bufferLength);
			if (size > 0) {
				// A return of -1 at end of stream leaves offset unchanged.
				offset += size;
			}
		} catch (IOException e) {
			Log.e(TAG, "read: ", e);
		}
		
		return size;
	}
	
	/**
	 * whence follows 0 set, 1 current, 2 end, and the stream moves to the new offset. For SEEK_END,
	 * length 100 and offset 10 give 90.
	 */
	private void seek(int offset, int whence) {
		if (whence == 1) {
			// SEEK_CUR
			offset += this.offset;
		} else if (whence == 2) {
			// SEEK_END
			offset = length - offset;
		}
		// The stream is rewound to the mark at the start and then skipped forward. For SEEK_CUR
		// with a current offset of 30 and an argument of 10, it resets and skips 40 bytes.
		this.offset = offset;
		try {
			is.reset();
			long left = offset;
			long skipped;
			// skip may move fewer bytes than asked, so this loops until left reaches 0 or skip
			// returns 0.
			while (left > 0 && (skipped = is.skip(left)) > 0) {
				left -= skipped;
			}
		} catch (IOException e) {
			Log.e(TAG, "seek: ", e);
		}
	}
	
	/**
	 * Implemented in native code and called only by init.
	 */
	private static native void setAssetManager(AssetManager assetManager);
	
}
