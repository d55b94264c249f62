/*
 * Decodes the mystery box dialog's four frame kinds (box offer, spin, single result, quick open)
 * from a GoopyUiReader into value objects, and formats amounts for display. Each read method pulls
 * fields in a fixed wire order through the shared u32, rarity and key helpers, so its order must
 * match the sender byte for byte. Out-of-range rarities, entry totals over the cap and a spin
 * whose stop cell is not its reward abort with MalformedException. Box answers lookups over its
 * tiers, Quick tallies its lines by rarity when built, and the display helpers turn amounts into
 * strings such as "1.5M" or "x1,500-3M".
 */
package com.bribevex.goopy.ui.mysterybox;

import com.bribevex.goopy.ui.GoopyUiReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Decode targets for the mystery-box dialog's frames, plus the display
 * helpers for amounts. Plain arrays and small classes.
 */
public final class MysteryBoxData {

   private MysteryBoxData() {}

   /* ------------- shared reads ------------- */

   static long u32(GoopyUiReader in) throws GoopyUiReader.MalformedException {
      // Two 16-bit reads, high half first: 0x0001 then 0x0002 gives 65,538. The cast to long
      // before shifting keeps values of 0x8000 and above in the high half from going negative.
      return ((long) in.u16()) << 16 | in.u16();
   }

   static int rarity(GoopyUiReader in) throws GoopyUiReader.MalformedException {
      int r = in.u8();
      // Valid codes are 0 to MB_RARITY_COUNT - 1 (0 to 4). Every rarity decoded in this class
      // passes through here, so arrays indexed by rarity, such as Quick.perRarity, stay in bounds.
      if (r >= MysteryBoxProtocol.MB_RARITY_COUNT)
         throw new GoopyUiReader.MalformedException("rarity " + r);
      return r;
   }

   static int[] key(GoopyUiReader in) throws GoopyUiReader.MalformedException {
      // The key has no count on the wire; exactly MB_KEY_PARTS 16-bit values are read.
      int[] k = new int[MysteryBoxProtocol.MB_KEY_PARTS];
      for (int i = 0; i < k.length; i++) k[i] = in.u16();
      return k;
   }

   /* ------------- MB_CHOOSE ------------- */

   /** One prize entry of a box tier. */
   public static final class Entry {
      public final int itemId;
      public final String name;
      public final long min, max, ppm;
      public final String chance, oneIn;
      /** The rarity of the tier this entry sits in. */
      public final int rarity;
      Entry(int itemId, String name, long min, long max, long ppm,
            String chance, String oneIn, int rarity) {
         this.itemId = itemId; this.name = name; this.min = min;
         this.max = max; this.ppm = ppm; this.chance = chance;
         this.oneIn = oneIn; this.rarity = rarity;
      }
   }

   /** One rarity band's odds and the entries it holds. */
   public static final class Tier {
      public final int rarity;
      public final long ppm;
      public final String chance;
      public final List<Entry> entries;
      Tier(int rarity, long ppm, String chance, List<Entry> entries) {
         this.rarity = rarity; this.ppm = ppm; this.chance = chance;
         this.entries = Collections.unmodifiableList(entries);
      }
   }

   /** A full box offer: tiers, entries, odds, and held count. */
   public static final class Box {
      public final int boxId, slot, held;
      public final String name, oddsNote;
      public final List<Tier> tiers;
      /** Total entries across every tier. */
      public final int entryCount;

      Box(int boxId, int slot, int held, String name, String oddsNote, List<Tier> tiers) {
         this.boxId = boxId; this.slot = slot; this.held = held;
         this.name = name; this.oddsNote = oddsNote;
         this.tiers = Collections.unmodifiableList(tiers);
         // Computed once here, so the count cannot drift from the tiers list, which is read-only
         // through this field.
         int n = 0;
         for (Tier t : tiers) n += t.entries.size();
         this.entryCount = n;
      }

      /** @return the entry's {@code name} for {@code itemId}, or null if
       *  no entry of this box has that item. */
      public String nameOf(int itemId) {
         // Scans tiers in decoded order and returns the first match, so an item that appears in
         // two tiers gives the earlier tier's name.
         for (Tier t : tiers) for (Entry e : t.entries)
            if (e.itemId == itemId) return e.name;
         return null;
      }

      /** @return up to {@code max} distinct entries, rarest tiers first. */
      public List<Entry> topPrizes(int max) {
         List<Entry> out = new ArrayList<>();
         // Walks rarity codes from the highest down and stops once max entries are collected. A
         // max of zero or less returns an empty list.
         for (int r = MysteryBoxProtocol.MB_RARITY_COUNT - 1; r >= 0 && out.size() < max; r--)
            for (Tier t : tiers) {
               // Tiers may arrive in any order, and several may share a rarity, so every tier is
               // checked against each rarity code.
               if (t.rarity != r) continue;
               for (Entry e : t.entries) {
                  if (out.size() >= max) break;
                  boolean dup = false;
                  // Deduplicates by itemId. Because rarer tiers are visited first, an item listed
                  // in two tiers keeps its rarer entry.
                  for (Entry o : out) dup |= o.itemId == e.itemId;
                  if (!dup) out.add(e);
               }
            }
         return out;
      }

      public static Box read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
         // Field order here is the wire layout: box id, slot, held count, name, note, then the
         // tiers with their entries nested inside.
         int boxId = in.u16();
         int slot = in.u8();
         int held = in.u16();
         String name = in.str(MysteryBoxProtocol.MB_NAME_MAX);
         String note = in.str(MysteryBoxProtocol.MB_NOTE_MAX);
         int nt = in.count8(MysteryBoxProtocol.MB_MAX_TIERS);
         List<Tier> tiers = new ArrayList<>(nt);
         int total = 0;
         for (int t = 0; t < nt; t++) {
            int rarity = rarity(in);
            long ppm = u32(in);
            String chance = in.str(MysteryBoxProtocol.MB_CHANCE_MAX);
            int ne = in.count8(MysteryBoxProtocol.MB_MAX_ENTRIES);
            // The cap is cumulative across tiers: two tiers of 50 entries give a running total of
            // 100 > 96, which throws before the second tier's entries are read.
            total += ne;
            if (total > MysteryBoxProtocol.MB_MAX_ENTRIES)
               throw new GoopyUiReader.MalformedException("entries " + total);
            List<Entry> entries = new ArrayList<>(ne);
            for (int i = 0; i < ne; i++) {
               int id = in.u16();
               String en = in.str(MysteryBoxProtocol.MB_NAME_MAX);
               long min = u32(in);
               long max = u32(in);
               long eppm = u32(in);
               String ec = in.str(MysteryBoxProtocol.MB_CHANCE_MAX);
               String one = in.str(MysteryBoxProtocol.MB_CHANCE_MAX);
               // Each entry is stamped with its enclosing tier's rarity, since the wire does not
               // repeat it per entry.
               entries.add(new Entry(id, en, min, max, eppm, ec, one, rarity));
            }
            tiers.add(new Tier(rarity, ppm, chance, entries));
         }
         return new Box(boxId, slot, held, name, note, tiers);
      }
   }

   /* ------------- MB_SPIN ------------- */

   /** The reel to animate, or a resumed reward, with the spin's key,
    *  reward, and the boxes left. */
   public static final class Spin {
      public final int boxId;
      public final String boxName;
      public final int[] key;
      public final boolean resumed;
      public final int slot;
      public final int[] stripItems;
      public final int[] stripRarity;
      public final int stopIndex;
      public final int rewardId;
      public final long amount;
      public final int rarity;
      public final String rewardName;
      public final int boxesLeft;

      Spin(int boxId, String boxName, int[] key, boolean resumed, int slot,
           int[] stripItems, int[] stripRarity, int stopIndex, int rewardId,
           long amount, int rarity, String rewardName, int boxesLeft) {
         this.boxId = boxId; this.boxName = boxName; this.key = key;
         this.resumed = resumed; this.slot = slot; this.stripItems = stripItems;
         this.stripRarity = stripRarity; this.stopIndex = stopIndex;
         this.rewardId = rewardId; this.amount = amount; this.rarity = rarity;
         this.rewardName = rewardName; this.boxesLeft = boxesLeft;
      }

      /** Whether the frame carries a reel to animate. */
      public boolean hasStrip() { return stripItems.length > 0; }

      /** Whether {@code other} is this spin's key. */
      public boolean sameSpin(int[] other) { return Arrays.equals(key, other); }

      public static Spin read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
         int boxId = in.u16();
         String boxName = in.str(MysteryBoxProtocol.MB_NAME_MAX);
         int[] key = key(in);
         int flags = in.u8();
         int slot = in.u8();
         // A count of zero is valid and means there is no reel to animate; hasStrip reports this
         // case.
         int n = in.count8(MysteryBoxProtocol.MB_STRIP_MAX);
         int[] items = new int[n];
         int[] rar = new int[n];
         for (int i = 0; i < n; i++) {
            items[i] = in.u16();
            rar[i] = rarity(in);
         }
         // The stop index is read even when the strip is empty, so the bytes that follow stay
         // aligned.
         int stop = in.u8();
         int rewardId = in.u16();
         long amount = u32(in);
         int rarity = rarity(in);
         String name = in.str(MysteryBoxProtocol.MB_NAME_MAX);
         int left = in.u16();
         /* the stop cell must hold the reward; a mismatch is treated as
          * corruption */
         if (n > 0 && (stop >= n || items[stop] != rewardId || rar[stop] != rarity))
            throw new GoopyUiReader.MalformedException("stop cell is not the reward");
         // With no strip, stopIndex is normalised to 0 whatever was sent. Only the MB_SPIN_RESUMED
         // bit of the flags byte is kept.
         return new Spin(boxId, boxName, key, (flags & MysteryBoxProtocol.MB_SPIN_RESUMED) != 0,
            slot, items, rar, n > 0 ? stop : 0, rewardId, amount, rarity, name, left);
      }
   }

   /* ------------- MB_RESULT ------------- */

   public static final class Result {
      public final int[] key;
      public final int status, boxesLeft;
      Result(int[] key, int status, int boxesLeft) {
         this.key = key; this.status = status; this.boxesLeft = boxesLeft;
      }
      public static Result read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
         int[] key = key(in);
         // The status is stored as read and is not checked against the MB_STATUS_* codes.
         int status = in.u8();
         int left = in.u16();
         return new Result(key, status, left);
      }
   }

   /* ------------- MB_QUICK ------------- */

   public static final class Line {
      public final int itemId;
      public final long amount;
      public final int rarity, times;
      public final String name;
      Line(int itemId, long amount, int rarity, int times, String name) {
         this.itemId = itemId; this.amount = amount; this.rarity = rarity;
         this.times = times; this.name = name;
      }
   }

   /** The quick-open transaction summary. */
   public static final class Quick {
      public final int boxId, requested, opened, sentToBank, dropped;
      public final boolean stoppedFull;
      public final int boxesLeft, slot;
      public final String boxName;
      public final List<Line> lines;
      /**
       * Initialised at declaration, so the array exists before the constructor body tallies into
       * it.
       */
      public final int[] perRarity = new int[MysteryBoxProtocol.MB_RARITY_COUNT];
      public final int best;

      Quick(int boxId, String boxName, int requested, int opened, int sentToBank,
            int dropped, boolean stoppedFull, int boxesLeft, int slot, List<Line> lines) {
         this.boxId = boxId; this.boxName = boxName; this.requested = requested;
         this.opened = opened; this.sentToBank = sentToBank; this.dropped = dropped;
         this.stoppedFull = stoppedFull; this.boxesLeft = boxesLeft; this.slot = slot;
         this.lines = Collections.unmodifiableList(lines);
         int b = 0;
         // Tallies how many times each rarity came up: lines of (rarity 2, 3 times) and (rarity 0,
         // 5 times) give perRarity [5,0,3,0,0] and best 2. Every line's rarity must be 0 to 4;
         // read guarantees this through rarity().
         for (Line l : lines) { perRarity[l.rarity] += l.times; b = Math.max(b, l.rarity); }
         // With no lines, best stays 0, the same value as common.
         this.best = b;
      }

      public static Quick read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
         int boxId = in.u16();
         String boxName = in.str(MysteryBoxProtocol.MB_NAME_MAX);
         int requested = in.u16();
         int opened = in.u16();
         int bank = in.u16();
         int dropped = in.u16();
         // Only the MB_QUICK_STOPPED_FULL bit of this byte is used.
         int flags = in.u8();
         int left = in.u16();
         int slot = in.u8();
         int n = in.count8(MysteryBoxProtocol.MB_MAX_LINES);
         List<Line> lines = new ArrayList<>(n);
         for (int i = 0; i < n; i++) {
            int id = in.u16();
            long amount = u32(in);
            int rarity = rarity(in);
            int times = in.u16();
            String name = in.str(MysteryBoxProtocol.MB_NAME_MAX);
            lines.add(new Line(id, amount, rarity, times, name));
         }
         return new Quick(boxId, boxName, requested, opened, bank, dropped,
            (flags & MysteryBoxProtocol.MB_QUICK_STOPPED_FULL) != 0, left, slot, lines);
      }
   }

   /* ------------- display ------------- */

   /** @return {@code 1,234,567}. */
   public static String commas(long v) {
      // Groups the digits of the magnitude and re-adds the sign afterwards: -1234567 gives digits
      // "1234567" and then "-1,234,567".
      String s = Long.toString(Math.abs(v));
      StringBuilder b = new StringBuilder();
      for (int i = 0; i < s.length(); i++) {
         // A comma goes before each position whose remaining digit count is a multiple of 3: for 7
         // digits that is i = 1 and i = 4, giving 1,234,567.
         if (i > 0 && (s.length() - i) % 3 == 0) b.append(',');
         b.append(s.charAt(i));
      }
      return (v < 0 ? "-" : "") + b;
   }

   /** @return a scaled amount: {@code 1.5M}, {@code 27K}, {@code 450}. */
   public static String shortAmount(long v) {
      // 12,000,000 gives 12.0, which becomes "12M". The next branch gives 1,500,000 as "1.5M".
      if (v >= 10_000_000L) return trim(v / 1_000_000d) + "M";
      if (v >= 1_000_000L) return trim(v / 1_000_000d) + "M";
      // 27,000 gives "27K". Values below 10,000, negatives included, keep full digits, so 9,999
      // gives "9,999".
      if (v >= 10_000L) return trim(v / 1_000d) + "K";
      return commas(v);
   }

   private static String trim(double d) {
      /* 27K, not 27.0K */
      String s = String.format(Locale.ROOT,
         d >= 100 ? "%.0f" : "%.1f", d);
      // 100 and above print with no decimal (250,000 gives "250K"). A trailing ".0" is cut, so
      // 27.0 gives "27". Locale.ROOT keeps the separator a '.', so this suffix check matches
      // whatever the default locale is.
      return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
   }

   /** @return {@code "x1,500-3M"} or {@code ""}. An entry that always
    *  pays exactly one gets no suffix. */
   public static String range(long min, long max) {
      // Equal bounds give one amount ("x500"), and an exact payout of 1 gives the empty string.
      if (min == max) return min == 1 ? "" : "x" + shortAmount(min);
      // 1,500 and 3,000,000 give "x1,500-3M".
      return "x" + shortAmount(min) + "-" + shortAmount(max);
   }
}
