/*
 * Combines several boss NPC tables behind one lookup. template asks each table in turn and keeps
 * the first result other than -1. apply stops at the first table that accepts the id.
 * attackOptions returns a fresh seven-slot menu on each call.
 */
package com.bribevex.cache.def;

public final class CustomBossNpcs {
	private CustomBossNpcs() {}

	public static int template(int id) {
		int template = BossNpcsA.template(id);
		if (template == -1) template = BossNpcsB.template(id);
		if (template == -1) template = BossNpcsC.template(id);
		if (template == -1) template = BossNpcsD.template(id);
		if (template == -1) template = BossNpcsExpansion.template(id);
		if (template == -1) template = BossNpcsE.template(id);
		return template;
	}

	public static boolean apply(NpcDefinition definition, int id) {
		return BossNpcsA.apply(definition, id)
				|| BossNpcsB.apply(definition, id)
				|| BossNpcsC.apply(definition, id)
				|| BossNpcsD.apply(definition, id)
				|| BossNpcsE.apply(definition, id)
				|| BossNpcsExpansion.apply(definition, id);
	}

	static String[] attackOptions() {
		return new String[] {null, "Attack", null, null, null, null, null};
	}
}
