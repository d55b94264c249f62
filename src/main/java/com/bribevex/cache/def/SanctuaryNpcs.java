/*
 * Defines the Sanctuary NPCs 8652 to 8669: template names the existing NPC each one copies, and
 * apply overwrites its fields. Most ids are combat NPCs set up through set with an Attack option.
 * 8667 is a talking warden with Teleport and Rewards options, and 8668 and 8669 are pick-up
 * followers. For ids outside that range apply returns false and changes nothing.
 */
package com.bribevex.cache.def;

final class SanctuaryNpcs {

    /**
     * Shared by every combat NPC, so set hands out a clone rather than this array.
     */
    private static final String[] ATTACK = {null, "Attack", null, null, null};

    private SanctuaryNpcs() {}

    static int template(int npc) {
        return switch (npc) {
            case 8652 -> 232;
            case 8653 -> 1163;
            case 8654 -> 6594;
            case 8655 -> 7399;
            case 8656 -> 957;
            case 8657 -> 412;
            case 8658 -> 7392;
            case 8659 -> 7402;
            case 8660 -> 7277;
            case 8661 -> 7407;
            case 8662 -> 240;
            case 8663 -> 6766;
            case 8664 -> 2836;
            case 8665 -> 2205;
            case 8666 -> 7410;
            case 8667 -> 1842;
            // Some templates repeat: 8659 and 8668 both copy 7402, and 8665 and 8669 both copy
            // 2205.
            case 8668 -> 7402;
            case 8669 -> 2205;
            default -> -1;
        };
    }

    private static void set(NpcDefinition d, String name, int combat, int size, int scaleXZ, int scaleY) {
        d.name = name;
        d.combatLevel = combat;
        d.size = size;
        d.scaleXZ = scaleXZ;
        d.scaleY = scaleY;
        // Cloning keeps each definition's action array separate, so editing one NPC's actions
        // cannot alter ATTACK or any other NPC.
        d.actions = ATTACK.clone();
    }

    static boolean apply(NpcDefinition d, int npc) {
        switch (npc) {
            case 8652 -> set(d, "Thornback wolf", 72, 2, 140, 140);
            case 8653 -> set(d, "Verdant spirit", 80, 1, 128, 128);
            case 8654 -> set(d, "Ancient ent", 66, 2, 150, 160);
            case 8655 -> set(d, "Prism jelly", 130, 2, 128, 128);
            case 8656 -> set(d, "Geode crawler", 145, 3, 128, 128);
            case 8657 -> set(d, "Amethyst gargoyle", 160, 3, 128, 128);
            case 8658 -> set(d, "Geode rockslug", 96, 3, 128, 128);
            case 8659 -> set(d, "The Prism Warden", 230, 3, 150, 150);
            case 8660 -> set(d, "Crystal mote", 45, 1, 70, 70);
            case 8661 -> set(d, "Gilded gargoyle", 240, 2, 96, 96);
            case 8662 -> set(d, "Sunforged demon", 255, 3, 128, 128);
            case 8663 -> set(d, "Celestial shaman", 230, 2, 90, 90);
            case 8664 -> set(d, "Palace golem", 150, 2, 150, 150);
            case 8665 -> set(d, "Aurelius, the Celestial Sovereign", 380, 3, 210, 210);
            case 8666 -> set(d, "Radiant seraph", 90, 1, 110, 110);
            // The warden leaves scaleXZ and scaleY as the template had them, unlike every other
            // case here.
            case 8667 -> {
                d.name = "Sanctuary Warden";
                d.combatLevel = 0;
                d.size = 1;
                d.actions = new String[]{"Talk-to", null, "Teleport", "Rewards", null};
                d.drawMinimapDot = true;
            }
            case 8668 -> follower(d, "Prism shardling", 22);
            case 8669 -> follower(d, "Sunling", 30);
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Followers use one scale for both axes and add Pick-up in slot 2 next to Talk-to.
     */
    private static void follower(NpcDefinition d, String name, int scale) {
        d.name = name;
        d.combatLevel = 0;
        d.size = 1;
        d.scaleXZ = scale;
        d.scaleY = scale;
        d.actions = new String[]{"Talk-to", null, "Pick-up", null, null};
        d.drawMinimapDot = true;
    }
}
