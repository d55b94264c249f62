/*
 * Maps three casino NPC ids to template ids. Each gets its own name plus combat level 0, size 1
 * and the same Talk-to and Rules actions. Any other id gets -1 or false and an unchanged
 * definition.
 */
package com.bribevex.cache.def;

/** Casino minigame NPCs. */
final class CasinoNpcs {
	static final int BLACKJACK_DEALER = 8680;
	static final int FIFTY_FIVE_HOST = 8681;
	static final int FLOWER_POKER_HOST = 8682;

	private CasinoNpcs() {
	}

	static int template(int id) {
		switch (id) {
			case BLACKJACK_DEALER: return 227;
			case FIFTY_FIVE_HOST: return 1012;
			case FLOWER_POKER_HOST: return 5832;
			default: return -1;
		}
	}

	static boolean apply(NpcDefinition d, int id) {
		// The switch only chooses the name, so the shared writes below run only after the id is
		// known to be handled.
		String name;
		switch (id) {
			case BLACKJACK_DEALER: name = "Blackjack Dealer"; break;
			case FIFTY_FIVE_HOST: name = "55x2 Host"; break;
			case FLOWER_POKER_HOST: name = "Flower Poker Host"; break;
			default: return false;
		}
		d.name = name;
		d.combatLevel = 0;
		d.size = 1;
		d.actions = new String[] { "Talk-to", null, "Rules", null, null, null, null };
		return true;
	}
}
