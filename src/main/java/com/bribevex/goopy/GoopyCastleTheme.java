/*
 * Decides, per tile inside the inclusive rectangle X0..X1 by Y0..Y1 on plane 0, whether castle
 * floor colours apply and whether an object is swapped for a custom copy. FLOOR holds one 64-bit
 * row mask per y. OBJECTS lists exact placements, packed with their ids. CUSTOM pairs each
 * template object id with its copy id. The static block loads those placements into AT and the
 * pairs into COPY before any lookup, and tiles outside the rectangle or off plane 0 are always
 * left as they are.
 */
package com.bribevex.goopy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Castle floor and object plan over a 36x41 tile area. */
public final class GoopyCastleTheme {
  /**
   * The bounds are inclusive, giving 36 columns and 41 rows, so FLOOR must have 41 entries.
   */
  public static final int X0 = 1590, Y0 = 3653, X1 = 1625, Y1 = 3693;

  // One row per y from Y0; bit (x - X0) set where the castle floor applies.
  private static final long[] FLOOR = {
    0L, 0L, 0L, 167772160L, 520093696L, 1065353216L, 1056964608L, 1065353216L,
    528482496L, 532677104L, 519011312L, 520093680L, 1073741808L, 2145385968L, 4294967008L, 8589934528L,
    17179869120L, 17179869120L, 8589934464L, 17179869056L, 17179869056L, 17179869056L, 8589934464L,
    17179869152L, 17179869152L, 8589934560L, 4294967008L, 2145385968L, 1073741816L, 520093688L, 519011320L,
    532677104L, 528482528L, 1065353216L, 1056964608L, 1065353216L, 520093696L, 167772160L, 0L, 0L, 0L
  };

  // Packed as (x - X0)<<24 | (y - Y0)<<16 | id.
  private static final int[] OBJECTS = {
    118643978,118906122,135224586,135290122,135355658,135421194,135683338,
    135748874,135814410,135879946,302842674,303170354,303432498,303760178,353502002,353764146,
    521274162,521536306,201984141,235538576,453709370,453905978,454692410,454889018,185667135,
    186060351,202509887,202772031,269356607,269422143,269487679,270011967,270077503,270143039,
    419632099,387127964,387259036,504568476,504699548,387193501,403905181,404036253,420682397,
    420813469,437459613,437590685,454236829,454367901,471014045,471145117,487791261,487922333,
    504634013,403970718,420747934,437525150,454302366,471079582,487856798,353901834,353249760,
    354036192,521152992,521677280,286600712,353578504,521481736,286469641,353709577,521350665,
    168647947,169565451,185425163,186342667,202202379,203119883,218979595,219897099,235756811,
    236674315,252534027,253451531,269311243,270228747,286088459,286153995,286219531,286285067,
    286350603,286416139,286678283,286743819,286809355,286874891,286940427,287005963,353197328,
    354114832,420371728,421158160,470441232,353262865,353328401,353393937,353459473,353525009,
    353787153,353852689,353918225,353983761,354049297,420109585,421420305,436886801,438197521,
    453664017,454974737,471751953,537877777,537943313,538008849,538074385,538336529,538402065,
    538467601,538533137,420574237,353334307
  };

  /**
   * Flat pairs of template id then copy id, read two at a time.
   */
  private static final int[] CUSTOM = {
    23818,45300, 23819,45301, 23820,45302, 23824,45303, 23825,45304,
    23806,45305, 23780,45306, 11784,45307, 11785,45308, 818,45309,
    29725,45310, 3642,45311, 3647,45312, 6812,45313, 6813,45314,
    6814,45315, 29731,45316, 10720,45317, 7434,45318, 2189,45319,
    2192,45320, 2642,45321, 12238,45322, 5091,45323
  };
  private static final Set<Integer> AT = new HashSet<>();
  private static final Map<Integer,Integer> COPY = new HashMap<>();
  static final int GREEN = 20, EMERALD = 22, MOSS = 18;

  static {
    // If a template id appeared twice, the later pair would win.
    for (int i = 0; i < CUSTOM.length; i += 2) COPY.put(CUSTOM[i], CUSTOM[i + 1]);
    for (int packed : OBJECTS) {
      AT.add(packed);
    }
  }

  private GoopyCastleTheme() {}

  public static boolean floor(int x, int y, int z) {
    if (z != 0 || x < X0 || x > X1 || y < Y0 || y > Y1) return false;
    // Tests bit x - X0 of row y - Y0; for example, x = X0 + 5 reads bit 5 of that row.
    return ((FLOOR[y - Y0] >>> (x - X0)) & 1l) != 0l;
  }

  public static int object(int id, int x, int y, int z) {
    if (z != 0 || x < X0 || x > X1 || y < Y0 || y > Y1) return id;
    // Ids outside 0..65535 would spill into the row field of the packed key, so they are returned
    // unchanged. A substitution needs both an exact placement match and a copy id.
    if (id < 0 || id > 0xFFFF
        || !AT.contains(((x - X0) << 24) | ((y - Y0) << 16) | id)) return id;
    Integer copy = COPY.get(id);
    return copy == null ? id : copy;
  }

  /**
   * Returns -1 when the template has no copy.
   */
  public static int copyOf(int templateId) {
    Integer copy = COPY.get(templateId);
    return copy == null ? -1 : copy;
  }

  /**
   * Overlay tiles form a checkerboard on the parity of x + y: light tiles give 0x5000 | 4<<7 | 28
   * = 21020 and dark ones 0x5000 | 5<<7 | 22. Other tiles keep the low 7 bits of the original,
   * clamped to 8..70, and combine them with 0x4980. For example, 100 becomes 0x4980 | 70 = 18886.
   */
  public static int floorColour(int x, int y, int original, boolean overlay) {
    if (overlay) {
      boolean light = ((x + y) & 1) == 0;
      return 0x5000 | ((light ? 4 : 5) << 7) | (light ? 28 : 22);
    }
    int l = original & 127;
    return 0x4980 | Math.max(8, Math.min(70, l));
  }

  public static int objectCount() { return OBJECTS.length; }
  public static int floorCount() {
    int n = 0;
    // Counts the set bits across all rows, which is the number of floor tiles.
    for (long bits : FLOOR) n += Long.bitCount(bits);
    return n;
  }
}
