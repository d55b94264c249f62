/*
 * Turns the casino's server pushes into plain value objects and formats their contents for the
 * panels. Each read method takes fields from a GoopyUiReader in a fixed order, so one field read
 * out of place shifts every later one. Numbers wider than 16 bits arrive as 16-bit words and are
 * joined high word first by u32 and u48. Most readers check ranges and throw MalformedException,
 * so a caller gets either a complete object or an exception. Lobby, Game, Stake and Bj record when
 * they arrived, and Challenge and Game count their timers down from that moment.
 */
package com.bribevex.goopy.ui.casino;

import com.bribevex.goopy.ui.GoopyUiReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decoders for the casino's server pushes, and the shared value types and
 * formatting helpers the panels use.
 */
public final class CasinoData
{
	/**
	 * Holds only static members and nested types, so it is not meant to be instantiated.
	 */
	private CasinoData()
	{
	}

	/**
	 * One lobby player: a 16-bit handle, a name, and a flag byte that has tests bit by bit.
	 */
	public static final class PlayerRow
	{
		public int handle;
		public String name = "";
		public int flags;

		/**
		 * True when any bit of the mask is set, so a mask with two bits asks for either bit, not
		 * both.
		 */
		public boolean has(int flag)
		{
			return (flags & flag) != 0;
		}
	}

	/** An incoming or outgoing challenge as the lobby shows it (seconds measured from receipt). */
	public static final class Challenge
	{
		/**
		 * One challenge row; readLobby fills incoming and outgoing rows from the same field
		 * layout.
		 */
		public int handle;
		public String name = "";
		public int game;
		public long stake;
		/** Seconds left as sent by the server, counted down from receipt. */
		public int seconds;
		/**
		 * Read only for incoming challenges; the outgoing challenge leaves it at 0.
		 */
		public int host;
		/**
		 * readLobby gives every challenge in one push the same instant.
		 */
		public long receivedAt;

		public int secondsLeft(long now)
		{
			// Elapsed milliseconds are cut to whole seconds before the subtraction, and the result
			// is clamped at 0. With seconds = 30, 12.5 s after receipt gives 30 - 12 = 18, and 40
			// s after receipt gives 0.
			return (int) Math.max(0, seconds - (now - receivedAt) / 1000);
		}
	}

	/**
	 * One leaderboard entry; wagered is read as 48 bits, wins and games as 32 bits.
	 */
	public static final class TopRow
	{
		public String name = "";
		public long wagered;
		public long wins;
		public long games;
	}

	/**
	 * The decoded lobby push. Its lists start empty and readLobby appends to them, so a push with
	 * no rows leaves them empty, not null.
	 */
	public static final class Lobby
	{
		public int flags;
		/**
		 * readLobby rejects any value of 5 or more.
		 */
		public int view;
		public int focusGame;
		public int focusHandle;
		public String why = "";
		public long bloodMoney;
		public int seeds;
		public long minStake;
		public long maxStake;
		public int tax;
		public int seedsNeeded;
		public int challengeSeconds;
		public int winFrom;
		public boolean hasStats;
		/**
		 * These stats fields stay 0 unless hasStats is set; net is read as an unsigned 48-bit
		 * value, and this separate byte carries its sign.
		 */
		public boolean netNegative;
		public long games;
		public long wins;
		public long wagered;
		public long net;
		public final List<PlayerRow> players = new ArrayList<PlayerRow>();
		public final List<Challenge> incoming = new ArrayList<Challenge>();
		public Challenge outgoing;   // null when none
		public final List<TopRow> top = new ArrayList<TopRow>();
		public String notice = "";
		/** When the push arrived; challenge countdowns are measured from here. */
		public long receivedAt;

		public boolean has(int f)
		{
			return (flags & f) != 0;
		}

		public PlayerRow player(int handle)
		{
			// Linear search that returns the first row with the given handle, or null when no row
			// matches.
			for (PlayerRow p : players)
			{
				if (p.handle == handle)
				{
					return p;
				}
			}
			return null;
		}

		public Challenge incomingFrom(int handle)
		{
			// Same search over the incoming challenges; the first match wins.
			for (Challenge c : incoming)
			{
				if (c.handle == handle)
				{
					return c;
				}
			}
			return null;
		}
	}

	static long u32(GoopyUiReader in) throws GoopyUiReader.MalformedException
	{
		// Joins two words, high first: 0x0001 and 0x0002 give 65538. The cast comes before the
		// shift so a high word of 0x8000 or more does not wrap to a negative int.
		return ((long) in.u16() << 16) | in.u16();
	}

	/** 48-bit value (three words, high first). */
	static long u48(GoopyUiReader in) throws GoopyUiReader.MalformedException
	{
		// Each high word is widened before it is shifted; an int shifted by 32 comes back
		// unchanged and would corrupt the top word.
		return ((long) in.u16() << 32) | ((long) in.u16() << 16) | in.u16();
	}

	/**
	 * Wire order: header bytes, reason text, balance and stake limits, optional stats, players,
	 * incoming challenges, at most one outgoing challenge, the top list, then the notice.
	 */
	public static Lobby readLobby(GoopyUiReader in) throws GoopyUiReader.MalformedException
	{
		Lobby l = new Lobby();
		// One timestamp serves the lobby and every challenge, so all countdowns start from the
		// same moment.
		long now = System.currentTimeMillis();
		l.receivedAt = now;
		l.flags = in.u8();
		l.view = in.u8();
		l.focusGame = in.u8();
		l.focusHandle = in.u16();
		l.why = in.str(120);
		l.bloodMoney = u32(in);
		l.seeds = in.u16();
		l.minStake = u32(in);
		l.maxStake = u32(in);
		l.tax = in.u8();
		l.seedsNeeded = in.u8();
		l.challengeSeconds = in.u8();
		l.winFrom = in.u8();
		l.hasStats = in.u8() != 0;
		// The five stats fields are on the wire only when this byte is non-zero; otherwise nothing
		// is read for them.
		if (l.hasStats)
		{
			l.games = u32(in);
			l.wins = u32(in);
			l.wagered = u48(in);
			l.netNegative = in.u8() != 0;
			l.net = u48(in);
		}
		int n = in.count8(120);
		for (int i = 0; i < n; i++)
		{
			PlayerRow p = new PlayerRow();
			p.handle = in.u16();
			p.name = in.str(12);
			p.flags = in.u8();
			l.players.add(p);
		}
		n = in.count8(6);
		for (int i = 0; i < n; i++)
		{
			Challenge c = new Challenge();
			c.handle = in.u16();
			c.name = in.str(12);
			c.game = in.u8();
			c.stake = u32(in);
			c.seconds = in.u8();
			c.host = in.u8();
			c.receivedAt = now;
			l.incoming.add(c);
		}
		// A count of 0 or 1; the outgoing row has the incoming layout without the host byte.
		n = in.count8(1);
		if (n == 1)
		{
			Challenge c = new Challenge();
			c.handle = in.u16();
			c.name = in.str(12);
			c.game = in.u8();
			c.stake = u32(in);
			c.seconds = in.u8();
			c.receivedAt = now;
			l.outgoing = c;
		}
		n = in.count8(5);
		for (int i = 0; i < n; i++)
		{
			TopRow t = new TopRow();
			t.name = in.str(12);
			t.wagered = u48(in);
			t.wins = u32(in);
			t.games = u32(in);
			l.top.add(t);
		}
		l.notice = in.str(120);
		// This check runs only after every field has been read.
		if (l.view >= 5)
		{
			// View indexes the panel list; an unknown view is a mismatch.
			throw new GoopyUiReader.MalformedException("view " + l.view);
		}
		return l;
	}

	public static final class Game
	{
		/**
		 * Flag bit 2 marks a finished game.
		 */
		public int flags;
		public int game;
		public int you;              // 0 = a, 1 = b, 2 = spectating
		public String nameA = "";
		public String nameB = "";
		public long stake;
		public int phase;
		public int seconds;          // server countdown in seconds, 255 = none pending
		public int round;
		public int totalA;
		public int totalB;
		public int rollA;
		public int rollB;
		public int rankA;            // index into HANDS
		public int rankB;
		public int seeds;
		/**
		 * 1 means side a won and 2 means side b won, as youWon and youLost read it; readGame
		 * rejects values above 4.
		 */
		public int outcome;
		public long payout;
		public String status = "";
		public int[] cardsA = new int[0];   // card ranks, 254 = hidden
		public int[] cardsB = new int[0];
		public int[] flowersA = new int[0]; // indexes into FLOWERS
		public int[] flowersB = new int[0];
		/** When the push arrived; the countdown is measured from here. */
		public long receivedAt;

		public boolean has(int f)
		{
			return (flags & f) != 0;
		}

		public boolean finished()
		{
			return has(2);
		}

		public String me()
		{
			// A spectator (you = 2) gets side a here and side b from them.
			return you == 1 ? nameB : nameA;
		}

		public String them()
		{
			return you == 1 ? nameA : nameB;
		}

		/** Seconds left on the server's countdown, counted down from receipt; 255 = none. */
		public int secondsLeft(long now)
		{
			// The 255 value passes through unchanged, so it stays apart from a real countdown that
			// has reached 0.
			return seconds == 255 ? 255 : (int) Math.max(0, seconds - (now - receivedAt) / 1000);
		}

		/** From your perspective: you won the settled game. */
		public boolean youWon()
		{
			// Outcomes 0, 3 and 4 make both youWon and youLost false, and so does any spectator.
			return (outcome == 1 && you == 0) || (outcome == 2 && you == 1);
		}

		public boolean youLost()
		{
			return (outcome == 1 && you == 1) || (outcome == 2 && you == 0);
		}
	}

	/**
	 * Reads a count-prefixed byte list and rejects any value above maxValue; 254 is allowed only
	 * when hiddenOk. With maxValue 12, a byte of 13 throws, and 254 throws unless hiddenOk is set.
	 */
	private static int[] bytes(GoopyUiReader in, int max, int maxValue, boolean hiddenOk)
			throws GoopyUiReader.MalformedException
	{
		int n = in.count8(max);
		int[] out = new int[n];
		for (int i = 0; i < n; i++)
		{
			out[i] = in.u8();
			if (out[i] > maxValue && !(hiddenOk && out[i] == 254))
			{
				throw new GoopyUiReader.MalformedException("value " + out[i]);
			}
		}
		return out;
	}

	/**
	 * One layout serves every game code from 1 to 4. Game, seat, outcome, phase and both rolls are
	 * checked together once the whole push has been read.
	 */
	public static Game readGame(GoopyUiReader in) throws GoopyUiReader.MalformedException
	{
		Game g = new Game();
		g.receivedAt = System.currentTimeMillis();
		g.flags = in.u8();
		g.game = in.u8();
		g.you = in.u8();
		g.nameA = in.str(12);
		g.nameB = in.str(12);
		g.stake = u32(in);
		g.phase = in.u8();
		g.seconds = in.u8();
		g.round = in.u8();
		// Up to 11 card ranks in 0..12, matching RANKS; only side b's list may hold the hidden
		// marker 254.
		g.cardsA = bytes(in, 11, 12, false);
		g.cardsB = bytes(in, 11, 12, true);
		g.totalA = in.u8();
		g.totalB = in.u8();
		g.rollA = in.u8();
		g.rollB = in.u8();
		// Flower indexes 0..8, matching the nine FLOWERS names.
		g.flowersA = bytes(in, 5, 8, false);
		g.flowersB = bytes(in, 5, 8, false);
		// These ranks are not range-checked here; handName returns an empty string for any rank
		// outside HANDS.
		g.rankA = in.u8();
		g.rankB = in.u8();
		g.seeds = in.u8();
		g.outcome = in.u8();
		g.payout = u32(in);
		g.status = in.str(120);
		if (g.game < 1 || g.game > 4 || g.you > 2
			|| g.outcome > 4 || g.phase > 6 || g.rollA > 100 || g.rollB > 100)
		{
			// A game/phase the renderer can't show: reject whole rather than guess.
			throw new GoopyUiReader.MalformedException(
				"game " + g.game + " you " + g.you + " outcome " + g.outcome);
		}
		return g;
	}

	public static final class HistoryRow
	{
		/**
		 * kind, yourValue and theirValue are filled only by readHistory2 and stay 0 when
		 * readHistory is used.
		 */
		public int game;
		public String opponent = "";
		public long stake;
		public int result;
		/**
		 * Age in minutes; 65535 makes ago return an empty label.
		 */
		public int minutes;
		public String details = "";
		public int kind;
		public long yourValue;
		public long theirValue;
	}

	public static final class History
	{
		public int flags;
		public final List<HistoryRow> rows = new ArrayList<HistoryRow>();

		public boolean has(int f)
		{
			return (flags & f) != 0;
		}
	}

	/**
	 * Short row layout. readHistory2 reads the same fields and then kind and two 48-bit values for
	 * each row, so each push must go to the reader that matches its layout.
	 */
	public static History readHistory(GoopyUiReader in) throws GoopyUiReader.MalformedException
	{
		History h = new History();
		h.flags = in.u8();
		int n = in.count8(20);
		for (int i = 0; i < n; i++)
		{
			HistoryRow r = new HistoryRow();
			r.game = in.u8();
			r.opponent = in.str(12);
			r.stake = u32(in);
			r.result = in.u8();
			r.minutes = in.u16();
			r.details = in.str(60);
			h.rows.add(r);
		}
		return h;
	}

	public static final class Stack
	{
		/**
		 * Offer, inventory and pot rows all use this type; which fields get filled depends on the
		 * reader.
		 */
		public int id;
		public long amount;
		/** Inventory rows only; 0 for an offer row. */
		public int flags;
		/** Value sent with offer rows. */
		public long value;

		public boolean has(int f)
		{
			return (flags & f) != 0;
		}
	}

	/** The item stake stage: both offers and your inventory. */
	public static final class Stake
	{
		/**
		 * Flag bit 2 marks the confirm stage.
		 */
		public int flags;
		public int game;
		public int theirHandle;
		public String them = "";
		public int revision;
		public long yourValue;
		public long theirValue;
		public int slotsNeeded;
		public int freeSlots;
		/**
		 * Offer rows pass offerRow's checks; inventory rows are read without them.
		 */
		public final List<Stack> mine = new ArrayList<Stack>();
		public final List<Stack> theirs = new ArrayList<Stack>();
		public final List<Stack> inventory = new ArrayList<Stack>();
		public String rules = "";
		public String notice = "";
		public long receivedAt;

		public boolean has(int f)
		{
			return (flags & f) != 0;
		}

		public boolean confirmStage()
		{
			return has(2);
		}

		/** Total of one item on your offer grid (a single stack never exceeds 2^31 - 1). */
		public long offered(int id)
		{
			// Adds up every offer row with this id, so an item spread over several rows is
			// totalled; returns 0 when the id is absent.
			long n = 0;
			for (Stack s : mine)
			{
				if (s.id == id)
				{
					n += s.amount;
				}
			}
			return n;
		}

		/** Total of one item in your inventory rows. */
		public long held(int id)
		{
			// Same per-id total over the inventory rows.
			long n = 0;
			for (Stack s : inventory)
			{
				if (s.id == id)
				{
					n += s.amount;
				}
			}
			return n;
		}

		/** Per-slot amounts you still hold, minus what your offer takes - the grid display. */
		public long[] shown()
		{
			// Totals the offer per item id, then walks the inventory slots in order and takes each
			// item's offered amount from its earliest slots first. Offering 30 of id 5 against two
			// id-5 slots of 20 shows 0 and then 10. Slots with id 0 show 0 whatever their amount.
			long[] out = new long[inventory.size()];
			Map<Integer, Long> left = new HashMap<Integer, Long>();
			for (Stack s : mine)
			{
				Long v = left.get(s.id);
				left.put(s.id, (v == null ? 0 : v) + s.amount);
			}
			for (int i = 0; i < inventory.size(); i++)
			{
				Stack s = inventory.get(i);
				long amount = s.id == 0 ? 0 : s.amount;
				Long take = left.get(s.id);
				// Once an item's offer is used up its entry reaches 0, so later slots of that item
				// show their full amount.
				if (take != null && take > 0 && amount > 0)
				{
					long t = Math.min(take, amount);
					amount -= t;
					left.put(s.id, take - t);
				}
				out[i] = amount;
			}
			return out;
		}
	}

	/**
	 * Reads the id, a 32-bit amount and a 48-bit value, and throws at once, in the middle of the
	 * push, if the id or amount is out of range. A u32 can reach 4294967295, which is why the
	 * upper check is needed.
	 */
	private static Stack offerRow(GoopyUiReader in) throws GoopyUiReader.MalformedException
	{
		Stack s = new Stack();
		s.id = in.u16();
		s.amount = u32(in);
		s.value = u48(in);
		// Stack amounts are capped at Integer.MAX_VALUE.
		if (s.id <= 0 || s.amount <= 0 || s.amount > Integer.MAX_VALUE)
		{
			throw new GoopyUiReader.MalformedException("offer " + s.id + " x " + s.amount);
		}
		return s;
	}

	/**
	 * Reads header fields, your offer rows, their offer rows, then inventory rows (id, amount and
	 * a flag byte but no value), then the rules and notice text; the game code is checked last.
	 */
	public static Stake readStake(GoopyUiReader in) throws GoopyUiReader.MalformedException
	{
		Stake s = new Stake();
		s.receivedAt = System.currentTimeMillis();
		s.flags = in.u8();
		s.game = in.u8();
		s.theirHandle = in.u16();
		s.them = in.str(12);
		s.revision = in.u16();
		s.yourValue = u48(in);
		s.theirValue = u48(in);
		s.slotsNeeded = in.u8();
		s.freeSlots = in.u8();
		int n = in.count8(28);
		for (int i = 0; i < n; i++)
		{
			s.mine.add(offerRow(in));
		}
		n = in.count8(28);
		for (int i = 0; i < n; i++)
		{
			s.theirs.add(offerRow(in));
		}
		n = in.count8(28);
		for (int i = 0; i < n; i++)
		{
			Stack st = new Stack();
			st.id = in.u16();
			st.amount = u32(in);
			st.flags = in.u8();
			s.inventory.add(st);
		}
		s.rules = in.str(120);
		s.notice = in.str(120);
		if (s.game < 1 || s.game > 4)
		{
			throw new GoopyUiReader.MalformedException("stake game " + s.game);
		}
		return s;
	}

	/** Both sides' staked item stacks. */
	public static final class Pot
	{
		/**
		 * Each side's stacks carry only id and amount; the values come once per side.
		 */
		public int flags;
		public long valueA;
		public long valueB;
		public final List<Stack> a = new ArrayList<Stack>();
		public final List<Stack> b = new ArrayList<Stack>();

		public boolean present()
		{
			return (flags & 1) != 0;
		}

		public long total()
		{
			// Both values are 48-bit, so their sum fits in a long.
			return valueA + valueB;
		}
	}

	public static Pot readItems(GoopyUiReader in) throws GoopyUiReader.MalformedException
	{
		Pot p = new Pot();
		p.flags = in.u8();
		p.valueA = u48(in);
		p.valueB = u48(in);
		// One loop reads side a on the first pass and side b on the second; these rows get none of
		// offerRow's range checks.
		for (int k = 0; k < 2; k++)
		{
			List<Stack> side = k == 0 ? p.a : p.b;
			int n = in.count8(28);
			for (int i = 0; i < n; i++)
			{
				Stack s = new Stack();
				s.id = in.u16();
				s.amount = u32(in);
				side.add(s);
			}
		}
		return p;
	}

	/**
	 * Long row layout: the readHistory fields followed by kind and the two 48-bit values.
	 */
	public static History readHistory2(GoopyUiReader in) throws GoopyUiReader.MalformedException
	{
		History h = new History();
		h.flags = in.u8();
		int n = in.count8(20);
		for (int i = 0; i < n; i++)
		{
			HistoryRow r = new HistoryRow();
			r.game = in.u8();
			r.opponent = in.str(12);
			r.stake = u32(in);
			r.result = in.u8();
			r.minutes = in.u16();
			r.details = in.str(60);
			r.kind = in.u8();
			r.yourValue = u48(in);
			r.theirValue = u48(in);
			h.rows.add(r);
		}
		return h;
	}

	/** Game, win, wager and net totals, when the server sends them. */
	public static final class ItemStats
	{
		public boolean has;
		public boolean netNegative;
		public long games;
		public long wins;
		public long wagered;
		public long net;
	}

	/**
	 * Same optional-stats layout that readLobby uses: a presence byte, then games, wins, wager,
	 * the sign byte and net only when that byte is non-zero.
	 */
	public static ItemStats readItemStats(GoopyUiReader in) throws GoopyUiReader.MalformedException
	{
		ItemStats s = new ItemStats();
		s.has = in.u8() != 0;
		if (s.has)
		{
			s.games = u32(in);
			s.wins = u32(in);
			s.wagered = u48(in);
			s.netNegative = in.u8() != 0;
			s.net = u48(in);
		}
		return s;
	}

	public static final class BjHand
	{
		/**
		 * bjResultText shows flag bit 1 as "(x2)" and uses bit 4 as a bust.
		 */
		public int flags;
		public int[] cards = new int[0];
		public int total;
		/**
		 * In 0..3, as readBj checks; bjResultText shows 3 as push and 0 as a dash.
		 */
		public int result;
		public long bet;
		public long paid;

		public boolean has(int f)
		{
			return (flags & f) != 0;
		}
	}

	/** Blackjack-only tray: double/split-specific detail. The common panel shows the rest. */
	public static final class Bj
	{
		public int flags;
		/**
		 * Must be 1, 2 or 4, as checked through coverOk.
		 */
		public int cover;
		public long stake;
		public long playerTotal;
		public long hostEscrow;
		public long playerGets;
		public long hostGets;
		/**
		 * Hand index or 255; readBj keeps it inside the hand list.
		 */
		public int active;
		public final List<BjHand> hands = new ArrayList<BjHand>();
		public String whySplit = "";
		public String whyDouble = "";
		public long receivedAt;

		public boolean has(int f)
		{
			return (flags & f) != 0;
		}

		public boolean split()
		{
			return hands.size() > 1;
		}

		/** Whether a split or double is in play. */
		public boolean extended()
		{
			// True with more than one hand or when any hand has flag bit 1 set; a single hand with
			// neither is false.
			if (hands.size() > 1)
			{
				return true;
			}
			for (BjHand h : hands)
			{
				if (h.has(1))
				{
					return true;
				}
			}
			return false;
		}

		/** Your net (negative = you lost). */
		public long playerNet()
		{
			// playerTotal 100 with playerGets 250 gives +150; with playerGets 0 it gives -100.
			return playerGets - playerTotal;
		}
	}

	/**
	 * Each hand's result is checked as the hand is read; the cover and active index are checked
	 * only after every field is read.
	 */
	public static Bj readBj(GoopyUiReader in) throws GoopyUiReader.MalformedException
	{
		Bj b = new Bj();
		b.receivedAt = System.currentTimeMillis();
		b.flags = in.u8();
		b.cover = in.u8();
		b.stake = u32(in);
		b.playerTotal = u32(in);
		b.hostEscrow = u32(in);
		b.active = in.u8();
		int n = in.count8(2);
		for (int i = 0; i < n; i++)
		{
			BjHand h = new BjHand();
			h.flags = in.u8();
			h.bet = u32(in);
			h.cards = bytes(in, 11, 12, false);
			h.total = in.u8();
			h.result = in.u8();
			h.paid = u32(in);
			if (h.result > 3)
			{
				throw new GoopyUiReader.MalformedException("hand result " + h.result);
			}
			b.hands.add(h);
		}
		b.playerGets = u32(in);
		b.hostGets = u32(in);
		b.whySplit = in.str(120);
		b.whyDouble = in.str(120);
		// active must be 255 or below max(1, hand count): with two hands 0 and 1 pass, and with no
		// hands 0 still passes.
		if (coverOk(b.cover) == 0
			|| !(b.active == 255 || b.active < Math.max(1, b.hands.size())))
		{
			throw new GoopyUiReader.MalformedException("cover " + b.cover + " active " + b.active);
		}
		return b;
	}

	/** The cover push: yours, each host's, and every incoming challenge's. */
	public static final class Covers
	{
		/**
		 * Starts at 1; readCovers overwrites it and rejects 0.
		 */
		public int mine = 1;
		/**
		 * 0 means there is no outgoing challenge.
		 */
		public int outgoing;
		public final Map<Integer, Integer> hosts = new HashMap<Integer, Integer>();
		public final Map<Integer, Integer> incoming = new HashMap<Integer, Integer>();

		public int host(int handle)
		{
			// Returns 0 for a handle that was not in the push; readCovers rejects stored zeros, so
			// here 0 only means absent.
			Integer c = hosts.get(handle);
			return c == null ? 0 : c;
		}

		public int incoming(int handle)
		{
			Integer c = incoming.get(handle);
			return c == null ? 0 : c;
		}
	}

	public static Covers readCovers(GoopyUiReader in) throws GoopyUiReader.MalformedException
	{
		Covers c = new Covers();
		c.mine = coverOk(in.u8());
		int n = in.count8(120);
		for (int i = 0; i < n; i++)
		{
			int handle = in.u16();
			// A repeated handle overwrites the earlier entry. An invalid level is stored as 0 so
			// the containsValue checks can catch it after the whole push is read.
			c.hosts.put(handle, coverOk(in.u8()));
		}
		n = in.count8(6);
		for (int i = 0; i < n; i++)
		{
			int handle = in.u16();
			c.incoming.put(handle, coverOk(in.u8()));
		}
		int out = in.u8();
		// Zero on the wire means none and is kept; any other byte must be a valid level, or it
		// maps to 0 and fails the check below.
		c.outgoing = out == 0 ? 0 : coverOk(out);
		// A cover of 0 marks an unknown level; reject the whole push.
		if (c.mine == 0 || (out != 0 && c.outgoing == 0)
			|| c.hosts.containsValue(0) || c.incoming.containsValue(0))
		{
			throw new GoopyUiReader.MalformedException("cover");
		}
		return c;
	}

	/** An unknown cover level would render as Basic; reject it whole instead. */
	static int coverOk(int c)
	{
		// Returns the level itself for 1, 2 or 4 and 0 otherwise, so callers compare the result
		// with 0.
		return c == 1 || c == 2
			|| c == 4 ? c : 0;
	}

	public static String coverShort(int cover)
	{
		// Any level other than 2 or 4 shows as Basic.
		return cover == 2 ? "2x" : cover == 4 ? "4x" : "Basic";
	}

	/** The long rules line for a cover level. */
	public static String coverText(int cover)
	{
		return cover == 2 ? "Cover 2x - split or double"
			: cover == 4 ? "Cover 4x - split & double" : "Basic - no split or double";
	}

	/**
	 * The settled blackjack headline: direction first, one "result (x2)" per
	 * hand in order, and the net in the direction of the result.
	 */
	public static String[] bjResultText(Game g, Bj b)
	{
		// Returns a title and a detail line. net is measured for the player seat (you = 0); the
		// host (you = 1) sees it negated. A player total of 100 and playerGets of 200 gives the
		// player "YOU WIN!" with +100 bm and the host "YOU LOSE" with -100 bm.
		long net = b.playerNet();
		boolean host = g.you == 1;
		boolean watch = g.you == 2;
		long mine = host ? -net : net;
		StringBuilder sub = new StringBuilder();
		for (int i = 0; i < b.hands.size(); i++)
		{
			BjHand h = b.hands.get(i);
			if (i > 0)
			{
				sub.append(", ");
			}
			// The host counts result 2 as its win and the player counts result 1, so the same hand
			// reads as a win on one side and a loss on the other.
			boolean good = host ? h.result == 2
				: h.result == 1;
			String r = h.result == 3 ? "push"
				: h.result == 0 ? "-"
				: good ? "win"
				: h.has(4) && !host ? "bust" : "loss";
			sub.append(b.hands.size() > 1 ? "Hand " + (i + 1) + " " : "")
				.append(r).append(h.has(1) ? " (x2)" : "");
		}
		if (watch)
		{
			// A positive net names side a, the player seat; a zero net reads EVEN.
			String title = net == 0 ? "EVEN" : ((net > 0 ? g.nameA : g.nameB).toUpperCase() + " WINS");
			return new String[]{title, sub + "  -  " + (net == 0 ? "bets returned" : bm(Math.abs(net)))};
		}
		String title = mine > 0 ? "YOU WIN!" : mine < 0 ? "YOU LOSE" : "EVEN";
		String money = mine > 0 ? "+" + bm(mine) : mine < 0 ? "-" + bm(-mine) : "+/- 0 bm";
		// The suffix is added only for the host, and only when its escrow is above the player's
		// total at cover 2 or 4, for example escrow 400 against 200.
		return new String[]{title, sub + "  -  " + money
			+ (host && b.hostEscrow > b.playerTotal && b.cover > 1
				? " (unused cover returned)" : "")};
	}

	/** Comma-grouped figure. */
	public static String commas(long n)
	{
		// Groups the digits from the right: for 1234567, commas go before index 1 and index 4,
		// giving 1,234,567; the sign is put back in front.
		String s = Long.toString(Math.abs(n));
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			if (i > 0 && (s.length() - i) % 3 == 0)
			{
				b.append(',');
			}
			b.append(s.charAt(i));
		}
		return (n < 0 ? "-" : "") + b;
	}

	public static String bm(long n)
	{
		return commas(n) + " bm";
	}

	/** Compact form, e.g. 2.1B / 300M; small values stay exact. */
	public static String gp(long v)
	{
		return shortAmount(v) + " gp";
	}

	public static String shortAmount(long n)
	{
		// Uses the largest unit the magnitude reaches and formats the quotient with trim:
		// 2150000000 gives 2.1B, 300000000 gives 300M, 1500 gives 1.5K, and 999 stays 999.
		long a = Math.abs(n);
		String sign = n < 0 ? "-" : "";
		if (a >= 1_000_000_000L)
		{
			return sign + trim(a / 1_000_000_000d) + "B";
		}
		if (a >= 1_000_000L)
		{
			return sign + trim(a / 1_000_000d) + "M";
		}
		if (a >= 1_000L)
		{
			return sign + trim(a / 1_000d) + "K";
		}
		return sign + a;
	}

	private static String trim(double v)
	{
		// One decimal truncated toward zero; whole values and 100+ drop the decimal.
		double r = Math.floor(v * 10 + 1e-9) / 10;
		// Example: 999.999 truncates to 999.9, which is at least 100 and prints as 999; 4.0 prints
		// as 4.
		return r >= 100 || r == Math.floor(r) ? Long.toString((long) Math.floor(r))
			: String.valueOf(r);
	}

	/** Flower poker hand names, indexed by rank. */
	public static final String[] HANDS = {
		"Bust", "One pair", "Two pair", "Three of a kind", "Full house",
		"Four of a kind", "Five of a kind"
	};

	/**
	 * Nine names for indexes 0..8, the range readGame accepts for flowers.
	 */
	public static final String[] FLOWERS = {
		"Pastel", "Red", "Blue", "Yellow", "Purple", "Orange",
		"Rainbow", "White", "Black"
	};

	/**
	 * Card ranks 0..12; total counts index 0 as an ace and indexes 9 to 12 as 10.
	 */
	public static final String[] RANKS = {
		"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"
	};

	public static String gameName(int game)
	{
		// Codes 1 to 4 are the ones readGame and readStake accept; any other code gets the generic
		// label.
		switch (game)
		{
			case 1:
				return "55x2";
			case 2:
				return "Blackjack";
			case 3:
				return "Flower Poker";
			case 4:
				return "Dice duel";
			default:
				return "Casino game";
		}
	}

	public static String handName(int rank)
	{
		// Returns an empty string for any rank outside HANDS, negatives included.
		return rank >= 0 && rank < HANDS.length ? HANDS[rank] : "";
	}

	/**
	 * Parse the stake box: plain gp, or k/m/b suffixes ("1.5m").  Fractional
	 * suffix amounts round down to whole gp; returns -1 for garbage.
	 */
	public static long parseStake(String text)
	{
		// Removes commas and one k, m or b suffix, scales the number, and rejects results below 1
		// or above Integer.MAX_VALUE. "1.5m" gives 1500000, "2,000" gives 2000 and "1.2345k" gives
		// 1234, while "0.5" and "3b" give -1.
		if (text == null)
		{
			return -1;
		}
		try
		{
			String t = text.trim().toLowerCase().replace(",", "");
			double mult = 1;
			if (t.endsWith("k"))
			{
				mult = 1_000;
				t = t.substring(0, t.length() - 1);
			}
			else if (t.endsWith("m"))
			{
				mult = 1_000_000;
				t = t.substring(0, t.length() - 1);
			}
			else if (t.endsWith("b"))
			{
				mult = 1_000_000_000;
				t = t.substring(0, t.length() - 1);
			}
			// A bare suffix such as "k" leaves nothing to parse.
			if (t.isEmpty())
			{
				return -1;
			}
			double v = Double.parseDouble(t) * mult;
			// NaN fails both comparisons, so it needs its own test; the input "NaN" parses to it.
			if (v < 1 || v > Integer.MAX_VALUE || Double.isNaN(v))
			{
				return -1;
			}
			return (long) v;
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/** Split a stake for transmission: millions, then the remainder. */
	public static int[] splitStake(long stake)
	{
		// 2345678 becomes {2, 345678}. A stake from parseStake is at most Integer.MAX_VALUE, so
		// both parts fit in an int.
		return new int[]{(int) (stake / 1_000_000), (int) (stake % 1_000_000)};
	}

	/**
	 * Encode a lookup name as base-40 digits (0 = padding, otherwise the
	 * character's alphabet index + 1), three characters per argument.  Spaces
	 * become underscores and at most 12 characters are kept.
	 */
	public static int[] encodeQuery(String name)
	{
		final String alphabet = " abcdefghijklmnopqrstuvwxyz0123456789_-";
		String s = name == null ? "" : name.trim().toLowerCase().replace(' ', '_');
		// Drop characters outside the alphabet.
		StringBuilder kept = new StringBuilder();
		// Characters are filtered before the 12-character cap applies, so dropped characters do
		// not use up room.
		for (int i = 0; i < s.length() && kept.length() < 12; i++)
		{
			if (alphabet.indexOf(s.charAt(i)) >= 0)
			{
				kept.append(s.charAt(i));
			}
		}
		s = kept.toString();
		// Rounds up to whole groups of three: 1 to 3 characters make one argument, 12 make four,
		// and an empty name gives an empty array.
		int args = (s.length() + 2) / 3;
		int[] out = new int[args];
		for (int a = 0; a < args; a++)
		{
			int v = 0;
			for (int k = 0; k < 3; k++)
			{
				int i = a * 3 + k;
				int c = i < s.length() ? alphabet.indexOf(s.charAt(i)) + 1 : 0;
				// "ab" packs as ((2 * 40) + 3) * 40 + 0 = 3320. The largest code is 39, so one
				// argument peaks at 63999 and fits in 16 bits.
				v = v * 40 + c;
			}
			out[a] = v;
		}
		return out;
	}

	/** Relative age label for a history row. */
	public static String ago(int minutes)
	{
		// Whole units, truncated: 90 gives "1h ago" and 3000 gives "2d ago".
		if (minutes == 65535)
		{
			return "";
		}
		if (minutes < 1)
		{
			return "just now";
		}
		if (minutes < 60)
		{
			return minutes + "m ago";
		}
		if (minutes < 24 * 60)
		{
			return (minutes / 60) + "h ago";
		}
		return (minutes / (24 * 60)) + "d ago";
	}

	/** Blackjack total of card ranks (aces count 11 unless that busts). */
	public static int total(int[] ranks)
	{
		// Each ace starts at 11 and drops to 1 while the sum is over 21: two aces and a 9 give 31,
		// then 21. Through the min, rank indexes 9 to 12 all count 10.
		int sum = 0;
		int aces = 0;
		for (int r : ranks)
		{
			if (r == 254)
			{
				continue;    // hidden cards never count
			}
			if (r == 0)
			{
				aces++;
				sum += 11;
			}
			else
			{
				sum += Math.min(10, r + 1);
			}
		}
		while (sum > 21 && aces-- > 0)
		{
			sum -= 10;
		}
		return sum;
	}
}
