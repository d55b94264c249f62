package com.bribevex.goopy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Copies the bundled game cache to device storage the first time a cache version is seen, and reads
 * it from there afterwards.
 *
 * <p>Falls back to the bundled directory when there is no version file or when the copy has already
 * failed at the current version. Each copied file is checked against the source length.
 */
public final class WebCache {

	private WebCache() {
	}

	private static final String REMOTE = "/app/webclient/Cache/";

	private static final String LOCAL = "/files/goopy/cache/";

	/** The cache version file, served with the assets. */
	private static final String VERSION_URL = "/app/webclient/cache-version.txt";

	private static final String[] FILES = { "main_file_cache.idx0", "main_file_cache.idx1",
			"main_file_cache.idx2", "main_file_cache.idx3",
			"main_file_cache.idx4", "main_file_cache.idx5",
			"main_file_sprites.idx", "main_file_sprites.dat",
			"obj.idx", "obj.dat", "main_file_cache.dat" };

	// The chosen directory, decided once.
	private static String chosen;

	/** Where the client reads from - sets up the local copy first. */
	public static synchronized String directory() {
		// The directory is decided once per run under the class lock. The status line is cleared
		// after the copy or the fallback.
		if (chosen == null) {
			chosen = choose();
			WebSocketBridge.showStatus("");
		}
		return chosen;
	}

	private static String choose() {
		String version = readSmall(VERSION_URL);
		if (version == null || version.isEmpty()) {
			return REMOTE; // no version to track - use the bundled cache
		}
		File marker = new File(LOCAL + "version.txt");
		if (version.equals(readSmall(marker.getPath()))) {
			return LOCAL; // already copied at this version
		}

		File failed = new File("/files/goopy/cache-failed.txt");
		if (version.equals(readSmall(failed.getPath()))) {
			return REMOTE; // the copy failed at this version once
		}

		try {
			new File(LOCAL).mkdirs();
			// The old marker is removed before copying, so an interrupted copy is never taken as
			// complete later.
			marker.delete();

			long total = 0;
			for (String f : FILES) {
				// A missing file reports length 0, so it adds nothing to the total.
				long len = new File(REMOTE + f).length();
				if (len > 0) {
					total += len;
				}
			}
			long done = 0;
			byte[] buf = new byte[1 << 20];
			int lastPct = -1;
			for (String f : FILES) {
				try (InputStream in = new FileInputStream(REMOTE + f);
						OutputStream out = new FileOutputStream(LOCAL + f)) {
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						// Capped at 99, so 100% never appears before the lengths are verified. For
						// example, 50 MB copied out of 200 MB shows 25%.
						int pct = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
						if (pct != lastPct) {
							lastPct = pct;
							WebSocketBridge.showStatus(
									"Saving the game files to your device (first visit only): " + pct + "%");
						}
					}
				}
			}
			for (String f : FILES) {
				long want = new File(REMOTE + f).length();
				// Sources that report length 0 are not checked.
				if (want > 0 && new File(LOCAL + f).length() != want) {
					throw new IllegalStateException("incomplete " + f);
				}
			}
			write(marker, version);
			return LOCAL;
		} catch (Throwable t) {
			// If writing the failure marker also fails, the copy is attempted again on the next
			// visit.
			try {
				write(failed, version); // don't spend a second visit on a copy that has already failed
			} catch (Throwable ignored) {
			}
			return REMOTE;
		}
	}

	/** Reads up to 512 bytes of a small text file, trimmed; null on any error. */
	private static String readSmall(String path) {
		try (InputStream in = new FileInputStream(path)) {
			byte[] bytes = new byte[512];
			int n = 0;
			// Stops at 512 bytes or at end of stream. Trimming drops any trailing newline from the
			// version text.
			for (int read; n < bytes.length && (read = in.read(bytes, n, bytes.length - n)) > 0;) {
				n += read;
			}
			return new String(bytes, 0, n, StandardCharsets.UTF_8).trim();
		} catch (Throwable t) {
			return null;
		}
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}
}
