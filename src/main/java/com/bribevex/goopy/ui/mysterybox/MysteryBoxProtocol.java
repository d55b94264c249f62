package com.bribevex.goopy.ui.mysterybox;

/**
 * Frame types, flags, codes, bounds and action strings of the
 * mystery-box dialog.
 */
public final class MysteryBoxProtocol {

   private MysteryBoxProtocol() {}

   /* stage 1 — names the chosen box, carries the odds */
   public static final int MB_CHOOSE = 1;
   /* stage 2 — the frame that animates */
   public static final int MB_SPIN = 2;
   /* stage 3 — the receipt for one opened box */
   public static final int MB_RESULT = 3;
   /* quick open — the whole transaction in one frame */
   public static final int MB_QUICK = 4;

   /* spin flags */
   public static final int MB_SPIN_RESUMED = 1;

   /* result status codes */
   public static final int MB_STATUS_INVENTORY = 1;
   /**
    * Status codes start at 1, and Result keeps the byte as read.
    */
   public static final int MB_STATUS_BANK = 2;
   public static final int MB_STATUS_GROUND = 3;
   public static final int MB_STATUS_WAITING = 4;
   public static final int MB_STATUS_DELIVERED = 5;

   /* quick flags */
   public static final int MB_QUICK_STOPPED_FULL = 1;

   /* rarity codes */
   public static final int MB_RARITY_COMMON = 0;
   /**
    * Larger means rarer: topPrizes scans from the top code down, and Quick.best takes the maximum.
    */
   public static final int MB_RARITY_UNCOMMON = 1;
   public static final int MB_RARITY_RARE = 2;
   public static final int MB_RARITY_VERY_RARE = 3;
   public static final int MB_RARITY_JACKPOT = 4;
   /**
    * This is one past the highest code. Decoding rejects rarities at or above it, and per-rarity
    * arrays are sized by it, so it must grow with any new code.
    */
   public static final int MB_RARITY_COUNT = 5;

   /* Bounds the dialog decodes against; a frame that exceeds them is
    * treated as corrupt rather than rendered. */
   public static final int MB_MAX_QUICK = 100;
   /**
    * Number of 16-bit parts in a spin key.
    */
   public static final int MB_KEY_PARTS = 4;
   public static final int MB_STRIP_MAX = 64;
   public static final int MB_MAX_TIERS = 8;
   public static final int MB_MAX_ENTRIES = 96;
   public static final int MB_MAX_LINES = 128;
   /**
    * Name, note and chance limits are passed to str for each string read.
    */
   public static final int MB_NAME_MAX = 40;
   public static final int MB_NOTE_MAX = 160;
   public static final int MB_CHANCE_MAX = 20;

   /* The action strings a client sends back. */
   public static final String MB_ACTION_QUICK = "quick";
   public static final String MB_ACTION_SPIN = "spin";
   public static final String MB_ACTION_COMPLETE = "complete";
   public static final String MB_ACTION_CLOSE = "close";
}
