package com.bribevex.goopy.ui.armour;

/**
 * Client-side mirror of the {@code goopyea1} capability contract. Multi-byte integers are
 * big-endian.
 */
public final class ArmourProtocol
{
	private ArmourProtocol()
	{
	}

	// ---------------------------------------------------------------- capability token

	public static final String EA_CAPS_TOKEN = "goopyea1";

	// -------------------------------------------------- message types

	public static final int EA_STATE = 1;
	/**
	 * EA_STATE payloads are decoded by ArmourData.State.read and EA_TRACKER payloads by
	 * ArmourData.Tracker.read.
	 */
	public static final int EA_TRACKER = 2;
	public static final int EA_EVENT = 3;

	// -------------------------------------------------- EA_STATE flags

	public static final int EA_FLAG_OPEN = 0x01;
	/**
	 * State flags are read from a single byte, so bits stop at 0x80.
	 */
	public static final int EA_FLAG_AT_TABLE = 0x02;
	public static final int EA_FLAG_TRACKER_SHOWN = 0x04;

	// -------------------------------------------------- per-style flags

	public static final int EA_STYLE_CLAIMED = 0x01;
	/**
	 * Per-style flags are also read as one byte. Both Set and Row test these bits.
	 */
	public static final int EA_STYLE_MISSING = 0x02;
	public static final int EA_STYLE_CAPPED = 0x04;
	public static final int EA_STYLE_MAX = 0x08;
	public static final int EA_STYLE_AFFORD = 0x10;
	public static final int EA_STYLE_UPGRADE_READY = 0x20;

	// -------------------------------------------------- tracker flags

	public static final int EA_TRK_SHOWN = 0x01;
	public static final int EA_TRK_COLLAPSED = 0x02;

	// -------------------------------------------------- event flags

	public static final int EA_EVENT_EVOLVED = 0x01;
	public static final int EA_EVENT_UPGRADED = 0x02;

	// -------------------------------------------------- sentinels and scales

	/** No focus. */
	public static final int EA_NONE = 0xFF;
	/**
	 * The STYLE and TIER colour tables in ArmourGfx hold exactly EA_STYLES and EA_TIERS entries.
	 * Item ids advance by EA_TIERS * EA_PIECES per style, so changing any count shifts every id.
	 */
	public static final int EA_STYLES = 3;
	public static final int EA_TIERS = 10;
	public static final int EA_PIECES = 3;

	/** Item id of the first evolving item; see {@code ArmourData.item}. */
	public static final int EA_FIRST_ITEM = 32_100;

	/** Permille scale used by the progress fields on the wire. */
	public static final int EA_PROGRESS_SCALE = 1000;

	public static final int EA_PUSH_MS = 2_000;

	// -------------------------------------------------- fixed-width string limits

	public static final int EA_PREFIX_MAX = 12;
	/**
	 * These are the maximum lengths the reader is given for each fixed-width string field.
	 */
	public static final int EA_NAME_MAX = 24;
	public static final int EA_STATS_MAX = 40;
	public static final int EA_TEXT_MAX = 160;

	// -------------------------------------------------- action keys

	public static final String EA_ACTION_CLAIM = "claim";
	public static final String EA_ACTION_UPGRADE = "upgrade";
	public static final String EA_ACTION_TRACK = "track";
	public static final String EA_ACTION_FOLD = "fold";
	public static final String EA_ACTION_OPEN = "open";
	public static final String EA_ACTION_REFRESH = "refresh";
	public static final String EA_ACTION_CLOSE = "close";
}
