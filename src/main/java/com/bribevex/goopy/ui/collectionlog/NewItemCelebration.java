/*
 * Keeps a short queue of new-item notices and animates the one at its head as a card with a
 * medallion, text and a progress bar. render is called each frame with the current time: it stamps
 * the head's start lazily, retires the head once DURATION_MS has passed, starts the next card and
 * hands the card's age to the static draw. draw derives every animation phase (fade, burst, ring,
 * pop, sparkles, bar fill and sheen) from that age and its arguments alone, so it keeps no state
 * between calls.
 */
package com.bribevex.goopy.ui.collectionlog;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;

import java.util.ArrayList;
import java.util.List;

/** Queued card announcing a newly obtained collection log item. Cards are
 *  shown one at a time; timing is driven by the supplied clock. */
final class NewItemCelebration
{
    /**
     * This is the lifetime of one card: render retires a card at this age, and draw fades it over
     * the last OUT_MS of it.
     */
    static final int DURATION_MS = 2900;
    private static final int IN_MS = 260;
    private static final int OUT_MS = 420;
    private static final int MAX_QUEUE = 6;

    static final class Shown
    {
        final CollectionLogData.NewItem item;
        long start;

        Shown(CollectionLogData.NewItem item) { this.item = item; }
    }

    /**
     * Index 0 is the card on screen; its start stays 0 until it is first rendered.
     */
    private final List<Shown> queue = new ArrayList<>();

    void add(CollectionLogData.NewItem item)
    {
        // When the queue is full, the newest queued card is dropped to make room, so the head and
        // earlier notices keep their places; with 6 queued, a new notice replaces the sixth.
        if (queue.size() >= MAX_QUEUE)
        {
            queue.remove(queue.size() - 1); // keep the earliest notices
        }
        queue.add(new Shown(item));
    }

    void clear() { queue.clear(); }

    boolean active() { return !queue.isEmpty(); }

    /** Draw the head of the queue centred on the area at top and advance it. A
     *  card that outlives its interval is retired. */
    void render(Rect area, int top, long now)
    {
        if (queue.isEmpty())
        {
            return;
        }
        Shown s = queue.get(0);
        // A start of 0 marks a card not yet shown, so its timing begins on the first frame it is
        // drawn, not when it was added.
        if (s.start == 0L)
        {
            s.start = now;
        }
        long age = now - s.start;
        if (age >= DURATION_MS)
        {
            queue.remove(0);
            if (!queue.isEmpty())
            {
                // Stamping the next card with now gives it age 0, so the recursive call draws it
                // this frame and goes no deeper.
                queue.get(0).start = now; // next card starts now
                render(area, top, now);
            }
            return;
        }
        draw(s.item, area.cx(), top, age);
    }

    /**
     * Cubic ease-out on a clamped input: ease(0.5) = 1 - 0.125 = 0.875, and inputs outside 0..1
     * map to 0 or 1.
     */
    private static float ease(float t)
    {
        t = Math.max(0f, Math.min(1f, t));
        return 1f - (1f - t) * (1f - t) * (1f - t);
    }

    static final int WIDTH = 300;
    static final int HEIGHT = 70;

    static void draw(CollectionLogData.NewItem n, int cx, int y, long age)
    {
        // Opacity is the lower of the 260 ms ease-in and the linear fade over the last 420 ms; for
        // example, age 130 gives 0.875 (alpha 224), and age 2690 gives 210 / 420 = 0.5 (alpha
        // 128).
        float in = ease(age / (float) IN_MS);
        float out = Math.min(1f, (DURATION_MS - age) / (float) OUT_MS);
        float a = Math.min(in, out);
        if (a <= 0f)
        {
            return;
        }
        int alpha = (int) (256 * a);
        boolean complete = n.pageComplete();
        int w = WIDTH, h = HEIGHT;
        int x = cx - w / 2;
        // At age 0 the card sits 14 px higher and moves down as the ease-in reaches 1.
        y += Math.round((1f - in) * -14f); // settle into place

        int accent = complete ? 0xF2D98E : Theme.EMERALD;
        /* Burst strength, fading out over the first 900 ms. */
        float burst = Math.max(0f, 1f - age / 900f);

        Gfx.glow(x, y, w, h, 7, complete ? 0xC8A24A : Theme.EMERALD,
                (int) ((50 + 110 * burst) * a), 6);
        Gfx.fillRoundRect(x + 1, y + 4, w, h, 7, 0x000000, alpha * 110 >> 8);
        Gfx.fillRoundRect(x, y, w, h, 7, 0x040505, alpha);
        Gfx.fillRoundRect(x + 1, y + 1, w - 2, h - 2, 6, 0x7D6127, alpha);
        Gfx.gradientRoundRect(x + 2, y + 2, w - 4, h - 4, 5,
                Gfx.mix(0xF2D98E, 0xC8A24A, 0.4f), 0x3E3013, alpha);
        Gfx.fillRoundRect(x + 3, y + 3, w - 6, h - 6, 4, 0x040505, alpha);
        Gfx.gradientRoundRect(x + 4, y + 4, w - 8, h - 8, 3, 0x223029, 0x0D1210, alpha);
        Gfx.hline(x + 8, y + 4, w - 16, 0xFFFFFF, alpha * 22 >> 8);
        Gfx.gradientH(x + 4, y + 4, 120, h - 8, Gfx.blend(accent, 0x000000, 170),
                0x0D1210, alpha * 150 >> 8);

        /* Ornate medallion frame holding the revealed object. */
        float mx = x + 38.5f, my = y + h / 2f, mr = 24f;
        if (burst > 0f)
        {
            // Twelve rays 30 degrees apart rotate by age / 900 radians and lengthen as burst
            // falls; odd rays are 4 px longer and alternate in colour.
            double rot = age / 900.0;
            for (int i = 0; i < 12; i++)
            {
                double ang = rot + i * Math.PI / 6;
                float r0 = mr + 1, r1 = mr + 6 + 10 * (1f - burst) + (i % 2) * 4;
                Gfx.line(mx + (float) Math.cos(ang) * r0, my + (float) Math.sin(ang) * r0,
                        mx + (float) Math.cos(ang) * r1, my + (float) Math.sin(ang) * r1,
                        1.2f, i % 2 == 0 ? 0xF2D98E : Theme.EMERALD_LIGHT, (int) (alpha * burst * 0.7f));
            }
        }
        // A ring grows from mr + 2 to mr + 20 over 700 ms while it fades, and is not drawn after
        // that.
        float ringT = Math.min(1f, age / 700f);
        if (ringT < 1f)
        {
            Gfx.ring(mx, my, mr + 2 + ringT * 18, 1.6f, accent, (int) (alpha * (1f - ringT) * 0.9f));
        }
        Gfx.fillCircle(mx, my, mr + 3, 0x040505, alpha);
        Gfx.fillCircle(mx, my, mr + 2, 0x7D6127, alpha);
        Gfx.ring(mx, my, mr + 2, 1.2f, 0xC8A24A, alpha);
        Gfx.fillCircle(mx, my, mr - 1, 0x040505, alpha);
        // Discs shrink in 2 px steps and shift upward as they get smaller, with colour mixed by
        // radius over mr, which gives a domed fill.
        for (int i = (int) mr - 2; i > 0; i -= 2)
        {
            Gfx.fillCircle(mx, my - (mr - 2 - i) * 0.25f, i,
                    Gfx.mix(Gfx.mix(0x3A4D42, accent, 0.18f), 0x0D1210, i / mr), alpha);
        }
        // The sine of age / 160 pulses the inner ring's brightness about once a second.
        float glowPulse = 0.5f + 0.5f * (float) Math.sin(age / 160.0);
        Gfx.ring(mx, my, mr - 2, 1f, accent, (int) (alpha * (0.45f + 0.35f * glowPulse)));
        /* The object itself springs in over the first 380 ms. */
        float pop = age < 380 ? 0.82f + 0.18f * ease(age / 380f) + 0.06f * (float) Math.sin(
                Math.min(1f, age / 380f) * Math.PI) : 1f;
        // The icon is 40 * pop pixels: 33 at age 0 (pop 0.82), 42 at 190 ms where it overshoots
        // (0.82 + 0.1575 + 0.06 = 1.0375), and 40 from 380 ms on.
        Icons.drawLarge(n.item, Math.round(mx), Math.round(my), Math.round(40 * pop),
                Icons.Style.NORMAL, alpha);

        if (age < 1400)
        {
            // Nine sparkles fly outward for 1400 ms at three distance rates, with vertical spread
            // squashed by 0.8, and shrink and fade as t nears 1.
            float t = age / 1400f;
            for (int i = 0; i < 9; i++)
            {
                double ang = i * 0.6981317007977318 + 0.4;
                float d = mr + 4 + t * (16 + (i % 3) * 6);
                float sx = mx + (float) Math.cos(ang) * d;
                float sy = my + (float) Math.sin(ang) * d * 0.8f;
                float sr = 1.8f * (1f - t) + 0.4f;
                Gfx.diamond(sx, sy, sr, sr * 1.6f, i % 2 == 0 ? 0xF2D98E : Theme.EMERALD_LIGHT,
                        (int) (alpha * (1f - t)));
            }
        }

        // The text column starts to the right of the medallion and leaves a 12 px right margin.
        int tx = x + 74, tw = w - 74 - 12;
        String title = complete ? "COLLECTION COMPLETE!" : "NEW COLLECTION LOG ITEM";
        Text.draw(Text.small, title, tx, y + 9, complete ? 0xF2D98E : Theme.EMERALD_LIGHT, 0, alpha);
        Text.draw(Text.bold, Text.fit(Text.bold, n.itemName, tw), tx, y + 23, 0xF2D98E, 0, alpha);

        String frac = n.obtained + " / " + n.total;
        int fw = Text.width(Text.small, frac);
        // The fraction is measured first, so the entry name is fitted to the width left of it with
        // an 8 px gap while the fraction is right-aligned.
        Text.draw(Text.small, Text.fit(Text.small, n.entryName, tw - fw - 8),
                tx, y + 40, 0xA39D88, 0, alpha);
        Text.draw(Text.small, frac, tx + tw - fw, y + 40, complete ? 0xF2D98E : 0xECE4CF, 0, alpha);

        /* Entry progress bar, animating from the previous count to the new
           one. */
        int by = y + 54, bw = tw;
        Gfx.fillRoundRect(tx, by, bw, 6, 3, 0x040505, alpha);
        Gfx.fillRoundRect(tx + 1, by + 1, bw - 2, 4, 2, 0x090C0B, alpha);
        // The bar moves from the count before this item to the new one; for example, 3 of 10 goes
        // from 0.2 to 0.3, and a zero total keeps the bar empty.
        float before = n.total == 0 ? 0f : (float) Math.max(0, n.obtained - 1) / n.total;
        float after = n.total == 0 ? 0f : (float) n.obtained / n.total;
        // Because ease clamps its input, the fill holds at before until 250 ms and reaches after
        // at 950 ms.
        float fill = before + (after - before) * ease((age - 250) / 700f);
        int fwid = Math.round((bw - 2) * fill);
        if (fwid > 0)
        {
            Gfx.gradientRoundRect(tx + 1, by + 1, fwid, 4, 2,
                    complete ? 0xF2D98E : Theme.EMERALD_LIGHT,
                    complete ? 0x7D6127 : Theme.EMERALD_DARK, alpha);
        }

        /* A single travelling specular across the card. */
        if (age > 250 && age < 1250)
        {
            float t = (age - 250) / 1000f;
            // The sheen travels from 40 px left of the card to 40 px past its right edge over one
            // second; the clip keeps its diagonal strokes inside the inner panel and has to stay
            // paired with popClip.
            int sx = x + Math.round(-40 + t * (w + 80));
            Gfx.pushClip(x + 4, y + 4, w - 8, h - 8);
            for (int i = 0; i < 28; i++)
            {
                int xx = sx + i;
                int al = (int) (alpha * 0.16f * Math.sin(i / 27.0 * Math.PI));
                Gfx.line(xx, y + h, xx + 18, y, 1f, 0xFFFFFF, al);
            }
            Gfx.popClip();
        }

        // Small gems mark the four corners, and a larger gem in the accent colour sits at top
        // centre.
        Icons.gem(x + 1.5f, y + 1.5f, 2.6f, 0xF2D98E, alpha);
        Icons.gem(x + w - 1.5f, y + 1.5f, 2.6f, 0xF2D98E, alpha);
        Icons.gem(x + 1.5f, y + h - 1.5f, 2.6f, 0xF2D98E, alpha);
        Icons.gem(x + w - 1.5f, y + h - 1.5f, 2.6f, 0xF2D98E, alpha);
        Icons.gem(cx, y + 1, 4f, accent, alpha);
    }
}
