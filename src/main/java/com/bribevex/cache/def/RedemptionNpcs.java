/*
 * Customises two NPC ids. template gives the existing NPC each one copies, and apply overwrites
 * name, combat level, actions and colours on the given definition, plus size and scale for the
 * debt collector. Both methods recognise the same two ids; for any other id apply returns false
 * and leaves the definition untouched.
 */
package com.bribevex.cache.def;

final class RedemptionNpcs {

    static final int WIZARD = 8305;
    static final int DEBT_COLLECTOR = 8306;

    private RedemptionNpcs() {}

    static int template(int npc) {
        return switch (npc) {
            case WIZARD -> 2056;
            case DEBT_COLLECTOR -> 5567;
            default -> -1;
        };
    }

    static boolean apply(NpcDefinition d, int npc) {
        switch (npc) {
            case WIZARD -> {
                d.name = "Bankruptcy Wizard";
                d.combatLevel = 0;
                d.actions = new String[]{"Talk-to", null, null, null, null, null, null};
                int hair = 0x6296, red = 0x2225, brown = 0x1A8E, orange = 0x038C, top = 0x0390;
                // recolourOriginal and recolourTarget are parallel, so hair and red both become
                // the same blue.
                d.recolourOriginal = new int[]{hair, red, brown, orange, top};
                int blue = 0x0106, purple = 0x2324, yellow = 0x2330;
                d.recolourTarget = new int[]{blue, blue, 0x0067, purple, yellow};
                return true;
            }
            case DEBT_COLLECTOR -> {
                d.name = "The Debt Collector";
                d.combatLevel = 233;
                d.size = 2;
                d.scaleXZ = 165;
                d.scaleY = 165;
                d.actions = CustomBossNpcs.attackOptions();

                int skin = 0x2714;
                int chest = 0x6296;
                int black = 0x2225;
                int taunt = 0x11C6;
                int gold = 0x038C;
                int halo = 0x1BA1;

                d.recolourOriginal = new int[]{skin, chest, black, taunt, gold, halo};

                int red = 0x146F;
                // Index by index this sends chest, black and gold to the same value 0x0000, and
                // halo to the same purple the wizard uses.
                d.recolourTarget = new int[]{red, 0x0000, 0x0000, 0x14E9, 0x0000, 0x2324};
                return true;
            }
            default -> {
                return false;
            }
        }
    }
}
