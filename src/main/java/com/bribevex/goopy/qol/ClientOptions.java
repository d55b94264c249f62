package com.bribevex.goopy.qol;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Properties;

/**
 * Client-side options: chat timestamps, command hints, remembered zoom, an
 * on/off FPS counter, and rebindable tab hotkeys.
 *
 * <p>Options are kept in a small {@code .properties} file in the directory
 * given to {@link #load}. Every preference is stored as a plain value with a
 * package-visible read/write pair, so the conversion can be used without
 * touching the filesystem.
 */
public final class ClientOptions
{
	private ClientOptions()
	{
	}

	/** Name of the options file inside the directory given to {@link #load}. */
	public static final String FILE_NAME = "client-options.properties";

	// ---- toggles ---------------------------------------------------------
	public static volatile boolean chatTimestamps = false;
	public static volatile boolean commandHints = true;
	public static volatile boolean rememberZoom = true;
	public static volatile boolean showFps = false;

	/** Remembered zoom for the fixed-size client / resizable client; -1 = unset. */
	public static volatile int zoomFixed = -1;
	public static volatile int zoomResizable = -1;

	/**
	 * Tab hotkeys, one per tab slot. Each entry is an AWT virtual-key code
	 * (F1..F12) or -1 for no binding; null until loaded or edited.
	 */
	public static volatile int[] keys;

	/** Accepted zoom range. */
	public static final int ZOOM_MIN = 0;
	public static final int ZOOM_MAX = 1450;

	/** Root the options file lives in; set by {@link #load}. */
	private static String directory;

	/** Number of tab hotkey slots. */
	public static final int TAB_KEYS = 14;

	static File file()
	{
		return directory == null ? null : new File(directory, FILE_NAME);
	}

	/**
	 * The directory is recorded before the file check, so a later save() writes there even when no
	 * options file exists yet. A missing or unreadable file leaves every option as it was.
	 */
	public static void load(String appDirectory)
	{
		directory = appDirectory;
		File f = file();
		if (f == null || !f.isFile())
		{
			return;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f))
		{
			p.load(in);
		}
		catch (Exception e)
		{
			return;
		}
		read(p);
	}

	/**
	 * Missing or unrecognised toggles keep their current value. Zooms and tab keys are replaced
	 * outright: an absent or invalid entry resets them to -1 or null.
	 */
	static void read(Properties p)
	{
		chatTimestamps = bool(p, "chatTimestamps", chatTimestamps);
		commandHints = bool(p, "commandHints", commandHints);
		rememberZoom = bool(p, "rememberZoom", rememberZoom);
		showFps = bool(p, "showFps", showFps);
		zoomFixed = zoom(p.getProperty("zoomFixed"));
		zoomResizable = zoom(p.getProperty("zoomResizable"));
		keys = parseKeys(p.getProperty("tabKeys"));
	}

	static Properties write()
	{
		Properties p = new Properties();
		p.setProperty("chatTimestamps", Boolean.toString(chatTimestamps));
		p.setProperty("commandHints", Boolean.toString(commandHints));
		p.setProperty("rememberZoom", Boolean.toString(rememberZoom));
		p.setProperty("showFps", Boolean.toString(showFps));
		// Unset zooms (-1) are left out of the file, and read() turns a missing key back into -1.
		if (zoomFixed >= 0)
		{
			p.setProperty("zoomFixed", Integer.toString(zoomFixed));
		}
		if (zoomResizable >= 0)
		{
			p.setProperty("zoomResizable", Integer.toString(zoomResizable));
		}
		if (keys != null)
		{
			p.setProperty("tabKeys", formatKeys(keys));
		}
		return p;
	}

	public static void save()
	{
		File f = file();
		if (f == null)
		{
			return;
		}
		Properties p = write();
		try
		{
			File dir = f.getParentFile();
			if (dir != null)
			{
				dir.mkdirs();
			}
			try (OutputStream out = new FileOutputStream(f))
			{
				p.store(out, "Goopy's RSPS client options");
			}
		}
		catch (Exception e)
		{
			// Options are cosmetic; a failed save is ignored.
		}
	}

	private static boolean bool(Properties p, String key, boolean def)
	{
		String v = p.getProperty(key);
		if (v == null)
		{
			return def;
		}
		v = v.trim();
		// Accepts true/1/on and false/0/off in any case after trimming. Anything else keeps the
		// default.
		if (v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("on"))
		{
			return true;
		}
		if (v.equalsIgnoreCase("false") || v.equals("0") || v.equalsIgnoreCase("off"))
		{
			return false;
		}
		return def;
	}

	static int zoom(String s)
	{
		if (s == null)
		{
			return -1;
		}
		try
		{
			int z = Integer.parseInt(s.trim());
			// Out-of-range values count as unset, e.g. "1500" gives -1 rather than being clamped
			// to 1450.
			return (z < ZOOM_MIN || z > ZOOM_MAX) ? -1 : z;
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	static String formatKeys(int[] k)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < k.length; i++)
		{
			if (i > 0)
			{
				sb.append(',');
			}
			// Codes outside F1..F12 are written as "-", so they read back as -1; e.g. {VK_F1 + 4,
			// -1} gives "F5,-". The length is not checked here, but parseKeys drops any line
			// without exactly TAB_KEYS entries.
			sb.append(k[i] >= VK_F1 && k[i] <= VK_F12 ? "F" + (k[i] - VK_F1 + 1) : "-");
		}
		return sb.toString();
	}

	/**
	 * Parses the on-disk tab-key line: {@link #TAB_KEYS} comma-separated entries,
	 * each "-" (or empty) or an "F1".."F12" name, each used at most once. Returns
	 * null when anything is off (wrong count, unknown or duplicate key).
	 */
	static int[] parseKeys(String s)
	{
		if (s == null)
		{
			return null;
		}
		// The -1 limit keeps trailing empty entries, so a line ending in commas still counts all
		// of its slots.
		String[] parts = s.split(",", -1);
		if (parts.length != TAB_KEYS)
		{
			return null;
		}
		int[] out = new int[TAB_KEYS];
		// Indexed directly by key number 1..12, so slot 0 is never used.
		boolean[] used = new boolean[13];
		for (int i = 0; i < out.length; i++)
		{
			String t = parts[i].trim().toUpperCase();
			if (t.equals("-") || t.isEmpty())
			{
				out[i] = -1;
				continue;
			}
			if (!t.startsWith("F"))
			{
				return null;
			}
			int n;
			try
			{
				n = Integer.parseInt(t.substring(1));
			}
			catch (NumberFormatException e)
			{
				return null;
			}
			if (n < 1 || n > 12 || used[n])
			{
				return null;
			}
			used[n] = true;
			// F1..F12 are consecutive codes, so "F5" becomes VK_F1 + 4.
			out[i] = VK_F1 + n - 1;
		}
		return out;
	}

	private static final int VK_F1 = 0x70;
	private static final int VK_F12 = 0x7B;

	/** "[hh:mm] " wall-clock stamp. */
	public static String stamp(long millis)
	{
		// Uses the default time zone and a 24-hour clock, zero-padded, so 9:05 pm gives "[21:05]
		// ".
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		return "[" + (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m + "] ";
	}
}
