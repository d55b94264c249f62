package com.bribevex.goopy.qol;

import java.awt.event.KeyEvent;

/**
 * The quantity amount field's typing and "K/M/B" suffix rules: digits, at most
 * one '.', and one trailing k/m/b suffix after a digit.
 */
public final class QuantityInput
{
	private QuantityInput()
	{
	}

	/** Longest accepted text. */
	public static final int MAX_LENGTH = 10;

	/**
	 * Apply one typed key to the field text and return the new text.
	 *
	 * <p>Backspace deletes one character; digits are accepted; a single '.'
	 * is accepted (a leading "0" is added when the field is empty); k/m/b
	 * attach only after a digit; anything else is ignored. The field is capped
	 * at {@link #MAX_LENGTH} and nothing may follow a suffix.
	 */
	public static String type(String text, int key)
	{
		if (text == null)
		{
			text = "";
		}
		// Handled before the length and suffix checks, so a full or suffixed field can still be
		// shortened.
		if (key == KeyEvent.VK_BACK_SPACE)
		{
			return text.isEmpty() ? text : text.substring(0, text.length() - 1);
		}
		if (text.length() >= MAX_LENGTH || hasSuffix(text))
		{
			return text;
		}
		// The key code is read as a character. AWT's codes for digits, letters and '.' equal those
		// characters, and lowercasing folds K/M/B. Numpad codes do not, so they are mapped first.
		char c = key >= KeyEvent.VK_NUMPAD0 && key <= KeyEvent.VK_NUMPAD9
			? (char) ('0' + (key - KeyEvent.VK_NUMPAD0))
			: key == KeyEvent.VK_DECIMAL ? '.'
			: key == KeyEvent.VK_ADD || key == KeyEvent.VK_SUBTRACT ? ' '
			: Character.toLowerCase((char) key);
		if (c >= '0' && c <= '9')
		{
			// Leading zeros are noise ("007"): a lone zero is replaced.
			return text.equals("0") ? String.valueOf(c) : text + c;
		}
		if (c == '.')
		{
			if (text.indexOf('.') >= 0)
			{
				return text;
			}
			return text.isEmpty() ? "0." : text + ".";
		}
		if (c == 'k' || c == 'm' || c == 'b')
		{
			// A suffix typed into an empty field is ignored.
			return hasDigit(text) ? text + c : text;
		}
		return text;
	}

	/** Whether the text ends in a k/m/b suffix (a second one is rejected). */
	public static boolean hasSuffix(String text)
	{
		if (text == null || text.isEmpty())
		{
			return false;
		}
		char last = Character.toLowerCase(text.charAt(text.length() - 1));
		return last == 'k' || last == 'm' || last == 'b';
	}

	private static boolean hasDigit(String text)
	{
		for (int i = 0; i < text.length(); i++)
		{
			if (Character.isDigit(text.charAt(i)))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Parse typed text to a quantity. A trailing k/m/b multiplies by
	 * thousand/million/billion; the base accepts digits and '.'; anything else
	 * (empty, suffix-only, letters, malformed numbers) is 0. The product is
	 * clamped to Integer.MAX_VALUE and floored; the tiny epsilon absorbs
	 * floating error so "6.1m" is exactly 6100000.
	 */
	public static int parse(String text)
	{
		if (text == null)
		{
			return 0;
		}
		String t = text.trim().toLowerCase();
		if (t.isEmpty())
		{
			return 0;
		}
		long mul = 1L;
		char last = t.charAt(t.length() - 1);
		if (last == 'k' || last == 'm' || last == 'b')
		{
			mul = last == 'k' ? 1000L : last == 'm' ? 1000000L : 1000000000L;
			t = t.substring(0, t.length() - 1);
		}
		if (t.isEmpty() || t.equals("."))
		{
			return 0;
		}
		for (int i = 0; i < t.length(); i++)
		{
			char c = t.charAt(i);
			if ((c < '0' || c > '9') && c != '.')
			{
				return 0;
			}
		}
		try
		{
			// More than one '.' makes parseDouble throw, which gives 0. "1.5k" is 1500, and "3b"
			// exceeds Integer.MAX_VALUE so it is clamped.
			double v = Double.parseDouble(t) * mul;
			if (Double.isNaN(v) || v <= 0.0)
			{
				return 0;
			}
			if (v >= Integer.MAX_VALUE)
			{
				return Integer.MAX_VALUE;
			}
			return (int) Math.floor(v + 1e-6);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
