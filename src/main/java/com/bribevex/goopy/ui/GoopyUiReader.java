/*
 * Bounds-checked cursor over a received message buffer: it reads big-endian u16 values, u8 values,
 * and u8-length-prefixed byte strings. Every read first checks against a fixed end and throws
 * MalformedException instead of reading past it. The caller passes caps such as those in
 * GoopyUiProtocol to reject oversized counts and strings.
 */
package com.bribevex.goopy.ui;

public final class GoopyUiReader {

	public static final class MalformedException extends Exception {
		public MalformedException(String message) {
			super(message);
		}
	}

	private final byte[] data;
	private final int end;
	private int pos;

	public GoopyUiReader(byte[] data, int length) {
		this.data = data;
		// The end is clamped to the array size, so a length larger than the buffer cannot index
		// past it.
		this.end = Math.min(length, data.length);
	}

	public int u8() throws MalformedException {
		if (pos + 1 > end) {
			throw new MalformedException("u8 past end at " + pos);
		}
		return data[pos++] & 0xff;
	}

	public int u16() throws MalformedException {
		if (pos + 2 > end) {
			throw new MalformedException("u16 past end at " + pos);
		}
		// Big-endian: bytes 0x01, 0x2C decode to 300.
		int v = ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
		pos += 2;
		return v;
	}

	public String str(int max) throws MalformedException {
		// The length is checked against max before any bytes are read.
		int len = u8();
		if (len > max) {
			throw new MalformedException("string length " + len + " > " + max);
		}
		if (pos + len > end) {
			throw new MalformedException("string past end at " + pos);
		}
		char[] c = new char[len];
		for (int i = 0; i < len; i++) {
			// Each byte maps straight to the char with the same 0–255 code; no charset decoding is
			// applied.
			c[i] = (char) (data[pos + i] & 0xff);
		}
		pos += len;
		return new String(c);
	}

	/** u8 count, rejected if above max. */
	public int count8(int max) throws MalformedException {
		int n = u8();
		if (n > max) {
			throw new MalformedException("count " + n + " > " + max);
		}
		return n;
	}

	/** u16 count, rejected if above max. */
	public int count16(int max) throws MalformedException {
		int n = u16();
		if (n > max) {
			throw new MalformedException("count " + n + " > " + max);
		}
		return n;
	}

	public int remaining() {
		return end - pos;
	}
}
