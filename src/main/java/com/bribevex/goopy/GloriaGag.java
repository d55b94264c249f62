/*
 * Tracks one NPC index and a stage from 0 to 9, and uses them to give that NPC a per-stage
 * definition, recolour its model triangles by rule, and pixelate part of it on screen. onMessage
 * parses and validates a message, then calls set, which either clears all state or stores the
 * index and the clamped stage. worldDef, undress, drawWorldCensor and afterInterfaceModel all read
 * that shared static state. Variant definitions are cached per stage in DEFS and built with the
 * key STAGE_KEY_BASE + stage, and undress decodes that key back into a stage. A latched effect
 * plays once, on the next drawWorldCensor call for the tracked NPC.
 */
package com.bribevex.goopy;

import com.bribevex.Client;
import com.bribevex.cache.anim.Animation;
import com.bribevex.cache.anim.Graphic;
import com.bribevex.cache.def.NpcDefinition;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.entity.Npc;
import com.bribevex.entity.model.Model;
import com.bribevex.goopy.ui.GoopyUiReader;
import com.bribevex.graphics.GameFont;
import com.bribevex.graphics.widget.Widget;

/**
 * Staged recolouring, censoring and effects for the tracked Gloria NPC.
 */
public final class GloriaGag {
  /**
   * STAGES is the highest stage, so DEFS has slots 1 to 9 in use. From TOP_STAGE on, the mosaic
   * censor is drawn. At SKIRT_STAGE the censor box is smaller and the custom model may replace it.
   */
  public static final int GLORIA = 8304, STAGES = 9, TOP_STAGE = 8, SKIRT_STAGE = 9;
  public static final int STRIP_ANIM = 2105, PUFF_GFX = 354, PUFF_HEIGHT = 0;
  public static final int STAGE_KEY_BASE = 0x3F100; // 258304 + stage
  static final int SKIN = 4550, BLOCK = 5;
  /**
   * NEG matches triangles whose summed vertex X is negative, POS matches those where it is zero or
   * more, and BOTH matches any triangle.
   */
  static final int NEG = -1, POS = 1, BOTH = 0;

  /**
   * A rule applies from its minimum stage through every later stage, so effects build up. At stage
   * 4, for example, the first six rows all apply.
   */
  static final int[][] RULES = {
    // minimum stage, part id, colour, side
    {1,353,43072,NEG},
    {2,353,43072,POS},
    {3,358,4626,NEG},
    {3,428,0,NEG},
    {4,358,4626,POS},
    {4,428,0,POS},
    {5,428,908,BOTH},
    {6,348,8741,NEG},
    {7,348,8741,POS},
    {8,456,8741,BOTH},
    {9,428,25238,BOTH},
  };

  /**
   * An npcIndex of -1 with stage 0 means no NPC is tracked, and every per-NPC hook then does
   * nothing.
   */
  private static int npcIndex = -1, stage;
  private static boolean custom, pendingFx;
  private static int fxGfx = -1, fxAnim = -1, fxHeight;
  private static String line;
  private static final NpcDefinition[] DEFS = new NpcDefinition[STAGES+1];

  private GloriaGag() {}

  /**
   * Reads an unsigned 16-bit index, an 8-bit stage, 8-bit flags and a string of at most 48
   * characters; 65535 means "none" for the index, graphic and animation. Flag bit 2 allows the
   * custom model and bit 1 latches an effect, but only when the resulting stage is positive. For
   * example, flags 3 at stage 5 sets both.
   */
  public static void onMessage(GoopyUiReader in) throws GoopyUiReader.MalformedException {
    int index = in.u16();
    int st = in.u8();
    int flags = in.u8();
    String oops = in.str(48);
    // Optional tail: graphic, animation and height. A missing tail means
    // no selected FX.
    int gfx = 65535;
    int anim = 65535;
    int height = 0;
    // The optional tail is read only when at least 6 bytes remain; with fewer, the defaults stay
    // in place.
    if (in.remaining() >= 6) {
      gfx = in.u16();
      anim = in.u16();
      height = in.u16();
    }
    // Both checks run before set, so a rejected message leaves the previous state untouched.
    if (st > STAGES) throw new GoopyUiReader.MalformedException("gloria stage " + st);
    if (height > 400) throw new GoopyUiReader.MalformedException("gloria fx height " + height);
    set(index == 65535 ? -1 : index, st);
    // This tests the stored stage after set, so a message that cleared tracking also clears
    // custom.
    custom = stage > 0 && (flags & 2) != 0;
    if (stage > 0 && (flags & 1) != 0) {
      // Latched until the renderer next draws Gloria.
      pendingFx = true;
      fxGfx = (gfx == 65535) ? -1 : gfx;
      fxAnim = (anim == 65535) ? -1 : anim;
      fxHeight = height;
      // An empty or absent string keeps the previous panel line.
      if (oops != null && !oops.isEmpty()) line = oops;
    }
  }

  /**
   * A negative index or a stage of 0 or less resets everything, including any latched effect.
   * Otherwise only the index and stage change, and custom, the effect and the line keep their
   * values.
   */
  public static void set(int index, int st) {
    if (index < 0 || st <= 0) {
      npcIndex = -1;
      stage = 0;
      line = null;
      pendingFx = false;
      custom = false;
      fxGfx = fxAnim = -1;
      fxHeight = 0;
    } else {
      npcIndex = index;
      // Stages above 9 from direct callers are clamped, since DEFS has no slot past STAGES.
      stage = Math.min(STAGES, st);
    }
  }

  public static String panelLine() { return stage > 0 ? line : null; }
  public static boolean fxPending() { return pendingFx; }
  public static void reset() { set(-1, 0); }

  public static int stage() { return stage; }
  public static int npcIndex() { return npcIndex; }
  public static boolean customAllowed() { return custom; }
  public static boolean customWorldShown() {
    // Requires the top stage, the custom flag and a loaded model together.
    return custom && stage >= SKIRT_STAGE && GloriaCustomModel.worldReady();
  }
  public static boolean customHeadShown() {
    return custom && stage >= SKIRT_STAGE && GloriaCustomModel.headReady();
  }

  public static boolean isStageKey(int key) {
    // The lower bound is exclusive, so STAGE_KEY_BASE itself (stage 0) is not a stage key. Only
    // base+1 through base+9 are.
    return key > STAGE_KEY_BASE && key <= STAGE_KEY_BASE + STAGES;
  }

  /** Matches only the tracked NPC index carrying Gloria's definition. */
  public static boolean isOwnGloria(Npc npc) {
    // Requires a positive stage, so after a reset no NPC matches, even one whose server index is
    // -1.
    return stage > 0
      && npc != null && npc.desc != null && npc.desc.interfaceType == GLORIA
      && npc.serverIndex >= 0 && npc.serverIndex == npcIndex;
  }

  /** Definition used to render the NPC in the world. */
  public static NpcDefinition worldDef(Npc npc) {
    // Untracked NPCs keep their own definition.
    if (!isOwnGloria(npc)) return npc.desc;
    if (customWorldShown()) return GloriaCustomModel.worldDefinition();
    NpcDefinition def = definition(stage);
    return def != null ? def : npc.desc;
  }

  /**
   * Applies only when the custom world definition was the one that failed. It reports the error
   * and falls back to the staged variant, or to the NPC's own definition. Any other failed
   * definition yields null.
   */
  public static NpcDefinition fallbackDef(Npc npc, NpcDefinition failed, Throwable error) {
    if (failed != null && failed == GloriaCustomModel.worldDefinition()) {
      if (error != null) GloriaCustomModel.worldFailed(error);
      NpcDefinition def = definition(stage);
      return def != null ? def : npc.desc;
    }
    return null;
  }

  public static Model chatHeadOverride(int npcId) {
    return npcId == GLORIA && customHeadShown() ? GloriaCustomModel.headModel() : null;
  }

  public static NpcDefinition definition(int st) {
    // Stage 0 or below returns the base definition without caching it.
    if (st <= 0) return NpcDefinition.lookup(GLORIA);
    st = Math.min(STAGES, st);
    NpcDefinition def = DEFS[st];
    if (def == null) {
      // Variants are built lazily once per stage and cached, so later calls return the same
      // instance.
      def = NpcDefinition.lookup(GLORIA).variant(STAGE_KEY_BASE + st);
      DEFS[st] = def;
    }
    return def;
  }

  /** Recolours the triangles matched by the stage's rules to skin. */
  public static void undress(Model[] parts, int[] partIds, long key) {
    // Keys outside the stage-key range leave the models unchanged. Parts and part ids are paired
    // by position, and only the shorter length is walked.
    if (parts == null || partIds == null || !isStageKey((int) key)) return;
    int st = (int)key - STAGE_KEY_BASE;
    for (int i = 0; i < parts.length && i < partIds.length; i++) {
      Model model = parts[i];
      if (model == null || model.triangleColours == null) continue;
      for (int[] rule : RULES) {
        if (rule[0] > st || rule[1] != partIds[i]) continue;
        short[] colours = model.triangleColours;
        for (int f = 0; f < model.numTriangles && f < colours.length; f++) {
          // Colours are compared as unsigned 16-bit values. For example, at stage 3 a triangle of
          // part 358 with colour 4626 and a negative summed X becomes SKIN.
          if ((colours[f] & 0xFFFF) == rule[2] && onSide(model, f, rule[3])) colours[f] = SKIN;
        }
      }
    }
  }

  static boolean onSide(Model m, int f, int side) {
    if (side == BOTH) return true;
    // Summing the three X coordinates gives the same sign as the triangle's centroid, without
    // dividing. A sum of exactly 0 counts as POS.
    int x = m.vertexX[m.facePointA[f]] + m.vertexX[m.facePointB[f]] + m.vertexX[m.facePointC[f]];
    return side == NEG ? x < 0 : x >= 0;
  }

  /** Coarse block average over the clipped area. */
  public static void mosaic(int x, int y, int w, int h, int block) {
    int[] px = Rasterizer2D.pixels;
    int width = Rasterizer2D.width;
    if (px == null || w <= 0 || h <= 0 || block <= 0) return;
    int x0 = Math.max(x, Rasterizer2D.leftX), y0 = Math.max(y, Rasterizer2D.topY);
    int x1 = Math.min(x + w, Rasterizer2D.bottomX), y1 = Math.min(y + h, Rasterizer2D.bottomY);
    for (int by = y0; by < y1; by += block) {
      int bh = Math.min(block, y1 - by);
      for (int bx = x0; bx < x1; bx += block) {
        int bw = Math.min(block, x1 - bx);
        // n is always positive here, because the loop bounds keep bw and bh at 1 or more.
        int r = 0, g = 0, b = 0, n = bw * bh;
        for (int yy = by; yy < by + bh; yy++) {
          int row = yy * width;
          for (int xx = bx; xx < bx + bw; xx++) {
            int c = px[row + xx];
            r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
          }
        }
        int c = ((r / n) << 16) | ((g / n) << 8) | (b / n);
        for (int yy = by; yy < by + bh; yy++) {
          int row = yy * width;
          for (int xx = bx; xx < bx + bw; xx++) px[row + xx] = c;
        }
      }
    }
  }

  public static void afterInterfaceModel(Widget w, int x, int y) {
    // Acts only on a model widget showing Gloria's NPC id from TOP_STAGE on, and not while the
    // custom head replaces it.
    if (stage < TOP_STAGE || w == null || w.defaultMediaType != 2
      || w.defaultMedia != GLORIA || customHeadShown()) return;
    int[] box = chatHeadBox(x + w.width/2, y + w.height/2);
    mosaic(box[0], box[1], box[2], box[3], 4);
  }

  public static int[] chatHeadBox(int cx, int cy) {
    // Box below the centre of the chat head, relative to the widget centre.
    return new int[]{cx - 25, cy + 19, 50, 22};
  }

  public static void drawWorldCensor(Client client, Npc npc, GameFont font) {
    if (!isOwnGloria(npc)) return;
    // A latched FX plays on the first draw of Gloria after it was received.
    if (pendingFx) {
      pendingFx = false;
      playStripFx(npc);
    }
    if (stage < TOP_STAGE || npc.height <= 0 || customWorldShown()) return;
    int h = npc.height;
    // The projected mosaic is only used when the custom model is not shown.
    client.calcEntityScreenPos(npc.x, h * 80 / 100, npc.y);
    int topX = client.spriteDrawX, topY = client.spriteDrawY;
    client.calcEntityScreenPos(npc.x, h * (stage >= SKIRT_STAGE ? 36 : 56) / 100, npc.y);
    int bottomY = client.spriteDrawY;
    // Drawing is skipped when the top projects to a negative coordinate or the bottom does not lie
    // below the top.
    if (topX < 0 || topY < 0 || bottomY <= topY) return;
    drawCensor(topX, topY, bottomY, stage, font);
  }

  /// Drive the actual bound NPC entity. Do not spawn a floating graphic.
  public static void playStripFx(Npc npc) {
    // Latched ids that fail validation fall back to STRIP_ANIM and PUFF_GFX. The graphic height
    // follows whichever graphic was chosen.
    boolean ownGfx = validGfx(fxGfx);
    npc.emoteAnimation = validAnim(fxAnim) ? fxAnim : STRIP_ANIM;
    // Zeroes the emote counters and stamps graphicDelay with the current Client.tick.
    npc.displayedEmoteFrames = 0;
    npc.emoteTimeRemaining = 0;
    npc.animationDelay = 0;
    npc.currentAnimationLoops = 0;
    npc.anInt1542 = npc.remainingPath;
    npc.graphic = ownGfx ? fxGfx : PUFF_GFX;
    npc.graphicHeight = ownGfx ? fxHeight : PUFF_HEIGHT;
    npc.graphicDelay = Client.tick;
    npc.currentAnimation = 0;
    npc.anInt1522 = 0;
  }

  public static boolean validAnim(int id) {
    Animation[] animations = Animation.animations;
    // Valid only for a loaded animation that has frames, which guards the array index and the
    // later frame lookups.
    return id >= 0 && animations != null && id < animations.length
      && animations[id] != null && animations[id].primaryFrames != null
      && animations[id].frameCount > 0;
  }

  public static boolean validGfx(int id) {
    Graphic[] cache = Graphic.cache;
    return id >= 0 && cache != null && id < cache.length
      && cache[id] != null && cache[id].animationSequence != null
      && cache[id].animationSequence.primaryFrames != null
      && cache[id].animationSequence.frameCount > 0;
  }

  /**
   * Returns a new array of graphic, animation and height, with -1 for none. These values survive
   * playStripFx and are cleared only by a reset.
   */
  public static int[] pendingAccident() { return new int[]{fxGfx, fxAnim, fxHeight}; }

  public static void drawCensor(int x, int topY, int bottomY, int st, GameFont font) {
    int bh = bottomY - topY;
    if (bh <= 0) return;
    // Width is 70% of the height at SKIRT_STAGE and 95% below it, at least 10; the block size is a
    // sixth of the height, kept between 3 and 8. For example, bh 60 at stage 8 gives bw 57 and
    // block 8.
    int bw = Math.max(10, bh * (st >= SKIRT_STAGE ? 70 : 95) / 100);
    int block = Math.max(3, Math.min(8, bh / 6));
    mosaic(x - bw/2, topY, bw, bh, block);
    if (font != null) {
      String tag = "CENSORED";
      int tw = font.getTextWidth(tag) + 6;
      int ty = topY + bh/2 - 6;
      // A black 12-pixel box centred on x sits behind the label, and the text baseline is 10
      // pixels below the box top.
      Rasterizer2D.drawBox(x - tw/2, ty, tw, 12, 0);
      font.drawText(0xFFFF00, tag, ty + 10, x);
    }
  }
}
