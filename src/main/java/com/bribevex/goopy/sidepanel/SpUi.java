/*
 * Supplies the side panel's colours and fonts, factory methods for common Swing pieces, and four
 * small custom components (Card, WrapText, Bar, Segmented). setHalloween and setWinter write one
 * shared season flag, and a change queues a repaint of every open window. Paint code then passes
 * colours through accent, so any goop-green card rail, bar fill or selected segment is drawn in
 * the season's colour. Bar and Segmented share the rounded field background from track, on a
 * Graphics copy that they dispose themselves. Several factories end in fill, so rows stretch to
 * full width inside BoxLayout columns without growing taller.
 */
package com.bribevex.goopy.sidepanel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.IntConsumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The side panel's Swing kit: its palette and fonts, and the small building blocks every tab is
 * made of (columns, headers, cards, labels, bars). The seasonal palettes change the accent that
 * {@link #accent} hands out while painting.
 */
public final class SpUi {

    private SpUi() {
    }

    // ---- palette ----
    public static final Color NAV = new Color(0x1A1A1A);
    public static final Color BG = new Color(0x1E1E1E);
    public static final Color PANEL = new Color(0x282828);
    public static final Color CARD = new Color(0x323232);
    public static final Color FIELD = new Color(0x1E1E1E);
    public static final Color LINE = new Color(0x444444);
    public static final Color TEXT = new Color(0xC6C6C6);
    public static final Color TEXT_DIM = new Color(0xA8A8A8);
    public static final Color MUTED = new Color(0x8A8A8A);
    public static final Color GOOP = new Color(0x8FD14F);
    public static final Color GOOP_DARK = new Color(0x3E8F25);
    public static final Color GOLD = new Color(0xC8A24A);
    public static final Color ORANGE = new Color(0xE8903A);
    public static final Color BLUE = new Color(0x6CA8E8);

    // ---- fonts ----
    public static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    public static final Font BOLD = new Font(Font.SANS_SERIF, Font.BOLD, 12);
    public static final Font SMALL = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
    public static final Font SMALL_BOLD = new Font(Font.SANS_SERIF, Font.BOLD, 11);
    public static final Font TITLE = new Font(Font.SANS_SERIF, Font.BOLD, 15);
    public static final Font TINY = new Font(Font.SANS_SERIF, Font.PLAIN, 9);

    // ---- seasons ----
    private static final Color HALLOWEEN = new Color(0xF08A24);
    private static final Color WINTER = new Color(0x9FD8FF);
    /** 0 none, 1 Halloween, 2 winter. */
    private static volatile int season;

    public static void setHalloween(boolean on) {
        setSeason(1, on);
    }

    public static void setWinter(boolean on) {
        setSeason(2, on);
    }

    /** Turning a season off only clears it while it is the active one. */
    private static void setSeason(int s, boolean on) {
        // Example: with Halloween active (1), setWinter(false) leaves 1 because winter is not
        // active, setWinter(true) replaces it with 2, and only setHalloween(false) while it is
        // still 1 drops the value to 0.
        int was = season;
        if (on) {
            season = s;
        } else if (season == s) {
            season = 0;
        }
        // Repaints only when the value really changed; invokeLater moves the repaint onto the
        // Swing event thread, and Window.getWindows covers every window of the application.
        if (season != was) {
            SwingUtilities.invokeLater(() -> {
                for (Window w : Window.getWindows()) {
                    w.repaint();
                }
            });
        }
    }

    /** The colour to paint an accent in: the goop green follows the season. */
    public static Color accent(Color c) {
        // Color.equals compares the packed RGBA value, so only exact GOOP is swapped; GOOP_DARK
        // and every other colour pass through unchanged.
        if (!GOOP.equals(c)) {
            return c;
        }
        // Read once into a local so both comparisons see the same season even if another thread
        // changes it mid-call.
        int s = season;
        return s == 1 ? HALLOWEEN : s == 2 ? WINTER : c;
    }

    // ---- painting helpers ----

    public static void hints(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    }

    /** A copy of g with the hints on, after filling c's whole area as a round-ended field track. */
    static Graphics2D track(Graphics g, JComponent c) {
        // Works on a copy so the hints and colour set here never reach the caller's Graphics; the
        // caller must dispose the returned copy.
        Graphics2D g2 = (Graphics2D) g.create();
        hints(g2);
        g2.setColor(FIELD);
        // Arc width and height equal to the component's height give fully semicircular ends.
        g2.fillRoundRect(0, 0, c.getWidth(), c.getHeight(), c.getHeight(), c.getHeight());
        return g2;
    }

    /** A round-capped line stroke. */
    public static Stroke stroke(float width) {
        return new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    }

    // ---- building blocks ----

    /** A vertical stack on the given background. */
    public static JPanel column(Color background) {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.setBackground(background);
        return p;
    }

    /** Vertical scrolling only, no border. */
    public static JScrollPane scroll(JComponent view) {
        JScrollPane s = new JScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        s.setBorder(BorderFactory.createEmptyBorder());
        // Scrolls 18 pixels per wheel notch or arrow click instead of Swing's much smaller
        // default.
        s.getVerticalScrollBar().setUnitIncrement(18);
        s.getViewport().setBackground(PANEL);
        return s;
    }

    /** Caps the component's height at its preferred height and lets it take the full width. */
    public static <T extends JComponent> T fill(T c) {
        c.setAlignmentX(Component.LEFT_ALIGNMENT);
        // BoxLayout grows a child up to its maximum size, so an unbounded width fills the column
        // while a height capped at the preferred height stops vertical stretching. The preferred
        // height is read now, so content added after this call does not raise the cap.
        c.setMaximumSize(new Dimension(Integer.MAX_VALUE, c.getPreferredSize().height));
        return c;
    }

    public static Component gap(int height) {
        Component c = Box.createRigidArea(new Dimension(0, height));
        ((JComponent) c).setAlignmentX(Component.LEFT_ALIGNMENT);
        return c;
    }

    public static JLabel label(String text, Font font, Color colour) {
        JLabel l = new JLabel(text);
        l.setFont(font);
        l.setForeground(colour);
        l.setAlignmentX(Component.LEFT_ALIGNMENT);
        return l;
    }

    /** A tab's title bar: the title over its subtitle (child 1 of the CENTER column), an optional button on the right. */
    public static JComponent header(String title, String subtitle) {
        return header(title, subtitle, null);
    }

    public static JComponent header(String title, String subtitle, JButton button) {
        JPanel h = new JPanel(new BorderLayout(6, 0));
        h.setBackground(PANEL);
        h.setBorder(new EmptyBorder(10, 10, 8, 8));
        JPanel text = column(PANEL);
        text.add(label(title, TITLE, TEXT));
        text.add(label(subtitle, SMALL, MUTED));
        h.add(text, BorderLayout.CENTER);
        if (button != null) {
            // Putting the button in the NORTH slot of its own panel keeps it at its preferred
            // height at the top, instead of stretching to the header's full height in EAST.
            JPanel east = new JPanel(new BorderLayout());
            east.setOpaque(false);
            east.add(button, BorderLayout.NORTH);
            h.add(east, BorderLayout.EAST);
        }
        return fill(h);
    }

    /** A small upper-case heading between blocks. */
    public static JComponent section(String title) {
        JLabel l = label(title.toUpperCase(), SMALL_BOLD, MUTED);
        l.setBorder(new EmptyBorder(10, 2, 5, 2));
        return fill(l);
    }

    /** Muted text wrapped to {@code width}. */
    public static JComponent note(String text, int width) {
        return fill(new WrapText(text, SMALL, MUTED, width));
    }

    /** A "name ...... value" row. */
    public static JComponent stat(String name, JLabel value) {
        JPanel row = new JPanel(new BorderLayout(6, 0));
        row.setOpaque(false);
        row.add(label(name, SMALL, MUTED), BorderLayout.WEST);
        row.add(value, BorderLayout.EAST);
        return fill(row);
    }

    public static JButton button(String text, String tooltip) {
        JButton b = new JButton(text);
        b.setFont(SMALL_BOLD);
        b.setForeground(TEXT);
        b.setBackground(CARD);
        // Not focusable, so a click leaves keyboard focus where it was, for example in a text
        // field.
        b.setFocusable(false);
        b.setFocusPainted(false);
        b.setBorder(new EmptyBorder(4, 8, 4, 8));
        b.setToolTipText(tooltip);
        b.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                b.setBackground(LINE);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                b.setBackground(CARD);
            }
        });
        return b;
    }

    /** A text field that shows {@code hint} while it is empty. */
    public static JTextField field(String hint) {
        JTextField f = new JTextField() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (getText().isEmpty()) {
                    Graphics2D g2 = (Graphics2D) g.create();
                    hints(g2);
                    g2.setColor(MUTED);
                    g2.setFont(getFont());
                    // The hint starts at the left inset so it lines up with typed text; the
                    // baseline is centred from the ascent and nudged up 2 pixels.
                    g2.drawString(hint, getInsets().left, (getHeight() + g2.getFontMetrics().getAscent()) / 2 - 2);
                    g2.dispose();
                }
            }
        };
        f.setFont(FONT);
        f.setBackground(FIELD);
        f.setForeground(TEXT);
        f.setCaretColor(TEXT);
        f.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(LINE),
                new EmptyBorder(4, 6, 4, 6)));
        return f;
    }

    /** A rounded card, lighter under the pointer when {@code hover}, with an optional accent rail on its left. */
    public static class Card extends JPanel {
        private final boolean hover;
        private boolean over;
        private Color accent;

        public Card(LayoutManager layout, boolean hover) {
            super(layout);
            this.hover = hover;
            // Non-opaque because paintComponent fills only a rounded rectangle, and the parent
            // must show through the corners.
            setOpaque(false);
            setBorder(new EmptyBorder(8, 10, 8, 10));
            setAlignmentX(Component.LEFT_ALIGNMENT);
            if (hover) {
                addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseEntered(MouseEvent e) {
                        over = true;
                        repaint();
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                        over = false;
                        repaint();
                    }
                });
            }
        }

        public void accent(Color c) {
            accent = c;
            repaint();
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            hints(g2);
            // over can only become true when the hover listener was added, so a card built without
            // hover is always drawn in CARD.
            g2.setColor(hover && over ? LINE : CARD);
            g2.fillRoundRect(0, 0, getWidth(), getHeight(), 8, 8);
            if (accent != null) {
                // Qualified as SpUi.accent because Card's own accent(Color) method would otherwise
                // be chosen; the seasonal swap makes goop rails follow the season.
                g2.setColor(SpUi.accent(accent));
                g2.fillRoundRect(0, 0, 3, getHeight(), 3, 3);
            }
            g2.dispose();
        }
    }

    /** Read-only text wrapped to a fixed width. */
    public static class WrapText extends JTextArea {
        public WrapText(String text, Font font, Color colour, int width) {
            super(text);
            setFont(font);
            setForeground(colour);
            setOpaque(false);
            setEditable(false);
            setFocusable(false);
            setLineWrap(true);
            setWrapStyleWord(true);
            setBorder(null);
            setAlignmentX(Component.LEFT_ALIGNMENT);
            // Setting the width before reading the preferred size makes the wrapped text area
            // report the height its wrapped lines need at that width; the preferred width is then
            // pinned to it.
            setSize(width, Short.MAX_VALUE);
            setPreferredSize(new Dimension(width, super.getPreferredSize().height));
        }
    }

    /** A progress bar with its text inside. */
    public static class Bar extends JComponent {
        private double fraction;
        private String text = "";
        private Color colour = GOOP;

        public Bar() {
            setPreferredSize(new Dimension(100, 14));
            setMaximumSize(new Dimension(Integer.MAX_VALUE, 14));
            setAlignmentX(Component.LEFT_ALIGNMENT);
        }

        public void set(double fraction, String text, Color colour) {
            // Clamped, so for example 1.4 draws a full bar and -0.2 an empty one.
            this.fraction = Math.max(0, Math.min(1, fraction));
            this.text = text == null ? "" : text;
            this.colour = colour;
            repaint();
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = track(g, this);
            int w = getWidth(), h = getHeight();
            // Example: width 100 and fraction 0.37 give a 37 pixel fill.
            int fw = (int) Math.round(w * fraction);
            if (fw > 0) {
                Color c = accent(colour);
                g2.setColor(c.darker());
                // Drawn at least h wide so a small fill still shows a whole round cap. With h 14
                // and fw 5, 14 pixels are painted, so very small fractions look slightly larger
                // than they are.
                g2.fillRoundRect(0, 0, Math.max(fw, h), h, h, h);
            }
            g2.setFont(TINY.deriveFont(Font.BOLD));
            FontMetrics fm = g2.getFontMetrics();
            g2.setColor(TEXT);
            // Centres the string horizontally, and vertically on the box between its ascent and
            // descent.
            g2.drawString(text, (w - fm.stringWidth(text)) / 2, (h + fm.getAscent() - fm.getDescent()) / 2);
            g2.dispose();
        }
    }

    /** A pill of mutually exclusive choices. */
    public static class Segmented extends JComponent {
        private final String[] options;
        private int selected;
        private IntConsumer onChange;

        public Segmented(String... options) {
            this.options = options;
            setPreferredSize(new Dimension(200, 24));
            setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Maps the press to a segment as x * count / width. Example: width 200, three
                    // options, x 150 gives 450 / 200 = 2. Math.max(1, width) avoids dividing by
                    // zero before layout, and the clamp keeps presses on or past the right edge in
                    // range.
                    int i = Math.min(options.length - 1, Math.max(0, e.getX() * options.length / Math.max(1, getWidth())));
                    // Pressing the segment that is already selected does nothing and fires no
                    // callback.
                    if (i != selected) {
                        select(i);
                        if (onChange != null) {
                            onChange.accept(i);
                        }
                    }
                }
            });
        }

        public int selected() {
            return selected;
        }

        /** Selects without telling {@link #onChange}. */
        public void select(int i) {
            selected = i;
            repaint();
        }

        public void onChange(IntConsumer listener) {
            onChange = listener;
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = track(g, this);
            int w = getWidth(), h = getHeight();
            g2.setFont(SMALL_BOLD);
            FontMetrics fm = g2.getFontMetrics();
            for (int i = 0; i < options.length; i++) {
                // Integer boundaries tile the width exactly, with no gaps: width 200 and three
                // options give edges at 0, 66, 133 and 200.
                int x0 = i * w / options.length, x1 = (i + 1) * w / options.length;
                if (i == selected) {
                    g2.setColor(CARD);
                    // The selected segment is an inset pill, 2 pixels inside its slot on every
                    // side, with fully round ends.
                    g2.fillRoundRect(x0 + 2, 2, x1 - x0 - 4, h - 4, h - 4, h - 4);
                }
                g2.setColor(i == selected ? accent(GOOP) : MUTED);
                g2.drawString(options[i], (x0 + x1 - fm.stringWidth(options[i])) / 2,
                        (h + fm.getAscent() - fm.getDescent()) / 2);
            }
            g2.dispose();
        }
    }
}
