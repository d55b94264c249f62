package com.bribevex.goopy;

import com.bribevex.Client;
import com.bribevex.Configuration;
import com.bribevex.draw.GraphicsOptions;
import com.bribevex.draw.Presentation;
import com.bribevex.draw.SceneAA;
import com.bribevex.goopy.qol.ClientOptions;
import com.bribevex.goopy.sidepanel.BossSlayerPanel;
import com.bribevex.goopy.sidepanel.NotesLinksPanel;
import com.bribevex.goopy.sidepanel.PricePanel;
import com.bribevex.goopy.sidepanel.QuestPanel;
import com.bribevex.goopy.sidepanel.SidePanelHub;
import com.bribevex.goopy.sidepanel.SidePanelStore;
import com.bribevex.goopy.sidepanel.SpIcons;
import com.bribevex.goopy.sidepanel.SpUi;
import com.bribevex.goopy.sidepanel.XpLootPanel;
import com.bribevex.goopy.ui.battlepass.BattlePassScreen;
import com.bribevex.model.PlayerRights;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Goopy's side panel: an icon column (XP & loot / Boss & Slayer / Price checker /
 * Notes & links / Goopy Quest / Player tools, plus Staff tools for staff ranks)
 * that opens one content pane beside the game.
 * Buttons queue {@code ::} commands in {@link #COMMANDS}; the client drains them
 * through {@link #pollCommand()}.
 * States: open tab, collapsed (a slim handle reopens the toolbar) and
 * hidden-everything (Ctrl+Shift+P toggles).
 */
public final class GoopySidebar extends JPanel {

    public static final int PANEL_WIDTH = 236;
    public static final int NAV_WIDTH = 34;
    /** Width of the slim reopen handle shown while collapsed. */
    public static final int HANDLE_WIDTH = 12;

    // Theme
    private static final Color BG = new Color(0x1E1E1E);
    private static final Color PANEL = new Color(0x282828);
    private static final Color CARD = new Color(0x323232);
    private static final Color HOVER = new Color(0x3C3C3C);
    private static final Color TEXT = new Color(0xC6C6C6);
    private static final Color MUTED = new Color(0x8A8A8A);
    private static final Color GOOP = new Color(0x8FD14F);
    private static final Color BLOOD = new Color(0xD14F4F);
    private static final Color STAFF = new Color(0xB58BF0);
    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    private static final Font BOLD = new Font(Font.SANS_SERIF, Font.BOLD, 12);
    // Command queue: the panel posts, the client drains it into its :: handler.
    private static final ConcurrentLinkedQueue<String> COMMANDS = new ConcurrentLinkedQueue<>();
    private static GoopySidebar instance;

    /**
     * Returns null when the queue is empty. The caller drains it by polling until null.
     */
    public static String pollCommand() { return COMMANDS.poll(); }

    /** The current panel instance, or null. */
    public static GoopySidebar get() { return instance; }

    /** Horizontal space the panel occupies right now, for the client to leave clear. */
    public int usedWidth() { return isVisible() ? getWidth() : 0; }

    private final CardLayout contentLayout = new CardLayout();
    private final JPanel content = new JPanel(contentLayout);
    private final JPanel cards = new JPanel(new CardLayout()); // staff / helper cards
    private final JPanel nav;
    private final JComponent handle;           // slim reopen strip
    private final Map<String, NavButton> tabs = new LinkedHashMap<>();
    private final NavButton staffTab;
    private final BossSlayerPanel bossPanel;
    private final PricePanel pricePanel;
    private final QuestPanel questPanel;
    private String open;              // selected content card, null = none open
    private boolean collapsed;        // has the user folded the toolbar
    private boolean hiddenAll;        // has the user hidden the whole panel
    private String staffCard = "staff";
    private JComponent ownerSpawn; // owner-only spawn list section of the staff pane
    private JComponent spawnTools;
    private JComponent managerBadge;
    private boolean spawnRequested;
    private int overflow; // panel width taken from the game because the frame could not grow

    public GoopySidebar() {
        // Set first, because the static accessors and the callbacks posted later all read this
        // field.
        instance = this;
        // Persisted tab / collapsed / hidden state.
        SidePanelHub.enable(Configuration.APP_DIRECTORY);
        // Read here but applied only after every tab exists, since the restore looks the tab up in
        // tabs.
        SidePanelStore.Settings saved =
                SidePanelHub.settings();

        setLayout(new BorderLayout());
        setBackground(SpUi.NAV);

        // --- Content deck -------------------------------------------------
        bossPanel = new BossSlayerPanel();
        pricePanel = new PricePanel();
        questPanel = new QuestPanel();
        content.setBackground(SpUi.PANEL);
        content.add(new XpLootPanel(), "xp");
        content.add(bossPanel, "boss");
        content.add(pricePanel, "price");
        content.add(new NotesLinksPanel(), "notes");
        content.add(questPanel, "quest");
        content.add(toolScroll(buildPlayerPanel()), "player");

        // Role-aware staff cards: full grid for staff, smaller helper card
        // for Support (rank 7).
        cards.setBackground(PANEL);
        cards.add(buildStaffPanel(), "staff");
        cards.add(buildHelperPanel(), "helper");
        // The staff deck scrolls as one unit, whichever card the rank poll selects.
        content.add(toolScroll(cards), "staff");

        content.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, SpUi.NAV));
        content.setPreferredSize(new Dimension(PANEL_WIDTH, 400));
        content.setVisible(false);

        add(content, BorderLayout.CENTER);

        // --- Icon column --------------------------------------------------
        nav = new JPanel();
        nav.setLayout(new BoxLayout(nav, BoxLayout.Y_AXIS));
        nav.setBackground(SpUi.NAV);
        nav.setPreferredSize(new Dimension(NAV_WIDTH, 400));
        nav.setBorder(new EmptyBorder(6, 0, 6, 0));

        tab("xp", "XP & loot tracker", 0, GOOP);
        tab("boss", "Boss & Slayer", 1, GOOP);
        tab("price", "Price checker", 2, GOOP);
        tab("notes", "Notes & links", 3, GOOP);
        tab("quest", "Goopy Quest", 17, GOOP);

        nav.add(separator());

        tab("player", "Player tools", 4, GOOP);
        staffTab = tab("staff", "Staff tools", 5, STAFF);
        // Revealed by the rank poll.
        staffTab.setVisible(false); // staff ranks only
        // Push the options and collapse buttons to the bottom of the column.
        nav.add(Box.createVerticalGlue());
        NavButton cog = new NavButton("Side panel options", 6, GOOP);
        cog.addActionListener(e -> optionsMenu(cog));
        nav.add(cog);
        NavButton fold = new NavButton("Collapse the toolbar", 7, GOOP);
        fold.addActionListener(e -> setCollapsed(true));
        nav.add(fold);
        // Slim reopen strip, shown only while collapsed.
        handle = new Handle();
        handle.setVisible(false);
        // Icon column first, then the reopen handle at the outer edge.
        JPanel east = new JPanel();
        east.setLayout(new BoxLayout(east, BoxLayout.X_AXIS));
        east.setBackground(SpUi.NAV);

        east.add(nav);
        // The handle sits outside the icon column, so collapsing hides the column and leaves only
        // the 12 px strip.
        east.add(handle);
        add(east, BorderLayout.EAST);

        // Restore the persisted state. Default/first run opens no tabs so the
        // panel never covers the game until the player chooses one.
        if (saved.hidden) {
            hiddenAll = true;
            setVisible(false);
        } else if (saved.collapsed) {
            collapsed = true;
            nav.setVisible(false);
            handle.setVisible(true);
        } else if (tabs.containsKey(saved.tab)
                   && !"staff".equals(saved.tab)
                   && roomAtStart()) {
            // Reopening a tab grows the window, so only restore it when the screen
            // has room for the panel next to the game.
            open = saved.tab;
            contentLayout.show(content, open);
            content.setVisible(true);
            tabs.get(open).setSelected(true);
        }

        // Keep keyboard/controller input routed to the game after panel clicks.
        installFocusReturn();

        // Ctrl+Shift+P toggles the whole panel, only while this window is the
        // focused one.
        installHotkey();

        // Staff tab shows only for moderators and up, re-checked once a second so a
        // rank change (e.g. from ::setrank) reveals/hides it without a relog.
        // The staff pane also follows the rank: a staff card, or a helper card for Support.
        new Timer(1000, e -> {
            // javax.swing.Timer fires on the Swing event thread, so this poll can touch components
            // directly. Logged out counts as rank 0, which hides every staff part.
            int priv = Client.loggedIn && Client.instance != null
                    ? Client.instance.getMyPrivilege() : 0;
            boolean staff = priv >= 1;
            if (staffTab.isVisible() != staff) {
                staffTab.setVisible(staff);
                // Closing through toggle also shrinks the window and saves the state.
                if (!staff && "staff".equals(open)) toggle("staff"); // close it for a demoted user
                revalidate();
            }
            // Switched even while the staff tab is closed, so the right card is already showing
            // when it opens.
            String card = priv == 7 ? "helper" : "staff";
            if (!card.equals(staffCard)) {
                staffCard = card;
                ((CardLayout) cards.getLayout()).show(cards, staffCard);
            }
            // Owner-only spawn list section inside that grid, same rank poll.
            boolean owner = priv == 3;
            if (ownerSpawn != null && ownerSpawn.isVisible() != owner) {
                ownerSpawn.setVisible(owner);
                revalidate();
            }
            // Stats + item spawning follow PlayerRights.canSpawnItems.
            boolean spawner = PlayerRights.canSpawnItems(priv);
            if (spawnTools != null && spawnTools.isVisible() != spawner) {
                spawnTools.setVisible(spawner);
                revalidate();
            }
            // Staff Manager badge (rank 8).
            boolean manager = priv == 8;
            if (managerBadge != null && managerBadge.isVisible() != manager) {
                managerBadge.setVisible(manager);
                revalidate();
            }
            // Request the spawn list once per login, when an owner opens the staff tab.
            if (!Client.loggedIn) {
                spawnRequested = false;
            } else if (owner && "staff".equals(open) && !spawnRequested) {
                spawnRequested = true;
                send("spawnlist");
            }
        }).start();
    }

    /**
     * Call order sets both the icon column order and the iteration order of tabs (LinkedHashMap).
     */
    private NavButton tab(String id, String tip, int ico, Color accent) {
        NavButton b = new NavButton(tip, ico, accent);
        b.addActionListener(e -> toggle(id));
        tabs.put(id, b);
        nav.add(b);
        return b;
    }

    private static JComponent separator() {
        JComponent c = new JComponent() {
            @Override protected void paintComponent(Graphics g) {
                g.setColor(SpUi.LINE);
                int w = getWidth();
                // Inset 8 px on each side, so a 34-wide column gets an 18 px line.
                g.fillRect(8, getHeight() / 2, w - 16, 1);
            }
        };
        Dimension d = new Dimension(NAV_WIDTH, 11);
        c.setPreferredSize(d);
        c.setMaximumSize(d);
        c.setAlignmentX(Component.CENTER_ALIGNMENT);
        return c;
    }

    private static JScrollPane toolScroll(JComponent view) {
        // Fit the viewport width so JScrollPane never shows a horizontal bar; see
        // FitWidthPanel.
        JPanel fit = new FitWidthPanel();
        fit.setLayout(new BorderLayout());
        fit.setBackground(PANEL);
        fit.add(view, BorderLayout.CENTER);
        JScrollPane s = SpUi.scroll(fit);
        s.getViewport().setBackground(PANEL);
        return s;
    }

    /** Total width the whole docked panel occupies in its current state. */
    private int stateWidth() {
        // These totals must match the widths the components really take, because every resize
        // delta is the difference of two of them. Hidden is 0, collapsed is 12, the icon column
        // alone is 34, and the column plus an open pane is 34 + 236 = 270.
        if (hiddenAll) return 0;
        if (collapsed) return HANDLE_WIDTH;
        return NAV_WIDTH + (open != null ? PANEL_WIDTH : 0);
    }

    /** Selects a content card, or closes it if the same tab is clicked again. */
    private void toggle(String card) {
        // Tabs do not change while the toolbar is collapsed or the whole panel is hidden.
        if (collapsed || hiddenAll) return;
        String before = open;
        // Read before open changes. The resize delta is the new state width minus this one.
        int w0 = stateWidth();
        // Clicking the open tab closes it (null). Clicking any other tab switches to it.
        open = (card.equals(open)) ? null : card;
        if (open != null) {
            contentLayout.show(content, open);
            if ("staff".equals(open)) {
                // Show the staff card matching the caller's rank.
                ((CardLayout) cards.getLayout()).show(cards, staffCard);
            }
        }
        content.setVisible(open != null);
        // A refused resize restores the previous card, so the panel never shows a pane the window
        // has no room for.
        if (!resizeWindow(stateWidth() - w0)) { // no room on screen -> revert
            open = before;
            content.setVisible(open != null);
            if (open != null) contentLayout.show(content, open);
            noRoom();
        }
        // Runs after any revert, so the highlighted button always matches the card actually shown.
        for (Map.Entry<String, NavButton> t : tabs.entrySet()) {
            t.getValue().setSelected(t.getKey().equals(open));
        }
        revalidate();
        repaint();
        // Saves after the revert as well, so a refused open is never persisted.
        rememberState();
        // The price checker keeps focus for typing; other tabs return it to the game.
        if ("price".equals(open)) {
            pricePanel.onShown();
        } else {
            if ("boss".equals(open)) bossPanel.onShown();
            if ("quest".equals(open)) questPanel.onShown();
            returnFocus();
        }
    }

    /** Folds/expands the whole toolbar to its slim reopen handle. */
    void setCollapsed(boolean c) {
        // A no-op when already in the requested state or while everything is hidden, so the delta
        // is always taken between two visible states.
        if (c == collapsed || hiddenAll) return;
        int w0 = stateWidth();
        String before = open;
        collapsed = c;
        if (c) {
            // Collapsing closes the open card, so the collapsed width is always 12. Expanding
            // again shows only the icon column (12 to 34), with no tab reopened.
            open = null;
            content.setVisible(false);
            for (NavButton b : tabs.values()) b.setSelected(false);
        }
        nav.setVisible(!c);
        handle.setVisible(c);
        if (!resizeWindow(stateWidth() - w0)) { // no room -> revert
            collapsed = !c;
            open = before;
            content.setVisible(open != null);
            nav.setVisible(!collapsed);
            handle.setVisible(collapsed);
            noRoom();
        }
        revalidate();
        repaint();
        rememberState();
        returnFocus();
    }

    /** Shows/hides the entire panel. Ctrl+Shift+P restores it. */
    void setHiddenAll(boolean hidden) {
        if (hidden == hiddenAll) return;
        int w0 = stateWidth();
        // Hiding keeps open and collapsed as they are. Showing again returns to the earlier width,
        // e.g. 0 back to 270 with a tab open.
        hiddenAll = hidden;
        setVisible(!hidden);
        if (!resizeWindow(stateWidth() - w0)) { // no room -> revert
            hiddenAll = !hidden;
            setVisible(!hiddenAll);
            noRoom();
        }
        // The parent lays out again so the space this panel frees or takes is given to the game.
        if (getParent() != null) getParent().revalidate();
        rememberState();
        returnFocus();
    }

    /** Cog menu: collapse the toolbar / hide everything. */
    private void optionsMenu(Component on) {
        JPopupMenu m = new JPopupMenu();
        JMenuItem fold = new JMenuItem("Collapse the toolbar");
        fold.addActionListener(e -> setCollapsed(true));
        JMenuItem hide = new JMenuItem("Hide the side panel (Ctrl+Shift+P shows it)");
        hide.addActionListener(e -> {
            setHiddenAll(true);
            // The panel is gone, so tell the player how to bring it back.
            JOptionPane.showMessageDialog(SwingUtilitiesHolder.window(this),
                    "The side panel is hidden.\nPress Ctrl+Shift+P to show it again.",
                    "Goopy's RSPS", JOptionPane.INFORMATION_MESSAGE);
            returnFocus();
        });
        m.add(fold);
        m.add(hide);
        // A negative x opens the menu to the left of the cog, over the panel, instead of past the
        // window's right edge.
        m.show(on, -m.getPreferredSize().width, 0);
    }

    /** Saves the current tab / collapsed / hidden state. */
    private void rememberState() {
        SidePanelStore.Settings st = SidePanelHub.settings();
        st.tab = (open == null) ? "" : open;
        st.collapsed = collapsed;
        st.hidden = hiddenAll;
        SidePanelHub.saveSettings();
    }

    /** Tells the player there isn't room on screen to grow the window for the panel. */
    private void noRoom() {
        JOptionPane.showMessageDialog(SwingUtilitiesHolder.window(this),
                "There isn't enough room on your screen for the side panel next to the game.\n"
                        + "Make the window smaller, maximize it in resizable mode, or use a lower display scale.",
                "Goopy's RSPS", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Grows or shrinks the game window by {@code delta} to fit the panel, to the right
     * and never past the right edge of the screen, so the game keeps its size where
     * possible. If the growth doesn't fit, the game gives up width down to its own
     * minimum size; returns false when even that isn't enough and the caller reverts.
     */
    private boolean resizeWindow(int delta) {
        // A zero delta is accepted at once. Switching from one open tab to another is 270 to 270,
        // so it never reverts.
        if (delta == 0) return true;
        Window w = SwingUtilities.getWindowAncestor(this);
        // Only a displayable frame is resized.
        if (!(w instanceof Frame) || !w.isDisplayable()) return true;
        Frame f = (Frame) w;

        // In a maximized window the frame can't grow, so the panel's width comes
        // out of the game: allow that only down to the game's minimum width.
        Component game = Client.instance;
        Dimension gameMin = (game != null) ? game.getMinimumSize() : new Dimension(765, 503);
        int gameW = (game != null) ? game.getWidth() : f.getWidth();
        boolean maximized = (f.getExtendedState() & Frame.MAXIMIZED_BOTH) != 0;
        if (maximized) {
            // A maximized frame is never resized. Shrinking is always accepted. Growing is
            // accepted only if the game keeps its minimum width: a 1100-wide game with a 765
            // minimum absorbs a 270 delta (830 left), but a 900-wide one does not.
            return delta < 0 || (gameW - delta) >= gameMin.width;
        }

        Rectangle screen = usableScreen(f);
        int grow = delta;
        // Growth past the screen's right edge shrinks the game by the overflow -
        // allow that only down to the game's minimum width.
        if (delta > 0 && screen != null && f.getWidth() + delta > screen.width) {
            // Worked example: a 1920 work area, a frame 1800 wide and a delta of 236 leave room
            // for 120. The other 116 must come out of the game, so a 1000-wide game with a 765
            // minimum passes (884 left) and the frame grows by only 120.
            int room = Math.max(0, screen.width - f.getWidth());
            if ((gameW - (delta - room)) < gameMin.width) return false;
            grow = room;
            overflow += delta - room;
        }
        // Shrinking first hands back any width earlier taken from the game, so the frame
        // shrinks only by what it actually grew.
        if (delta < 0 && overflow > 0) {
            int back = Math.min(overflow, -delta);
            overflow -= back;
            grow = delta + back;
        }
        Dimension min = f.getMinimumSize();
        int newWidth = f.getWidth() + grow;
        // The window's minimum moves by delta, clamped so it never exceeds the new
        // width and never goes negative.
        int newMin = Math.max(0, Math.min(min.width + delta, newWidth));
        // Worked example: a minimum of 800, a delta of 236 and a new width of 1920 give a floor of
        // min(1036, 1920) = 1036. The floor never exceeds the size being set.
        if (delta > 0) {
            f.setSize(newWidth, f.getHeight());
            f.setMinimumSize(new Dimension(newMin, min.height));
        } else {
            // Shrink: drop the floor before shrinking so setSize isn't clamped short.
            f.setMinimumSize(new Dimension(newMin, min.height));
            f.setSize(newWidth, f.getHeight());
        }
        // If the window still crosses the screen's right edge, shift it left onto the screen.
        if (screen != null && f.getX() + f.getWidth() > screen.x + screen.width) {
            // Clamped to the work area's left edge, so a window wider than the screen stays pinned
            // at screen.x.
            f.setLocation(Math.max(screen.x, screen.x + screen.width - f.getWidth()), f.getY());
        }
        f.validate(); // relayout the window contents
        return true;
    }

    /** The work area (screen minus taskbar / insets) for a window's monitor, or null. */
    private static Rectangle usableScreen(Window w) {
        try {
            GraphicsConfiguration gc = w.getGraphicsConfiguration();
            if (gc == null) return null;
            Rectangle b = gc.getBounds();
            Insets in = Toolkit.getDefaultToolkit().getScreenInsets(gc);
            return new Rectangle(b.x + in.left, b.y + in.top,
                    b.width - in.left - in.right, b.height - in.top - in.bottom);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Startup-only check: does the default screen's work area have room for the
     * game's preferred width plus the icon column and an open panel?
     */
    private static boolean roomAtStart() {
        try {
            if (GraphicsEnvironment.isHeadless()) return false;
            GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getDefaultScreenDevice().getDefaultConfiguration();
            Insets in = Toolkit.getDefaultToolkit().getScreenInsets(gc);
            int screen = gc.getBounds().width - in.left - in.right;
            int game = (Client.instance != null && Client.instance.getPreferredSize() != null)
                    ? Client.instance.getPreferredSize().width : 765;
            // With the 765 fallback, the requirement is 765 + 34 + 236 + 24 = 1059. A 1024-wide
            // work area therefore starts with no tab open. A headless run, or any failure, also
            // answers false.
            return screen >= game + NAV_WIDTH + PANEL_WIDTH + 24; // small margin
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Resolves the owning window at dialog time (the panel may be reparented). */
    private static final class SwingUtilitiesHolder {
        static Component window(Component c) {
            Window w = SwingUtilities.getWindowAncestor(c);
            // Falls back to the component itself when it is not yet in a window, so dialogs still
            // get a parent.
            return (w != null) ? w : c;
        }
    }

    /** Gives keyboard focus back to the game canvas. */
    private static void returnFocus() {
        if (Client.instance != null && Client.instance.getGameComponent() != null) {
            Client.instance.getGameComponent().requestFocusInWindow();
        }
    }

    /** Public access for panels outside this class. */
    public static void returnFocusToGame() { returnFocus(); }

    /**
     * A global AWT listener that re-focuses the game canvas when it is pressed
     * while it doesn't hold focus.
     */
    private static void installFocusReturn() {
        try {
            Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
                // Acts only on presses on the game component while it lacks focus. The event is
                // never consumed, so the game still receives the press.
                if (event.getID() != MouseEvent.MOUSE_PRESSED || Client.instance == null) return;
                Component game = Client.instance.getGameComponent();
                if (game == null || event.getSource() != game || game.isFocusOwner()) return;
                game.requestFocusInWindow();
            }, AWTEvent.MOUSE_EVENT_MASK);
        } catch (SecurityException ignored) {
            // No AWT listener allowed here; focus just no longer follows clicks.
        }
    }

    /**
     * Ctrl+Shift+P anywhere in the window shows/hides the panel. A global key
     * dispatcher fires even with focus on a child panel. The shortcut acts ONLY
     * while THIS panel's window is the focused one, so with two game windows open
     * each panel is toggled independently. Game focus is restored afterwards.
     */
    private void installHotkey() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .addKeyEventDispatcher(e -> {
            // All modifiers are checked exactly, so Ctrl+Shift+Alt+P and the Meta variants fall
            // through.
            if (e.getID() != KeyEvent.KEY_PRESSED || e.getKeyCode() != KeyEvent.VK_P
                    || !e.isControlDown() || !e.isShiftDown() || e.isAltDown() || e.isMetaDown()) {
                return false;
            }
            // Only when the key event comes from this panel's window.
            Window mine = SwingUtilities.getWindowAncestor(this);
            // A window can itself be the source of a key event, so it counts as its own ancestor
            // here.
            Window from = e.getComponent() == null ? null
                    : (e.getComponent() instanceof Window)
                    ? (Window) e.getComponent()
                    : SwingUtilities.getWindowAncestor(e.getComponent());
            // Returning false leaves the key to normal dispatch, so the other window or the game
            // still sees it.
            if (mine == null || mine != from) return false;
            setHiddenAll(!hiddenAll); // returnFocus() runs at the end of setHiddenAll
            return true; // consume: it belongs to this window
        });
    }

    /** Icon-column button with a painted glyph, selected/hover states. */
    private static final class NavButton extends JButton {
        private final int icon;
        private final Color accent;
        private boolean selected;

        NavButton(String tip, int icon, Color accent) {
            this.icon = icon;
            this.accent = accent;
            setToolTipText(tip);
            setRolloverEnabled(true);
            setFocusPainted(false);
            // A click never takes focus from the game canvas.
            setFocusable(false); // keep focus in the game canvas
            setBorderPainted(false);
            setContentAreaFilled(false);
            setOpaque(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            Dimension d = new Dimension(NAV_WIDTH, 34);
            setPreferredSize(d);
            setMaximumSize(d);
            setMinimumSize(d);
            setAlignmentX(Component.CENTER_ALIGNMENT);
        }

        /**
         * Selection is a plain field kept apart from the button model. It changes only through
         * toggle and setCollapsed, and repaints only on a real change.
         */
        @Override public void setSelected(boolean s) { if (s != selected) { selected = s; repaint(); } }
        @Override public boolean isSelected() { return selected; }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            SpUi.hints(g2);
            boolean over = getModel().isRollover();
            if (selected || over) {
                g2.setColor(selected ? SpUi.PANEL : SpUi.BG);
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
            Color a = SpUi.accent(accent);
            if (selected) { // accent selection rail
                g2.setColor(a);
                g2.fillRect(0, 4, 3, getHeight() - 8);
            }
            Color c = selected ? a : (over ? SpUi.TEXT : SpUi.MUTED);
            // The selected glyph shifts 1 px right to clear the 3 px accent rail.
            SpIcons.paint(g2, icon, getWidth() / 2 + (selected ? 1 : 0), getHeight() / 2, 18, c);
            g2.dispose();
        }
    }

    /**
     * The slim reopen strip shown while collapsed. Sits at the panel's outer (right)
     * edge. Click to expand the toolbar.
     */
    private final class Handle extends JComponent {
        private boolean over;

        Handle() {
            Dimension d = new Dimension(HANDLE_WIDTH, 400);
            setPreferredSize(d);
            setMinimumSize(new Dimension(HANDLE_WIDTH, 10));
            setMaximumSize(new Dimension(HANDLE_WIDTH, Integer.MAX_VALUE));
            setToolTipText("Show the side panel toolbar");
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            addMouseListener(new MouseAdapter() {
                @Override public void mouseClicked(MouseEvent e) { setCollapsed(false); }
                @Override public void mouseEntered(MouseEvent e) { over = true; repaint(); }
                @Override public void mouseExited(MouseEvent e) { over = false; repaint(); }
            });
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            SpUi.hints(g2);
            g2.setColor(over ? SpUi.BG : SpUi.NAV);
            g2.fillRect(0, 0, getWidth(), getHeight());
            // Icon near the top of the strip.
            Color a = SpUi.accent(GOOP);
            g2.setColor(over ? a : SpUi.MUTED);
            int cx = getWidth() / 2;
            SpIcons.paint(g2, 8, cx, 20, 12, over ? a : SpUi.MUTED);
            // Soft rail line so it reads as the panel edge on any background.
            g2.fillRoundRect(cx - 1, getHeight() / 2 - 14, 3, 28, 3, 3);
            g2.dispose();
        }
    }

    /** Queues a command for the client to run through its own :: handler. */
    private static void send(String command) {
        // Dropped silently when logged out. button() has already shown "Log in first" by then.
        if (!Client.loggedIn) return; // nothing to send before login
        // ConcurrentLinkedQueue lets the client drain from its own thread. Commands come out in
        // the order queued.
        COMMANDS.add(command);
        returnFocus(); // keep controllers / arrow keys working
    }

    private static boolean confirm(Component parent, String message) {
        return JOptionPane.showConfirmDialog(parent, message, "Goopy's RSPS",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /** Returns trimmed text if non-empty, else shows a prompt and returns null. */
    private static String need(Component parent, JTextField field, String what) {
        // Whitespace-only input counts as empty.
        String v = field.getText().trim();
        if (v.isEmpty()) {
            JOptionPane.showMessageDialog(parent, "Enter " + what + " first.", "Goopy's RSPS",
                    JOptionPane.INFORMATION_MESSAGE);
            field.requestFocusInWindow();
            return null;
        }
        return v;
    }

    // ---------------- Player tools ----------------
    private JPanel buildPlayerPanel() {
        JPanel p = column();
        p.add(header("Goopy's RSPS", "Player tools", GOOP));

        p.add(section("Teleports"));
        p.add(grid(2,
                button("Home",        () -> "home"),
                button("Casino",      () -> "casino"),
                button("Revenants",   () -> "revs"),
                button("Trading Post",() -> "market")));

        p.add(section("Account"));
        p.add(grid(2,
                button("Bank",           () -> "bank"),
                button("Collect coffer", () -> "collect"),
                button("Store",          () -> "store"),
                button("My credits",     () -> "credits"),
                button("Bonds info",     () -> "bonds"),
                button("Luck",           () -> "luck"),
                button("K/D ratio",      () -> "kdr"),
                button("Money guide",    () -> "guide"),
                button("Prestige",       () -> "prestige"),
                // Tooltip shows the real server command where the label differs.
                tip(button("Titles",     () -> "titles"),
                    "::titles - wear or remove the titles you've earned"),
                tip(button("Achievements", () -> "achievements"),
                    "::achievements - your achievements, progress and rewards to claim"),
                button("Time played",    () -> "timeplayed"),
                button("Vote",           () -> "vote"),
                button("Claim votes",    () -> "claimvote"),
                // Local UI toggle, not a server command: switches the Battle Pass
                // tracker on/off.
                tip(button("BP tracker", () -> {
                        // Does the toggle itself and returns null, so nothing is queued.
                        BattlePassScreen
                                .toggleTrackerFromSidePanel();
                        return null;
                }),
                    "Show or hide the Battle Pass challenge tracker on the game screen")));

        // Discord shortcuts, plus a box that sends a message to #game-chat via ::dc.
        p.add(section("Discord"));
        p.add(grid(2,
                tip(button("Join Discord", () -> "discord"),
                    "::discord - opens the Goopy's RSPS Discord invite in your browser"),
                tip(button("Link account", () -> "linkdiscord"),
                    "::linkdiscord - a one-time code for /link on Discord (Verified + donator roles)"),
                tip(button("Discord chat on/off", () -> "dctoggle"),
                    "::dctoggle - show or hide [Discord] messages in your chat box"),
                tip(button("How it works", () -> "dc"),
                    "::dc <message> talks with the Discord #game-chat channel")));
        JTextField discordLine = field("Message for the Discord #game-chat channel");
        p.add(labeled("Say", discordLine));
        p.add(grid(1, tip(button("Send to Discord", () -> {
            String m = need(this, discordLine, "a message");
            if (m == null) return null;
            // Cleared only once the message is known to be non-empty.
            discordLine.setText("");
            return "dc " + m;
        }), "Sends your message to the Discord #game-chat channel (::dc)")));

        buildGraphicsSection(p);
        buildClientOptionsSection(p);

        p.add(Box.createVerticalGlue());
        return p;
    }

    /**
     * Client-side settings. Each one shows its CURRENT state and is written back
     * to {@link ClientOptions}, so the choice persists across restarts.
     */
    private void buildClientOptionsSection(JPanel p) {
        p.add(section("Client options"));

        p.add(labeled("Timestamps", onOffBox(ClientOptions.chatTimestamps,
                "<html>Show the time in front of each chat line, like [12:34].<br>In game: ::timestamps</html>",
                on -> { ClientOptions.chatTimestamps = on; Client.updateChatbox = true; })));

        p.add(labeled("Commands", onOffBox(ClientOptions.commandHints,
                "<html>Suggestions above the chat line while you type ::<br>Tab completes the first one.</html>",
                on -> ClientOptions.commandHints = on)));

        p.add(labeled("Keep zoom", onOffBox(ClientOptions.rememberZoom,
                "<html>Remember your camera zoom (fixed and resizable each keep their own)<br>across restarts and screen switches.</html>",
                on -> ClientOptions.rememberZoom = on)));

        p.add(labeled("FPS", onOffBox(
                Configuration.displayFps || ClientOptions.showFps,
                "Show the FPS counter in the corner of the game view.",
                on -> { ClientOptions.showFps = on;
                        Configuration.displayFps = on; })));
    }

    private JComboBox<String> onOffBox(boolean on, String tip,
            Consumer<Boolean> change) {
        JComboBox<String> box = combo(new String[]{"On", "Off"});
        box.setSelectedIndex(on ? 0 : 1);
        box.setToolTipText(tip);
        box.addActionListener(e -> {
            // Each change takes effect and is saved at once.
            change.accept(box.getSelectedIndex() == 0);
            ClientOptions.save();
            returnFocus(); // controller/arrow navigation must survive
        });
        return box;
    }

    // --- Graphics section ---
    // Display scale choices and the matching GraphicsOptions.displayScale values.
    private static final String[] SCALE_LABELS =
            {"Auto (crisp)", "1x", "2x", "3x", "4x", "Fit window (fixed)", "Off (old)"};
    /**
     * Parallel to SCALE_LABELS: entry i here belongs to label i, so both arrays must change
     * together.
     */
    private static final int[] SCALE_VALUES = {0, 1, 2, 3, 4, 99, -1};

    /** Screen-mode toggle, mirrored live by {@link #screenModeChanged}. */
    private JComboBox<String> screenModeBox;
    private boolean syncingScreenMode;

    private void buildGraphicsSection(JPanel p) {
        p.add(section("Graphics"));

        screenModeBox = combo(new String[]{"Fixed (classic 765x503)", "Resizable"});
        screenModeBox.setSelectedIndex(Client.frameMode == Client.ScreenMode.FIXED ? 0 : 1);
        screenModeBox.setToolTipText("<html>Fixed: the classic 765x503 game frame (the default).<br>"
                + "Resizable: the game fills the window and you can resize or maximize it.<br>"
                + "Remembered for next time. Also in the Settings tab.</html>");
        screenModeBox.addActionListener(e -> {
            // The guard stops a sync from screenModeChanged from sending a screen-mode request
            // back to the client.
            if (!syncingScreenMode)
                Client.requestScreenMode(screenModeBox.getSelectedIndex() == 0
                        ? Client.ScreenMode.FIXED : Client.ScreenMode.RESIZABLE);
            returnFocus();
        });
        p.add(labeled("Screen", screenModeBox));

        JComboBox<String> scale = combo(SCALE_LABELS);
        // If the stored value matches no entry, the combo keeps its first item.
        for (int i = 0; i < SCALE_VALUES.length; i++)
            if (SCALE_VALUES[i] == GraphicsOptions.displayScale)
                scale.setSelectedIndex(i);
        scale.setToolTipText("<html>How the game is put on your screen.<br>"
                + "Auto: sharp whole-number scaling that matches your Windows display scaling "
                + "(no blurry or uneven pixels).<br>"
                + "Off (old): let Java/Windows stretch it like before.</html>");
        scale.addActionListener(e -> {
            GraphicsOptions.displayScale =
                    SCALE_VALUES[Math.max(0, scale.getSelectedIndex())];
            GraphicsOptions.save();
            Presentation.optionsChanged();
            returnFocus();
        });
        p.add(labeled("Scale", scale));

        // 3D anti-aliasing; the tooltip states its cost.
        JComboBox<String> aa = combo(new String[]{"Off (classic)", "2x supersampling"});
        aa.setSelectedIndex(
                GraphicsOptions.antiAliasing == 2 ? 1 : 0);
        aa.setToolTipText("<html>Smooth 3D edges (the interface stays pixel-sharp).<br>"
                + "2x renders the 3D view at double size: roughly 2-3x the 3D cost.<br>"
                + "Fine in fixed mode; in a big resizable window it can lower your FPS.</html>");
        aa.addActionListener(e -> {
            GraphicsOptions.antiAliasing =
                    aa.getSelectedIndex() == 1 ? 2 : 0;
            GraphicsOptions.save();
            returnFocus();
        });
        p.add(labeled("Smooth", aa));

        // Bilinear texture filtering, opt-in.
        JComboBox<String> tex = combo(new String[]{"Off (classic)", "Bilinear"});
        tex.setSelectedIndex(GraphicsOptions.textureFiltering ? 1 : 0);
        tex.setToolTipText("Bilinear: smooth texture pixels up close (same textures, filtered). Small cost.");
        tex.addActionListener(e -> {
            GraphicsOptions.textureFiltering = tex.getSelectedIndex() == 1;
            GraphicsOptions.save();
            returnFocus();
        });
        p.add(labeled("Textures", tex));

        // Live readout of the screen scale and game scale factor, polled once a second.
        JLabel infoText = new JLabel();
        infoText.setFont(FONT.deriveFont(10.5f));
        infoText.setForeground(MUTED);
        infoText.setBorder(new EmptyBorder(2, 2, 0, 2));
        infoText.setAlignmentX(LEFT_ALIGNMENT);
        infoText.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
        p.add(infoText);
        new Timer(1000, e -> {
            // isShowing is false while this tab is closed or the panel is hidden.
            if (!isShowing()) return; // no point polling a hidden panel
            double os = Presentation.osScale();
            int f = Presentation.factor();
            String text = "Screen " + Math.round(os * 100) + "%, game x" + f;
            double dpi = Presentation.reportedDpiScale();
            // Example: os 1.0, dpi 1.5 and factor 1 give "Screen ~150%: try 2x". Otherwise it
            // reads, e.g., "Screen 125%, game x2".
            if (os == 1.0 && dpi > 1.2 && f == 1)
                text = "Screen ~" + Math.round(dpi * 100) + "%: try 2x";
            // FPS-counter mode only: show the 3D scene render time.
            if (Client.instance != null && Configuration.displayFps) {
                text += String.format(", 3D %.1f ms",
                        SceneAA.lastSceneMs);
            }
            infoText.setText(text);
        }).start();
    }

    /** Whether the owner spawn search box is on screen now. */
    public static boolean spawnSearchShown() {
        GoopySidebar s = instance;
        return s != null && s.spawnSearch != null && s.spawnSearch.isShowing();
    }

    /** Mirrors a screen-mode change made elsewhere into the combo. */
    public static void screenModeChanged(boolean fixed) {
        GoopySidebar s = instance;
        if (s == null) return;
        SwingUtilities.invokeLater(() -> {
            if (s.screenModeBox != null
                    && s.screenModeBox.getSelectedIndex() != (fixed ? 0 : 1)) {
                // setSelectedIndex fires the action listener, hence the flag around it.
                // invokeLater keeps this on the event thread whatever thread calls in.
                s.syncingScreenMode = true;
                s.screenModeBox.setSelectedIndex(fixed ? 0 : 1);
                s.syncingScreenMode = false;
            }
        });
    }

    private static JComboBox<String> combo(String[] items) {
        JComboBox<String> c = new JComboBox<>(items);
        c.setFont(FONT);
        // Sets a fixed width for the combo, so long entries like "Fixed (classic 765x503)" do not
        // widen the column.
        c.setPrototypeDisplayValue("Off (classic)"); // stable width -> no reflow
        c.setMinimumSize(new Dimension(40, 22));
        c.setFocusable(false);
        return c;
    }

    // ---------------- Staff tools ----------------
    private JPanel buildStaffPanel() {
        JPanel p = column();
        p.add(header("Staff", "Moderator, Admin, Staff Manager and Owner tools", STAFF));
        // Staff Manager badge, shown only to rank 8 (see the rank poll).
        JLabel badge = new JLabel("Staff Manager", new ImageIcon(
                StaffManagerBadge.image(2)), javax.swing.SwingConstants.LEFT);
        badge.setFont(FONT.deriveFont(Font.BOLD));
        badge.setForeground(new Color(0x8FD14F));
        badge.setAlignmentX(LEFT_ALIGNMENT);
        badge.setBorder(new EmptyBorder(2, 2, 4, 2));
        badge.setVisible(false);
        managerBadge = badge;
        p.add(badge);
        JTextField target = field("Player name");
        p.add(section("Target player"));
        p.add(labeled("Player", target));

        p.add(section("Moderator"));
        p.add(grid(2,
                targeted("Tele to",        "teleto",      target, null),
                targeted("Kick",           "kick",        target, "Kick %s?"),
                targeted("Mute",           "mute",        target, "Mute %s?"),
                targeted("Unmute",         "unmute",      target, null),
                targeted("Ban",            "ban",         target, "Ban %s? This logs them out."),
                targeted("Unban",          "unban",       target, null),
                targeted("Check credits",  "checkcredits",target, null),
                button("Staff online",     () -> "staff"),
                button("Players online",   () -> "players"),
                // A message to every online staff member.
                button("Staff chat",       () -> {
                        String m = JOptionPane.showInputDialog(this,
                                "Message to every staff member online:");
                        return (m == null || m.trim().isEmpty()) ? null
                                : "staffchat " + m.trim();
                })));

        p.add(section("Jail & court (Goopy Isle)"));
        p.add(grid(2,
                jailButton("Jail 30 min",  target, 30),
                jailButton("Jail 24 hours", target, 24 * 60),
                targeted  ("Unjail",       "unjail", target, null),
                button    ("Jailed list",  () -> "jailed"),
                targeted  ("Talk (court)", "talk", target, null),
                targeted  ("End talk",     "endtalk", target, null)));
        // Quick travel to the jail + court region.
        p.add(grid(1,
                button    ("Go to Goopy Isle",   () -> "isle")));

        p.add(section("Administrator"));
        p.add(grid(2,
                targeted("Tele to me",  "teletome", target, null),
                targeted("IP mute",     "ipmute",   target, "IP mute %s?"),
                targeted("Verify host", "sethost",  target, null),
                targeted("Unverify host","removehost", target, null),
                button("Save all",      () -> "saveall"),
                button("Reload shops",  () -> "reloadshops"),
                button("Reload drops",  () -> "reloaddrops"),
                button("Reload items",  () -> "reloaditemdefs"),
                targeted("Check player","checkplayer", target, null),
                targeted("Trade history","tradehistory", target, null),
                button("Reports",       () -> "reports")));

        // Staff Manager records. Suspension and warnings need a reason and stay
        // chat commands (see the note below).
        p.add(section("Staff Manager"));
        p.add(grid(2,
                targeted("Staff record", "staffhistory", target, null),
                targeted("Staff logs",   "stafflogs",    target, null),
                targeted("Restore rank", "staffrestore", target,
                        "Give %s their suspended rank back?"),
                button  ("Open staff panel", () -> "panel")));
        p.add(note("Suspend / warn with a reason in chat: ::staffsuspend name hours reason, ::staffwarn name reason."));

        // Stats via ::setstat and items via ::item. Hidden until the rank poll
        // confirms PlayerRights.canSpawnItems.
        JPanel spawnBox = new JPanel();
        spawnBox.setLayout(new BoxLayout(spawnBox, BoxLayout.Y_AXIS));
        spawnBox.setBackground(PANEL);
        spawnBox.setAlignmentX(LEFT_ALIGNMENT);
        // Shown by the rank poll once PlayerRights.canSpawnItems holds.
        spawnBox.setVisible(false);
        this.spawnTools = spawnBox;
        p.add(spawnBox);
        spawnBox.add(section("Set stats"));
        JComboBox<String> skill = new JComboBox<>(new String[]{
                "all", "attack", "defence", "strength", "hitpoints", "ranged", "prayer",
                "magic", "cooking", "woodcutting", "fletching", "fishing", "firemaking",
                "crafting", "smithing", "mining", "herblore", "agility", "thieving",
                "slayer", "farming", "runecrafting", "construction"});
        style(skill);
        JTextField statLevel = field("Level 1-99");
        spawnBox.add(labeled("Skill", skill));
        spawnBox.add(labeled("Level", statLevel));
        spawnBox.add(grid(2,
                button("Set stat", () -> setStat(target, skill, statLevel, null)),
                button("Max all (99)", () -> setStat(target, null, null, "99"))));

        spawnBox.add(section("Spawn items (Owner / Staff Manager)"));
        JTextField item = field("Item name or id");
        JTextField amount = field("Amount");
        amount.setText("1");
        spawnBox.add(labeled("Item", item));
        spawnBox.add(labeled("Amount", amount));
        spawnBox.add(grid(1, button("Spawn", () -> {
            String i = need(this, item, "an item name or id");
            if (i == null) return null;
            // A non-numeric or empty amount is left out, giving just "item <name>".
            String a = amount.getText().trim().matches("\\d+")
                    ? " " + amount.getText().trim() : "";
            return "item " + i + a;
        })));

        // OWNER-ONLY: browse the server's full item list and click to spawn.
        ownerSpawn = buildOwnerSpawnSection(target);
        // Shown only by the rank poll, and only to the owner rank.
        ownerSpawn.setVisible(false);    // only an owner ever sees it
        p.add(ownerSpawn);

        p.add(section("Owner"));
        p.add(grid(1, button("Open Owner Panel", () -> "panel")));

        // Credits: confirmed before sending.
        JTextField credits = field("Credits");
        JTextField reason = field("Reason / payment ref");
        p.add(labeled("Credits", credits));
        p.add(labeled("Note", reason));
        p.add(grid(2,
                button("Give credits",   () -> credits("givecredits", target, credits, reason)),
                button("Remove credits", () -> credits("removecredits", target, credits, reason))));

        JComboBox<String> rank = new JComboBox<>(new String[]{
                "player", "support", "moderator", "cm", "admin", "staffmanager", "owner"});
        style(rank);
        p.add(labeled("Rank", rank));
        p.add(grid(2,
                button("Set rank", () -> {
                    String t = need(this, target, "a player name");
                    if (t == null) return null;
                    // Demotions matter too, not just promotions.
                    return confirm(this, "Set " + t + " to " + rank.getSelectedItem() + "?")
                            ? "setrank " + t + " " + rank.getSelectedItem() : null;
                }),
                button("Reload store", () -> "reloadstore")));

        // Broadcast to everyone.
        JTextField announce = field("Message to everyone");
        p.add(labeled("Say", announce));
        p.add(grid(1, button("Announce", () -> {
            String m = need(this, announce, "a message");
            if (m == null) return null;
            announce.setText("");
            return "announce " + m;
        })));

        p.add(section("Developer"));
        p.add(grid(2,
                button("Coords",      () -> "coords"),
                button("Noclip",      () -> "noclip"),
                button("Infinite HP", () -> "infhp"),
                button("DB stats",    () -> "dbstats")));

        p.add(Box.createVerticalGlue());
        return p;
    }

    /**
     * Support-rank (7) card: a small list of buttons only - no free-text
     * item/credit/rank fields, no admin tools.
     */
    private JPanel buildHelperPanel() {
        JPanel p = column();
        p.add(header("Staff", "Support tools", STAFF, new ImageIcon(
                HelperInsignia.image(2))));
        JTextField target = field("Player name");
        p.add(section("Target player"));
        p.add(labeled("Player", target));

        p.add(section("Support"));
        p.add(grid(2,
                targeted("Tele to", "teleto", target, null),
                button("Staff online", () -> "staff"),
                targeted("Mute",    "mute",   target, "Mute %s?"),
                targeted("Unmute",  "unmute", target, null),
                button("Staff chat", () -> {
                    String m = JOptionPane.showInputDialog(this,
                            "Message to every staff member online:");
                    return (m == null || m.trim().isEmpty()) ? null
                            : "staffchat " + m.trim();
                })));
        p.add(note("Support can mute players only (not staff), and can't teleport into or out of the Wilderness."));

        p.add(Box.createVerticalGlue());
        return p;
    }

    // POWER SPAWN LIST ------------------------------------------------------
    // The server's item list (delivered through onSpawnList), searchable and
    // spawned by a click. Clicks send ::item, or ::give to the target player.
    private static final String[] SPAWN_KINDS = {"All items", "Weapons", "Armour & worn", "Other", "Pets"};
    private final DefaultListModel<SpawnItem> spawnModel = new DefaultListModel<>();
    /**
     * Starts empty, so the count label reads "No list yet" until the server answers.
     */
    private SpawnItem[] spawnAll = new SpawnItem[0];
    private JLabel spawnCount;
    private JTextField spawnSearch;
    private JComboBox<String> spawnKind;

    static final class SpawnItem {
        final int id; final String name; final int kind; // 0 weapon,1 armour,2 other,3 pet
        SpawnItem(int id, String name, int kind) {
            this.id = id; this.name = name; this.kind = kind;
        }
    }

    private JComponent buildOwnerSpawnSection(JTextField target) {
        JPanel box = new JPanel();
        box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
        box.setBackground(PANEL);
        box.setAlignmentX(LEFT_ALIGNMENT);
        box.add(section("Owner – spawn"));

        spawnSearch = field("Search by name or id");
        // Every edit rebuilds the model from spawnAll.
        spawnSearch.getDocument().addDocumentListener(new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent e) { filterSpawnList(); }
            @Override public void removeUpdate(DocumentEvent e) { filterSpawnList(); }
            @Override public void changedUpdate(DocumentEvent e) { filterSpawnList(); }
        });
        // In the browser the page is told that the search box takes text.
        spawnSearch.addMouseListener(new MouseAdapter() {
            @Override public void mousePressed(MouseEvent e) {
                if (WebSocketBridge.isWebClient()) WebTextInput.spawnSearchClicked();
            }
        });
        box.add(labeled("Search", spawnSearch));
        spawnKind = combo(SPAWN_KINDS);
        spawnKind.addActionListener(e -> filterSpawnList());
        box.add(labeled("Show", spawnKind));

        JList<SpawnItem> list = new JList<SpawnItem>(spawnModel) {
            // Always fill the viewport width, even with few matches.
            @Override public boolean getScrollableTracksViewportWidth() { return true; }
        };
        list.setBackground(CARD);
        list.setForeground(TEXT);
        list.setFont(FONT);
        // The fixed 22 px rows match the scroll unit increment below, so one wheel step moves one
        // row.
        list.setFixedCellHeight(22);
        list.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Rows paint the item id right-aligned.
        list.setCellRenderer(new SpawnRow());
        list.setToolTipText("Click: spawn 1   Shift+click: 10   Ctrl+click: 100"
                + "   Right-click: more");
        list.addMouseListener(new MouseAdapter() {
            @Override public void mouseReleased(MouseEvent e) {
                int i = list.locationToIndex(e.getPoint());
                // locationToIndex clamps: ignore clicks below the last row.
                if (i < 0 || !list.getCellBounds(i, i).contains(e.getPoint())) return;
                // Selected first, so a right-click highlights its row before the menu opens.
                list.setSelectedIndex(i);
                SpawnItem sel = spawnModel.get(i);
                if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
                    spawnMenu(list, e.getX(), e.getY(), sel, target);
                } else if (SwingUtilities.isLeftMouseButton(e)) {
                    // Click = 1, Shift = 10, Ctrl = 100; larger amounts live in the popup.
                    spawn(sel, e.isControlDown() ? 100 : e.isShiftDown() ? 10 : 1, target);
                }
            }
        });
        JScrollPane listScroll = new JScrollPane(
                list, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        listScroll.setBorder(BorderFactory.createLineBorder(BG));
        listScroll.getVerticalScrollBar().setUnitIncrement(22);
        listScroll.setAlignmentX(LEFT_ALIGNMENT);
        // Opens tall enough to read, capped so the rest of the panel stays visible.
        listScroll.setPreferredSize(new Dimension(212, 242));
        listScroll.setMaximumSize(new Dimension(Integer.MAX_VALUE, 242));
        box.add(listScroll);

        spawnCount = new JLabel("Open this tab to load the list.");
        spawnCount.setFont(FONT.deriveFont(10.5f));
        spawnCount.setForeground(MUTED);
        spawnCount.setBorder(new EmptyBorder(3, 2, 3, 2));
        spawnCount.setAlignmentX(LEFT_ALIGNMENT);
        box.add(spawnCount);
        box.add(note("Click 1 · Shift 10 · Ctrl 100 · Right-click more"));

        // Route clicks to the Target player's inventory instead of the clicker's.
        JCheckBox toTarget = new JCheckBox("Give to target player");
        toTarget.setFont(FONT);
        toTarget.setForeground(TEXT);
        toTarget.setBackground(PANEL);
        toTarget.setFocusPainted(false);
        toTarget.setToolTipText("Ticked: clicks send ::give <target> <id> <amount> instead of ::item");
        toTarget.setAlignmentX(LEFT_ALIGNMENT);
        box.add(toTarget);
        // Stash the checkbox on the target field so spawn() can reach it.
        target.putClientProperty("goopy.giveToTarget", toTarget);

        box.add(grid(1, button("Refresh list", () -> "spawnlist")));
        // Max evolving armour: your own, or the Target player's after a confirm.
        box.add(grid(2,
                tip(button("Max my armour", () -> "maxarmour"),
                        "::maxarmour - your evolving armour to tier 10, max level"),
                tip(button("Max target's", () -> {
                    String t = need(this, target, "a player name");
                    if (t == null) return null;
                    return confirm(this, "Max " + t + "'s evolving armour (tier 10)?")
                            ? "maxarmour " + t : null;
                }), "::maxarmour <target> - the Target player's evolving armour to tier 10")));
        return box;
    }

    /** Row with the item id right-aligned in muted text; rows alternate background. */
    private static final class SpawnRow extends JLabel
            implements ListCellRenderer<SpawnItem> {
        private String idText = "";
        /**
         * The 44 px right border keeps the name clear of the id painted in paintComponent.
         */
        SpawnRow() { setOpaque(true); setFont(FONT); setBorder(new EmptyBorder(0, 6, 0, 44)); }
        @Override public Component getListCellRendererComponent(JList<? extends SpawnItem> l,
                SpawnItem v, int index, boolean sel, boolean foc) {
            setText(v.name);
            // One renderer instance paints every row, so idText must be set on each call.
            idText = String.valueOf(v.id);
            setBackground(sel ? HOVER : (index % 2 == 0 ? CARD : PANEL));
            setForeground(v.kind == 0 ? new Color(0xE07A7A)
                    : v.kind == 1 ? GOOP : TEXT);
            return this;
        }
        @Override protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(FONT.deriveFont(10.5f));
            g2.setColor(MUTED);
            FontMetrics fm = g2.getFontMetrics();
            // The id is right-aligned 6 px from the edge, with its baseline centred vertically.
            g2.drawString(idText, getWidth() - 6 - fm.stringWidth(idText),
                    (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
            g2.dispose();
        }
    }

    /** Receives the server's spawn list. */
    public static void onSpawnList(int[] ids, String[] names, int[] kinds) {
        // names and kinds must be at least as long as ids. The array is built on the caller's
        // thread and handed to the panel only on the event thread.
        SpawnItem[] a = new SpawnItem[ids.length];
        for (int i = 0; i < ids.length; i++) a[i] = new SpawnItem(ids[i], names[i], kinds[i]);
        GoopySidebar s = instance;
        // With no panel, the list is dropped.
        if (s == null) return;
        SwingUtilities.invokeLater(() -> { s.spawnAll = a; s.filterSpawnList(); });
    }

    private void filterSpawnList() {
        // Listeners can fire while the section is still being built. Nothing is filtered until the
        // search field exists.
        if (spawnSearch == null) return;
        String q = spawnSearch.getText().trim().toLowerCase();
        // SPAWN_KINDS index i filters SpawnItem.kind i - 1. Its order must therefore stay Weapons,
        // Armour, Other, Pets after "All items".
        int kind = spawnKind == null ? 0 : spawnKind.getSelectedIndex() - 1; // -1 = all kinds
        spawnModel.clear();
        for (SpawnItem it : spawnAll) {
            if (kind >= 0 && it.kind != kind) continue;
            // Worked example: the query "45" matches ids 45, 450 and 4512 by prefix, plus any name
            // containing "45". Names match case-insensitively, since both sides are lowercased.
            if (!q.isEmpty() && !(it.name.toLowerCase().contains(q)
                                   || String.valueOf(it.id).startsWith(q))) continue;
            spawnModel.addElement(it);
        }
        if (spawnCount != null)
            spawnCount.setText(spawnAll.length == 0 ? "No list yet - press Refresh list."
                    : spawnModel.size() + " of " + spawnAll.length + " items");
    }

    private void spawnMenu(Component on, int x, int y, SpawnItem item, JTextField target) {
        JPopupMenu menu = new JPopupMenu();
        JLabel title = new JLabel("  " + item.name + " (" + item.id + ")");
        title.setFont(BOLD);
        menu.add(title);
        menu.addSeparator();
        for (int a : new int[]{1, 10, 100, 1000}) {
            // Grouped digits, e.g. "Spawn 1,000".
            JMenuItem mi = new JMenuItem("Spawn " + String.format("%,d", a));
            mi.addActionListener(e -> spawn(item, a, target));
            menu.add(mi);
        }
        JMenuItem x2 = new JMenuItem("Spawn X...");
        x2.addActionListener(e -> {
            String v = JOptionPane.showInputDialog(this,
                    "How many " + item.name + "?", "Goopy's RSPS",
                    JOptionPane.QUESTION_MESSAGE);
            // At most 10 digits keeps parseLong from overflowing, and 0 is rejected.
            if (v != null && v.trim().matches("\\d{1,10}")
                    && Long.parseLong(v.trim()) > 0) {
                // Clamp to the int range.
                spawn(item, (int) Math.min(Long.parseLong(v.trim()), Integer.MAX_VALUE), target);
            }
        });
        menu.add(x2);
        menu.show(on, x, y);
    }

    private void spawn(SpawnItem item, int amount, JTextField target) {
        if (!Client.loggedIn) return; // nothing can be spawned from the login screen
        // The checkbox arrives through the client property set in buildOwnerSpawnSection. Without
        // it, or while it is unticked, items go to the clicker.
        Object box = target.getClientProperty("goopy.giveToTarget");
        if (box instanceof JCheckBox && ((JCheckBox) box).isSelected()) {
            String t = need(this, target, "a target player (or untick Give to target player)");
            if (t == null) return;
            send("give " + t + " " + item.id + " " + amount);
        } else {
            // Spawn into your own inventory.
            send("item " + item.id + " " + amount);
        }
    }

    /** Small muted hint text under a control group. */
    private static JComponent note(String text) {
        JLabel l = new JLabel("<html><div style='width:176px'>" + text + "</div></html>");
        l.setFont(FONT.deriveFont(10.5f));
        l.setForeground(MUTED);
        l.setBorder(new EmptyBorder(2, 2, 4, 2));
        l.setAlignmentX(LEFT_ALIGNMENT);
        // Height is pinned to the preferred height measured once here, with the text wrapped at
        // the 176 px width.
        l.setMaximumSize(new Dimension(Integer.MAX_VALUE, l.getPreferredSize().height));
        return l;
    }

    /** Confirmed ::setstat; {@code fixedLevel}, when set, replaces the level field. */
    private String setStat(JTextField target, JComboBox<String> skill,
                           JTextField level, String fixedLevel) {
        String t = need(this, target, "a player name");
        if (t == null) return null;
        String sk = (skill == null) ? "all" : String.valueOf(skill.getSelectedItem());
        // "Max all" passes null for skill and level, giving "all" at 99 without reading the level
        // field.
        String lv = (fixedLevel != null) ? fixedLevel : need(this, level, "a level");
        if (lv == null) return null;
        // The regex allows one or two digits, so "100" and "-5" fail before parsing. The range
        // check then rejects 0 and "00". A leading zero such as "05" passes and is sent as typed.
        if (!lv.matches("\\d{1,2}") || Integer.parseInt(lv) < 1 || Integer.parseInt(lv) > 99) {
            JOptionPane.showMessageDialog(this, "The level must be a number from 1 to 99.");
            return null;
        }
        return confirm(this, "Set " + sk + " to " + lv + " for " + t + "?")
                ? "setstat " + sk + " " + lv + " " + t : null;
    }

    /** Validates + confirms a credit change; spaces in the name become _. */
    private String credits(String cmd, JTextField target, JTextField amount, JTextField reason) {
        String t = need(this, target, "a player name");
        if (t == null) return null;
        String a = need(this, amount, "an amount");
        if (a == null) return null;
        // Digits only: no sign, no decimals.
        if (!a.matches("\\d+")) {
            JOptionPane.showMessageDialog(this, "Credits must be a whole number.");
            return null;
        }
        if (!confirm(this, (cmd.equals("givecredits") ? "Give " : "Remove ")
                + a + " credits " + (cmd.equals("givecredits") ? "to " : "from ") + t + "?"))
            return null;
        String r = reason.getText().trim();
        // Spaces in the name become underscores. The reason goes last and keeps its spaces, e.g.
        // "givecredits John_Smith 500 paid".
        return cmd + " " + t.replace(' ', '_') + " " + a + (r.isEmpty() ? "" : " " + r);
    }

    /** Confirmed ::jail with a preset duration. */
    private JButton jailButton(String label, JTextField target, int minutes) {
        return button(label, () -> {
            String t = need(this, target, "a player name");
            if (t == null) return null;
            // 30 reads "30 minutes" and 1440 reads "24 hour(s)". The command always carries
            // minutes.
            if (!confirm(this, "Jail " + t + " for "
                    + (minutes >= 60 ? (minutes / 60) + " hour(s)" : minutes + " minutes") + "?"))
                return null;
            // Spaces in the name become underscores, as in credits().
            return "jail " + t.replace(' ', '_') + " " + minutes;
        });
    }

    /** Builds ::cmd <player> with an optional confirmation. */
    private JButton targeted(String label, String cmd, JTextField target, String confirmFmt) {
        return button(label, () -> {
            String t = need(this, target, "a player name");
            if (t == null) return null;
            // The player name fills the %s in the confirmation text.
            if (confirmFmt != null && !confirm(this, String.format(confirmFmt, t))) return null;
            return cmd + " " + t;
        });
    }

    // ---------------- shared builders ----------------
    private static JPanel column() {
        JPanel p = new FitWidthPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.setBackground(PANEL);
        p.setBorder(new EmptyBorder(8, 8, 10, 8));
        return p;
    }

    /**
     * Scroll-view column that always spans the viewport width, so JScrollPane never
     * shows a horizontal bar. Tracking the width also lets "labeled"/"grid" read the
     * live panel width and re-flow.
     */
    static final class FitWidthPanel extends JPanel implements Scrollable {
        @Override public Dimension getPreferredScrollableViewportSize() { return getPreferredSize(); }
        @Override public int getScrollableUnitIncrement(Rectangle r, int o, int d) { return 18; }
        /**
         * Example: a 400-high viewport scrolls 364 per block, keeping 36 px of context. The step
         * is never under 18.
         */
        @Override public int getScrollableBlockIncrement(Rectangle r, int o, int d) { return Math.max(18, r.height - 36); }
        @Override public boolean getScrollableTracksViewportWidth() { return true; }
        /**
         * Height is not tracked, so a tall column scrolls vertically.
         */
        @Override public boolean getScrollableTracksViewportHeight() { return false; }
    }

    private static JComponent header(String title, String sub, Color accent) {
        return header(title, sub, accent, null);
    }

    /** Header with an optional icon next to the title. */
    private static JComponent header(String title, String sub, Color accent, Icon icon) {
        JPanel h = new JPanel(new GridLayout(2, 1));
        h.setBackground(PANEL);
        h.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 2, 0, accent),
                new EmptyBorder(0, 2, 6, 2)));
        JLabel t = new JLabel(title);
        t.setFont(BOLD.deriveFont(15f));
        t.setForeground(accent);
        if (icon != null) { t.setIcon(icon); t.setIconTextGap(6); }
        JLabel s = new JLabel(sub);
        s.setFont(FONT.deriveFont(11f));
        s.setForeground(MUTED);
        h.add(t);
        h.add(s);
        h.setAlignmentX(LEFT_ALIGNMENT);
        // The icon header gets 8 px more height.
        h.setMaximumSize(new Dimension(Integer.MAX_VALUE, icon != null ? 56 : 48));
        return h;
    }

    private static JComponent section(String title) {
        JLabel l = new JLabel(title.toUpperCase());
        l.setFont(BOLD.deriveFont(10.5f));
        l.setForeground(MUTED);
        l.setBorder(new EmptyBorder(12, 2, 5, 2));
        l.setAlignmentX(LEFT_ALIGNMENT);
        l.setMaximumSize(new Dimension(Integer.MAX_VALUE, 32));
        return l;
    }

    private static JComponent grid(int cols, JComponent... items) {
        // The wrapper caps the height at the grid's preferred height.
        JPanel g = new JPanel(new FitGrid(cols, 4));
        g.setBackground(PANEL);
        for (JComponent c : items) g.add(c);
        g.setAlignmentX(LEFT_ALIGNMENT);
        JPanel wrap = new JPanel(new BorderLayout()) {
            @Override public Dimension getMaximumSize() {
                // Caps the height so BoxLayout never stretches the grid into spare vertical space.
                return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
            }
        };
        wrap.setBackground(PANEL);
        wrap.setBorder(new EmptyBorder(0, 0, 4, 0));
        wrap.add(g);
        wrap.setAlignmentX(LEFT_ALIGNMENT);
        return wrap;
    }

    /**
     * Width-adaptive button grid: up to {@code cols} columns, dropping columns while
     * the widest visible child no longer fits. Hidden children take no cell.
     */
    static final class FitGrid implements LayoutManager {
        private static final int ROW = 26;
        private final int cols, gap;
        /**
         * A column count below 1 becomes 1, so the divisions by n never divide by zero.
         */
        FitGrid(int cols, int gap) { this.cols = Math.max(1, cols); this.gap = gap; }

        private int cell(Container c) {
            int w = 0;
            for (Component k : c.getComponents())
                if (k.isVisible()) w = Math.max(w, k.getPreferredSize().width);
            return w;
        }
        /** Most columns (1..cols) whose cells still fit the width. */
        private int columns(Container c, int width) {
            int cell = cell(c), n = cols;
            while (n > 1 && (width - gap * (n - 1)) / n < cell) n--;
            return n;
        }
        private int visible(Container c) {
            int n = 0;
            for (Component k : c.getComponents()) if (k.isVisible()) n++;
            return n;
        }
        /** Size for {@code width} (0 = natural: cols x cell). */
        private Dimension size(Container c, int width) {
            Insets in = c.getInsets();
            // A width of 0 asks for the natural size: cols cells of the widest button plus the
            // gaps between them.
            int avail = (width > 0) ? width - in.left - in.right : cols * cell(c) + gap * (cols - 1);
            // Rows round up. Fifteen visible buttons in two columns make 8 rows, 8 * 26 + 7 * 4 =
            // 236 px high.
            int n = columns(c, avail), rows = (visible(c) + n - 1) / n;
            return new Dimension(Math.min(avail, n * cell(c) + gap * (n - 1)) + in.left + in.right,
                                 rows * ROW + Math.max(0, rows - 1) * gap + in.top + in.bottom);
        }
        @Override public Dimension preferredLayoutSize(Container c) {
            // Sized from the wrapper's width, which follows the viewport. The grid's own width is
            // used only while the parent has none yet, and 0 gives the natural size.
            int w = c.getParent() != null ? c.getParent().getWidth() : 0;
            return size(c, w > 0 ? w : c.getWidth());
        }
        @Override public Dimension minimumLayoutSize(Container c) {
            // A zero minimum width lets the column shrink and shed grid columns instead of forcing
            // the viewport wider.
            return new Dimension(0, preferredLayoutSize(c).height);
        }
        @Override public void layoutContainer(Container c) {
            Insets in = c.getInsets();
            int avail = c.getWidth() - in.left - in.right;
            // Cells share the width equally, so buttons stretch past their preferred width. A cell
            // is at least 1 px wide.
            int n = columns(c, avail), w = Math.max(1, (avail - gap * (n - 1)) / n), i = 0;
            for (Component k : c.getComponents()) {
                if (!k.isVisible()) continue;
                int r = i / n, col = i % n;
                k.setBounds(in.left + col * (w + gap), in.top + r * (ROW + gap), w, ROW);
                i++;
            }
            // Re-layout later if the height needed for this width changed.
            if (c.getHeight() != size(c, c.getWidth()).height)
                SwingUtilities.invokeLater(c::revalidate);
        }
        @Override public void addLayoutComponent(String n, Component k) {}
        @Override public void removeLayoutComponent(Component k) {}
    }

    /** A label + field row. */
    private static JComponent labeled(String label, JComponent field) {
        JPanel row = new JPanel(new BorderLayout(6, 0));
        row.setBackground(PANEL);
        JLabel l = new JLabel(label);
        l.setFont(FONT);
        l.setForeground(TEXT);
        // A fixed 70 px label column lines the fields up across rows.
        l.setPreferredSize(new Dimension(70, 24));
        row.add(l, BorderLayout.WEST);
        row.add(field, BorderLayout.CENTER);
        row.setBorder(new EmptyBorder(0, 0, 4, 0));
        row.setAlignmentX(LEFT_ALIGNMENT);
        row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
        return row;
    }

    private static JTextField field(String hint) {
        JTextField f = new JTextField();
        f.setToolTipText(hint);
        style(f);
        f.setCaretColor(TEXT);
        f.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(BG), new EmptyBorder(2, 5, 2, 5)));
        return f;
    }

    private static void style(JComponent c) { c.setBackground(CARD); c.setForeground(TEXT); c.setFont(FONT); }

    /** Replaces a button's tooltip; used where the label doesn't map 1:1 to the command. */
    private static JButton tip(JButton b, String tooltip) {
        b.setToolTipText(tooltip);
        return b;
    }

    /** Builds a styled grid button. The {@code command} supplier runs on
     *  click; a non-null result is queued in {@link #COMMANDS} as a {@code ::}
     *  command, {@code null} cancels the click (e.g. user declined a confirm dialog). */
    private static JButton button(String label, Supplier<String> command) {
        JButton b = new JButton(label);
        b.setFont(FONT);
        b.setForeground(TEXT);
        b.setBackground(CARD);
        b.setFocusPainted(false);
        b.setContentAreaFilled(false);
        b.setOpaque(true);
        b.setBorder(new EmptyBorder(5, 4, 5, 4));
        b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Default tooltip: the label as a ::command.
        b.setToolTipText("::" + label.toLowerCase());
        b.addMouseListener(new MouseAdapter() {
            @Override public void mouseEntered(MouseEvent e) { b.setBackground(HOVER); }
            @Override public void mouseExited(MouseEvent e) { b.setBackground(CARD); }
        });
        b.addActionListener(e -> {
            // Checked before the supplier runs, so no confirm dialog or field prompt appears while
            // logged out.
            if (!Client.loggedIn) {
                JOptionPane.showMessageDialog(b, "Log in first.", "Goopy's RSPS",
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // A null result cancels the click and queues nothing.
            String cmd = command.get();
            if (cmd != null) send(cmd);
        });
        return b;
    }
}
