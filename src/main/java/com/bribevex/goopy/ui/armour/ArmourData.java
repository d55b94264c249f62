/*
 * Decodes the two armour pushes from a GoopyUiReader into plain holders. State.read builds the
 * whole screen snapshot: the tier table, costs, balances, three sets and the hint. Tracker.read
 * builds the tracker rows. Both read fields strictly in wire order and throw MalformedException
 * when a header or row is out of range. u32 joins two 16-bit reads, item maps style, tier and
 * piece onto a flat item id, and Set turns its XP thresholds into 0..1 bar fractions.
 */
package com.bribevex.goopy.ui.armour;

import com.bribevex.goopy.ui.GoopyUiReader;

/**
 * Decoded payloads for the armour screens: the full state snapshot and the tracker rows.
 */
final class ArmourData
{
	private ArmourData()
	{
	}

	/**
	 * Joins two u16 reads into a long, with the first read as the high 16 bits; 0x0001 then 0x0002
	 * gives 65538.
	 */
	static long u32(GoopyUiReader in) throws GoopyUiReader.MalformedException
	{
		return ((long) in.u16() << 16) | in.u16();
	}

	/**
	 * Styles are blocks of EA_TIERS × EA_PIECES ids, and tiers (1-based) are runs of EA_PIECES
	 * inside a block; style 1, tier 2, piece 0 gives 32100 + 30 + 3 = 32133.
	 */
	static int item(int style, int tier, int piece)
	{
		return ArmourProtocol.EA_FIRST_ITEM + style * ArmourProtocol.EA_TIERS * ArmourProtocol.EA_PIECES
			+ (tier - 1) * ArmourProtocol.EA_PIECES + piece;
	}

	/** One of the three featured sets. */
	static final class Set
	{
		String styleName;
		String setName;
		int tier;
		int level;
		/**
		 * Bit set of EA_STYLE_* values, tested by the methods below.
		 */
		int flags;
		/**
		 * State.read rejects a value above EA_PIECES.
		 */
		int worn;
		long xp;
		/** XP thresholds of the current level and the next. */
		long levelStart;
		long levelNext;
		/** XP thresholds of the current tier and the next. */
		long tierStart;
		long tierEnd;
		/** Stat line of each tier, index 0 = tier 1. */
		final String[] stats = new String[ArmourProtocol.EA_TIERS];

		boolean claimed()
		{
			return (flags & ArmourProtocol.EA_STYLE_CLAIMED) != 0;
		}

		boolean missing()
		{
			return (flags & ArmourProtocol.EA_STYLE_MISSING) != 0;
		}

		boolean capped()
		{
			return (flags & ArmourProtocol.EA_STYLE_CAPPED) != 0;
		}

		boolean max()
		{
			return (flags & ArmourProtocol.EA_STYLE_MAX) != 0;
		}

		boolean affords()
		{
			return (flags & ArmourProtocol.EA_STYLE_AFFORD) != 0;
		}

		boolean ready()
		{
			return (flags & ArmourProtocol.EA_STYLE_UPGRADE_READY) != 0;
		}

		/** Level progress 0..1. */
		float levelProgress()
		{
			// A capped or maxed set, or an empty or inverted range, draws as a full bar, which
			// also avoids a division by zero; xp 150 between 100 and 300 gives 50 / 200 = 0.25.
			if (capped() || max() || levelNext <= levelStart)
			{
				return 1f;
			}
			return clamp((float) (xp - levelStart) / (levelNext - levelStart));
		}

		/** Position within the current tier 0..1. */
		float tierProgress()
		{
			// A zero-width tier range counts as full; clamp pulls xp outside the range back into
			// 0..1.
			if (tierEnd <= tierStart)
			{
				return 1f;
			}
			return clamp((float) (xp - tierStart) / (tierEnd - tierStart));
		}
	}

	static float clamp(float f)
	{
		return Math.max(0f, Math.min(1f, f));
	}

	/** The full screen payload. */
	static final class State
	{
		int flags;
		int focus;
		int autoMax;
		int maxLevel;
		final int[] minLevel = new int[ArmourProtocol.EA_TIERS];
		final int[] maxLvl = new int[ArmourProtocol.EA_TIERS];
		final String[] prefix = new String[ArmourProtocol.EA_TIERS];

		final int[] costTokens = new int[ArmourProtocol.EA_TIERS];
		final long[] costCoins = new long[ArmourProtocol.EA_TIERS];
		long tokens;
		long coins;

		final Set[] sets = new Set[ArmourProtocol.EA_STYLES];
		String hint;

		boolean open()
		{
			return (flags & ArmourProtocol.EA_FLAG_OPEN) != 0;
		}

		boolean atTable()
		{
			return (flags & ArmourProtocol.EA_FLAG_AT_TABLE) != 0;
		}

		boolean trackerShown()
		{
			return (flags & ArmourProtocol.EA_FLAG_TRACKER_SHOWN) != 0;
		}

		/**
		 * Tiers above autoMax count as table tiers; with autoMax 6, tiers 7 to 10 return true.
		 */
		boolean tableTier(int tier)
		{
			return tier > autoMax;
		}

		static State read(GoopyUiReader in) throws GoopyUiReader.MalformedException
		{
			State s = new State();
			// Every read follows wire order, so moving one read shifts every later field.
			s.flags = in.u8();
			s.focus = in.u8();
			s.autoMax = in.u8();
			s.maxLevel = in.u8();
			// autoMax must lie in 1..EA_TIERS and maxLevel must be at least 1, or the payload is
			// rejected before the tier table is read.
			if (s.autoMax < 1 || s.autoMax > ArmourProtocol.EA_TIERS || s.maxLevel < 1)
			{
				throw new GoopyUiReader.MalformedException("tier table");
			}
			// Per tier a level range and a prefix string, index 0 = tier 1.
			for (int t = 0; t < ArmourProtocol.EA_TIERS; t++)
			{
				s.minLevel[t] = in.u8();
				s.maxLvl[t] = in.u8();
				s.prefix[t] = in.str(ArmourProtocol.EA_PREFIX_MAX);
			}
			// Costs come as a second pass over the tiers: tokens as u16, coins as u32.
			for (int t = 0; t < ArmourProtocol.EA_TIERS; t++)
			{
				s.costTokens[t] = in.u16();
				s.costCoins[t] = u32(in);
			}
			s.tokens = u32(in);
			s.coins = u32(in);
			for (int i = 0; i < ArmourProtocol.EA_STYLES; i++)
			{
				Set set = new Set();
				set.styleName = in.str(ArmourProtocol.EA_NAME_MAX);
				set.setName = in.str(ArmourProtocol.EA_NAME_MAX);
				set.tier = in.u8();
				set.level = in.u8();
				set.flags = in.u8();
				set.worn = in.u8();
				// The set is rejected once its tier or worn count is out of range, before its XP
				// and stat fields are read.
				if (set.tier < 1 || set.tier > ArmourProtocol.EA_TIERS
					|| set.worn > ArmourProtocol.EA_PIECES)
				{
					throw new GoopyUiReader.MalformedException("set " + i);
				}
				set.xp = u32(in);
				set.levelStart = u32(in);
				set.levelNext = u32(in);
				set.tierStart = u32(in);
				set.tierEnd = u32(in);
				for (int t = 0; t < ArmourProtocol.EA_TIERS; t++)
				{
					set.stats[t] = in.str(ArmourProtocol.EA_STATS_MAX);
				}
				s.sets[i] = set;
			}
			s.hint = in.str(ArmourProtocol.EA_TEXT_MAX);
			// A focus that is neither EA_NONE nor a set index is reset to EA_NONE instead of
			// rejected, so callers can index sets with any focus other than EA_NONE.
			if (s.focus != ArmourProtocol.EA_NONE && s.focus >= ArmourProtocol.EA_STYLES)
			{
				s.focus = ArmourProtocol.EA_NONE;
			}
			return s;
		}
	}

	/** One tracker row. */
	static final class Row
	{
		int style;
		int tier;
		int level;
		int flags;
		int levelProgress;
		int tierProgress;

		boolean capped()
		{
			return (flags & ArmourProtocol.EA_STYLE_CAPPED) != 0;
		}

		boolean max()
		{
			return (flags & ArmourProtocol.EA_STYLE_MAX) != 0;
		}
	}

	/** A decoded EA_TRACKER push. */
	static final class Tracker
	{
		int flags;
		Row[] rows;

		boolean shown()
		{
			return (flags & ArmourProtocol.EA_TRK_SHOWN) != 0;
		}

		boolean collapsed()
		{
			return (flags & ArmourProtocol.EA_TRK_COLLAPSED) != 0;
		}

		static Tracker read(GoopyUiReader in) throws GoopyUiReader.MalformedException
		{
			Tracker t = new Tracker();
			t.flags = in.u8();
			int n = in.count8(3);
			t.rows = new Row[n];
			for (int i = 0; i < n; i++)
			{
				Row r = new Row();
				r.style = in.u8();
				r.tier = in.u8();
				r.level = in.u8();
				r.flags = in.u8();
				// Progress is permille; values above EA_PROGRESS_SCALE are cut down, so 1200 reads
				// as 1000.
				r.levelProgress = Math.min(ArmourProtocol.EA_PROGRESS_SCALE, in.u16());
				r.tierProgress = Math.min(ArmourProtocol.EA_PROGRESS_SCALE, in.u16());
				// Style must be 0..EA_STYLES-1 and tier 1..EA_TIERS; one bad row rejects the whole
				// tracker.
				if (r.style >= ArmourProtocol.EA_STYLES || r.tier < 1
					|| r.tier > ArmourProtocol.EA_TIERS)
				{
					throw new GoopyUiReader.MalformedException("row " + i);
				}
				t.rows[i] = r;
			}
			return t;
		}
	}
}
