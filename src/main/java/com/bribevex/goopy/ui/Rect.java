package com.bribevex.goopy.ui;

/**
 * An immutable pixel rectangle. {@code right()} and {@code bottom()} are exclusive, and
 * {@link #contains} is half-open, so adjacent rects never share a pixel.
 */
public final class Rect {

    public final int x, y, w, h;

    public Rect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public int right() {
        return x + w;
    }

    public int bottom() {
        return y + h;
    }

    public int cx() {
        return x + w / 2;
    }

    public int cy() {
        return y + h / 2;
    }

    public boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + w && py < y + h;
    }

    /** Shrunk by {@code n} on every side. */
    public Rect inset(int n) {
        return inset(n, n);
    }

    public Rect inset(int dx, int dy) {
        return new Rect(x + dx, y + dy, w - 2 * dx, h - 2 * dy);
    }

    /** The top strip, {@code h} tall. */
    public Rect top(int h) {
        return new Rect(x, y, w, h);
    }

    /** The left strip, {@code w} wide. */
    public Rect left(int w) {
        return new Rect(x, y, w, h);
    }

    /** What is left below a top strip {@code h} tall and a {@code gap}. */
    public Rect below(int h, int gap) {
        return new Rect(x, y + h + gap, w, this.h - h - gap);
    }

    /** The bottom strip, {@code h} tall. */
    public Rect bottomStrip(int h) {
        return new Rect(x, y + this.h - h, w, h);
    }

    public Rect offset(int dx, int dy) {
        return new Rect(x + dx, y + dy, w, h);
    }
}
