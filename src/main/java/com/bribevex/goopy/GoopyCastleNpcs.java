/*
 * Supplies templates, names, combat levels, menu actions and recolours for six castle NPC ids.
 * template gives the id to copy from, apply writes the custom fields onto a definition, and remap
 * recolours a model through GoopObjects.remap with that NPC's band table. For any other id,
 * template returns -1, apply returns false and changes nothing, and remap leaves the model
 * untouched.
 */
package com.bribevex.goopy;

import com.bribevex.cache.def.NpcDefinition;
import com.bribevex.entity.model.Model;

/** Castle NPC templates, definitions and recolours. */
public final class GoopyCastleNpcs {
  public static final int ARMOUR = 8380, GOLEM = 8381, CHAMPION = 8382,
      CAPTAIN = 8383, SIR_GOOPALOT = 8384, STEWARD = 8385;
  private static final int GOLD = 9, GREEN = 20, LIME = 17;

  private GoopyCastleNpcs() {}

  /**
   * Returns the source id whose definition the castle NPC is based on, or -1 for ids not listed.
   */
  public static int template(int id) {
    switch (id) {
      case ARMOUR: return 2455;
      case GOLEM: return 6600;
      case CHAMPION: return 3328;
      case CAPTAIN: return 6588;
      case SIR_GOOPALOT: return 4344;
      case STEWARD: return 1759;
      default: return -1;
    }
  }

  /**
   * Each call builds a new seven-slot array, so no two definitions share one mutable actions
   * array.
   */
  private static String[] attack() { return new String[]{null,"Attack",null,null,null,null,null}; }

  /** Returns false for ids this class does not define. */
  public static boolean apply(NpcDefinition def, int id) {
    switch (id) {
      case ARMOUR: def.name = "Goop-Animated Armour"; def.combatLevel = 48;
        def.actions = attack(); return true;
      case GOLEM: def.name = "Gloopstone Golem"; def.combatLevel = 74;
        def.actions = attack(); return true;
      case CHAMPION: def.name = "Mire Champion"; def.combatLevel = 98;
        def.actions = attack(); return true;
      case CAPTAIN: def.name = "Captain of the Goop Guard"; def.combatLevel = 124;
        def.actions = attack(); return true;
      case SIR_GOOPALOT: def.name = "Sir Goopalot"; def.combatLevel = 152;
        // The chained assignment sets both scales to 140.
        def.scaleXZ = def.scaleY = 140; def.actions = attack(); return true;
      case STEWARD: def.name = "Castle Steward"; def.combatLevel = 0;
        // The steward has no Attack entry, only slots 0 and 2.
        def.actions = new String[]{"Talk-to",null,"Progress",null,null,null,null}; return true;
      default: return false;
    }
  }

  // Colours: 9 gold, 20 green, 17 lime.
  private static final GoopObjects.Band[] ARMOUR_BANDS = {
    new GoopObjects.Band(21,21,4,7,0,127, 9,7,220,12), new GoopObjects.Band(21,21,1,2,0,127,20,6,140,10)};
  private static final GoopObjects.Band[] GOLEM_BANDS = {
    new GoopObjects.Band(28,40,1,7,0,127,20,5,110,4), new GoopObjects.Band(3,3,1,1,60,127,9,4,100,0)};
  private static final GoopObjects.Band[] CHAMPION_BANDS = {
    new GoopObjects.Band(5,7,7,7,0,127,9,6,150,8), new GoopObjects.Band(3,7,2,6,0,127,22,5,85,0)};
  private static final GoopObjects.Band[] CAPTAIN_BANDS = {
    new GoopObjects.Band(10,10,2,7,0,127,20,7,130,6), new GoopObjects.Band(8,10,0,1,40,127,9,5,110,4),
    new GoopObjects.Band(6,6,2,4,0,127,22,4,90,0)};
  private static final GoopObjects.Band[] GOOPALOT_BANDS = {
    new GoopObjects.Band(7,7,1,1,0,127,20,6,100,0), new GoopObjects.Band(2,2,4,5,0,127,22,6,90,0),
    new GoopObjects.Band(4,7,3,6,0,127,9,6,120,6)};
  private static final GoopObjects.Band[] STEWARD_BANDS = {
    new GoopObjects.Band(0,0,0,0,38,52,20,4,100,0), new GoopObjects.Band(4,6,4,6,0,30,17,3,100,0)};

  /**
   * Picks the band table by NPC id; unknown ids leave the model unchanged.
   */
  public static void remap(Model model, int npcId) {
    switch (npcId) {
      case ARMOUR: GoopObjects.remap(model, ARMOUR_BANDS); break;
      case GOLEM: GoopObjects.remap(model, GOLEM_BANDS); break;
      case CHAMPION: GoopObjects.remap(model, CHAMPION_BANDS); break;
      case CAPTAIN: GoopObjects.remap(model, CAPTAIN_BANDS); break;
      case SIR_GOOPALOT: GoopObjects.remap(model, GOOPALOT_BANDS); break;
      case STEWARD: GoopObjects.remap(model, STEWARD_BANDS); break;
      default: break;
    }
  }
}
