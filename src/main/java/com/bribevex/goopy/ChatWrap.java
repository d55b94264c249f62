package com.bribevex.goopy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Word-aware chat wrapping.
 *
 * <p>In-message images ({@code <img=N>}, {@code <clan=ID>}) and entity tags
 * ({@code <lt>}, {@code <gt>}, ...) are measured as rendered units, while all
 * other tags count as zero-width.
 *
 * <p>This wraps on whole words: spaces that end a line are dropped,
 * colour/shadow/trans/strike/underline tags are re-emitted at the start of
 * every continuation line, and a single word longer than the line budget is
 * broken mid-word.
 */
public final class ChatWrap {

	private ChatWrap() {
	}

	/** Advance width of a rendered unit. */
	public interface Metrics {
		int width(String unit);
	}

	/**
	 * @param text a client chat-font string
	 * @param firstWidth budget for the first line
	 * @param restWidth budget for continuation lines
	 */
	public static List<String> wrap(String text, Metrics metrics, int firstWidth, int restWidth) {
		// A null text still yields one empty row, so rows() reports 1.
		if (text == null)
			return Collections.singletonList("");
		List<String> units = units(text);
		int[] width = new int[units.size()];
		int total = 0;
		for (int i = 0; i < width.length; i++) {
			// Zero-width: tags other than images and entity codes.
			width[i] = isTag(units.get(i)) && !isImage(units.get(i)) && !isEntity(units.get(i))
				? 0 : metrics.width(units.get(i));
			total += width[i];
		}
		// Text that fits the first line comes back untouched, with its trailing spaces and style
		// tags, and restWidth is never consulted.
		if (total <= firstWidth)
			return Collections.singletonList(text);

		List<String> lines = new ArrayList<>();
		// For each GROUPS row, this holds the last opener seen since its closer or a <br>, or
		// null. prefix() replays these after every break.
		String[] active = new String[GROUPS.length];
		StringBuilder line = new StringBuilder();
		int lineWidth = 0;
		boolean lineHasText = false;
		int limit = firstWidth;
		int i = 0, n = units.size();
		while (i < n) {
			String u = units.get(i);
			if (u.equals(" ")) {
				// A run of spaces travels with the word that follows it: if
				// both don't fit, the line breaks here and the spaces are dropped. A word wider
				// than restWidth stays, as below, and is broken mid-word.
				int s = i;
				int spaceWidth = 0;
				while (i < n && units.get(i).equals(" ")) {
					spaceWidth += width[i];
					i++;
				}
				int e = i;
				int wordWidth = 0;
				while (e < n && !units.get(e).equals(" ")) {
					wordWidth += width[e];
					e++;
				}
				// These are spaces at the very end of the text. They are dropped if they would
				// overflow a line that already has text, and kept otherwise.
				if (e == i) { // trailing spaces
					if (lineWidth + spaceWidth > limit && lineHasText)
						continue; // discard the trailing spaces
					for (int k = s; k < i; k++) {
						line.append(' ');
					}
					lineWidth += spaceWidth;
					continue;
				}
				// i already points past the spaces, so continuing here drops them. The following
				// word is then handled on the fresh line.
				if (lineHasText && lineWidth + spaceWidth + wordWidth > limit && wordWidth <= restWidth) {
					lines.add(line.toString());
					line.setLength(0);
					line.append(prefix(active));
					lineWidth = 0;
					lineHasText = false;
					limit = restWidth;
					continue; // leading spaces dropped
				}
				for (int k = s; k < i; k++) {
					line.append(' ');
				}
				lineWidth += spaceWidth;
				continue;
			}
			// A word: gather the run to the next space.
			int e = i;
			int wordWidth = 0;
			while (e < n && !units.get(e).equals(" ")) {
				wordWidth += width[e];
				e++;
			}
			// A word wider than restWidth is not moved, because no fresh line could hold it. It
			// starts where it is and is broken below. For example, with restWidth 100, a 150-wide
			// word after 40 of text fills this line first.
			if (lineHasText && lineWidth + wordWidth > limit && wordWidth <= restWidth) {
				lines.add(line.toString());
				line.setLength(0);
				line.append(prefix(active));
				lineWidth = 0;
				lineHasText = false;
				limit = restWidth;
			}
			for (int k = i; k < e; k++) {
				String part = units.get(k);
				// Zero-width units never force a break. A line with no visible unit always accepts
				// the next one, so a unit wider than the limit goes out alone instead of looping
				// forever.
				if (lineHasText && width[k] > 0 && lineWidth + width[k] > limit) {
					// Over-long word: break mid-word.
					lines.add(line.toString());
					line.setLength(0);
					line.append(prefix(active));
					lineWidth = 0;
					lineHasText = false;
					limit = restWidth;
				}
				line.append(part);
				lineWidth += width[k];
				if (width[k] > 0)
					lineHasText = true;
				// Tracking after the append means a style opened on this line also heads every
				// later line.
				if (isTag(part))
					track(active, part);
			}
			i = e;
		}
		// This guarantees that at least one row is returned.
		if (line.length() > 0 || lines.isEmpty())
			lines.add(line.toString());
		return lines;
	}

	/** Wrapped row count. */
	public static int rows(String text, Metrics metrics, int firstWidth, int restWidth) {
		return wrap(text, metrics, firstWidth, restWidth).size();
	}

	/** Splits a string into wrap units: single characters and whole {@code <...>} tokens. */
	static List<String> units(String text) {
		List<String> out = new ArrayList<>(text.length());
		for (int i = 0; i < text.length(); ) {
			char c = text.charAt(i);
			if (c == '<') {
				// An unclosed '<' swallows the rest of the text as a single unit.
				int close = text.indexOf('>', i + 1);
				int end = close == -1 ? text.length() : close + 1;
				out.add(text.substring(i, end));
				i = end;
			} else {
				out.add(String.valueOf(c));
				i++;
			}
		}
		return out;
	}

	static boolean isTag(String u) {
		// A lone "<" is an ordinary character and gets measured. An unclosed "<abc" counts as a
		// zero-width tag.
		return u.length() > 1 && u.charAt(0) == '<';
	}

	private static boolean isImage(String u) {
		return u.startsWith("<img=") || u.startsWith("<clan=");
	}

	private static boolean isEntity(String u) {
		switch (u) {
			case "<lt>": case "<gt>": case "<nbsp>": case "<shy>":
			case "<times>": case "<euro>": case "<copy>": case "<reg>":
				return true;
		}
		return false;
	}

	// Re-emitted at the start of each continuation line so styling survives
	// a wrap: {opener prefix, bare opener, closer}. "<br>" resets all of them.
	private static final String[][] GROUPS = {
		{"<col=", null, "</col>"},
		{"<shad=", "<shad>", "</shad>"},
		{"<trans=", null, "</trans>"},
		{"<str=", "<str>", "</str>"},
		{"<u=", "<u>", "</u>"},
	};

	private static void track(String[] active, String tag) {
		if (tag.equals("<br>")) {
			for (int g = 0; g < active.length; g++) {
				active[g] = null;
			}
			return;
		}
		for (int g = 0; g < GROUPS.length; g++) {
			String[] grp = GROUPS[g];
			// For groups whose bare opener is null, equals(null) is false, so only the "=" form
			// matches.
			if (tag.startsWith(grp[0]) || tag.equals(grp[1])) {
				active[g] = tag;
				return;
			} else if (tag.equals(grp[2])) {
				active[g] = null;
				return;
			}
		}
	}

	private static String prefix(String[] active) {
		StringBuilder sb = new StringBuilder();
		// Styles are replayed in GROUPS order, not in the order they appeared.
		for (String style : active) {
			if (style != null)
				sb.append(style);
		}
		return sb.toString();
	}
}
