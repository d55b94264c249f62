/*
 * Renders the quest journal side panel from the quest snapshot that SidePanelHub holds. The
 * constructor registers the panel as a hub listener and builds once. Afterwards, changed triggers
 * rebuild, which clears the list and fills it with one of three things: a loading or log-in note,
 * a not-started card, or the journal for the current chapter. onShown and the refresh button both
 * go through ask, which shares lastAsk to throttle "info" requests to the hub. ChapterPips and
 * TaskRow paint the chapter progress dots and checklist boxes by hand.
 */
package com.bribevex.goopy.sidepanel;

import com.bribevex.Client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/** The Goopy quest journal in the side panel: the chapter, the checklist
 *  and the hint, as the server last reported them. */
public final class QuestPanel extends JPanel implements SidePanelHub.Listener {

    /**
     * Sets both the number of pips drawn and the upper clamp on the chapter shown in the label.
     */
    private static final int CHAPTERS = 7;
    /**
     * Base text width in pixels; cards subtract 20 and checklist rows 48 for their own insets and
     * box.
     */
    private static final int WRAP = 186;

    private final JPanel list = SpUi.column(SpUi.PANEL);
    /**
     * Shared by forced and automatic asks, so a refresh also holds off the next automatic request
     * for 15 seconds; starting at 0 lets the first ask through.
     */
    private long lastAsk;

    public QuestPanel() {
        super(new BorderLayout());
        setBackground(SpUi.PANEL);

        JButton refresh = SpUi.button("", "Ask the server for the latest");
        refresh.setIcon(SpIcons.icon(14, 14, SpUi.TEXT_DIM));
        refresh.addActionListener(e -> ask(true));
        add(SpUi.header("Goopy Quest", "Heart of the Goop", refresh), BorderLayout.NORTH);

        list.setBorder(new EmptyBorder(0, 8, 8, 8));
        add(SpUi.scroll(XpLootPanel.wrapTop(list)), BorderLayout.CENTER);

        SidePanelHub.addListener(this);
        rebuild();
    }

    public void onShown() {
        ask(false);
    }

    private void ask(boolean force) {
        long now = System.currentTimeMillis();
        // Example: shown at 0 s sends; refresh at 1 s is dropped (under 2.1 s); refresh at 3 s
        // sends; shown again at 10 s is dropped (only 7 s since 3 s).
        if (force ? now - lastAsk < 2100 : now - lastAsk < 15_000) {
            return;
        }
        lastAsk = now;
        SidePanelHub.request("info");
    }

    @Override
    public void changed(int what) {
        // Only flags in bits 0xc0 (64 or 128) concern this panel; any other change value leaves
        // the list untouched.
        if ((what & 0xc0) != 0) {
            rebuild();
        }
    }

    private void rebuild() {
        // The list is rebuilt from scratch each time, so revalidate and repaint at the end are
        // needed for the scroll column to lay out the new rows.
        list.removeAll();
        SidePanelData.Quest q = SidePanelHub.quest();
        if (q == null) {
            list.add(SpUi.note(Client.loggedIn
                    ? "Loading..." : "Log in to see your quest journal.", WRAP));
        } else if (!q.started()) {
            notStarted();
        } else {
            journal(q);
        }
        list.revalidate();
        list.repaint();
    }

    private void notStarted() {
        SpUi.Card c = card(SpUi.MUTED);
        c.add(SpUi.fill(SpUi.label("NOT STARTED", SpUi.SMALL_BOLD, SpUi.MUTED)));
        c.add(SpUi.fill(SpUi.label("The Goopy Quest", SpUi.TITLE, SpUi.TEXT)));
        c.add(SpUi.gap(4));
        c.add(SpUi.fill(new SpUi.WrapText(
                "Something is wrong with the goop. Talk to the Goopy Guide at home "
                        + "and choose \"Goopy Quest\" to begin.", SpUi.SMALL, SpUi.TEXT_DIM, WRAP - 20)));
        list.add(SpUi.fill(c));

        list.add(SpUi.section("Good to know"));
        list.add(SpUi.note("The quest is optional: nothing in the game needs it, and every "
                + "fight in it happens in a place of your own.", WRAP));
        list.add(SpUi.note("Seven chapters. Bring combat gear, Herblore 30 and some "
                + "patience.", WRAP));
        list.add(SpUi.note("In game: ::quest shows the same journal.", WRAP));
    }

    private void journal(SidePanelData.Quest q) {
        boolean done = q.complete();
        Color accent = done ? SpUi.GOLD : SpUi.GOOP;

        // The current chapter, big.
        SpUi.Card c = card(accent);
        // The label clamps the chapter to 7, so "CHAPTER 9 OF 7" cannot appear.
        c.add(SpUi.fill(SpUi.label(done ? "COMPLETE" : ("CHAPTER " + Math.min(q.chapter, CHAPTERS)
                + " OF " + CHAPTERS), SpUi.SMALL_BOLD, accent)));
        c.add(SpUi.fill(SpUi.label(done ? "the Goopsaver" : q.chapterName, SpUi.TITLE, SpUi.TEXT)));
        c.add(SpUi.gap(6));
        // Chapter 3 in progress gives finished=2, current=2: dots 0 and 1 solid, dot 2 ringed.
        // Complete gives 7 solid dots and no ring.
        c.add(new ChapterPips(done ? CHAPTERS : q.chapter - 1, done ? -1 : q.chapter - 1, accent));
        c.add(SpUi.gap(6));
        // The step line is hidden once complete, while the next line still shows.
        if (!q.step.isEmpty() && !done) {
            c.add(SpUi.fill(SpUi.label(q.step, SpUi.BOLD, SpUi.TEXT_DIM)));
            c.add(SpUi.gap(2));
        }
        if (!q.next.isEmpty()) {
            c.add(SpUi.fill(new SpUi.WrapText(q.next, SpUi.SMALL, SpUi.TEXT, WRAP - 20)));
        }
        list.add(SpUi.fill(c));

        if (!q.tasks.isEmpty()) {
            // When the quest is complete, the same checklist is headed "Rewards". done.get(i)
            // relies on done having one entry per task, which the quest decoder builds in pairs.
            list.add(SpUi.section(done ? "Rewards" : "To do"));
            for (int i = 0; i < q.tasks.size(); i++) {
                list.add(new TaskRow(q.tasks.get(i), q.done.get(i)));
                list.add(SpUi.gap(3));
            }
        }

        // The server's hint, when it sent one.
        if (!q.hint.isEmpty()) {
            list.add(SpUi.section("Hint"));
            SpUi.Card h = card(SpUi.BLUE);
            h.add(SpUi.fill(new SpUi.WrapText(q.hint, SpUi.SMALL, SpUi.TEXT_DIM, WRAP - 20)));
            list.add(SpUi.fill(h));
        }
    }

    /**
     * Vertical BoxLayout stacks the added rows top to bottom; the accent colours the card by the
     * quest state.
     */
    private static SpUi.Card card(Color accent) {
        SpUi.Card c = new SpUi.Card(null, false);
        c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
        c.accent(accent);
        c.setBorder(new EmptyBorder(8, 12, 9, 10));
        return c;
    }

    /** Seven dots: finished ones solid, the current one ringed. */
    private static final class ChapterPips extends JComponent {
        private final int finished;
        private final int current;
        private final Color color;

        ChapterPips(int finished, int current, Color color) {
            this.finished = finished;
            this.current = current;
            this.color = color;
            setPreferredSize(new Dimension(WRAP - 20, 12));
            setMaximumSize(new Dimension(Integer.MAX_VALUE, 12));
            setAlignmentX(LEFT_ALIGNMENT);
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            SpUi.hints(g2);
            // At the preferred width of 166, (166-12)/6 ≈ 25.7, so step caps at 24 and the dots
            // sit at x=1, 25, 49 and so on; narrower panels squeeze the spacing.
            double step = Math.min(24, (getWidth() - 12) / (double) (CHAPTERS - 1));
            for (int i = 0; i < CHAPTERS; i++) {
                double x = 1 + i * step;
                if (i > 0) {
                    g2.setColor(i <= finished ? color : SpUi.LINE);
                    // The connector runs from the previous dot's right edge (x-step+10) to this
                    // dot, 2 px tall at mid-height, and is coloured when this dot's index is at
                    // most finished.
                    g2.fillRect((int) (x - step + 10), 5, (int) step - 10, 2);
                }
                Ellipse2D dot = new Ellipse2D.Double(x, 1, 10, 10);
                if (i < finished) {
                    g2.setColor(color);
                    g2.fill(dot);
                } else if (i == current) {
                    g2.setColor(color);
                    g2.setStroke(SpUi.stroke(2));
                    // The ring is inset by 1 px at 8x8 so the 2 px stroke stays inside the 10 px
                    // dot area.
                    g2.draw(new Ellipse2D.Double(x + 1, 2, 8, 8));
                } else {
                    g2.setColor(SpUi.LINE);
                    g2.fill(dot);
                }
            }
            g2.dispose();
        }
    }

    /** A checklist row: an open box, or the same box ticked. */
    private static final class TaskRow extends SpUi.Card {
        TaskRow(String text, boolean done) {
            super(new BorderLayout(8, 0), false);
            setBorder(new EmptyBorder(5, 8, 5, 8));
            JComponent box = new JComponent() {
                @Override
                protected void paintComponent(Graphics g) {
                    Graphics2D g2 = (Graphics2D) g.create();
                    SpUi.hints(g2);
                    int s = 13;
                    // Centres the 13 px box vertically, so the tick follows the text when it wraps
                    // to several lines.
                    int y = getHeight() / 2 - 7;
                    g2.setColor(done ? SpUi.GOOP : SpUi.LINE);
                    g2.setStroke(SpUi.stroke(1.6f));
                    g2.drawRoundRect(1, y, s, s, 4, 4);
                    if (done) {
                        Path2D p = new Path2D.Double();
                        p.moveTo(4, y + 7);
                        p.lineTo(7, y + 10);
                        p.lineTo(12, y + 3.5);
                        g2.setStroke(SpUi.stroke(2f));
                        g2.draw(p);
                    }
                    g2.dispose();
                }
            };
            box.setPreferredSize(new Dimension(16, 16));
            add(box, BorderLayout.WEST);
            // Ticked tasks use the muted colour so the remaining ones stand out.
            add(new SpUi.WrapText(text, SpUi.SMALL, done ? SpUi.MUTED : SpUi.TEXT, WRAP - 48),
                    BorderLayout.CENTER);
            SpUi.fill(this);
        }
    }
}
