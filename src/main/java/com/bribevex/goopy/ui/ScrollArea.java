package com.bribevex.goopy.ui;

/**
 * A scroll viewport with wheel scrolling, drag-to-scroll content with fling, and a draggable
 * scrollbar. Sub-screens follow the begin/draw/end pattern:
 *
 * <pre>
 *   int top = sc.begin(ctx, viewport, totalHeight);
 *   int y = -top;
 *   for (item : items) {
 *       if (sc.visible(y + top, rowH)) { ...draw row at y...; }
 *       y += rowH;
 *   }
 *   sc.end(ctx);
 * </pre>
 *
 * Rows that should stay clear of the scrollbar are laid out at {@code viewport.w - gutter()}.
 * Passing no wheelArea to begin routes the wheel by the viewport itself.
 */
public final class ScrollArea {

    /**
     * The key identifies this scrollbar's hover fade in ctx.anim, so each scroll area should get
     * its own.
     */
    private final long key;
    /**
     * pos is the offset drawn this frame and target is where pos eases toward; floats let easing
     * move by fractions of a pixel.
     */
    private float pos, target;
    private int contentHeight;
    private Rect view;

    private boolean dragging;
    private int dragOffset;

    /** Pixels scrolled per wheel notch. */
    public int wheelStep = 44;

    /* pending reveal: applied at the next begin() */
    private int revealY = -1, revealH;

    /* ---- content-area drag scrolling ---- */
    private boolean contentDrag, pressSeen, flinging;
    private float dragAnchor;
    private int dragAnchorY;
    private final ScrollMath.Velocity velocity = new ScrollMath.Velocity();

    public ScrollArea(long key) {
        this.key = key;
    }

    /** Reset the scroll position (e.g. when a screen is reopened). */
    public void reset() {
        target = pos = 0;
        flinging = contentDrag = false;
        velocity.reset();
    }

    /** The current (eased) scroll offset. */
    public int offset() {
        return Math.round(pos);
    }

    /**
     * Uses the view and content height from the last begin(), and is 0 before the first one.
     * Example: content 500, view 300 gives 200.
     */
    private int max() {
        return view == null ? 0 : Math.max(0, contentHeight - view.h);
    }

    /**
     * Move the scroll target just far enough that content-space [y, y+h) is on screen.
     * Does nothing before the first begin().
     */
    public void reveal(int y, int h) {
        if (view == null) return;
        // Example: target 100, view.h 300, row y=450 h=40 ends at 490, so target becomes 490 - 300
        // = 190.
        if (y < target) target = y;
        else if (y + h > target + view.h) target = y + h - view.h;
        // The clamp stops a row near the end from pushing target past the scrollable range.
        target = Math.max(0, Math.min(max(), target));
    }

    /** Reveal [y, y+h) at the next begin(), jumping there without easing. */
    public void revealNext(int y, int h) {
        revealY = y;
        revealH = h;
    }

    /** Open the viewport: applies wheel and drag input and clips to the content area. The wheel
        is taken only over this viewport; use {@link #begin(UiContext, Rect, int, Rect)} to name
        a different wheel area. Returns the scroll offset. */
    public int begin(UiContext ctx, Rect view, int contentHeight) {
        return begin(ctx, view, contentHeight, view);
    }

    /** As {@link #begin(UiContext, Rect, int)}, but the wheel belongs to the wheelArea pane. */
    public int begin(UiContext ctx, Rect view, int contentHeight, Rect wheelArea) {
        this.view = view;
        this.contentHeight = contentHeight;
        // A pending reveal is applied after view and contentHeight are set, because reveal() needs
        // both. A revealY of -1 means none is pending.
        if (revealY >= 0) {
            reveal(revealY, revealH);
            pos = target; // jump, no easing
            revealY = -1;
        }
        int max = max();

        // wheel: ScrollMath.wheel caps the notches taken per frame
        int notches = ctx.takeWheel(wheelArea == null ? view : wheelArea);
        if (notches != 0) {
            target = ScrollMath.wheel(target, notches, wheelStep, max);
        }
        // Clamped every frame, not only on wheel input, because the content or viewport may have
        // shrunk since the last frame.
        target = ScrollMath.clamp(target, max);

        Rect track = track();
        if (max > 0) {
            Rect thumb = thumb(track);
            // Releasing the button ends a thumb drag wherever the pointer is.
            if (!ctx.mouseDown) {
                dragging = false;
            } else if (!dragging && !contentDrag && ctx.inputEnabled && thumb.contains(ctx.pressX, ctx.pressY)) {
                // A thumb drag starts only from a press that landed on the thumb while no content
                // drag holds the button. dragOffset keeps the grab point under the pointer.
                dragging = true;
                dragOffset = ctx.pressY - thumb.y;
            }
            if (dragging) {
                // Example: track.h 200, thumb.h 50, pointer 75px below the track top after the
                // offset gives t = 0.5, so the offset is max/2. Math.max(1, ...) avoids a division
                // by zero when the thumb fills the track.
                float t = (float) (ctx.mouseY - dragOffset - track.y) / Math.max(1, track.h - thumb.h);
                // Both values are set so the content follows the thumb with no easing lag.
                target = pos = ScrollMath.clamp(t * max, max);
            } else {
                // click on the track outside the thumb: page in that direction
                var c = ctx.takeClick(track);
                if (c != null && !thumb.contains(c.x, c.y)) {
                    // A page is view.h - 20, so 20px of the previous page stays visible. For a
                    // 300px view that is 280px.
                    target = ScrollMath.clamp(target + (c.y < thumb.y ? -1 : 1) * (view.h - 20), max);
                }
            }
        } else {
            dragging = false;
        }

        // content drag: while held the content tracks the pointer 1:1, on release the
        // recent velocity flings it on
        contentDrag(ctx, track, max);

        // no easing while the thumb or the content is being dragged
        if (!contentDrag && !dragging) {
            pos = ScrollMath.ease(pos, target, ctx.dt);
            if (pos == target) flinging = false;
        }
        // Every begin() pushes a clip that end() pops, so the two calls must always pair.
        Gfx.pushClip(view.x, view.y, view.w, view.h);
        return Math.round(pos);
    }

    /**
     * Whole-content drag scrolling. While the button is held the content tracks the pointer 1:1;
     * on release, the rolling velocity window becomes the fling. A fresh press on the content
     * stops a running fling. Once a drag starts, the pressed click is forgotten so it does not
     * also act as a click.
     */
    private void contentDrag(UiContext ctx, Rect track, int max) {
        if (!ctx.mouseDown) {
            if (contentDrag) {
                // Release turns the sampled velocity into a new target. flinging marks that target
                // as a fling, so the next press can stop it.
                target = ScrollMath.fling(pos, velocity.get(), max);
                flinging = target != pos;
            }
            contentDrag = false;
            pressSeen = false;
            return;
        }
        // Release is handled above this return, so a drag still ends when input is disabled or the
        // content now fits.
        if (dragging || max <= 0 || !ctx.inputEnabled) return;
        if (!contentDrag) {
            // only presses on the content, not on the scrollbar track
            if (!view.contains(ctx.pressX, ctx.pressY) || track.contains(ctx.pressX, ctx.pressY)) return;
            // pressSeen makes the fling stop happen once, on the first frame of the press, not on
            // every frame spent inside the slop.
            if (!pressSeen) {
                pressSeen = true;
                if (flinging) {
                    // Freezes the content where it is, so the press grabs it in place.
                    pos = target = ScrollMath.clamp(pos, max);
                    flinging = false;
                }
            }
            // A press that stays within the slop remains an ordinary click.
            if (!ScrollMath.dragStarts(ctx.pressY, ctx.mouseY)) return;
            contentDrag = true;
            // The anchor is the pointer position at the moment the slop is exceeded, not the press
            // point, so the content does not jump by the slop distance.
            dragAnchor = pos;
            dragAnchorY = ctx.mouseY;
            velocity.reset();
            velocity.add(ctx.now, pos);
            ctx.forgetLastClick(); // the drag press must not also count as a click
        }
        float p = ScrollMath.drag(dragAnchor, dragAnchorY, ctx.mouseY, max);
        velocity.add(ctx.now, p);
        target = pos = p;
    }

    /** Whether a row in content-space overlaps the viewport at all. */
    public boolean visible(int y, int h) {
        // y is in content space. Example: pos 100 and view.h 300 show content 100..400, so a row
        // at y=380 with h=40 is visible.
        return view != null && y + h > pos && y < pos + view.h;
    }

    /**
     * Close the viewport: pop the clip and draw the edge fades and the scrollbar track + thumb.
     */
    public void end(UiContext ctx) {
        // The clip is popped before the null check to balance the push in begin().
        Gfx.popClip();
        if (view == null) return;
        int max = max();
        if (max > 0) {
            // content extends beyond the viewport: fade at the edge the user can still scroll
            if (pos > 1) for (int i = 0; i < 10; i++)
                Gfx.hline(view.x, view.y + i, view.w - 6 - 2, 0, 90 - i * 9);
            // Each fade is 10 lines whose alpha falls from 90 by 9, and it stops 8px short of the
            // right edge to clear the scrollbar.
            if (pos < max - 1) for (int i = 0; i < 10; i++)
                Gfx.hline(view.x, view.bottom() - 1 - i, view.w - 6 - 2, 0, 90 - i * 9);
            Rect track = track();
            Rect thumb = thumb(track);
            // The thumb stays lit while it is dragged, even when the pointer leaves the track.
            boolean hot = ctx.hover(track) || dragging;
            float a = ctx.anim(key, hot);
            Gfx.fillRoundRect(track.x, track.y, track.w, track.h, 3, Theme.WELL, 220);
            Gfx.roundRect(track.x, track.y, track.w, track.h, 3, Theme.WELL_EDGE, 200);
            Gfx.gradientRoundRect(thumb.x, thumb.y, thumb.w, thumb.h, 3,
                    Gfx.mix(Theme.GOLD_DARK, Theme.GOLD_LIGHT, a),
                    Gfx.mix(Theme.GOLD_DEEP, Theme.GOLD_DARK, a), 256);
            Gfx.roundRect(thumb.x, thumb.y, thumb.w, thumb.h, 3, Theme.OUTLINE, 160);
        }
    }

    /** Width reserved on the right for the scrollbar: push child rects at viewport.w - gutter(). */
    public static int gutter() {
        // 6px of track plus 4px of clearance gives 10px.
        return Theme.SCROLLBAR + 4;
    }

    private Rect track() {
        // The track sits 1px in from the right edge and is inset 2px at the top and bottom.
        return new Rect(view.right() - Theme.SCROLLBAR - 1, view.y + 2,
                Theme.SCROLLBAR, view.h - 4);
    }

    private Rect thumb(Rect track) {
        int max = max();
        // The thumb is sized by the visible fraction of the content. Example: track 296, view 300,
        // content 1200 gives 74. It is at least 24px so it can be grabbed, and never taller than
        // the track.
        int th = Math.max(24, track.h * view.h / Math.max(1, contentHeight));
        th = Math.min(th, track.h);
        // Example: track 296, thumb 74, pos 450 of max 900 places the thumb 111px below the track
        // top.
        int ty = track.y + (max == 0 ? 0 : Math.round((track.h - th) * pos / max));
        return new Rect(track.x, ty, track.w, th);
    }
}
