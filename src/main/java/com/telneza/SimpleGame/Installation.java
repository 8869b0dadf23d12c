/*
 * Provides a random per-install identifier. On the first call, id writes 16 random bytes to a file
 * named INSTALLATION in the app's files directory if the file is absent. It then reads the file
 * and caches the bytes in sID for later calls. The method is synchronized so that concurrent first
 * calls cannot both write, and any failure is rethrown as a RuntimeException.
 */
package com.telneza.SimpleGame;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

class Installation {
	
	private static final String INSTALLATION = "INSTALLATION";
	private static byte[] sID;
	
	public synchronized static byte[] id(Context context) {
		if(sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if(!installation.exists())
					writeInstallationFile(installation);
				sID = readInstallationFile(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		
		return sID;
	}
	
	private static byte[] readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int)f.length()];
		f.readFully(bytes);
		f.close();
		return bytes;
	}
	
	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		out.write(long2Bytes(UUID.randomUUID().getLeastSignificantBits()));
		out.write(long2Bytes(UUID.randomUUID().getMostSignificantBits()));
		out.close();
	}
	
	public static byte[] long2Bytes(long num) {
	    byte[] byteNum = new byte[8];
	    
	    for (int ix = 0; ix < 8; ++ix) {
	        // Big-endian order: index 0 takes bits 56 to 63, so 0x0102030405060708 gives the bytes
	        // 1 through 8 in order.
	        int offset = 64 - (ix + 1) * 8;
	        byteNum[ix] = (byte) ((num >> offset) & 0xff);
	    }
	    return byteNum;
	}

	
}
