/*
 * Reads an input stream to its end into memory, returning either the raw bytes or text decoded
 * with the given charset name.
 */
package com.ixdatia.gcdsht.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils 
{

	public static String readString(InputStream in, String encoding) throws IOException 
	{
		return new String(readBytes(in), encoding);
	}
	public static byte[] readBytes(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int readCount = 0;
		try {
			while( (readCount=in.read(buf)) !=-1)    
			{
				out.write(buf, 0, readCount);
			}
		} finally {
			// The caller's stream is closed even when a read fails, so it cannot be reused after
			// this call.
			in.close();
		}
		out.close();
		out.flush();
		return out.toByteArray();
	}
}
