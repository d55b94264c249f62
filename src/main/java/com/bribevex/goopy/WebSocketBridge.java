/*
 * Bridges the game to a host page through static native calls: WebSocket connections handled by
 * integer id, plus status text, text-input zones, drag zones, screen mode and view size. The
 * wrappers catch any Throwable from their native. Four of them set a volatile flag on the first
 * failure so later calls return at once. WebSocketSocket presents one connection as a
 * java.net.Socket. Its constructor polls state until open, In polls read for Latin-1 chunks and
 * Out sends bytes as Latin-1 strings, all sharing the id, the closed flag and the timeout.
 */
package com.bribevex.goopy;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public final class WebSocketBridge {

	public static native int open(String url);

	public static native int state(int id);

	public static native String read(int id, int maxLength);

	public static native void send(int id, String data);

	public static native void close(int id);

	public static native void status(String text);

	public static void showStatus(String s) {
		// Any Throwable, such as UnsatisfiedLinkError when no native is linked, is ignored, so
		// status text is best effort.
		try {status(s);} catch (Throwable t) {}
	}

	/**
	* Tells the page which kind of text input the game wants and where.
	* Zones are 'x0,y0,x1,y1' rectangles separated by ';'.
	* @param kind 0 = none, 1 = text, 2 = password.
	*/
	public static native void textInput(int kind, String zones);

	private static volatile boolean textInputMissing;

	public static void reportTextInput(int kind, String zones) {
		if (textInputMissing) return;
		// After the first failure every later call returns at once instead of retrying the native.
		try {textInput(kind, zones);} catch (Throwable t) {textInputMissing = true;}
	}

	public static native void dragZones(String zones);

	private static volatile boolean dragZonesMissing;

	public static void reportDragZones(String zones) {
		if (dragZonesMissing) return;
		try {dragZones(zones);} catch (Throwable t) {dragZonesMissing = true;}
	}

	private WebSocketBridge() {}

	public static boolean isWebClient() {
		return Boolean.getBoolean("goopy.web");
	}

	public static boolean webResizable() {
		return isWebClient() && Boolean.getBoolean("goopy.webResizable");
	}

	public static native void screenMode(int mode);

	private static volatile boolean screenModeMissing;

	/**
	* Tells the page which screen mode the game wants: 0 = resizable, 1 = fixed.
	* Returns true when the call went through.
	*/
	public static boolean reportScreenMode(boolean fixed) {
		// Off the web client the page is never told, and the result is false just as when the
		// native fails.
		if (screenModeMissing || !isWebClient()) return false;
		try {screenMode(fixed ? 1 : 0); return true;}
		catch (Throwable t) {screenModeMissing = true; return false;}
	}

	public static boolean webMobile() {
		return isWebClient() && Boolean.getBoolean("goopy.webMobile");
	}

	public static native String viewSize();

	private static volatile boolean viewSizeMissing;

	/**
	* @return the canvas size the page asks for, parsed from "width,height" and raised to at least
	*         765x503, or null if the value is missing or out of range.
	*/
	public static Dimension wantedSize() {
		if (viewSizeMissing) return null;
		try {
			String v = viewSize();
			if (v == null) return null;
			String[] parts = v.split(",");
			if (parts.length != 2) return null;
			int w = Integer.parseInt(parts[0].trim());
			int h = Integer.parseInt(parts[1].trim());
			// Each side must be 1..8192; "1280,720" gives 1280x720, while "640,400" passes here
			// and is raised to 765x503 below.
			if (w <= 0 || h <= 0 || w > 8192 || h > 8192) return null;
			return new Dimension(Math.max(765, w), Math.max(503, h));
		} catch (NumberFormatException e) {
			// A malformed number rejects only this value; unlike the Throwable branch, the native
			// stays in use.
			return null;
		} catch (Throwable t) {
			viewSizeMissing = true; // native call unavailable - stop trying
			return null;
		}
	}

	public static String url() {
		// Used when the "goopy.ws" property is unset.
		return System.getProperty("goopy.ws", "wss://play.example/ws");
	}

	public static final class WebSocketSocket extends Socket {

		private final int id;
		/**
		 * Deadline for each In.fill; 0 or less means wait without a deadline.
		 */
		private volatile int timeoutMs = 30000;
		private volatile boolean closed;
		private final InputStream in;
		private final OutputStream out;

		public WebSocketSocket(String url) throws IOException {
			id = WebSocketBridge.open(url);
			// The connect wait is fixed at 15 seconds and ignores setSoTimeout, polling every 10
			// ms.
			long deadline = System.currentTimeMillis() + 15000L;
			while (true) {
				int s = WebSocketBridge.state(id);
				if (s == 1) {
					break;
				}
				// State 3, or passing the deadline, closes the id before throwing, since the
				// caller never gets a socket to close.
				if (s == 3 || System.currentTimeMillis() > deadline) {
					WebSocketBridge.close(id);
					throw new IOException("Couldn't connect to the game server");
				}
				sleep(10L);
			}
			in = new In();
			out = new Out();
		}

		@Override
		public InputStream getInputStream() {
			return in;
		}

		@Override
		public OutputStream getOutputStream() {
			return out;
		}

		@Override
		public void setSoTimeout(int timeout) {
			timeoutMs = timeout;
		}

		@Override
		public int getSoTimeout() {
			return timeoutMs;
		}

		@Override
		public void setTcpNoDelay(boolean on) {}

		@Override
		public boolean isConnected() {
			return !closed;
		}

		@Override
		public boolean isClosed() {
			return closed;
		}

		@Override
		public synchronized void close() {
			// The native id is closed at most once, however often close is called.
			if (!closed) {
				closed = true;
				WebSocketBridge.close(id);
			}
		}

		private static void sleep(long ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				// Restores the interrupt flag instead of throwing, so the polling loops keep
				// running until their own exit condition.
				Thread.currentThread().interrupt();
			}
		}

		private final class In extends InputStream {

			/**
			 * Last chunk from read, one char per byte; pos is the next unread char.
			 */
			private String buf = "";
			private int pos;

			private boolean fill() throws IOException {
				// timeoutMs 30000 puts this call's deadline 30 s from now.
				long deadline = timeoutMs > 0 ? System.currentTimeMillis() + timeoutMs : Long.MAX_VALUE;
				// Loops only while the chunk is used up; leftover chars return true at once.
				while (pos >= buf.length()) {
					if (closed) {
						return false;
					}
					// Null or empty means nothing is pending yet.
					String got = WebSocketBridge.read(id, 65536);
					if (got != null && !got.isEmpty()) {
						buf = got;
						pos = 0;
						return true;
					}
					// State 3 with nothing pending is end of stream, seen by callers as -1.
					if (WebSocketBridge.state(id) == 3) {
						return false;
					}
					if (System.currentTimeMillis() > deadline) {
						throw new SocketTimeoutException("Read timed out");
					}
					sleep(1L);
				}
				return true;
			}

			@Override
			public int read() throws IOException {
				if (!fill()) {
					return -1;
				}
				// The mask keeps results in 0..255, so a char 0xE9 reads as 233, never negative.
				return buf.charAt(pos++) & 0xFF;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				if (len == 0) {
					return 0;
				}
				if (!fill()) {
					return -1;
				}
				// Reads may be short: len 100 with 40 chars left returns 40.
				int n = Math.min(len, buf.length() - pos);
				WebSocketBridge.latin1ToBytes(buf, pos, n, b, off);
				pos += n;
				return n;
			}

			@Override
			public int available() {
				// pull in whatever the bridge already has so the count reflects pending data
				if (pos >= buf.length() && !closed) {
					// One read attempt with no waiting or timeout, so available never blocks.
					String got = WebSocketBridge.read(id, 65536);
					if (got != null && !got.isEmpty()) {
						buf = got;
						pos = 0;
					}
				}
				return buf.length() - pos;
			}
		}

		private final class Out extends OutputStream {

			@Override
			public void write(int b) throws IOException {
				write(new byte[] {(byte) b}, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Once the socket or the page connection is closed, writes throw; otherwise each
				// write is a single send.
				if (closed || WebSocketBridge.state(id) == 3) {
					throw new IOException("Connection closed");
				}
				// Latin-1 maps each byte 0..255 to one char, so the char codes sent are exactly
				// the bytes.
				WebSocketBridge.send(id, bytesToLatin1(b, off, len));
			}
		}
	}

	static void latin1ToBytes(String s, int from, int n, byte[] dst, int off) {
		s.getBytes(from, from + n, dst, off); // keeps the low byte of each char, which is its Latin-1 byte
	}

	static String bytesToLatin1(byte[] b, int off, int len) {
		return new String(b, off, len, StandardCharsets.ISO_8859_1);
	}
}
