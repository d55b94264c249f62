/*
 * Shows the player's Slayer task and a list of boss kill counts with live respawn countdowns, all
 * built from SidePanelHub's current snapshots. Hub change notifications rebuild the whole list. A
 * one-second Swing timer only refreshes the countdown chips of the rows made by the last rebuild.
 * Requests to the server go through ask, which throttles them by the time of the previous request;
 * the refresh button and onShown share that time.
 */
package com.bribevex.goopy.sidepanel;

import com.bribevex.Client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Boss progression and the Slayer task: kill counts with respawn timers; the current task, streak
 * and slayer points. Server-authoritative: {@code info} is asked for when the panel is shown and
 * on the refresh button; the panel's own tick only advances the respawn countdowns.
 */
public final class BossSlayerPanel extends JPanel implements SidePanelHub.Listener {

    private final JPanel list = SpUi.column(SpUi.PANEL);
    /**
     * Rows from the latest rebuild. The timer walks this list, so it must be cleared together with
     * the list panel.
     */
    private final List<BossRow> bossRows = new ArrayList<>();
    private final javax.swing.Timer tick;
    /**
     * Starts at 0, so the first call passes either throttle.
     */
    private long lastAsk;

    public BossSlayerPanel() {
        super(new BorderLayout());
        setBackground(SpUi.PANEL);

        JButton refresh = SpUi.button("", "Ask the server for the latest");
        refresh.setIcon(SpIcons.icon(14, 14, SpUi.TEXT_DIM));
        refresh.addActionListener(e -> ask(true));
        add(SpUi.header("Boss & Slayer", "Task, kill counts, respawns", refresh), BorderLayout.NORTH);

        list.setBorder(new EmptyBorder(0, 8, 8, 8));
        add(SpUi.scroll(XpLootPanel.wrapTop(list)), BorderLayout.CENTER);

        SidePanelHub.addListener(this);
        // Runs on the event thread every second and does nothing while the panel is off screen.
        // Each countdown is recomputed from the wall clock, so skipped ticks lose nothing.
        tick = new javax.swing.Timer(1000, e -> {
            if (isShowing()) {
                for (BossRow r : bossRows) {
                    r.tickTimer();
                }
            }
        });
        tick.start();
        // Builds the first content from whatever the hub already holds. If the slayer data is
        // null, the card shows a loading or log-in note instead.
        rebuild();
    }

    public void onShown() {
        ask(false);
    }

    private void ask(boolean always) {
        // Throttled: a manual refresh at most every 2.1 s, otherwise every 15 s.
        long now = System.currentTimeMillis();
        // For example, a manual refresh 3000 ms after the last ask passes (3000 >= 2100), but
        // onShown at that moment returns (3000 < 15000). Both paths update lastAsk, so a manual
        // refresh also delays the next automatic one.
        if (always ? now - lastAsk < 2100 : now - lastAsk < 15000) {
            return;
        }
        lastAsk = now;
        SidePanelHub.request("info");
    }

    @Override
    public void changed(int what) {
        // Only notifications whose mask shares a bit with 0x4c rebuild the list; all others are
        // ignored.
        if ((what & 0x4c) != 0) {
            rebuild();
        }
    }

    private void rebuild() {
        // Old rows are dropped along with their chips, which the timer then no longer updates.
        list.removeAll();
        bossRows.clear();
        list.add(slayerCard(SidePanelHub.slayer()));

        list.add(SpUi.section("Bosses"));
        List<SidePanelData.Boss> bosses = SidePanelHub.bosses();
        if (bosses.isEmpty()) {
            // The log-in hint appears only when there is no slayer data and the client is not
            // logged in; otherwise an empty list means no kills.
            list.add(SpUi.note(SidePanelHub.slayer() == null && !Client.loggedIn
                    ? "Log in to see your boss kill counts."
                    : "No boss kills yet. Your kill counts and respawn timers show up here.", 200));
        }
        for (SidePanelData.Boss b : bosses) {
            BossRow r = new BossRow(b);
            bossRows.add(r);
            list.add(r);
            list.add(SpUi.gap(4));
        }
        // The panel's children were replaced, so layout must run again before the new rows appear.
        list.revalidate();
        list.repaint();
    }

    private static JComponent slayerCard(SidePanelData.Slayer s) {
        SpUi.Card c = new SpUi.Card(null, false);
        c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
        c.accent(SpUi.GOOP);
        c.setBorder(new EmptyBorder(8, 12, 9, 10));

        JLabel kicker = SpUi.label("SLAYER TASK", SpUi.SMALL_BOLD, SpUi.GOOP);
        c.add(SpUi.fill(kicker));
        // Returning here keeps the stat lines below, which read s, from running on null.
        if (s == null) {
            c.add(SpUi.note(Client.loggedIn ? "Loading..." : "Log in to see your Slayer task.", 180));
            return SpUi.fill(c);
        }
        if (!s.hasTask) {
            c.add(SpUi.fill(SpUi.label("No task", SpUi.TITLE, SpUi.TEXT)));
            c.add(SpUi.note("Get one from Turael, the Slayer Master at home (or ::slayer).", 180));
        } else {
            JLabel task = SpUi.label(s.task, SpUi.TITLE, SpUi.TEXT);
            c.add(SpUi.fill(task));
            c.add(SpUi.fill(new SpUi.WrapText(s.where, SpUi.SMALL, SpUi.MUTED, 180)));
            c.add(SpUi.gap(5));
            SpUi.Bar bar = new SpUi.Bar();
            bar.setPreferredSize(new Dimension(100, 14));
            bar.setMaximumSize(new Dimension(Integer.MAX_VALUE, 14));
            // An amount of zero or less gives 0 instead of dividing by zero. For example, done 12
            // of amount 40 fills 0.3 of the bar.
            bar.set(s.amount <= 0 ? 0 : (double) s.done / s.amount,
                    s.left() + " left  (" + s.done + " / " + s.amount + ")", SpUi.GOOP);
            c.add(bar);
            c.add(SpUi.gap(5));
            c.add(SpUi.stat("Tier", SpUi.label(s.tier + (s.bossTask ? " - boss task" : ""),
                    SpUi.SMALL_BOLD, SpUi.TEXT)));
        }
        // Streak, points and completed tasks are shown whether or not a task is held.
        c.add(SpUi.stat("Streak", SpUi.label(SidePanelData.commas(s.streak)
                + "  (best " + SidePanelData.commas(s.bestStreak) + ")", SpUi.SMALL_BOLD, SpUi.TEXT)));
        c.add(SpUi.stat("Slayer points", SpUi.label(SidePanelData.commas(s.points),
                SpUi.SMALL_BOLD, SpUi.GOLD)));
        c.add(SpUi.stat("Tasks done", SpUi.label(SidePanelData.commas(s.completed),
                SpUi.SMALL_BOLD, SpUi.TEXT)));
        return SpUi.fill(c);
    }

    /** One boss: skull icon, name + kill count, and the respawn chip with a live countdown. */
    private static final class BossRow extends SpUi.Card {
        private final SidePanelData.Boss boss;
        private final Chip chip = new Chip();

        BossRow(SidePanelData.Boss b) {
            super(new BorderLayout(8, 0), true);
            boss = b;
            setBorder(new EmptyBorder(6, 8, 6, 8));

            JComponent skull = new JComponent() {
                @Override
                protected void paintComponent(Graphics g) {
                    SpIcons.paint((Graphics2D) g, 1, getWidth() / 2,
                            getHeight() / 2, 18, boss.hasTimer() ? SpUi.ORANGE : SpUi.TEXT_DIM);
                }
            };
            skull.setPreferredSize(new Dimension(20, 20));
            add(skull, BorderLayout.WEST);

            JPanel body = SpUi.column(SpUi.CARD);
            body.setOpaque(false);
            JPanel l1 = new JPanel(new BorderLayout(4, 0));
            l1.setOpaque(false);
            JLabel name = SpUi.label(b.name, SpUi.BOLD, SpUi.TEXT);
            l1.add(name, BorderLayout.CENTER);
            JLabel kc = SpUi.label("KC " + SidePanelData.commas(b.kills), SpUi.SMALL_BOLD,
                    b.kills > 0 ? SpUi.GOLD : SpUi.MUTED);
            l1.add(kc, BorderLayout.EAST);
            body.add(SpUi.fill(l1));
            // The chip is only added for bosses with a timer; tickTimer returns early for the
            // rest, so their chip stays empty.
            if (b.hasTimer()) {
                body.add(SpUi.gap(3));
                JPanel l2 = new JPanel(new BorderLayout());
                l2.setOpaque(false);
                l2.add(chip, BorderLayout.WEST);
                body.add(SpUi.fill(l2));
            }
            add(body, BorderLayout.CENTER);

            setToolTipText(b.name + ": " + SidePanelData.commas(b.kills)
                    + (b.kills == 1 ? " kill" : " kills"));
            SpUi.fill(this);
            // Fill the chip with its first countdown value; the panel timer updates it afterwards.
            tickTimer();
        }

        void tickTimer() {
            if (!boss.hasTimer()) {
                return;
            }
            // Seconds left are computed from the current time. For example, 75 gives "Respawns in
            // " plus clock(75) in orange, and 0 or less gives "Ready to fight" in the goop colour.
            long left = boss.secondsLeftAt(System.currentTimeMillis());
            chip.set(left <= 0 ? "Ready to fight" : "Respawns in " + SidePanelData.clock(left),
                    left <= 0 ? SpUi.GOOP : SpUi.ORANGE);
        }
    }

    /** A small coloured pill used for the respawn countdown. */
    private static final class Chip extends JComponent {
        private String text = "";
        private Color color = SpUi.GOOP;

        Chip() {
            setPreferredSize(new Dimension(120, 17));
        }

        void set(String t, Color c) {
            // Returns early when nothing changed, so a chip showing "Ready to fight" is not laid
            // out again every second.
            if (t.equals(text) && c.equals(color)) {
                return;
            }
            text = t;
            color = c;
            FontMetrics fm = getFontMetrics(SpUi.SMALL_BOLD);
            // The text starts at x 14, so adding 16 leaves a 2-pixel margin after it.
            setPreferredSize(new Dimension(fm.stringWidth(t) + 16, 17));
            revalidate();
            repaint();
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Drawing on a copy keeps the hints, font and colour from leaking into the caller's
            // graphics; the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            SpUi.hints(g2);
            // Uses the same hue at alpha 48 of 255 as a faint tinted background.
            g2.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 48));
            // An arc equal to the height gives the pill semicircular ends.
            g2.fillRoundRect(0, 0, getWidth(), getHeight(), getHeight(), getHeight());
            g2.setColor(color);
            g2.fillOval(6, getHeight() / 2 - 2, 5, 5);
            g2.setFont(SpUi.SMALL_BOLD);
            FontMetrics fm = g2.getFontMetrics();
            // This baseline centres the glyphs' visible height vertically in the chip.
            g2.drawString(text, 14, (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
            g2.dispose();
        }
    }
}
