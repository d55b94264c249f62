package com.bribevex.goopy.ui;

/**
 * Scrolling arithmetic shared by the UI: clamping, wheel steps, drag slop, fling and easing.
 * Pure functions and small state holders; the interaction plumbing lives in
 * {@link UiContext}/{@link ScrollArea}.
 */
public final class ScrollMath {

    private ScrollMath() {
    }

    /** 6px dead zone before a press + drag turns into content scrolling. */
    public static final int DRAG_SLOP = 6;
    /** Time in ms the release velocity is projected over to find the fling's rest point. */
    public static final int FLING_MS = 260;
    /** Fling velocities below this (px/ms) don't fling at all. */
    public static final float MIN_FLING = 0.15f;
    /** Fling velocity cap in px/ms: at most 1040px over the 260ms projection. */
    public static final float MAX_FLING = 4f;
    /** Wheel notches honoured per frame, either sign. */
    public static final int MAX_NOTCHES_PER_FRAME = 6;
    /** Velocity sample window for fling estimation. */
    public static final int VELOCITY_WINDOW_MS = 100;

    /** Scrollable distance: zero when the content fits. */
    public static int max(int contentHeight, int viewHeight) {
        return Math.max(0, contentHeight - viewHeight);
    }

    /** Pin an offset into {@code [0, max]}. */
    public static float clamp(float offset, int max) {
        // With max 0, every offset pins to 0.
        return offset < 0 ? 0 : offset > max ? max : offset;
    }

    /**
     * One frame's worth of wheel notches applied to the target offset. The notches are capped at
     * {@value #MAX_NOTCHES_PER_FRAME} either sign.
     */
    public static float wheel(float target, int notches, int step, int max) {
        // Example: 10 notches are cut to 6, which with a step of 44 scrolls 264px.
        int n = Math.max(-MAX_NOTCHES_PER_FRAME, Math.min(MAX_NOTCHES_PER_FRAME, notches));
        return clamp(target + (float) n * step, max);
    }

    /** Past the slop distance a press + drag is content scrolling, not a click. */
    public static boolean dragStarts(int pressY, int mouseY) {
        // The comparison is inclusive, so moving exactly 6px already starts a drag.
        return Math.abs(mouseY - pressY) >= DRAG_SLOP;
    }

    /** Content tracks the pointer 1:1: grab-and-pull semantics (drag down, view moves up). */
    public static float drag(float anchorOffset, int anchorY, int mouseY, int max) {
        // Example: anchor offset 100, pressed at y=200, now at y=230 gives 100 - 30 = 70.
        return clamp(anchorOffset - (mouseY - anchorY), max);
    }

    /** Rolling (time, offset) sample ring for fling estimation. */
    public static final class Velocity {
        /**
         * Only 32 samples are kept, and once full the newest overwrites the oldest.
         */
        private static final int N = 32;
        private final long[] times = new long[N];
        private final float[] offsets = new float[N];
        private int count, head;

        public void reset() {
            count = head = 0;
        }

        public void add(long timeMs, float offset) {
            times[head] = timeMs;
            offsets[head] = offset;
            head = (head + 1) % N;
            // count stops at N, so get() never reads past the ring.
            count = Math.min(N, count + 1);
        }

        /**
         * Estimated release velocity in px/ms: the displacement across the last 100ms of
         * samples. Fewer than two samples, or no elapsed time, reads zero.
         */
        public float get() {
            if (count < 2) return 0;
            int last = (head - 1 + N) % N;
            long now = times[last];
            int oldest = last;
            // Walks from newest to oldest and stops at the first sample older than 100ms, leaving
            // the earliest sample inside the window.
            for (int k = 1; k < count; k++) {
                int idx = (last - k + N) % N;
                if (now - times[idx] > VELOCITY_WINDOW_MS) break; // stop at the window edge
                oldest = idx;
            }
            long dt = now - times[oldest];
            // Example: offsets 200 to 260 over 60ms give 1 px/ms.
            return dt <= 0 ? 0 : (offsets[last] - offsets[oldest]) / dt;
        }
    }

    /** Offset where a fling released at this offset with this velocity comes to rest, clamped. */
    public static float fling(float offset, float velocity, int max) {
        // A slow release does not fling, and the content stays where it is, clamped.
        if (Math.abs(velocity) < MIN_FLING) return clamp(offset, max);
        float v = Math.max(-MAX_FLING, Math.min(MAX_FLING, velocity));
        // Example: 1 px/ms carries 260px. 10 px/ms is capped to 4, which carries 1040px.
        return clamp(offset + v * FLING_MS, max);
    }

    /**
     * Turns wheel events into whole notches. A non-zero rotation is used as is; otherwise the
     * precise fraction is accumulated (reset on a change of direction) and whole notches are
     * paid out as they build up.
     */
    public static final class Notches {
        private double rest;

        /**
         * @param rotation whole notches reported by this event
         * @param precise  the precise rotation, used when {@code rotation} is 0; NaN or infinite is ignored
         * @return whole notches for this event
         */
        public int add(int rotation, double precise) {
            if (rotation != 0) {
                rest = 0;
                return rotation;
            }
            if (Double.isNaN(precise) || Double.isInfinite(precise)) return 0;
            // On a change of direction the leftover fraction is dropped, so the wheel does not
            // first cancel the old direction.
            if (precise != 0 && rest != 0 && Math.signum(precise) != Math.signum(rest)) rest = 0;
            rest += precise;
            // Example: rest 0.4 plus 0.7 gives 1.1, paying 1 notch and keeping 0.1. A rest of -1.3
            // pays -1 and keeps -0.3.
            int whole = (int) rest; // truncation toward zero; the remainder keeps its sign
            rest -= whole;
            return whole;
        }
    }

    /**
     * Smooth a scroll position toward its target with a 70ms time constant; snaps to the target
     * once within half a pixel. A non-positive {@code dtMs} does not move the position.
     */
    public static float ease(float pos, float target, int dtMs) {
        // Example: a 16ms frame gives k ≈ 0.23, so a 100px gap closes to about 77px. A frame of
        // 70ms or more jumps straight to the target.
        float k = Math.min(1f, Math.max(0, dtMs) / 70f);
        float p = pos + (target - pos) * k;
        return Math.abs(target - p) < 0.5f ? target : p;
    }
}
