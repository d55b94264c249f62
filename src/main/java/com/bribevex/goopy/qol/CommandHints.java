package com.bribevex.goopy.qol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Command autocomplete: while the player types a "::" command in the chat box,
 * the commands that match can be listed and completed. This class holds the
 * hint catalog and the filtering.
 */
public final class CommandHints
{
	private CommandHints()
	{
	}

	/** A command to offer: the text after "::" and a one-line description. */
	public static final class Hint
	{
		public final String name;
		public final String args; // "<amount|all>" style, "" when there are none
		public final String text;

		Hint(String name, String args, String text)
		{
			this.name = name;
			this.args = args;
			this.text = text;
		}

		/**
		 * e.g. "::sellbm <amount|all> - Sell blood money". Commands without arguments omit that
		 * part.
		 */
		public String line()
		{
			return "::" + name + (args.isEmpty() ? "" : " " + args) + " - " + text;
		}
	}

	/** Client-side commands. */
	public static final String[] CLIENT_COMMANDS = {"options", "timestamps", "fps"};

	/**
	 * The catalog: commands, named and described. Client-only commands are
	 * included.
	 */
	private static final List<Hint> HINTS;

	/**
	 * Catalog order is the display order and decides which entry complete() picks first, so moving
	 * a hint changes what completion offers. Names must be lower case, because match() lowercases
	 * only the typed text.
	 */
	static
	{
		List<Hint> h = new ArrayList<>();
		// ---- Client -----------------------------------------------------
		h.add(new Hint("options", "", "Client options (timestamps, hints, zoom, FPS)"));
		h.add(new Hint("timestamps", "", "Show / hide chat timestamps"));
		h.add(new Hint("fps", "", "Show / hide the FPS counter"));
		// ---- Teleports and hubs -----------------------------------------
		h.add(new Hint("commands", "", "Every command"));
		h.add(new Hint("home", "", "Teleport home"));
		h.add(new Hint("edge", "", "Teleport to Edgeville"));
		h.add(new Hint("revs", "", "Teleport to the Revenants"));
		h.add(new Hint("gemcrab", "", "Teleport to the Gemstone Crab"));
		h.add(new Hint("castle", "", "Goopy Castle (AFK skilling)"));
		h.add(new Hint("dragons", "", "Dragon Trial"));
		h.add(new Hint("market", "", "Trading Post"));
		h.add(new Hint("collect", "", "Collect your Trading Post items and coins"));
		h.add(new Hint("price", "<item>", "Price check an item"));
		h.add(new Hint("drops", "<npc name>", "What a monster drops"));
		h.add(new Hint("bosses", "", "Bosses and their teleports"));
		// ---- Money
		h.add(new Hint("slayer", "", "Slayer"));
		h.add(new Hint("task", "", "Your Slayer task"));
		h.add(new Hint("bloodslayer", "", "Blood Slayer"));
		h.add(new Hint("daily", "", "Daily tasks"));
		h.add(new Hint("squeal", "", "Free daily spin"));
		h.add(new Hint("guide", "", "Money making guide"));
		h.add(new Hint("vote", "", "Vote for rewards"));
		h.add(new Hint("claimvote", "", "Claim your vote rewards"));
		h.add(new Hint("votepoints", "", "Your vote points"));
		h.add(new Hint("voteshop", "", "Vote shop"));
		h.add(new Hint("store", "", "Goopy Store"));
		h.add(new Hint("discord", "", "Join the Discord"));
		h.add(new Hint("dc", "<message>", "Talk with the Discord game chat"));
		// ---- Progress
		h.add(new Hint("bp", "", "Battle Pass"));
		h.add(new Hint("achievements", "", "Achievements and rewards"));
		h.add(new Hint("titles", "", "Wear or remove your titles"));
		h.add(new Hint("lb", "", "Weekly leaderboards"));
		h.add(new Hint("log", "", "Collection log"));
		h.add(new Hint("progression", "", "Weapon tiers"));
		h.add(new Hint("enchant", "", "Weapon upgrades"));
		h.add(new Hint("quest", "", "The Goopy Quest"));
		h.add(new Hint("adventure", "", "Adventure Guide (every command, searchable)"));
		h.add(new Hint("donator", "", "Donator Hub"));
		h.add(new Hint("wardrobe", "", "Cosmetic looks"));
		h.add(new Hint("vials", "", "Keep or auto-drop empty vials"));
		h.add(new Hint("luck", "", "Your luck"));
		h.add(new Hint("weapon", "", "Your weapon's stats"));
		h.add(new Hint("dps", "", "Your max hit, accuracy and DPS"));
		h.add(new Hint("special", "", "Arm your special attack"));
		h.add(new Hint("skull", "", "Skull yourself"));
		h.add(new Hint("starter", "", "Starter tasks"));
		h.add(new Hint("welcome", "", "Welcome screen"));
		h.add(new Hint("tutorial", "", "Tutorial"));
		// ---- Mystery boxes
		h.add(new Hint("mode", "", "Your account mode"));
		h.add(new Hint("odds", "", "Mystery box odds"));
		h.add(new Hint("openall", "", "Open all your boxes"));
		// ---- Risky
		h.add(new Hint("casino", "", "Teleport to the Casino"));
		h.add(new Hint("gamble", "", "Casino help"));
		h.add(new Hint("quiz", "", "Goopy Command Quiz"));
		h.add(new Hint("event", "", "Enter the giveaway"));
		h.add(new Hint("sellbm", "<amount|all>", "Sell blood money"));
		// ---- Bounties
		h.add(new Hint("bounty", "<name> <amount>", "Put a bounty on a player"));
		h.add(new Hint("bounties", "", "Open bounties"));
		h.add(new Hint("refer", "<name>", "Who referred you"));
		h.add(new Hint("referrals", "", "Your referrals"));
		// ---- Support
		h.add(new Hint("staff", "", "Staff online"));
		h.add(new Hint("bug", "<what happened>", "Report a bug"));
		// Kept read-only because all() hands out this same list to every caller.
		HINTS = Collections.unmodifiableList(h);
	}

	/** Most entries returned by {@link #match} at once. */
	public static final int MAX_SHOWN = 5;

	/** Every hint, in display order. */
	public static List<Hint> all()
	{
		return HINTS;
	}

	/**
	 * Hints matching what the player has typed in the chat box so far.
	 * {@code typed} is the whole chat-input content. Once a space has been typed
	 * the player is writing the command's argument, so only the exact command is
	 * kept, and only if it takes arguments, as a usage hint.
	 * Returns an empty list when {@code typed} is not a "::" command at all.
	 */
	public static List<Hint> match(String typed)
	{
		if (typed == null || !typed.startsWith("::"))
		{
			return Collections.emptyList();
		}
		// Only the typed text is lowercased. The "::" prefix itself must match exactly.
		String rest = typed.substring(2).toLowerCase();
		int space = rest.indexOf(' ');
		List<Hint> out = new ArrayList<>();
		// In argument mode, the first entry with exactly that name is returned. Nothing is
		// returned when that command takes no arguments.
		if (space >= 0)
		{
			String name = rest.substring(0, space);
			for (Hint h : HINTS)
			{
				if (h.name.equals(name) && !h.args.isEmpty())
				{
					out.add(h);
					break;
				}
			}
			return out;
		}
		// "::" alone matches every name and yields the first MAX_SHOWN in catalog order. For
		// example, "::vote" drops "vote" itself but keeps "votepoints" and "voteshop".
		for (Hint h : HINTS)
		{
			// An exact command with no args needs no prompt; one that takes an
			// argument keeps showing so its usage stays on screen.
			if (h.name.startsWith(rest) && !(h.name.equals(rest) && h.args.isEmpty()))
			{
				out.add(h);
				if (out.size() >= MAX_SHOWN)
				{
					break;
				}
			}
		}
		return out;
	}

	/**
	 * Completes the command at {@code typed} to its top match, returning the full
	 * replacement text, or null when there's nothing to complete.
	 */
	public static String complete(String typed)
	{
		// Any space means the player is already past the command name.
		if (typed == null || !typed.startsWith("::") || typed.indexOf(' ') >= 0)
		{
			return null;
		}
		List<Hint> m = match(typed);
		if (m.isEmpty())
		{
			return null;
		}
		Hint h = m.get(0);
		// A trailing space follows commands that take arguments, so the next match() switches to
		// argument mode. Because match() filters out an exact no-argument name, "::vote" completes
		// to "::votepoints".
		String done = "::" + h.name + (h.args.isEmpty() ? "" : " ");
		return done.equals(typed) ? null : done;
	}

	/**
	 * Checks CLIENT_COMMANDS rather than the catalog, ignoring case. A null name gives false.
	 */
	public static boolean isClientCommand(String name)
	{
		for (String c : CLIENT_COMMANDS)
		{
			if (c.equalsIgnoreCase(name))
			{
				return true;
			}
		}
		return false;
	}
}
