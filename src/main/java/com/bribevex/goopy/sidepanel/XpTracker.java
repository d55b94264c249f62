package com.bribevex.goopy.sidepanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Session-relative XP, levels and rates for the XP panel.
 *
 * <p>Gains are the difference since the tracker first saw each skill. Rates are computed over the
 * real elapsed time since a skill's first observed gain, never less than {@link #MIN_RATE_MS}.
 */
public final class XpTracker {
  /**
   * Order matters: a skill's index into every per-skill array is its position here.
   */
  public static final String[] SKILL_NAMES = {
    "Attack", "Defence", "Strength", "Hitpoints", "Ranged", "Prayer", "Magic", "Cooking",
    "Woodcutting", "Fletching", "Fishing", "Firemaking", "Crafting", "Smithing", "Mining",
    "Herblore", "Agility", "Thieving", "Slayer", "Farming", "Runecrafting", "Construction", "Hunter"
  };
  public static final int SKILLS = SKILL_NAMES.length;
  public static final int MAX_LEVEL = 99;
  /** OSRS experience per level, computed once. level -> xp, index 1..100. */
  private static final long[] XP_FOR_LEVEL = new long[MAX_LEVEL + 2];
  static {
    long points = 0;
    XP_FOR_LEVEL[1] = 0;
    for (int lvl = 1; lvl <= MAX_LEVEL; lvl++) {
      // OSRS experience formula. For lvl=1, floor(1 + 300 * 2^(1/7)) = 332, and 332 / 4 = 83 XP
      // for level 2.
      points += (long) Math.floor(lvl + 300.0 * Math.pow(2.0, lvl / 7.0));
      // Entry lvl+1 is written on pass lvl, so the last pass fills index 100 and index 0 is never
      // used.
      XP_FOR_LEVEL[lvl + 1] = points / 4;
    }
  }

  public static long xpForLevel(int level) {
    if (level <= 1) return 0;
    // Levels above 99 return the level-99 threshold, not index 100.
    return XP_FOR_LEVEL[Math.min(level, MAX_LEVEL)];
  }

  public static int levelForXp(long xp) {
    // Scans downwards, so XP past the level-99 threshold still yields 99, and negative XP yields
    // 1.
    for (int lvl = MAX_LEVEL; lvl > 1; lvl--) {
      if (xp >= XP_FOR_LEVEL[lvl]) return lvl;
    }
    return 1;
  }

  /** Shortest elapsed time a rate is extrapolated over. */
  public static final long MIN_RATE_MS = 60_000;

  private final long[] startXp = new long[SKILLS];
  private final long[] lastXp = new long[SKILLS];
  /** Level at the start of the session, kept so views can show levels gained. */
  private final int[] startLevel = new int[SKILLS];
  /** Whether a skill has been observed at least once; an unobserved skill is not a zero-XP skill. */
  private final boolean[] known = new boolean[SKILLS];
  private final long[] firstGainAt = new long[SKILLS];
  private long sessionStart;
  private long version;
  private String account = "";

  public XpTracker(long now) { this.sessionStart = now; }

  /**
   * Switches the tracker onto a new account, starting a fresh session so one character's numbers do
   * not leak into another's.
   */
  public synchronized void onLogin(String username, long now) {
    // Null becomes "" and case and surrounding whitespace are ignored. A matching name keeps the
    // current session.
    String normalized = username == null ? "" : username.trim().toLowerCase();
    if (normalized.equals(account)) return;
    account = normalized;
    clear(now);
  }

  /** Records a reading. The first sighting of a skill establishes the session baseline. */
  public synchronized void onSkill(int skill, long xp, long now) {
    // Out-of-range skills and negative XP are ignored rather than throwing.
    if (skill < 0 || skill >= SKILLS || xp < 0) return;
    if (!known[skill]) {
      known[skill] = true;
      startXp[skill] = xp;
      lastXp[skill] = xp;
      startLevel[skill] = levelForXp(xp);
      version++;
      // The first reading is only a baseline: no gain, no version bump beyond this one, and
      // firstGainAt stays unset.
      return;
    }
    long before = lastXp[skill];
    if (xp == before) return;
    if (xp < before) {
      // A drop in XP rolls the baseline back rather than recording negative progress.
      startXp[skill] -= (before - xp);
      startLevel[skill] = Math.min(startLevel[skill], levelForXp(xp));
    } else if (firstGainAt[skill] == 0 && xp - startXp[skill] > 0) {
      firstGainAt[skill] = now;
    }
    lastXp[skill] = xp;
    version++;
  }

  public synchronized void reset(long now) {
    for (int i = 0; i < SKILLS; i++) {
      // Skills stay known; the current reading becomes the new baseline, so gains restart from
      // zero.
      startXp[i] = lastXp[i];
      startLevel[i] = levelForXp(lastXp[i]);
      firstGainAt[i] = 0;
    }
    sessionStart = now;
    version++;
  }

  public synchronized void resetSkill(int skill, long now) {
    if (skill < 0 || skill >= SKILLS) return;
    startXp[skill] = lastXp[skill];
    startLevel[skill] = levelForXp(lastXp[skill]);
    firstGainAt[skill] = 0;
    version++;
  }

  /** Drops all progress, returning the tracker to a freshly-started state. */
  private void clear(long now) {
    for (int i = 0; i < SKILLS; i++) {
      known[i] = false;
      startXp[i] = 0;
      lastXp[i] = 0;
      startLevel[i] = 1;
      firstGainAt[i] = 0;
    }
    sessionStart = now;
    version++;
  }

  public synchronized long version() { return version; }
  public synchronized long sessionStart() { return sessionStart; }

  public synchronized long gained(int skill) {
    return skill < 0 || skill >= SKILLS || !known[skill] ? 0 : Math.max(0, lastXp[skill] - startXp[skill]);
  }

  /**
   * A snapshot of every skill that has moved this session, most gained first. Skills that never
   * gained anything are left out.
   */
  public synchronized List<Row> rows(long now) {
    List<Row> out = new ArrayList<>();
    for (int i = 0; i < SKILLS; i++) {
      long g = gained(i);
      if (g <= 0) continue;
      long elapsed = firstGainAt[i] == 0 ? 0 : now - firstGainAt[i];
      out.add(new Row(i, lastXp[i], g, perHour(g, elapsed), startLevel[i]));
    }
    // Highest gain first. List.sort is stable, so ties keep skill order.
    out.sort((a, b) -> Long.compare(b.gained, a.gained));
    return out;
  }

  /** Total gained across all skills. */
  public synchronized long totalGained() {
    long t = 0;
    for (int i = 0; i < SKILLS; i++) t += gained(i);
    return t;
  }

  public synchronized long totalPerHour(long now) {
    // Extrapolate against the earliest first-gain so the rate covers real elapsed time.
    long first = 0;
    for (int i = 0; i < SKILLS; i++)
      if (firstGainAt[i] != 0 && (first == 0 || firstGainAt[i] < first)) first = firstGainAt[i];
    // 0 until at least one skill has gained.
    return first == 0 ? 0 : perHour(totalGained(), now - first);
  }

  public static long perHour(long gained, long elapsedMs) {
    if (gained <= 0) return 0;
    // Short spans are stretched to a minute. 500 XP after 10 s reports 30,000/h, not 180,000/h.
    long ms = Math.max(MIN_RATE_MS, elapsedMs);
    // Double arithmetic avoids long overflow of gained * 3,600,000.
    return (long) Math.floor(gained * 3_600_000.0 / ms);
  }

  /** Milliseconds until the given XP is gained at the current rate, or -1 when the rate is zero. */
  public static long msToGain(long xpLeft, long perHour) {
    if (xpLeft <= 0) return 0;
    if (perHour <= 0) return -1;
    // Rounded up, so the estimate is never early. 100 XP at 36,000/h gives 10,000 ms.
    return (long) Math.ceil(xpLeft * 3_600_000.0 / perHour);
  }

  /** One row, fully derived so the renderer does no arithmetic. */
  public static final class Row {
    public final int skill;
    public final String name;
    public final long xp;
    public final long gained;
    public final long perHour;
    public final int level;
    public final long xpLeft;
    /** Milliseconds to level at the current rate; 0 once at 99, -1 if not gaining. */
    public final long msToLevel;
    /** 0..1 progress through the current level. */
    public final double progress;
    public final int levelsGained;

    Row(int skill, long xp, long gained, long perHour, int startLevel) {
      this.skill = skill;
      this.name = SKILL_NAMES[skill];
      this.xp = xp;
      this.gained = gained;
      this.perHour = perHour;
      this.level = levelForXp(xp);
      // Clamped so a level drop never shows negative levels gained.
      this.levelsGained = Math.max(0, level - startLevel);
      if (level >= MAX_LEVEL) {
        this.xpLeft = 0;
        this.msToLevel = 0;
        this.progress = 1.0;
      } else {
        long from = xpForLevel(level);
        long to = xpForLevel(level + 1);
        this.xpLeft = to - xp;
        this.msToLevel = msToGain(xpLeft, perHour);
        // For 40 XP at level 1 (0 to 83), progress is about 0.48.
        this.progress = Math.max(0.0, Math.min(1.0, (xp - from) / (double) (to - from)));
      }
    }
  }
}
