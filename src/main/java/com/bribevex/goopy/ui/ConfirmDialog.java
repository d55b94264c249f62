package com.bribevex.goopy.ui;

import java.util.List;

/**
 * A small confirmation dialog drawn over the panel.
 *
 * <p>It is drawn after everything else in the frame so it sits on top, swallows all other input
 * while open, and a click outside it cancels.
 */
public final class ConfirmDialog {
  /**
   * NONE covers both "still open" and "not open".
   */
  public enum Result {
    NONE,
    CONFIRMED,
    CANCELLED
  }

  private final long key;
  private boolean open;
  private String title = "";
  private String message = "";
  private String confirmLabel = "Confirm";
  private boolean danger;
  private int payload;
  private long openedAt;
  private boolean keyConfirm;

  public ConfirmDialog(long key) {
    this.key = key;
  }

  public void show(
      String title, String message, String confirmLabel, boolean danger, int payload, long now) {
    this.title = title;
    this.message = message;
    this.confirmLabel = confirmLabel;
    this.danger = danger;
    this.payload = payload;
    this.open = true;
    this.openedAt = now;
    // Reopening restarts the open animation and drops any pending keyboard confirm.
    this.keyConfirm = false;
  }

  public boolean isOpen() {
    return open;
  }

  public int payload() {
    return payload;
  }

  public void cancel() {
    open = false;
  }

  /**
   * Confirm from the keyboard; takes effect on the next render.
   */
  public void confirmByKey() {
    // Ignored while closed, so an early key press cannot confirm the next dialog shown.
    if (open) keyConfirm = true;
  }

  /** Draws the dialog and resolves its input. Call last in the frame. */
  public Result render(UiContext ctx, Rect panel) {
    if (!open) return Result.NONE;
    // Ramps 0 to 1 over 140 ms, then smoothstep-eased.
    float openness = Math.min(1f, (ctx.now - openedAt) / 140f);
    float eased = openness * openness * (3f - 2f * openness);

    // Scrim over the whole panel.
    Gfx.fillRect(
        panel.x + 2, panel.y + 2, panel.w - 4, panel.h - 4, 0x000000, (int) (150 * eased));

    int w = Math.min(300, panel.w - 40);
    List<String> lines = Text.wrap(Text.regular, message, w - 32);
    // Message lines are capped at four. Two lines give 82 + 28 + 24 = 134 px.
    int h = 82 + Math.min(4, lines.size()) * 14 + 24;
    int x = panel.cx() - w / 2;
    // The box slides up 8 px as it opens.
    int y = panel.cy() - h / 2 + Math.round((1f - eased) * 8);

    int accent = danger ? 0xE2443A : 0xC8A24A;
    Rect box = new Rect(x, y, w, h);

    // Soft shadow: stacked translucent rings.
    for (int i = 1; i <= 8; i++) {
      // Ring alpha fades outward, from about 88 at ring 1 to 11 at ring 8.
      int a = (int) (100 * (1f - i / 9f) * eased);
      Gfx.roundRect(x - i, y - i + 2, w + 2 * i, h + 2 * i, 4 + i, 0x000000, a);
    }
    Gfx.fillRoundRect(x, y, w, h, 5, 0x040505, 256);
    Gfx.gradientRoundRect(x + 1, y + 1, w - 2, h - 2, 4, 0x1D2622, 0x0D110F, 256);
    Gfx.roundRect(x + 1, y + 1, w - 2, h - 2, 4, Gfx.mix(accent, 0x7D6127, 0.35f), 256);
    Gfx.roundRect(x + 3, y + 3, w - 6, h - 6, 3, 0x3E3013, 200);

    // Header badge + title.
    if (danger) {
      Gfx.gradientV(x + 4, y + 4, w - 8, 26, Gfx.blend(0xE2443A, 0, 170), 0x14100F, 220);
      Icons.skull(x + 20, y + 17, 6f, 0xE2443A, 256);
    } else {
      Icons.gem(x + 20, y + 17, 5f, Theme.EMERALD, 256);
    }
    Text.draw(Text.bold, title, x + 34, Text.centerY(Text.bold, y + 4, 26), danger ? 0xFF8A7A : 0xF2D98E, 0);
    Gfx.hlineFade(x + 8, y + 30, w - 16, accent, 200);

    int ly = y + 42;
    for (int i = 0; i < lines.size() && i < 4; i++) {
      Text.center(Text.regular, lines.get(i), box.cx(), ly + i * 14, 0xECE4CF, 0);
    }

    // Buttons: confirm in its accent on the left, cancel on the right.
    int bw = (w - 36) / 2;
    // 12 px margins on both sides plus a 12 px gap. With w = 300 each button is 132 px.
    Rect confirmRect = new Rect(x + 12, y + h - 24 - 12, bw, 24);
    Rect cancelRect = new Rect(x + w - 12 - bw, confirmRect.y, bw, 24);

    Result result = Result.NONE;
    // The button call comes before keyConfirm, so the confirm button is still drawn on a
    // keyboard-confirm frame.
    if (Widgets.button(
            ctx, confirmRect, key, confirmLabel, danger ? Widgets.ButtonStyle.DANGER : Widgets.ButtonStyle.PRIMARY, true)
        || keyConfirm) {
      result = Result.CONFIRMED;
    } else if (Widgets.button(
        ctx, cancelRect, key + 1, "Cancel", Widgets.ButtonStyle.SECONDARY, true)) {
      result = Result.CANCELLED;
    }
    // Cleared every frame so one key press confirms at most once.
    keyConfirm = false;

    // Click-outside cancels. All clicks are swallowed either way so the panel beneath cannot
    // react to them.
    UiContext.Click outside = ctx.takeClick(panel);
    // A button result wins over a click outside the box.
    if (result == Result.NONE && outside != null && !box.contains(outside.x, outside.y)) {
      result = Result.CANCELLED;
    }
    // Swallowed only after the buttons have read their clicks.
    ctx.swallowAllClicks();

    // The payload is kept after closing so callers can read it when handling the result.
    if (result != Result.NONE) open = false;
    return result;
  }
}
