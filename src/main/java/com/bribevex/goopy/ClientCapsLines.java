package com.bribevex.goopy;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the staff {@code ::clientcaps} dump into lines of at most
 * {@value #MAX_LINE} characters, tagging every line but the last with
 * {@value #MORE} so the server can reassemble them.
 */
public final class ClientCapsLines {

	/** Maximum length of one command line. */
	public static final int MAX_LINE = 200;

	public static final String COMMAND = "clientcaps";
	public static final String MORE = "more";

	private ClientCapsLines() {
	}

	/** Splits one {@code ::clientcaps...} submission into staff commands, each fitting {@link #MAX_LINE}. */
	public static List<String> split(String fullLine) {
		List<String> lead = new ArrayList<>();
		List<String> rest = new ArrayList<>();
		// Blank input splits to [""], which lines() drops, leaving a bare "clientcaps" line.
		String[] parts = fullLine.trim().split("\\s+");
		for (int i = 0; i < parts.length; i++) {
			String w = parts[i];
			// Only a leading command word is dropped, matched in any case. Later occurrences stay
			// as tokens.
			if (i == 0 && w.equalsIgnoreCase(COMMAND))
				continue; // replaced by the canonical word below
			// Tokens starting with "build" or "plat" go first.
			if ((w.startsWith("build") && w.length() > "build".length())
					|| (w.startsWith("plat") && w.length() > "plat".length()))
				lead.add(w);
			else
				rest.add(w);
		}
		// Bare "build" or "plat" tokens stay in rest. Both groups keep their submitted order.
		lead.addAll(rest);
		return lines(lead);
	}

	/**
	 * Greedy packer: fills each line up to {@link #MAX_LINE} and opens a
	 * {@value #MORE}-tagged continuation when the next token would not fit.
	 * Null, empty, space-containing and over-long tokens are skipped.
	 */
	public static List<String> lines(List<String> tokens) {
		List<List<String>> groups = new ArrayList<>();
		List<String> cur = new ArrayList<>();
		// This reserves 15 characters for "clientcaps more" on every line. The last line has no
		// "more", so it can end up to 5 characters short of MAX_LINE.
		int base = COMMAND.length() + 1 + MORE.length();
		int len = base;
		for (String t : tokens) {
			if (t == null || t.isEmpty() || t.indexOf(' ') >= 0)
				continue;
			// A token over 184 characters could never fit on any line, so it is dropped.
			if (base + 1 + t.length() > MAX_LINE)
				continue;
			if (len + 1 + t.length() > MAX_LINE && !cur.isEmpty()) {
				groups.add(cur);
				cur = new ArrayList<>();
				len = base;
			}
			cur.add(t);
			len += 1 + t.length();
		}
		groups.add(cur);

		List<String> out = new ArrayList<>();
		for (int i = 0; i < groups.size(); i++) {
			StringBuilder sb = new StringBuilder(COMMAND);
			if (i < groups.size() - 1)
				sb.append(' ').append(MORE);
			for (String t : groups.get(i))
				sb.append(' ').append(t);
			out.add(sb.toString());
		}
		return out;
	}
}
