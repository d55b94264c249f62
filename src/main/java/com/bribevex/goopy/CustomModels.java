package com.bribevex.goopy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Loads custom model data from the client jar.
 *
 * Entries are classpath resources /goopy-models/<modelId>.dat, optionally
 * gzip-compressed. Their ids live in a reserved 70000+ range.
 */
public final class CustomModels {

	/** First id of the custom model range. */
	public static final int FIRST = 70000;

	private static final Map<Integer, byte[]> LOADED = new HashMap<>();
	private static final Map<Integer, Boolean> MISSING = new HashMap<>();

	private CustomModels() {
	}

	public static boolean isCustom(int id) {
		// There is no upper bound, so every id from 70000 up is treated as custom.
		return id >= FIRST;
	}

	public static synchronized boolean exists(int id) {
		return load(id) != null;
	}

	/**
	 * Returns the raw model bytes for a custom model id, or null if it is not
	 * a custom id, has no resource, or cannot be read.
	 */
	public static synchronized byte[] load(int id) {
		if (!isCustom(id))
			return null;
		// Absent resources are remembered, so later lookups skip the classpath. Read or gzip
		// failures are not remembered and are retried on each call.
		if (MISSING.containsKey(id))
			return null;
		byte[] data = LOADED.get(id);
		if (data != null)
			return data;
		try (InputStream in = CustomModels.class.getResourceAsStream("/goopy-models/" + id + ".dat")) {
			if (in == null) {
				MISSING.put(id, Boolean.TRUE);
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			// The gzip check needs more than two bytes, so a file holding only the magic is
			// returned raw.
			data = out.toByteArray();
			// Gzip magic 1f 8b marks a compressed resource; inflate it.
			if (data.length > 2 && (data[0] & 0xFF) == 0x1F && (data[1] & 0xFF) == 0x8B) {
				try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
					ByteArrayOutputStream unz = new ByteArrayOutputStream();
					int nn;
					while ((nn = gz.read(buf)) > 0)
						unz.write(buf, 0, nn);
					data = unz.toByteArray();
				}
			}
			// Every caller receives this cached array itself, not a copy.
			LOADED.put(id, data);
			return data;
		} catch (Exception e) {
			return null;
		}
	}
}
