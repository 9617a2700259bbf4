/*
 * Decodes UTF-8 bytes from a DataInputStream one code point at a time; read does the decoding and
 * skip counts characters by calling it.
 */
package com.cyrivik.general.core;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

public class Utf8Reader extends Reader
{
    private DataInputStream input;
    
    public Utf8Reader(DataInputStream input)
    {
        this.input = input;
    }
    
    public void close()
    	throws IOException
    {
        input.close();
    }
    
    public long skip(long n)
    	throws IOException
    {
        int i = 0;
        while ((i < n) && (read() >= 0)) i++;
        return i;
    }
    
    public int read()
    	throws IOException
    {
    	int result = 0;
    	
    	try
    	{
        	result = input.readUnsignedByte();
        	if ((result & 0x80) == 0) return result;
        	
        	// A lead byte of 110x (high nibble 12 or 13) starts a two-byte sequence, e.g. 0xC3
        	// 0xA9 gives (3 << 6) | 0x29 = 0xE9.
        	if (((result >> 4) == 12) || ((result >> 4) == 13))
        	{
        		int v1 = input.readUnsignedByte();
        		result = ((result & 0x1f) << 6) | (v1 & 0x3f);
        		return result;
        	}
        	
        	if ((result >> 4) == 14)
        	{
        		int v1 = input.readUnsignedByte();
        		int v2 = input.readUnsignedByte();
        		result = ((result & 0xf) << 12) | ((v1 & 0x3f) << 6) | (v2 & 0x3f);
        		return result;
        	}

        	// Four-byte sequences can yield values above 0xFFFF, which fit the int return but not
        	// a single char.
        	if ((result >> 4) == 15)
        	{
        		int v1 = input.readUnsignedByte();
        		int v2 = input.readUnsignedByte();
        		int v3 = input.readUnsignedByte();
        		result = ((result & 7) << 18) | ((v1 & 0x3f) << 12) | ((v2 & 0x3f) << 6) | (v3 & 0x3f);
        		return result;
        	}

        	// stray continuation byte
        	return 0;
    	}
    	catch (EOFException e)
    	{
    		// End of stream inside a multi-byte sequence also yields -1, dropping the bytes
    		// already consumed.
    		result = -1; // EOF
    	}
    	
    	return result;
    }

    public int read(char[] cbuf, int off, int len)
    	throws IOException
    {
    	return -1;
    }


}
