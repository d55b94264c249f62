/*
 * Shared constants for a chunked client–server UI channel: framing limits, numeric renderer
 * (screen) ids, per-screen message type codes, flag bits, list and string length caps, and the
 * action name strings clients send back. The constants hold no state and drive no logic here;
 * GoopyUiReader callers are expected to pass the *_MAX caps into str, count8 and count16 so
 * oversized fields are rejected while decoding. The class cannot be instantiated.
 */
package com.bribevex.goopy.ui;

public final class GoopyUiProtocol {

	/* ---------------- framing ---------------- */
	public static final int PROTOCOL_VERSION = 1;
	public static final String CAPS_TOKEN = "goopyui1";
	public static final int OPCODE = 129;
	public static final String COMMAND_PREFIX = "gui";
	public static final int HEADER_SIZE = 5;
	public static final int MAX_CHUNK_DATA = 3800;
	public static final int MAX_CHUNKS = 16;
	/**
	 * With 3800 data bytes per chunk and at most 16 chunks, a whole message is capped at 60800
	 * bytes.
	 */
	public static final int MAX_MESSAGE_BYTES = MAX_CHUNK_DATA * MAX_CHUNKS;
	public static final int MAX_COMMAND_LENGTH = 64;
	/**
	 * Together with CL_QUERY_CHARS_PER_ARG this caps how long an encoded search query can be.
	 */
	public static final int MAX_COMMAND_ARGS = 4;

	/* ---------------- renderer ids ---------------- */
	public static final int SCREEN_SYSTEM = 0;
	public static final int SCREEN_TELEPORT = 1;
	public static final int SCREEN_COLLECTION_LOG = 2;
	public static final int SCREEN_MYSTERY_BOX = 3;
	public static final int SCREEN_BATTLE_PASS = 4;
	public static final int SCREEN_DONATOR_HUB = 5;
	public static final int SCREEN_PROGRESSION = 6;
	public static final int SCREEN_WELCOME_TOUR = 7;
	public static final int SCREEN_ADVENTURE_GUIDE = 8;
	public static final int SCREEN_EVOLVING_ARMOUR = 9;
	public static final int SCREEN_PRESTIGE = 10;
	public static final int SCREEN_MARKET = 11;
	public static final int SCREEN_DROP_VIEWER = 12;
	public static final int SCREEN_COMMAND_QUIZ = 13;
	public static final int SCREEN_ENCHANT = 14;
	public static final int SCREEN_SIDE_PANEL = 15;
	public static final int SCREEN_AUCTION = 16;
	public static final int SCREEN_WORLD_BOSS = 17;
	public static final int SCREEN_TITLES = 18;
	public static final int SCREEN_HALLOWEEN = 19;
	public static final int SCREEN_PET_ENCHANT = 20;
	public static final int SCREEN_SKILLING_TASKS = 21;
	public static final int SCREEN_WELCOME = 22;
	public static final int SCREEN_CHRISTMAS = 23;
	public static final int SCREEN_CASINO = 24;
	public static final int SCREEN_ACHIEVEMENTS = 25;
	/**
	 * One past the highest screen id (25), so valid ids are 0 to SCREEN_COUNT - 1.
	 */
	public static final int SCREEN_COUNT = 26;

	/* ---------------- system messages ---------------- */
	public static final int SYS_CLOSE = 1;
	public static final int SYS_TOAST = 2;
	public static final int TOAST_INFO = 0;
	public static final int TOAST_SUCCESS = 1;
	public static final int TOAST_WARNING = 2;
	public static final int TOAST_ERROR = 3;
	/**
	 * Toast text length cap, in the same units the reader's str limit uses.
	 */
	public static final int TOAST_MAX = 120;

	public static final int SYS_SPAWN_LIST = 3;

	/**
	 * SPAWN_MAX_ITEMS caps the entry count of a SYS_SPAWN_LIST; its value is above 255, so that
	 * count cannot fit in a u8.
	 */
	public static final int SPAWN_MAX_ITEMS = 1300;
	public static final int SPAWN_NAME_MAX = 40;
	public static final int SPAWN_KIND_WEAPON = 0;
	public static final int SPAWN_KIND_ARMOUR = 1;
	public static final int SPAWN_KIND_OTHER = 2;
	public static final int SPAWN_KIND_PET = 3;

	/* ---------------- teleport (renderer 1) ---------------- */

	public static final int TP_CATALOG = 1;
	public static final int TP_STATE = 2;

	/** Destination flag bits. */
	public static final int TP_FLAG_MULTI = 1;
	public static final int TP_FLAG_PVP = 2;
	public static final int TP_FLAG_CONFIRM = 4;

	/** State flag bits. */
	public static final int TP_STATE_OPEN = 1;
	public static final int TP_STATE_IN_WILDERNESS = 2;

	/** Virtual tab ids, distinct from real category ids. */
	public static final int TP_TAB_FAVORITES = 250;
	/**
	 * 250 and 251 lie well above TP_MAX_CATEGORIES (16).
	 */
	public static final int TP_TAB_RECENT = 251;

	public static final int TP_MAX_CATEGORIES = 16;
	public static final int TP_MAX_DESTINATIONS = 400;
	public static final int TP_MAX_FAVORITES = 24;
	public static final int TP_MAX_RECENT = 8;

	public static final int TP_CATEGORY_NAME_MAX = 20;
	public static final int TP_SUBTITLE_MAX = 80;
	public static final int TP_NAME_MAX = 40;
	public static final int TP_DESCRIPTION_MAX = 220;

	/** Client-to-server action names. */
	public static final String TP_ACTION_TELEPORT = "tp";
	public static final String TP_ACTION_FAVORITE = "fav";
	public static final String TP_ACTION_CATALOG = "catalog";

	/* ---------------- collection log (renderer 2) ---------------- */

	public static final int CL_INDEX = 1;
	public static final int CL_ENTRY = 2;
	public static final int CL_SEARCH = 3;
	public static final int CL_NEW_ITEM = 4;
	/**
	 * CL_INDEX_OPEN is a flag bit, not a message code, even though it shares the value 1 with
	 * CL_INDEX.
	 */
	public static final int CL_INDEX_OPEN = 1;

	/**
	 * Entry flags are distinct powers of two (1, 2, 4, 8), so an entry can carry several at once.
	 */
	public static final int CL_ENTRY_COMPLETE = 1;
	public static final int CL_ENTRY_HAS_KC = 2;
	public static final int CL_ENTRY_REWARD_AVAILABLE = 4;
	public static final int CL_ENTRY_REWARD_CLAIMED = 8;
	public static final int CL_NEW_PAGE_COMPLETE = 1;

	public static final int CL_NEW_FIRST_EVER = 2;
	/**
	 * Filter modes are plain values, not bits; only one applies at a time.
	 */
	public static final int CL_FILTER_ALL = 0;
	public static final int CL_FILTER_OBTAINED = 1;
	public static final int CL_FILTER_MISSING = 2;

	public static final int CL_MAX_GROUPS = 8;
	public static final int CL_MAX_CATEGORIES = 32;
	public static final int CL_MAX_ENTRIES = 250;
	public static final int CL_MAX_ITEMS = 200;
	public static final int CL_MAX_HITS = 60;

	public static final int CL_GROUP_NAME_MAX = 16;
	public static final int CL_CATEGORY_NAME_MAX = 24;
	public static final int CL_ENTRY_NAME_MAX = 32;
	public static final int CL_ITEM_NAME_MAX = 40;
	public static final int CL_KC_LABEL_MAX = 12;
	public static final int CL_REWARD_MAX = 48;

	/** Alphabet search queries are encoded with. */
	public static final String CL_QUERY_CHARS = " abcdefghijklmnopqrstuvwxyz0123456789'-";
	/**
	 * Three base-40 digits give 40 × 40 × 40 = 64000 distinct values per argument.
	 */
	public static final int CL_QUERY_BASE = 40;
	public static final int CL_QUERY_CHARS_PER_ARG = 3;
	/**
	 * Four arguments × three characters each = a 12-character query limit.
	 */
	public static final int CL_QUERY_MAX = MAX_COMMAND_ARGS * CL_QUERY_CHARS_PER_ARG;

	/** Client-to-server action names. */
	public static final String CL_ACTION_OPEN = "open";
	public static final String CL_ACTION_ENTRY = "entry";
	public static final String CL_ACTION_SEARCH = "search";
	public static final String CL_ACTION_FILTER = "filter";
	public static final String CL_ACTION_CLAIM = "claim";

	/**
	 * 0xffff (65535) is the sentinel for no id; Icons.item and Icons.large both return null for
	 * it, so it draws as a placeholder.
	 */
	public static final int NO_ID = 0xffff;

	private GoopyUiProtocol() {
	}
}
