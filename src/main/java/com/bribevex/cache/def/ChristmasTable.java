/*
 * Supplies seasonal items and NPCs as hard-coded tables keyed by id. For items, item builds an
 * Item holding a template id, a name, parallel recolour arrays, an action menu and a stack flag.
 * itemTemplate exposes only the template id, and applyItem copies the rest onto an ItemDefinition.
 * For NPCs, npcTemplate and applyNpc are separate switches over the same set of ids; applyNpc
 * writes names, levels, models, recolours, menus and sizes straight onto an NpcDefinition. Every
 * target colour comes from hsl or tone, which pack hue, saturation and luminance into one int.
 */
package com.bribevex.cache.def;

final class ChristmasTable {
    /**
     * These are hue values. They are passed as the first argument of hsl and the second of tone,
     * and they land in the bits from bit 10 upward of a packed colour.
     */
    static final int RED = 0;
    static final int GOLD = 8;
    static final int ICE = 38;
    static final int GOOP = 22;
    static final int DEEP = 43;
    static final int CYAN = 33;

    private ChristmasTable() {
    }

    // Packs hue, saturation and a clamped luminance into one HSL colour value.
    static int hsl(int hue, int saturation, int luminance) {
        // Luminance sits in bits 0-6, saturation in bits 7-9 and hue from bit 10 up. Luminance is
        // clamped to 2..126 so sums from tone cannot spill into the saturation bits: 130 becomes
        // 126, and 0 or any negative becomes 2. Saturation is not masked, so it must stay within
        // 0..7, as it does in every call here. Example: hsl(ICE, 5, 62) = 38*1024 + 5*128 + 62 =
        // 39614.
        return (hue << 10) | (saturation << 7) | Math.max(2, Math.min(126, luminance));
    }

    // Keeps the source colour's luminance (shifted) under a new hue and saturation.
    static int tone(int rgbColor, int hue, int saturation, int luminanceDelta) {
        // Only the low seven bits of the source value are kept, so its hue and saturation bits are
        // thrown away and replaced. Example: tone(0x3A5, ICE, 5, 12) takes 0x3A5 & 127 = 37, adds
        // 12 to get 49, and returns hsl(38, 5, 49) = 39601.
        return hsl(hue, saturation, (rgbColor & 127) + luminanceDelta);
    }

    /**
     * The fields are final, but the constructor stores the arrays without copying them. from[i] is
     * recoloured to to[i], so the two arrays must have the same length and order.
     */
    static final class Item {
        final int template;
        final String name;
        /**
         * These are packed source colours. applyItem stores this array as modified_model_colors
         * and the parallel to array as original_model_colors.
         */
        final int[] from;
        final int[] to;
        final String[] actions;
        final boolean stackable;

        Item(int template, String name, int[] from, int[] to, String[] actions, boolean stackable) {
            this.template = template;
            this.name = name;
            this.from = from;
            this.to = to;
            this.actions = actions;
            this.stackable = stackable;
        }
    }

    /**
     * Each five-slot menu is one shared array. It is handed by reference to every item that uses
     * it and then to the definition by applyItem, so editing one in place would change it for all
     * of them.
     */
    private static final String[] WEAR = {null, "Wear", null, null, "Drop"};
    private static final String[] WEAR_DESTROY = {null, "Wear", null, null, "Destroy"};
    private static final String[] WIELD = {null, "Wield", null, null, "Drop"};
    private static final String[] WIELD_DESTROY = {null, "Wield", null, null, "Destroy"};
    private static final String[] OPEN = {"Open", null, null, null, "Destroy"};
    private static final String[] DROP = {null, null, null, null, "Drop"};
    private static final String[] DESTROY = {null, null, null, null, "Destroy"};
    private static final String[] EAT = {"Eat", null, null, null, "Drop"};
    private static final String[] DRINK = {"Drink", null, null, null, "Drop"};
    /**
     * The Frostbound hat, jacket and pantaloons share these five source colours. Items 31511 and
     * 31512 pass this very array as their from list, and reds builds the matching targets.
     */
    private static final int[] SANTA_REDS =
            {0x3A1, 0x3A3, 0x3A5, 0x3A7, 0x3AB};

    /**
     * Each Santa red is retoned to ICE hue with saturation 5 and its luminance raised by dl, so
     * the result lines up index for index with SANTA_REDS. Example: reds(12)[0] takes 0x3A1 & 127
     * = 33 and adds 12, giving hsl(38, 5, 45) = 39597.
     */
    private static int[] reds(int dl) {
        int[] to = new int[SANTA_REDS.length];
        for (int index = 0; index < to.length; index++) {
            to[index] = tone(SANTA_REDS[index], ICE, 5, dl);
        }
        return to;
    }

    /**
     * Every present shares template 6542, the same two source colours and the OPEN menu, and is
     * stackable. Only the name and the paper and ribbon targets differ, and they are given in that
     * order to match 0xBB7 and then 0x578A.
     */
    private static Item present(String name, int paper, int ribbon) {
        return new Item(6542, name,
                new int[] {0xBB7, 0x578A}, new int[] {paper, ribbon},
                OPEN, true);
    }

    /**
     * A new Item is built on each call, so repeated lookups allocate fresh objects, apart from the
     * shared constant arrays. Ids with no case, such as 31506 or 31520, return null, which
     * itemTemplate and applyItem treat as unknown.
     */
    static Item item(int id) {
        switch (id) {
            case 31500:
                return new Item(4278, "Christmas token",
                        new int[] {0x1940, 0x6229},
                        new int[] {hsl(ICE, 5, 62), hsl(RED, 0, 118)},
                        DESTROY, true);
            case 31501:
                return present("Common present", hsl(RED, 7, 40), hsl(GOLD, 6, 64));
            case 31502:
                return present("Uncommon present", hsl(GOOP, 6, 36), hsl(GOLD, 6, 70));
            case 31503:
                return present("Rare present", hsl(ICE, 5, 60), hsl(RED, 0, 122));
            case 31504:
                return present("Christmas Day present", hsl(GOLD, 7, 58), hsl(RED, 7, 42));
            case 31505:
                return present("Santa's starter present", hsl(RED, 7, 44), hsl(GOOP, 6, 54));
            case 31510:
                // The hat uses only the third Santa red, lifted by the same 12 as the jacket: 37 +
                // 12 = 49.
                return new Item(1050, "Frostbound hat",
                        new int[] {SANTA_REDS[2]},
                        new int[] {tone(SANTA_REDS[2], ICE, 5, 12)},
                        WEAR_DESTROY, false);
            case 31511:
                // The jacket and pantaloons recolour the same five reds. The jacket lifts
                // luminance by 12 and the pantaloons by 8, so the two pieces differ slightly in
                // brightness.
                return new Item(12888, "Frostbound jacket",
                        SANTA_REDS, reds(12),
                        WEAR_DESTROY, false);
            case 31512:
                return new Item(12889, "Frostbound pantaloons",
                        SANTA_REDS, reds(8),
                        WEAR_DESTROY, false);
            case 31513:
                // The outer colours 0x1E9A and 0x1F92 go to DEEP hue, with 0x1E9A darkened by 6.
                // The two inner colours become low-saturation ICE with their luminance kept.
                return new Item(12890, "Frostbound gloves",
                        new int[] {0x1E9A, 0x1CE9, 0x1D5E, 0x1F92},
                        new int[] {tone(0x1E9A, DEEP, 4, -6), tone(0x1CE9, ICE, 2, 0),
                                tone(0x1D5E, ICE, 2, 0), tone(0x1F92, DEEP, 4, 0)},
                        WEAR_DESTROY, false);
            case 31514:
                return new Item(12891, "Frostbound boots",
                        new int[] {0x1E9A, 0x1F16, 0x1F1C, 0x1F92},
                        new int[] {tone(0x1E9A, DEEP, 4, -6), tone(0x1F16, DEEP, 4, -4),
                                tone(0x1F1C, DEEP, 4, -4), tone(0x1F92, DEEP, 4, 0)},
                        WEAR_DESTROY, false);
            case 31515:
                return new Item(26312, "Elfin hat",
                        new int[] {0x7F, 0x3A7}, new int[] {hsl(GOOP, 6, 46), hsl(RED, 7, 42)},
                        WEAR_DESTROY, false);
            case 31516:
                // The first four sources become GOOP with luminance +4, and the last three become
                // RED with luminance unchanged, so each group keeps its own shading under the new
                // hue.
                return new Item(26310, "Elfin slippers",
                        new int[] {0x559E, 0x55A1, 0x5594, 0x559C, 0x329, 0x325, 0x321},
                        new int[] {tone(0x559E, GOOP, 6, 4), tone(0x55A1, GOOP, 6, 4),
                                tone(0x5594, GOOP, 6, 4), tone(0x559C, GOOP, 6, 4),
                                tone(0x329, RED, 7, 0), tone(0x325, RED, 7, 0),
                                tone(0x321, RED, 7, 0)},
                        WEAR_DESTROY, false);
            case 31517:
                return new Item(6856, "Goopy woolly hat",
                        new int[] {0x18, 0x1BC0},
                        new int[] {hsl(RED, 0, 118), hsl(GOOP, 6, 48)},
                        WEAR_DESTROY, false);
            case 31518:
                // The scarf repeats the woolly hat's two recolours and adds 0x17B3 as a darker
                // GOOP.
                return new Item(6857, "Goopy woolly scarf",
                        new int[] {0x18, 0x1BC0, 0x17B3},
                        new int[] {hsl(RED, 0, 118), hsl(GOOP, 6, 48), hsl(GOOP, 6, 36)},
                        WEAR_DESTROY, false);
            case 31519:
                return new Item(20834, "Sack of goodies",
                        new int[] {0x11A5, 0x121C, 0x1314, 0x112D, 0x11A9, 0x12B7},
                        new int[] {tone(0x11A5, GOOP, 5, 0), tone(0x121C, GOOP, 5, 0),
                                tone(0x1314, GOOP, 5, 0), tone(0x112D, GOOP, 5, 0),
                                tone(0x11A9, GOOP, 5, 0), tone(0x12B7, GOOP, 5, 0)},
                        WEAR_DESTROY, false);
            case 31521:
                return new Item(4151, "Icicle whip",
                        new int[] {0x210, 0x10}, new int[] {hsl(CYAN, 4, 104), hsl(DEEP, 4, 36)},
                        WIELD_DESTROY, false);
            case 31522:
                return new Item(1333, "Frostbite scimitar",
                        new int[] {0x3D, 0x23C0, 0x1790},
                        new int[] {hsl(CYAN, 3, 112), hsl(DEEP, 6, 38), hsl(GOLD, 6, 70)},
                        WIELD_DESTROY, false);
            case 31523:
                return new Item(1381, "Glacier staff",
                        new int[] {0x1BA1, 0xA86D, 0x3D},
                        new int[] {hsl(ICE, 3, 74), hsl(CYAN, 6, 112), hsl(RED, 0, 122)},
                        WIELD_DESTROY, false);
            case 31524:
                return new Item(861, "Snowdrift shortbow",
                        new int[] {0x1A12, 0x3D},
                        new int[] {hsl(ICE, 2, 92), hsl(CYAN, 5, 112)},
                        WIELD_DESTROY, false);
            case 31525: {
                // to is filled by position from this list, so adding a colour here needs no
                // separate edit to the targets.
                int[] from = {0xA833, 0xA854, 0xA840, 0xA869, 0xA871, 0xA86D,
                        0xA858, 0xA129, 0xA131, 0xA940};
                int[] to = new int[from.length];
                for (int index = 0; index < from.length; index++) {
                    // There are three cases. Values at or above 0xA7F8, other than 0xA940, become
                    // CYAN with luminance +8; 0xA940 becomes hsl(RED, 0, 124) = 124; everything
                    // else becomes DEEP with luminance -18. Here the first seven qualify: 0xA833
                    // gives 51 + 8 = 59, so hsl(33, 4, 59) = 34363. 0xA129 and 0xA131 fall below
                    // the threshold: 0xA129 gives 41 - 18 = 23, so hsl(43, 6, 23) = 44823.
                    to[index] = from[index] >= 0xA7F8 && from[index] != 0xA940
                            ? tone(from[index], CYAN, 4, 8)
                            : from[index] == 0xA940 ? hsl(RED, 0, 124)
                            : tone(from[index], DEEP, 6, -18);
                }
                // This uses WIELD rather than WIELD_DESTROY, so its fifth option is Drop.
                return new Item(11802, "Frostbane's greatsword",
                        from, to, WIELD, false);
            }
            case 31526: {
                // With saturation 0 only luminance remains, so white is 125, and red is hsl(0, 7,
                // 50) = 7*128 + 50 = 946.
                int white = hsl(RED, 0, 125);
                int red = hsl(RED, 7, 50);
                int[] from = {0x3D, 0x4E, 0x10, 0x18, 0x21, 0x25, 0x29, 0x1C,
                        0x218, 0x310, 0x316, 0x31C, 0x14, 0x31};
                // Each target pairs with the source at the same index in from. Both lists hold
                // fourteen entries and must stay aligned when either changes.
                int[] to = {white, red, red, white, red, white, red, white,
                        hsl(GOOP, 6, 40), hsl(GOLD, 6, 64), hsl(GOLD, 6, 70),
                        hsl(GOLD, 6, 58), hsl(GOLD, 6, 64), white};
                return new Item(22325, "Candy cane scythe", from, to, WIELD, false);
            }
            case 31530:
                return new Item(23911, "Frozen Crown",
                        new int[] {0x63C0}, new int[] {hsl(CYAN, 5, 104)},
                        WEAR, false);
            case 31531:
                return new Item(6568, "Aurora cape",
                        new int[] {0x0, 0x8, 0x14, 0x16, 0x398, 0x3A9, 0xA831, 0x110},
                        new int[] {hsl(26, 6, 34), hsl(26, 6, 40),
                                hsl(24, 7, 50), hsl(24, 7, 56),
                                hsl(50, 6, 58), hsl(52, 6, 66),
                                hsl(CYAN, 6, 96), hsl(22, 7, 84)},
                        WEAR_DESTROY, false);
            case 31540: {
                int[] from = {0x131A, 0xF8C, 0x1392, 0x1718, 0x1227,
                        0xA8E, 0x1A42};
                int[] to = new int[from.length];
                for (int index = 0; index < from.length; index++) {
                    // All seven sources are lightened by 46 under ICE with saturation 1. For
                    // example, 0x131A gives 26 + 46 = 72, so hsl(38, 1, 72) = 39112.
                    to[index] = tone(from[index], ICE, 1, 46);
                }
                return new Item(5608, "Frost Fox", from, to, DROP, false);
            }
            case 31541:
                return new Item(24443, "Gingerbread Golem",
                        new int[] {0x1A3B, 0x1A40},
                        new int[] {tone(0x1A3B, 5, 5, -2), hsl(RED, 0, 122)},
                        DROP, false);
            case 31542:
                return new Item(20832, "Mini Frostbane",
                        new int[] {0x8044, 0x1D25},
                        new int[] {hsl(CYAN, 3, 104), hsl(DEEP, 5, 30)},
                        DROP, false);
            case 31550:
                return new Item(1511, "Frosted logs",
                        new int[] {0x15B7, 0x1621, 0x1698, 0x17A1},
                        new int[] {tone(0x15B7, ICE, 1, 34), tone(0x1621, ICE, 1, 34),
                                tone(0x1698, ICE, 1, 30), tone(0x17A1, ICE, 1, 40)},
                        DROP, false);
            case 31551:
                return new Item(4671, "Frozen crystal",
                        new int[] {0x3A3, 0x396, 0x1DE},
                        new int[] {hsl(CYAN, 6, 92), hsl(ICE, 6, 70), hsl(RED, 0, 124)},
                        DROP, false);
            // The raw, cooked and burnt fish recolour the same two source colours. Only their
            // targets, templates and menus differ, and only the cooked one offers Eat.
            case 31552:
                return new Item(317, "Raw winter fish",
                        new int[] {0x17C0, 0xFC0},
                        new int[] {hsl(ICE, 3, 82), hsl(ICE, 4, 60)},
                        DROP, false);
            case 31553:
                return new Item(315, "Winter fish",
                        new int[] {0x17C0, 0xFC0},
                        new int[] {hsl(GOLD, 5, 62), hsl(6, 6, 44)},
                        EAT, false);
            case 31554:
                return new Item(323, "Burnt winter fish",
                        new int[] {0x17C0, 0xFC0},
                        new int[] {hsl(RED, 0, 20), hsl(RED, 0, 12)},
                        DROP, false);
            case 31556:
                return new Item(6822, "Christmas decoration",
                        new int[] {0x1E31, 0x7F},
                        new int[] {hsl(GOOP, 7, 46), hsl(GOLD, 6, 96)},
                        DROP, false);
            case 31560:
                // Like the Christmas token, this item is stackable and has a menu with only
                // Destroy.
                return new Item(6103, "Shard of Christmas magic",
                        new int[] {0xA875}, new int[] {hsl(9, 6, 88)},
                        DESTROY, true);
            case 31565:
                return new Item(712, "Hot cocoa",
                        new int[] {0x1FA5}, new int[] {hsl(5, 5, 26)},
                        DRINK, false);
            default:
                return null;
        }
    }

    /**
     * The whole Item is built just to read its template, and -1 is returned when item has no
     * entry.
     */
    static int itemTemplate(int id) {
        Item it = item(id);
        return it == null ? -1 : it.template;
    }

    /**
     * For an unknown id this returns false and leaves the definition unchanged. Otherwise it
     * overwrites name, recolours, actions and the stack flag and returns true; every other field
     * keeps what the definition already held.
     */
    static boolean applyItem(ItemDefinition definition, int id) {
        Item it = item(id);
        if (it == null) {
            return false;
        }
        definition.name = it.name;
        // The arrays are assigned by reference, so the definition shares them with the Item, and
        // for some items with SANTA_REDS or an action constant.
        definition.modified_model_colors = it.from;
        definition.original_model_colors = it.to;
        definition.actions = it.actions;
        definition.stackable = it.stackable;
        // Both stack variant fields are nulled so none remain from the definition's earlier state.
        definition.stack_variant_id = null;
        definition.stack_variant_size = null;
        return true;
    }

    /**
     * Each id that applyNpc handles maps to a template id, and every other id returns -1,
     * including 8713 and 8714. Several ids share a template: 8700 to 8703 use 638, and 8708 and
     * 8712 use 5822.
     */
    static int npcTemplate(int id) {
        switch (id) {
            case 8700:
            case 8701:
            case 8702:
            case 8703:
                return 638;
            case 8704:
                return 655;
            case 8705:
                return 3428;
            case 8706:
                return 2836;
            case 8707:
                return 1798;
            case 8708:
            case 8712:
                return 5822;
            case 8709:
                return 706;
            case 8710:
                return 3901;
            case 8711:
                return 917;
            case 8715:
                return 1518;
            default:
                return -1;
        }
    }

    /**
     * These shared five-slot menus are handed by reference to NPC definitions. ATTACK puts Attack
     * in the second slot, and NONE leaves every slot empty.
     */
    private static final String[] ATTACK = {null, "Attack", null, null, null};
    private static final String[] NONE = {null, null, null, null, null};
    /**
     * These are nine elf source colours. Both elf cases append 0x7F and 0x3A7 after them, so those
     * NPCs need eleven targets in the same order.
     */
    private static final int[] ELF_FROM = {0x11C6, 0x651E, 0x413D, 0x1DAB,
            0x1F16, 0x5510, 0x23C0, 0x1A21, 0x1F92};
    /**
     * KING_FROM and KING_TO are parallel fifteen-entry arrays shared by King Frostbane and Mini
     * Frostbane. The two NPCs differ only in name, level, scale, menu and size.
     */
    private static final int[] KING_FROM = {0x3D, 0x2827, 0x282B, 0x2879,
            0x2AB1, 0x312, 0x38C, 0x394, 0x906D, 0xFB31, 0x1E50, 0x1ED8,
            0x3844, 0x35, 0x42};
    private static final int[] KING_TO = {hsl(ICE, 2, 92), hsl(CYAN, 6, 112),
            hsl(CYAN, 6, 108), hsl(CYAN, 5, 104), hsl(CYAN, 5, 96),
            hsl(DEEP, 6, 26), hsl(DEEP, 6, 32), hsl(DEEP, 6, 36),
            hsl(CYAN, 6, 84), hsl(50, 5, 40), hsl(ICE, 3, 50),
            hsl(ICE, 3, 46), hsl(DEEP, 5, 40), hsl(ICE, 2, 88),
            hsl(ICE, 2, 96)};

    /**
     * For a known id this writes that case's fields and returns true; unknown ids return false and
     * leave the definition untouched. Each case sets only the fields it lists, so modelId, scale
     * and animations keep their prior values wherever a case does not assign them.
     */
    static boolean applyNpc(NpcDefinition definition, int id) {
        switch (id) {
            case 8700:
            case 8701:
                definition.name = "Santa";
                definition.combatLevel = 0;
                definition.modelId = new int[] {0x7130, 0x7137,
                        0x7135, 0x7133, 0x7132, 0x713D};
                // Both recolour arrays are nulled so no recolour remains from the definition's
                // prior state.
                definition.recolourOriginal = null;
                definition.recolourTarget = null;
                definition.actions = new String[] {"Talk-to",
                        null, "Christmas", null, null};
                definition.size = 1;
                return true;
            case 8702: {
                definition.name = "Frozen elf";
                definition.combatLevel = 0;
                definition.modelId = new int[] {0xFAE, 0xFB4,
                        0xFB6, 0xFB9, 0x2925};
                // There are eleven targets. The first nine retone ELF_FROM under ICE with
                // luminance +26; for example, 0x11C6 gives 70 + 26 = 96. The last two are fixed
                // colours for the appended 0x7F and 0x3A7.
                int[] to = new int[ELF_FROM.length + 2];
                for (int index = 0; index < ELF_FROM.length; index++) {
                    to[index] = tone(ELF_FROM[index], ICE, 3, 26);
                }
                to[ELF_FROM.length] = hsl(CYAN, 4, 110);
                to[ELF_FROM.length + 1] = hsl(ICE, 4, 90);
                definition.recolourOriginal = join(ELF_FROM,
                        new int[] {0x7F, 0x3A7});
                definition.recolourTarget = to;
                // Stand and walk animations are set to -1 only in this case; every other case
                // leaves them as they were.
                definition.standAnim = -1;
                definition.walkAnim = -1;
                definition.actions = new String[] {"Inspect",
                        null, null, null, null};
                definition.size = 1;
                return true;
            }
            case 8703:
                definition.name = "Tinsel";
                definition.combatLevel = 0;
                definition.modelId = new int[] {0xFAE, 0xFB4,
                        0xFB6, 0xFB9, 0x2925};
                definition.recolourOriginal = join(ELF_FROM,
                        new int[] {0x7F, 0x3A7});
                // The first target is 0x11C6, the same value as the first source, so that colour
                // stays unchanged. The other ten positions take fixed colours in the order of the
                // joined source list.
                definition.recolourTarget = join(new int[] {0x11C6,
                                hsl(RED, 7, 42), hsl(GOOP, 6, 40),
                                hsl(RED, 6, 34), hsl(GOOP, 5, 30),
                                hsl(GOLD, 6, 60), hsl(GOOP, 6, 34),
                                hsl(RED, 7, 36), hsl(RED, 0, 20)},
                        new int[] {hsl(GOOP, 6, 46), hsl(RED, 7, 44)});
                definition.actions = new String[] {"Talk-to",
                        "Trade", null, null, null};
                definition.size = 1;
                return true;
            case 8704: {
                definition.name = "Snow goblin";
                definition.combatLevel = 14;
                int[] from = {0x2EA5, 0x18BB, 0x1F94, 0x1431, 0x219C, 0x1B2B,
                        0x1798, 0x2BA7, 0x1429, 0xEB9, 0x2A14, 0x1BA3,
                        0x18B3, 0x2B25};
                int[] to = new int[from.length];
                // Index 0 gets a fixed near-white target, so the loop starts at 1. The rest are
                // lightened by 14 under ICE; for example, 0x18BB gives 59 + 14 = 73.
                to[0] = hsl(ICE, 1, 108);
                for (int index = 1; index < from.length; index++) {
                    to[index] = tone(from[index], ICE, 3, 14);
                }
                definition.recolourOriginal = from;
                definition.recolourTarget = to;
                definition.actions = ATTACK;
                definition.size = 1;
                return true;
            }
            case 8705:
                definition.name = "Corrupted elf";
                definition.combatLevel = 68;
                // Twelve sources are paired with twelve fixed targets. This case sets no modelId,
                // so the definition keeps its current models.
                definition.recolourOriginal = new int[] {0x651E, 0x11C6,
                        0x1F16, 0x5510, 0x3D, 0xA879, 0x906F,
                        0x94E7, 0xA077, 0x1A12, 0xA877, 0x1A21};
                definition.recolourTarget = new int[] {hsl(50, 4, 22),
                        hsl(ICE, 2, 78), hsl(50, 3, 14), hsl(50, 6, 40),
                        hsl(CYAN, 4, 104), hsl(CYAN, 6, 90), hsl(CYAN, 6, 80),
                        hsl(CYAN, 6, 80), hsl(DEEP, 6, 44), hsl(50, 3, 24),
                        hsl(CYAN, 6, 90), hsl(50, 4, 30)};
                definition.actions = ATTACK;
                definition.size = 1;
                return true;
            case 8706:
                definition.name = "Ice golem";
                definition.combatLevel = 142;
                definition.recolourOriginal = new int[] {0xCD0, 0xCD8,
                        0x1431, 0x71B9};
                definition.recolourTarget = new int[] {hsl(ICE, 3, 94),
                        hsl(CYAN, 5, 110), hsl(CYAN, 7, 70), hsl(CYAN, 6, 80)};
                definition.actions = ATTACK;
                definition.size = 2;
                return true;
            case 8707:
                definition.name = "Frost knight";
                definition.combatLevel = 232;
                definition.recolourOriginal = new int[] {0x3D, 0x29, 0x39,
                        0x1456, 0x1518, 0x1610, 0xA92F, 0x1BC6, 0x1996,
                        0x145E, 0x1467, 0x1C65, 0x39E};
                definition.recolourTarget = new int[] {hsl(DEEP, 4, 30),
                        hsl(DEEP, 4, 22), hsl(DEEP, 3, 26), hsl(CYAN, 6, 92),
                        hsl(CYAN, 6, 96), hsl(CYAN, 6, 88), hsl(CYAN, 6, 70),
                        hsl(ICE, 4, 60), hsl(ICE, 3, 50), hsl(CYAN, 6, 92),
                        hsl(CYAN, 6, 96), hsl(CYAN, 5, 80), hsl(DEEP, 6, 40)};
                definition.actions = ATTACK;
                definition.size = 1;
                return true;
            case 8708:
                definition.name = "King Frostbane";
                definition.combatLevel = 640;
                definition.recolourOriginal = KING_FROM;
                definition.recolourTarget = KING_TO;
                definition.scaleXZ = 282;
                definition.scaleY = 282;
                definition.actions = ATTACK;
                definition.size = 3;
                return true;
            case 8709:
                definition.name = "Frost shard";
                definition.combatLevel = 1;
                definition.recolourOriginal = new int[] {0x3D, 0xA8EB, 0x2879,
                        0x5442};
                definition.recolourTarget = new int[] {hsl(CYAN, 5, 108),
                        hsl(CYAN, 6, 92), hsl(CYAN, 6, 100), hsl(CYAN, 6, 100)};
                definition.scaleXZ = 64;
                definition.scaleY = 80;
                definition.actions = ATTACK;
                definition.size = 1;
                return true;
            case 8710: {
                definition.name = "Frost Fox";
                definition.combatLevel = 0;
                int[] from = {0x13A3, 0x1329, 0x1556, 0x151C, 0xEB3,
                        0x114C, 0x1D12, 0x1CEB};
                int[] to = new int[from.length];
                for (int index = 0; index < from.length; index++) {
                    // Indices 0 to 5 are lightened by 52 under ICE; for example, 0x13A3 gives 35 +
                    // 52 = 87. The last two sources become hsl(CYAN, 2, 112).
                    to[index] = index < 6 ? tone(from[index], ICE, 1, 52) : hsl(CYAN, 2, 112);
                }
                definition.recolourOriginal = from;
                definition.recolourTarget = to;
                definition.scaleXZ = 72;
                definition.scaleY = 72;
                definition.actions = NONE;
                definition.size = 1;
                return true;
            }
            case 8711:
                definition.name = "Gingerbread Golem";
                definition.combatLevel = 0;
                definition.recolourOriginal = new int[] {0x1525, 0x3D, 0x2121,
                        0x1923, 0x11A9, 0x1127};
                // Fixed targets are mixed with tones at hue 5. The last three sources keep their
                // luminance less 0, 4 and 6 respectively.
                definition.recolourTarget = new int[] {hsl(5, 5, 42),
                        hsl(RED, 0, 124), hsl(RED, 7, 44), tone(0x1923, 5, 5, 0),
                        tone(0x11A9, 5, 5, -4), tone(0x1127, 5, 5, -6)};
                definition.scaleXZ = 62;
                definition.scaleY = 62;
                definition.actions = NONE;
                definition.size = 1;
                return true;
            case 8712:
                definition.name = "Mini Frostbane";
                definition.combatLevel = 0;
                definition.recolourOriginal = KING_FROM;
                definition.recolourTarget = KING_TO;
                definition.scaleXZ = 52;
                definition.scaleY = 52;
                definition.actions = NONE;
                definition.size = 1;
                return true;
            case 8715:
                definition.name = "Ice hole";
                definition.combatLevel = 0;
                // Only name, level, menu and size are set, so models and recolours stay as the
                // definition already has them.
                definition.actions = new String[] {"Net", null, null, null, null};
                definition.size = 1;
                return true;
            default:
                return false;
        }
    }

    /**
     * left and then right are copied into a new array of their combined length. Neither input is
     * modified, and either may be empty.
     */
    private static int[] join(int[] left, int[] right) {
        int[] out = new int[left.length + right.length];
        System.arraycopy(left, 0, out, 0, left.length);
        System.arraycopy(right, 0, out, left.length, right.length);
        return out;
    }
}
