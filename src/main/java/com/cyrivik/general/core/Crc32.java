package com.cyrivik.general.core;

/*
  Table-driven CRC-32.
  Call init() to build the table before compute(); release() drops it,
  and isReady() tells whether the table is present.
*/

public class Crc32
{
    private static int[] table = null;

    public static void init()
    {
	table = new int[256];
	buildTable();
    }

    public static void release()
    {
	table = null;
    }

    public static boolean isReady()
    {
	return table != null;
    }

    public static int compute(byte[] buf, int offset, int len)
    {
	// Starts with all bits set and inverts at the end, as standard CRC-32 does.
	int crc = 0xffffffff;
	for (int i= 0; i < len; i++)
	{
	    // unsigned shift right by 8
	    int l = crc;
	    // A negative value has its sign bit cleared before the shift, and 0x800000 puts it back at
	    // bit 23, so the top 8 bits come out zero.
	    if (l >= 0)
	    {
		l >>= 8;
	    }
	    else
	    {
		l = (l ^ 0x80000000) >> 8 | 0x800000;
	    }
	    // The table must be built by init() first.
	    crc = table[(crc ^ buf[offset + i]) & 0xff] ^ l;
	}
	return crc ^ 0xffffffff;
    }


    private static void buildTable()
    {
	for (int i = 0; i < 256; i++)
	{
	    int ch = i;
	    for (int j = 0; j < 8; j++)
	    {
		if ((ch & 1) != 0)
		{
		    ch = 0xedb88320 ^ (ch >> 1 < 0 ? ch >> 1 ^ 0x80000000 : ch >> 1);
		}
		else
		{
		    ch = ch >> 1 < 0 ? ch >> 1 ^ 0x80000000 : ch >> 1;
		}
	    }
	    table[i] = ch;
	}
    }
}
