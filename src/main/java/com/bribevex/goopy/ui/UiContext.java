package com.bribevex.goopy.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/// Frame state and input for one screen.
/// Widgets are immediate-mode: they return this frame's input results rather than holding state.
public final class UiContext {

    /// A queued mouse click from this frame.
    /// {@code doubleClick} marks a left click that closely follows the previous one in time and place.
    public static final class Click {
        public final int x, y, button;
        public final boolean doubleClick;
        boolean consumed;

        Click(int x, int y, int button, boolean doubleClick) {
            this.x = x; this.y = y; this.button = button; this.doubleClick = doubleClick;
        }
    }

    // ---- frame state ---------------------------------------------------------------------------

    /// Mouse position, or -1 when unknown.
    public int mouseX = -1, mouseY = -1;
    public boolean mouseDown;
    /// Position of the last press (-1 when none).
    public int pressX = -1, pressY = -1;
    /// Current time in milliseconds — drives animations and cursor blink.
    public long now;
    /// Milliseconds since the previous frame.
    public int dt;
    /// The panel: every widget coordinate is offset from its top-left corner.
    public Rect panel;
    /// The viewport the panel is placed in.
    public Rect viewport;
    /// Whether widgets respond to the mouse this frame; set back to true at the start of each frame.
    public boolean inputEnabled = true;

    // ---- event buffers, filled by the renderer ---------------------------------------------------

    final List<Click> clicks = new ArrayList<>();
    /// Pending wheel ticks; a scrollable region takes and clears them.
    int wheel;

    // ---- internals ---------------------------------------------------------------------------

    private final Map<Long, float[]> anims = new HashMap<>();
    private long frame;
    /// Tooltip shown this frame (last frame's submission) and when the hovered key appeared.
    private String tooltip;
    private long tooltipKey = Long.MIN_VALUE, tooltipSince;
    private String pendingTooltip;
    private long pendingTooltipKey = Long.MIN_VALUE;
    private long lastClickTime;
    private int lastClickX, lastClickY;

    // ---- renderer hooks -------------------------------------------------------------------------

    /// Records a click, flagging it as a double-click when it pairs with a recent one.
    void queueClick(int x, int y, int button, long time) {
        // A click pairs as a double only for the left button, within 400 ms and 4 px on each axis
        // of the previous left click. Right clicks never pair and never disturb the remembered
        // click.
        boolean dbl = button == 1 && time - lastClickTime <= 400
                && Math.abs(x - lastClickX) <= 4 && Math.abs(y - lastClickY) <= 4;
        if (button == 1) {
            // After a double-click the remembered time is zeroed, so a third quick click starts a
            // new pair instead of making a second double.
            lastClickTime = dbl ? 0 : time;
            lastClickX = x;
            lastClickY = y;
        }
        // At most 8 clicks are kept per frame and the rest are dropped. The press position below
        // is still updated for them.
        if (clicks.size() < 8) clicks.add(new Click(x, y, button, dbl));
        pressX = x;
        pressY = y;
    }

    /// Begins a frame: advances the clock and resets per-frame input switches.
    void beginFrame(long time) {
        // The first frame has no previous time, so it assumes 16 ms. Later gaps are clamped to
        // 0..100 ms, so a 250 ms stall advances animations by only 100 ms and a clock going
        // backwards gives 0.
        dt = frame == 0 ? 16 : (int) Math.max(0, Math.min(100, time - now));
        now = time;
        frame++;
        inputEnabled = true;
        // Tooltips must be resubmitted every frame, or none is pending when the frame ends.
        pendingTooltip = null;
        pendingTooltipKey = Long.MIN_VALUE;
    }

    /// Ends the frame: clears this frame's clicks and wheel and rolls the tooltip state forward.
    void endFrame() {
        clicks.clear();
        wheel = 0;
        // The hover timer restarts only when the submitted key changes. Resubmitting the same key
        // keeps the original start time, so the 350 ms delay counts from when the key first
        // appeared.
        if (pendingTooltipKey != tooltipKey) {
            tooltipKey = pendingTooltipKey;
            tooltipSince = now;
        }
        // Text submitted during this frame becomes the tooltip drawn next frame.
        tooltip = pendingTooltip;
        // Drop animation state nobody asked about recently.
        if ((frame & 63) == 0) {
            anims.entrySet().removeIf(e -> frame - (long) e.getValue()[1] > 600);
        }
    }

    /// Clears input, animation and tooltip state.
    void reset() {
        clicks.clear();
        wheel = 0;
        anims.clear();
        tooltip = null;
        pendingTooltip = null;
        mouseDown = false;
    }

    /// The tooltip to draw, or null before the hover delay elapses.
    String visibleTooltip() {
        return tooltip != null && now - tooltipSince >= 350 ? tooltip : null;
    }

    // ---- hover and click ----------------------------------------------------------------------

    /// Is the mouse over {@code r} (and available to the current screen)?
    public boolean hover(Rect r) {
        return inputEnabled && r.contains(mouseX, mouseY);
    }

    /// Is the mouse over the rect given as four ints (inputEnabled-aware).
    public boolean hover(int x, int y, int w, int h) {
        // The right and bottom edges are exclusive: x + w itself is outside.
        return inputEnabled && mouseX >= x && mouseY >= y
                && mouseX < x + w && mouseY < y + h;
    }

    /// A left-click inside {@code r} this frame, consumed to it: later callers over the same
    /// spot no longer see it.
    public Click takeClick(Rect r) {
        return take(r, 1);
    }

    /// A right-click inside {@code r} this frame, consumed to it.
    public Click takeRightClick(Rect r) {
        return take(r, 2);
    }

    /// Convenience for {@code takeClick(r) != null}.
    public boolean clicked(Rect r) {
        return takeClick(r) != null;
    }

    /**
     * Returns the earliest matching click in queue order and marks it so it is reported only once.
     */
    private Click take(Rect r, int button) {
        if (!inputEnabled) return null;
        for (Click c : clicks) {
            if (!c.consumed && c.button == button && r.contains(c.x, c.y)) {
                c.consumed = true;
                return c;
            }
        }
        return null;
    }

    /// Consumes every click inside {@code r} without reporting it.
    public void swallowClicks(Rect r) {
        // Ignores inputEnabled and the button, so disabled screens can still block clicks from
        // reaching widgets behind them.
        for (Click c : clicks) {
            if (r.contains(c.x, c.y)) c.consumed = true;
        }
    }

    /// Consumes every click this frame without reporting it.
    public void swallowAllClicks() {
        for (Click c : clicks) c.consumed = true;
    }

    /// Wheel ticks over {@code r} this frame, consumed to it; 0 when the mouse is elsewhere.
    public int takeWheel(Rect r) {
        // The whole accumulated count goes to the first region under the mouse that asks for it.
        if (inputEnabled && wheel != 0 && r.contains(mouseX, mouseY)) {
            int w = wheel;
            wheel = 0;
            return w;
        }
        return 0;
    }

    /// Discards the remembered click so the next click does not count as a double-click.
    public void forgetLastClick() {
        lastClickTime = 0;
    }

    /// Is a drag in progress whose anchor lies inside {@code r}?
    public boolean dragging(Rect r) {
        // Tests the press position, not the current mouse, so a drag continues after the pointer
        // leaves r.
        return inputEnabled && mouseDown && r.contains(pressX, pressY);
    }

    // ---- animation ----------------------------------------------------------------------------

    /// Eases a 0..1 value toward {@code on ? 1 : 0} over ~120 ms and returns it — a hover fade,
    /// a menu pop. State is keyed by {@code key}.
    public float anim(long key, boolean on) {
        return anim(key, on, 120);
    }

    /// {@link #anim} with an explicit fade duration in milliseconds.
    public float anim(long key, boolean on, int durationMs) {
        float[] s = anims.get(key);
        if (s == null) {
            // A new key starts fully off, so a first call with on true fades in rather than
            // appearing at once.
            s = new float[]{0f, frame};
            anims.put(key, s);
        }
        // The step is the fraction of the duration covered this frame: with dt 16 and 120 ms,
        // about 0.133, so a full fade takes about 8 frames. A non-positive duration jumps straight
        // to the target.
        float step = durationMs <= 0 ? 1f : (float) dt / durationMs;
        s[0] = on ? Math.min(1f, s[0] + step) : Math.max(0f, s[0] - step);
        // Recording the frame keeps this entry from being pruned in endFrame.
        s[1] = frame;
        float t = s[0];
        // t 0.25 gives 0.15625 and t 0.5 gives 0.5, so the result eases at both ends.
        return t * t * (3 - 2 * t);     // smoothstep
    }

    /// 0..1..0 over a 1.6 s period.
    public float pulse() {
        // now % 1600 of 400 gives p 0.25 and 0.5. At 800 ms it peaks at 1.
        double p = (now % 1600) / 1600.0;
        return (float) (0.5 - 0.5 * Math.cos(p * Math.PI * 2));
    }

    /// Whether a text cursor should be visible: ~530 ms on, ~530 ms off.
    public boolean blink() {
        return (now / 530) % 2 == 0;
    }

    // ---- tooltips -----------------------------------------------------------------------------

    /// Submits a tooltip for {@code r}: shown (next frame) once the mouse has rested there
    /// 350 ms. Re-submit every frame to keep it alive; {@code null} text submits nothing.
    public void tooltip(Rect r, long key, String text) {
        // When several widgets submit a tooltip in one frame, the last one wins.
        if (text != null && hover(r)) {
            pendingTooltip = text;
            pendingTooltipKey = key;
        }
    }
}
