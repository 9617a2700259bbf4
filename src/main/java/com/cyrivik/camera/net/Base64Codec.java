package com.cyrivik.camera.net;

import java.io.ByteArrayOutputStream;

class Base64Codec {

	/**
	 * Shared output array. base64Encode points it at the new result before the tail encoders write
	 * into it, so that assignment must stay ahead of those calls; base64Encode is synchronized so
	 * that two threads never share it.
	 */
	static byte[] outBuffer;

	/*
	 * Convert a UTF-16 encoded Unicode string into UTF-8 encoded bytes
	 * 
	 * @param text The UTF-16 encoded Unicode chars to transcode
	 */
	public static byte[] encodeUtf8(String text) {
		
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int i = 0, len = 0;
		
		try {
			// A null text throws here inside the try, so the method returns an empty array.
			len =  text.length();
			while( i < len) {
				// convert from UTF-16 to UTF-8
				int x = text.charAt(i++) & 0xFFFF;

				if (x >= 0 && x < 0x80) {
					bytes.write((byte) (x & 0xff));
				} else if (x > 0x7f && x < 0x800) {
					// Example: 'é' (0xE9) becomes 0xC3 0xA9.
					bytes.write((byte) ( 0xc0 | ((x >>> 6)& 0x1f) ));
					bytes.write((byte) ( 0x80 | ((x >>> 0)& 0x3f) ));
				} else if(x > 0x7ff && x < 0x10000) {
					// A character outside the BMP arrives as two surrogate chars, and each is
					// written as its own 3-byte sequence.
					bytes.write((byte) (0xe0 | ((x >>> 12)& 0x0f) ));
					bytes.write((byte) (0x80 | ((x >>> 6)& 0x3f) ));
					bytes.write((byte) (0x80 | ((x >>> 0)& 0x3f) ));
				} else if(x > 0xffff && x < 0xfffff) {
					bytes.write((byte) (0xf0 | ((x >>> 18)& 0x07) ));
					bytes.write((byte) (0x80 | ((x >>> 12)& 0x3f) ));
					bytes.write((byte) (0x80 | ((x >>> 6)& 0x3f) ));
					bytes.write((byte) (0x80 | ((x >>> 0)& 0x3f) ));
				}
			}
			bytes.flush();
		} catch (Exception e) { }

		return bytes.toByteArray();
	}


	/*
	 * Convert UTF-8 encoded byte array using
	 * UTF-16 encoded Unicode characters
	 * 
	 * @param data the UTF-8 encoded bytes read
	 */
	public static String decodeUtf8( byte[] data ){
		return decodeUtf8Range(data, 0, data.length);
	}


	/*
	 * Convert UTF-8 encoded byte array range of octets
	 * to a String of UTF-16 encoded Unicode characters
	 * 
	 * @param data the UTF-8 encoded bytes read
	 * @param offset
	 * @param length
	 */
	public static String decodeUtf8Range( byte[] data,
			int offset, int length )
	{
		StringBuffer sb = new StringBuffer();

		// The range must end on a whole sequence, because the multi-byte branches read
		// continuation bytes without a bounds check.
		for(int i=offset; i < (offset + length); i++)
		{
			char c;

			// extract bits from 1 byte utf8
			if( (data[i] & 0x80) == 0) {
				c = (char)data[i];

				// extract bits from 2 byte utf8
			} else if( (data[i] & 0xE0) == 0xC0) {
				c = (char)( (data[i] & 0x1F) << 6 );
				c |= (char) ( (data[i+1] & 0x3F) << 0 );
				i++;

				// extract bits from 3 byte utf8
			} else if( (data[i] & 0xF0) == 0xE0) {
				c = (char)( (data[i] & 0x0F) << 12 );
				c |= (char) ( (data[++i] & 0x3F) << 6 );
				c |= (char) ( (data[++i] & 0x3F) << 0 );

				// extract bits from 4 byte utf8, truncated to a single char
			} else if( (data[i] & 0xF8) == 0xF0) {
				c = (char)( (data[i] & 0x07) << 18 );
				c |= (char) ( (data[++i] & 0x3F) << 12 );
				c |= (char) ( (data[++i] & 0x3F) << 6 );
				c |= (char) ( (data[++i] & 0x3F) << 0 );
			} else {
				c = '?';
			}
			sb.append( c );
		}
		return sb.toString();
	}

	/*
	 * A shortcut assumes String is of UTF-16 encoded characters.
	 * All character based Strings in Java are UTF-16.
	 * 
	 * @param s a String of UTF-16 encoded characters to encode
	 */
	public static String base64EncodeUtf8(String s) {
		return base64Encode(encodeUtf8(s));
	}


	/*
	 * 
	 * @param data the byte array to encode to Base64
	 */
	public static synchronized String base64Encode(byte [] data)
	{
		// Base64 alphabet with '+' and '/', padded with '='
		// inflates data 33% in length

		byte dataResult[] = null;
		int len = data.length;
		if (len <= 0)
			return "";

		int rem = len % 3;

		// make room in the array for a padded trailing group

		int dataLength = (rem)==0 ? (len) / 3 * 4 : 
						(len) / 3 * 4 + 4;
		// Example: 5 bytes give rem 2, so 5/3*4+4 = 8 chars. That is one full group, then a tail
		// of three chars and one '='.
		dataResult = new byte[dataLength];
		int dataIndex = 0;
		int resultIndex = 0;
		outBuffer=dataResult;

		for(int remaining = len; remaining >= 3; remaining -= 3) {
			byte [] temp = encodeGroup(data, dataIndex);
			temp = mapGroup(temp);
			dataResult[resultIndex++] = temp[0];
			dataResult[resultIndex++] = temp[1];
			dataResult[resultIndex++] = temp[2];
			dataResult[resultIndex++] = temp[3];
			dataIndex+=3;
		}

		// pad the remainder of one or two bytes
		if(len - dataIndex == 1) {
			// Tails are written straight into outBuffer at resultIndex, after the full groups.
			encodeTail1(data, dataIndex, resultIndex);
		} else if(len - dataIndex == 2) {
			encodeTail2(data, dataIndex, resultIndex);
		}
		return new String(outBuffer);
	}


	/*
	 * Encode a trailing group of 1 byte of data = 8bits
	 * into 2 characters followed by 2 '=' padding bytes
	 * 
	 * @param data
	 * @param gptr start of byte group to copy
	 * @param dptr output position in outBuffer
	 */
	private static void encodeTail1(byte[] data, int gptr, int dptr)
	{
		// Example: 0x4D gives the values 19 and 16, written as "TQ==".
		byte b1=data[gptr];

		// upper 6 bits
		byte b1a = (byte) (b1 & 0xFC);

		// lower 2 bits
		byte b2 = (byte) (b1 & 0x03);

		// upper 6 bits >>> 2
		b1 = (byte) ((b1a & 0xFF) >>> 2 & 0x3F);

		// lower 2 bits << 4
		b2 = (byte) ((b2 << 4) & 0xFF);

		outBuffer[dptr++] = toBase64Char(b1);
		outBuffer[dptr++] = toBase64Char(b2);
		outBuffer[dptr++] = '=';
		outBuffer[dptr++] = '=';
	}


	/*
	 * Encode a trailing group of 2 bytes or 16 bits
	 * into 3 characters followed by 1 '=' padding byte
	 * 
	 * @param data
	 * @param gptr start of 2byte group to encode
	 * @param dptr output position in outBuffer
	 */
	private static void encodeTail2(byte[] data, int gptr, int dptr)
	{
		// upper 6 bits of the first byte
		byte b1=data[gptr];
		byte b1a = (byte) (b1 & 0xFC);

		// lower 2 bits of the first byte
		byte b1b = (byte) (b1 & 0x03);

		// upper 4 bits and lower 4 bits of the second byte
		byte b2 = (byte) (data[gptr+1] >>> 4 & 0x0F);
		// Shifted left by 2, the second byte's low 4 bits fill the top of the third value. Its low
		// 2 bits stay zero because there is no third byte.
		byte b3 = (byte) (data[gptr+1] << 2 & 0x3C);

		// shift upper bits from byte 1 right by 2
		b1 = (byte) ((b1a & 0xFF) >>> 2 & 0x3F);

		// shift lower bits of byte 1 left by 4
		b1b = (byte) ((byte) (b1b << 4) & 0xFF);
		b1b = (byte) (b1b | b2);

		b3 = (byte) (b3 & 0x3C);

		outBuffer[dptr++] = toBase64Char(b1);
		outBuffer[dptr++] = toBase64Char(b1b);
		outBuffer[dptr++] = toBase64Char(b3);
		outBuffer[dptr++] = '=';
	}


	/*
	 * Map Base64 group of 4 bytes to Base64 encoded byte codes
	 */
	private static byte[] mapGroup(byte [] temp)
	{
		byte [] result = new byte[4];
		for(int i = 0; i < result.length;i++)
		{
			result[i] = toBase64Char(temp[i]);
		}
		return result;
	}


	/*
	 * Encode a group of 3 bytes or 24 bits into
	 * four 6 bit values
	 * 
	 * @param data
	 * @param gptr start of 3byte group to encode
	 */
	private static byte[] encodeGroup(byte[] data, int gptr)
	{
		// Example: "Man" (0x4D 0x61 0x6E) splits into 19, 22, 5 and 46, which map to "TWFu". Bytes
		// sign-extend when promoted to int, so every shift is masked back to its bit width.
		byte b1=data[gptr];

		// upper 6 bits of the first byte
		byte b1a = (byte) (b1 & 0xFC);

		// lower 2 bits of the first byte
		byte b1b = (byte) (b1 & 0x03);

		// upper 4 bits and lower 4 bits of the second byte
		byte b2 = (byte) (data[gptr+1] >>> 4 & 0x0F);
		byte b3 = (byte) (data[gptr+1] << 2 & 0x3C);

		// upper 2 bits and lower 6 bits of the third byte
		byte b4 = (byte) (data[gptr+2] >>> 6 & 0x03);
		byte b5 = (byte) (data[gptr+2] & 0x3F);


		// shift upper bits from byte 1 right by 2
		b1 = (byte) ((b1a & 0xFF) >>> 2 & 0x3F);

		// shift lower bits of byte 1 left by 4
		b1b = (byte) ((byte) (b1b << 4) & 0xFF);
		b1b = (byte) (b1b | b2);

		// combine lower bits of byte 2 with upper bits of byte 3
		b3 = (byte) (b3 | b4);

		byte result[] = {b1, b1b, b3, b5};

		return result;
	}
	
	
	/**
	 * The offsets map 0-25 to 'A'-'Z', 26-51 to 'a'-'z' and 52-61 to '0'-'9'. Callers in this
	 * class pass only masked 6-bit values, so they never get the 0 return.
	 */
	private static byte toBase64Char(byte index)
	{
		if( index >= 0 && index <= 25 ) {
			return (byte)(index + 0x41);
		} else if( index >= 26 && index <= 51 ) {
			return (byte)(index + 0x47);
		} else if( index >= 52 && index <= 61 ) {
			return (byte)(index - 0x04);
		} else if( index == 62 ) {
			return (byte)(0x2B);
		} else if( index == 63 ) {
			return (byte)(0x2F);
		}
		return 0x00;
	}
	
}
