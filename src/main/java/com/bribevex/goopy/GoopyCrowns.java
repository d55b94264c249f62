/*
 * Builds four rank badge sprites on first request and caches them, looked up by sprite id. Three
 * take their pixels from other classes; the community manager crown is painted from the CROWN
 * character grid by draw. lookup is synchronized, so each sprite is created once even when callers
 * race. Unknown ids return null.
 */
package com.bribevex.goopy;

import com.bribevex.graphics.sprite.Sprite;

/**
 * Client-drawn rank badge sprites, looked up by id.
 */
public final class GoopyCrowns {
  public static final int COMMUNITY_MANAGER_SPRITE = 700;
  public static final int HELPER_SPRITE = 701;
  public static final int EXTREME_SPRITE = 702;
  public static final int STAFF_MANAGER_SPRITE = 703;

  /**
   * 13 columns by 11 rows, where h, m and s pick the highlight, mid and shade colours, k is
   * near-black and '.' is 0.
   */
  private static final String[] CROWN = {
    "s.....s.....s",
    "hs...hms...hs",
    "hs...hms...hs",
    "hms.hmmms.hms",
    "hms.hmmms.hms",
    ".hmmmmmmmmms.",
    ".hmmmmmmmmms.",
    "..hmkkmkkms..",
    "..hmkmkmkms..",
    "..hmkmkmkms..",
    "..sssssssss..",
  };

  private static Sprite communityManager;
  private static Sprite helper;
  private static Sprite extreme;
  private static Sprite staffManager;

  private GoopyCrowns() {}

  public static synchronized Sprite lookup(int id) {
    if (id == HELPER_SPRITE) {
      if (helper == null) {
        helper = new Sprite(11, 11, 0, 0, HelperInsignia.pixels());
      }
      return helper;
    }
    if (id == STAFF_MANAGER_SPRITE) {
      if (staffManager == null) {
        staffManager = new Sprite(11, 11,
          0, 0, StaffManagerBadge.pixels());
      }
      return staffManager;
    }
    if (id == EXTREME_SPRITE) {
      if (extreme == null) {
        extreme = new Sprite(13, 13, 0, 0, ExtremeIcon.pixels());
      }
      return extreme;
    }
    if (id != COMMUNITY_MANAGER_SPRITE) return null;
    if (communityManager == null) {
      // Light, mid and dark green crown drawn from the pattern above.
      communityManager = draw(CROWN, 0xA8FFC4, 0x2FBF71, 0x17824A);
    }
    return communityManager;
  }

  /**
   * Width comes from the first row, so every row must be at least that long. k maps to 0x000001
   * rather than 0, which keeps it distinct from the 0 used for '.'.
   */
  static Sprite draw(String[] rows, int highlight, int mid, int shade) {
    int w = rows[0].length(), h = rows.length;
    int[] px = new int[w * h];
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        char c = rows[y].charAt(x);
        px[y * w + x] = c == 'h' ? highlight : c == 'm' ? mid
          : c == 's' ? shade : c == 'k' ? 0x000001 : 0;
      }
    }
    return new Sprite(w, h, 0, 0, px);
  }
}
