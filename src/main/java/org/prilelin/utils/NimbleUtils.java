package org.prilelin.utils;

import java.nio.ByteBuffer;

public class NimbleUtils {

	public static long getSystemTime() {
		return System.currentTimeMillis();
	}

	/**
	 * The first length longs of a, 8 bytes each, most significant byte first.
	 */
	public static byte[] convertLongArraytoByteArray(long[] a, int length) {
		ByteBuffer buffer = ByteBuffer.allocate(length * Long.BYTES);
		buffer.asLongBuffer().put(a, 0, length);
		return buffer.array();
	}

	public static long[] convertByteArraytoLongArray(byte[] b) {
		long[] a = new long[b.length / Long.BYTES];
		ByteBuffer.wrap(b).asLongBuffer().get(a);
		return a;
	}
}
