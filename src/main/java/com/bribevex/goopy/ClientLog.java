package com.bribevex.goopy;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Writes everything the client prints to {@code logs/client.log} under the
 * client's app directory: every {@code System.out}/{@code System.err} byte
 * is teed to both the real console and the file. One previous session is
 * kept as {@code client-previous.log}; the current file is capped at
 * {@value #MAX_BYTES} bytes.
 *
 * <p>Uncaught exceptions are logged, and one on the game thread pops a
 * crash dialog.
 */
public final class ClientLog {

	/** Current-session cap. */
	static final long MAX_BYTES = 5L * 1024 * 1024;

	private static File logFile;

	/** Thread running the game-client loop, when it has been registered. */
	private static volatile Thread gameThread;

	/** Only one crash dialog is shown. */
	private static volatile boolean crashShown;

	private ClientLog() {
	}

	/** The active log file, or null if logging could not be installed. */
	public static File file() {
		return logFile;
	}

	/**
	 * Installs the tee under {@code appDirectory}/logs, then the crash
	 * handler. Swallows every failure; if the log directory cannot be
	 * created, nothing is installed.
	 */
	public static void install(String appDirectory) {
		try {
			File dir = new File(appDirectory, "logs");
			// Returning here also skips installCrashHandler(), so without a log directory there is
			// no crash handler either.
			if (!dir.isDirectory() && !dir.mkdirs())
				return;
			File log = new File(dir, "client.log");
			try {
				// The canonical form lets the crash dialog show a full path. If it fails, the
				// plain path is kept.
				log = log.getCanonicalFile();
			} catch (IOException ignored) {
			}
			File previous = new File(dir, "client-previous.log");
			if (log.isFile()) {
				// The old previous log is deleted first because renameTo may not replace an
				// existing file.
				previous.delete();
				log.renameTo(previous);
			}
			// Appending means that if the rename failed, the old session stays ahead of the new
			// header instead of being cut.
			OutputStream file = new FileOutputStream(log, true); // append: a rename may fail
			// Both tees share one capped stream, so the 5,242,880-byte cap counts stdout and
			// stderr together. Its synchronized methods serialise writes from the two.
			OutputStream capped = new CappedStream(file, MAX_BYTES);
			// The tee wraps whatever System.out was before, so console output continues. Autoflush
			// pushes each println to the file.
			System.setOut(new PrintStream(new TeeStream(System.out, capped), true));
			System.setErr(new PrintStream(new TeeStream(System.err, capped), true));
			// This is set only once both streams are redirected, so file() stays null if anything
			// above fails.
			logFile = log;

			// Session header, separating this launch from the previous one.
			System.out.println("Goopy's RSPS client started "
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date())
					+ " | Java " + System.getProperty("java.version")
					+ " (" + System.getProperty("java.vendor")
					+ ", " + System.getProperty("sun.arch.data.model", "?") + "-bit)"
					+ " | " + System.getProperty("os.name") + " " + System.getProperty("os.version")
					+ " | max memory " + (Runtime.getRuntime().maxMemory() >> 20) + " MB");
		} catch (Throwable t) {
			// Intentionally silent; logging must not take the client down.
		}
		// This runs even when log setup threw, because the catch above swallows everything.
		installCrashHandler();
	}

	/** The thread the game loop runs on, so only its crashes pop a dialog. */
	public static void setGameThread(Thread t) {
		gameThread = t;
	}

	private static void installCrashHandler() {
		try {
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread t, Throwable e) {
					try {
						System.err.println("Uncaught exception in thread \"" + t.getName() + "\":");
						e.printStackTrace();
					} catch (Throwable ignored) {
					}
					// Crashes on other threads are only logged. Only the registered game thread
					// gets a dialog.
					if (t == gameThread)
						showCrash(e);
					// Chain to the previously installed handler.
					if (previous != null) {
						try {
							previous.uncaughtException(t, e);
						} catch (Throwable ignored) {
						}
					}
				}
			});
		} catch (Throwable ignored) {
		}
	}

	/** Player-facing crash message. */
	static String crashMessage(Throwable e, File log) {
		StringBuilder sb = new StringBuilder();
		sb.append("Goopy's RSPS ran into a problem and stopped.\n\n");
		if (e instanceof OutOfMemoryError)
			sb.append("The client ran out of memory. Close other programs "
					+ "and start the game again.\n\n");
		else
			sb.append("Please close the game and start it again.\n\n");
		if (log != null)
			sb.append("If it keeps happening, send this file in our Discord "
					+ "so we can fix it:\n").append(log.getAbsolutePath()).append('\n');
		else
			sb.append("If it keeps happening, tell us in our Discord what you were doing.\n");
		sb.append("\n(").append(e.getClass().getSimpleName());
		if (e.getMessage() != null) {
			String m = e.getMessage();
			// Long messages are cut to 120 characters followed by "...".
			sb.append(": ").append(m.length() > 120 ? m.substring(0, 120) + "..." : m);
		}
		sb.append(')');
		return sb.toString();
	}

	private static void showCrash(Throwable e) {
		// Headless environments never get a dialog. After the first dialog, crashShown stays set,
		// so later crashes are only logged.
		if (crashShown || GraphicsEnvironment.isHeadless())
			return;
		crashShown = true;
		final String text = crashMessage(e, logFile);
		try {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(null, text, "Goopy's RSPS",
							JOptionPane.ERROR_MESSAGE);
				}
			});
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Duplicates every byte to two streams. If the second fails, writing
	 * continues to the first only.
	 */
	static final class TeeStream extends OutputStream {
		private final OutputStream first;
		private final OutputStream second;
		/**
		 * Once this is set, second is never written or flushed again. Failures of first still
		 * propagate to the caller.
		 */
		private boolean secondFailed;

		TeeStream(OutputStream first, OutputStream second) {
			this.first = first;
			this.second = second;
		}

		@Override
		public void write(int x) throws IOException {
			first.write(x);
			if (!secondFailed) {
				try {
					second.write(x);
				} catch (IOException e) {
					secondFailed = true;
				}
			}
		}

		@Override
		public void write(byte[] buf, int off, int len) throws IOException {
			first.write(buf, off, len);
			if (!secondFailed) {
				try {
					second.write(buf, off, len);
				} catch (IOException e) {
					secondFailed = true;
				}
			}
		}

		@Override
		public void flush() throws IOException {
			first.flush();
			if (!secondFailed) {
				try {
					second.flush();
				} catch (IOException e) {
					secondFailed = true;
				}
			}
		}
	}

	/** Passes bytes through until {@link #max} have been written, then drops the rest. */
	static final class CappedStream extends OutputStream {
		private final OutputStream out;
		private final long max;
		private long written;

		CappedStream(OutputStream out, long max) {
			this.out = out;
			this.max = max;
		}

		@Override
		public synchronized void write(int x) throws IOException {
			if (written < max) {
				out.write(x);
				written++;
			}
		}

		@Override
		public synchronized void write(byte[] buf, int off, int len) throws IOException {
			if (written >= max)
				return;
			// A write that straddles the cap is truncated. With 10 bytes left, a 100-byte write
			// passes 10 bytes and the rest is dropped without error.
			int n = (int) Math.min(len, max - written);
			out.write(buf, off, n);
			written += n;
		}

		@Override
		public synchronized void flush() throws IOException {
			out.flush();
		}

	}

}
