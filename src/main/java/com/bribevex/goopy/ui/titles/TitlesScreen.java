/*
 * Shows the player's earned and unearned titles as a scrolling list and lets them wear one or take
 * it off. Snapshots arrive through onMessage. State.read parses each one into State and Row
 * objects, and the result replaces the screen's state whole. Each frame, render draws the
 * worn-title card, the grouped list and a footer from that snapshot. Clicks and a right-click menu
 * become "wear" and "remove" commands through one rate-limited send. A row sent for wearing stays
 * outlined until the next snapshot arrives. Row and button rectangles from the last frame are kept
 * so outside code can hit-test them.
 */
package com.bribevex.goopy.ui.titles;

import com.bribevex.goopy.ui.Gfx;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.GoopyUiReader;
import com.bribevex.goopy.ui.Icons;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.ScrollArea;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.Theme;
import com.bribevex.goopy.ui.UiContext;
import com.bribevex.goopy.ui.UiScreen;
import com.bribevex.goopy.ui.Widgets;

import java.util.ArrayList;
import java.util.List;

/** Titles - pick which earned title you wear, for everyone. */
public final class TitlesScreen extends UiScreen {
    /**
     * Base key for this screen's widgets. K + 9 identifies the scroll area.
     */
    private static final long K = 0x120000000000L;
    /**
     * Combined with a row index by OR. With 0x100000L also set, it keys that row's tooltip, kept
     * apart from its animation key.
     */
    private static final long K_ROW = 0x120100000000L;
    /**
     * Keys for the remove button (K_BTN + 1) and its tooltip (K_BTN + 2).
     */
    private static final long K_BTN = 0x120200000000L;
    private static final long K_MENU = 0x120300000000L;

    /** Parsed snapshot, dumb-renderable. */
    public static final class State {
        /**
         * flags bit 1 means the screen should be open, and bit 2 marks a worn title that is not
         * one of the rows. owned is the server's count of earned titles, used for the subtitle and
         * empty-state checks.
         */
        public int revision, flags, wornRow, wornRgb, owned;
        public String wornText = "";
        public String notice = "";
        public final List<String> groupNames = new ArrayList<>();
        public final List<String> groupHow = new ArrayList<>();
        public final List<Row> rows = new ArrayList<>();

        /**
         * Checked on every snapshot to decide whether the screen opens itself.
         */
        public boolean open() {
            return (flags & 1) != 0;
        }

        /**
         * An empty wornText means no title is worn. It drives the worn card and whether remove()
         * sends anything.
         */
        public boolean wearing() {
            return !wornText.isEmpty();
        }

        /**
         * Fields are read in wire order, so any change here must match the sender byte for byte.
         * Each string has a length cap, and the group and row counts are read through count8(12)
         * and count16(250).
         */
        public static State read(GoopyUiReader in) throws GoopyUiReader.MalformedException {
            State s = new State();
            s.revision = in.u16();
            s.flags = in.u8();
            s.wornRow = in.u16();
            s.wornText = in.str(32);
            s.wornRgb = rgb(in);
            s.owned = in.u16();
            // Group names and explanations are read in pairs, so groupNames and groupHow always
            // have the same size.
            int groups = in.count8(12);
            for (int i = 0; i < groups; i++) {
                s.groupNames.add(in.str(24));
                s.groupHow.add(in.str(90));
            }
            int rows = in.count16(250);
            for (int i = 0; i < rows; i++) {
                Row r = new Row();
                // index is the row's position in the list. Render items and the right-click menu
                // use it to look the row up again with s.rows.get.
                r.index = i;
                r.group = in.u8();
                r.flags = in.u8();
                r.text = in.str(32);
                r.rgb = rgb(in);
                r.note = in.str(90);
                // A row whose group has no header is rejected, which fails the whole snapshot. The
                // group index used later to look up names is therefore always in range.
                if (r.group >= groups)
                    throw new GoopyUiReader.MalformedException("row group " + r.group);
                s.rows.add(r);
            }
            // The notice comes after all rows. A bad row aborts the read before it, and the old
            // state stays in place.
            s.notice = in.str(120);
            return s;
        }

        /**
         * Builds a 24-bit colour from one high byte and a 16-bit low part. For example, bytes 0x12
         * then 0x3456 give 0x123456.
         */
        private static int rgb(GoopyUiReader in) throws GoopyUiReader.MalformedException {
            int hi = in.u8();
            return (hi << 16) | in.u16();
        }
    }

    /** One row of the list. */
    public static final class Row {
        public int index;
        public int group;
        public int flags;
        public int rgb;
        public String text = "";
        public String note = "";

        public boolean owned() {
            return (flags & 1) != 0;
        }

        public boolean worn() {
            return (flags & 2) != 0;
        }
    }

    /**
     * Keeps its scroll offset across frames. It is reset only when the screen opens itself or the
     * first snapshot arrives while it is already open.
     */
    private final ScrollArea scroll = new ScrollArea(K + 9);
    private State state;
    /**
     * Time of the last command sent, shared by every action. The 600 ms gap therefore applies
     * across wear and remove together.
     */
    private long sentAt;
    /**
     * Index of the row whose right-click menu is open, or -1. Rows, escape, menu input and the
     * outside accessor all read it.
     */
    private int menuRow = -1;
    private int menuX, menuY;
    /**
     * Row just sent to wear. It gets a pulsing outline until the next snapshot clears it.
     */
    private int pendingRow = -1;
    /**
     * Filled by renderRow with only the visible part of each on-screen row. rowIndex holds the
     * matching row index at each position.
     */
    private final List<com.bribevex.goopy.ui.Rect> rowRects = new ArrayList<>();
    private final List<Integer> rowIndex = new ArrayList<>();
    private com.bribevex.goopy.ui.Rect removeRect;

    /** Don't let a double-click send two commands. */
    private static final int SEND_GAP_MS = 600;

    public TitlesScreen() {
        super(GoopyUiProtocol.SCREEN_TITLES);
    }

    @Override
    public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
        // Only message type 1 carries a snapshot. Any other type is ignored without reading.
        if (type != 1)
            return;
        State s = State.read(in);
        boolean wasNull = state == null;
        state = s;
        // Any new snapshot is taken as the answer to a pending wear, so the outline is dropped
        // even if the wear was refused.
        pendingRow = -1;
        // A menu pointing past the new row list would index out of range, so it is closed.
        if (menuRow >= s.rows.size())
            menuRow = -1;
        if (s.open()) {
            // Opening a fresh screen starts with no menu and the list scrolled to the top. A
            // screen already open keeps its scroll position.
            if (!GoopyUi.isOpen(this)) {
                menuRow = -1;
                scroll.reset();
                GoopyUi.open(this);
            }
        } else if (wasNull && GoopyUi.isOpen(this)) {
            scroll.reset();
        }
    }

    @Override
    public void onClose() {
        menuRow = -1;
        // The close notice is best effort. A runtime failure while sending is swallowed so the
        // screen still closes.
        try {
            GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_TITLES, "close");
        } catch (RuntimeException ignored) {
        }
    }

    @Override
    public void onReset() {
        // Going back to null makes render show the loading state until the next snapshot.
        state = null;
        menuRow = -1;
        pendingRow = -1;
    }

    @Override
    public boolean onEscape() {
        // Escape first closes the right-click menu and reports the key as handled. Only with no
        // menu open does it fall through to the default handling.
        if (menuRow >= 0) {
            menuRow = -1;
            return true;
        }
        return false;
    }

    @Override
    public int preferredWidth() {
        return 560;
    }

    @Override
    public int preferredHeight() {
        return 430;
    }

    @Override
    public int minWidth() {
        return 440;
    }

    @Override
    public int minHeight() {
        return 300;
    }

    // commands

    /** Rate limiter for repeated actions. Returns true if sent. */
    private boolean send(String action, int... args) {
        // sentAt starts at 0, so the first command always passes. A second command within 600 ms
        // of the last is dropped, and the caller learns this from the false result.
        long now = System.currentTimeMillis();
        if (now - sentAt < SEND_GAP_MS)
            return false;
        sentAt = now;
        GoopyUi.sendCommand(GoopyUiProtocol.SCREEN_TITLES, action, args);
        return true;
    }

    private void wear(Row r) {
        State s = state;
        // Locked rows and the title already worn are refused before any command is sent.
        if (s == null || !r.owned() || r.worn())
            return;
        // The snapshot revision goes with the row index, so the receiver can tell which list the
        // index came from. pendingRow is set only when the command actually went out.
        if (send("wear", r.index, s.revision))
            pendingRow = r.index;
    }

    private void remove() {
        State s = state;
        if (s == null || !s.wearing())
            return;
        // The result is ignored. A remove dropped by the rate limit leaves nothing pending to
        // show.
        send("remove");
    }

    // render

    /**
     * Clamp a server-supplied title tint to something readable on the dark panel.
     */
    static int readable(int rgb) {
        // Uses the weights 299/587/114 per thousand for perceived brightness. For example,
        // 0x202020 gives lum 32.
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int lum = (r * 299 + g * 587 + b * 114) / 1000;
        if (lum >= 90)
            return rgb; // already legible - leave the author's colour alone
        // Too dark: blend towards white in proportion to how dark it is, so the
        // hue survives but it can actually be read.
        float lift = 0.25f + (90 - lum) / 150f;
        return Gfx.mix(rgb, 0xFFFFFF, lift);
    }

    /** An unearned row, washed out but still tinted so it stays recognisable. */
    private static int locked(int rgb) {
        // The colour is first made readable, then greyed, then mixed halfway with the panel's
        // muted text tone.
        return Gfx.mix(Gfx.grey(readable(rgb)), 0x6E6B5D, 0.5f);
    }

    @Override
    public void render(UiContext ctx, com.bribevex.goopy.ui.Rect panel) {
        State s = state;
        // A null subtitle while loading means the frame shows only its title. "1 title owned"
        // takes the singular.
        String sub = s == null ? null : s.owned + (s.owned == 1 ? " title owned" : " titles owned") + "  -  click to wear, right-click for options";
        Widgets.Frame f = Widgets.frame(ctx, panel, "Titles", sub);
        if (f.closeClicked) {
            GoopyUi.close();
            return;
        }
        if (s == null) {
            Widgets.emptyState(f.content, null, "Loading your titles...", null);
            return;
        }
        com.bribevex.goopy.ui.Rect c = f.content.inset(8);
        // Menu input runs before anything else draws, so the menu claims clicks first. Input is
        // then switched off while the rows and button draw under it.
        MenuHit hit = menuRow >= 0 ? menuInput(ctx, s, panel) : null;
        if (menuRow >= 0)
            ctx.inputEnabled = false;
        // The list takes what is left after the top card, the footer and two 6-pixel gaps. For
        // example, c.h 350 leaves 350 - 52 - 20 - 12 = 266.
        int topH = 52, footH = 20;
        com.bribevex.goopy.ui.Rect top = new com.bribevex.goopy.ui.Rect(c.x, c.y, c.w, topH);
        com.bribevex.goopy.ui.Rect list = new com.bribevex.goopy.ui.Rect(c.x, top.bottom() + 6, c.w, c.h - topH - footH - 12);
        com.bribevex.goopy.ui.Rect foot = new com.bribevex.goopy.ui.Rect(c.x, c.bottom() - footH, c.w, footH);
        renderWorn(ctx, top, s);
        renderList(ctx, list, s);
        // A server notice replaces the default hints and is drawn in the brighter gold. The
        // fallback depends on whether any title is owned.
        String footer = !s.notice.isEmpty() ? s.notice
                : s.owned == 0 ? "Titles are cosmetic. Earn one and it shows up here at once."
                : "Your title shows above your head for everyone. ::titles off removes it too.";
        Text.center(Text.small, Text.fit(Text.small, footer, foot.w - 8), foot.cx(), Text.centerY(Text.small, foot.y, foot.h),
                s.notice.isEmpty() ? 0xA39D88 : 0xF2D98E, 0);
        // Input is restored before renderMenu, so the menu itself stays interactive.
        ctx.inputEnabled = true;
        if (menuRow >= 0)
            renderMenu(ctx, s, panel, hit);
    }

    private void renderWorn(UiContext ctx, com.bribevex.goopy.ui.Rect r, State s) {
        Widgets.well(r);
        int bw = 112;
        com.bribevex.goopy.ui.Rect btn = new com.bribevex.goopy.ui.Rect(r.right() - bw - 10, r.y + (r.h - 24) / 2, bw, 24);
        // Stored every frame for removeButtonRect. It stays null until the first frame with a
        // snapshot.
        removeRect = btn;
        Text.draw(Text.small, "WEARING NOW", r.x + 12, r.y + 8, 0x6E6B5D, 0);
        // Reserve the button's width so a long title cannot run underneath it.
        int textW = btn.x - r.x - 24;
        if (s.wearing()) {
            int col = readable(s.wornRgb);
            Icons.star(r.x + 18, r.y + 33, 6.0f, true, 0xC8A24A, 256);
            String shown = Text.fit(Text.bold, s.wornText, textW - 20);
            Text.draw(Text.bold, shown, r.x + 30, r.y + 25, col, 0);
            // Flag bit 2 adds a small note after the worn title. The note is fitted into whatever
            // width remains, and may be empty.
            if ((s.flags & 2) != 0) {
                int tw = Text.width(Text.bold, shown);
                Text.draw(Text.small, Text.fit(Text.small, "(not from this list)", Math.max(0, textW - tw - 40)), r.x + 38 + tw, r.y + 27,
                        0x6E6B5D, 0);
            }
        } else {
            Text.draw(Text.bold, "No title", r.x + 12, r.y + 25, 0xA39D88, 0);
        }
        // The button's last argument follows wearing(). The same check in remove() stops a send
        // when nothing is worn.
        if (Widgets.button(ctx, btn, K_BTN + 1, "No title", Widgets.ButtonStyle.SECONDARY, s.wearing()))
            remove();
        ctx.tooltip(btn, K_BTN + 2, s.wearing() ? "Take your title off" : "You aren't wearing a title");
    }

    /** One flat, virtualised list: an empty-state callout, group headers and the unearned divider. */
    private void renderList(UiContext ctx, com.bribevex.goopy.ui.Rect r, State s) {
        Widgets.well(r);
        com.bribevex.goopy.ui.Rect view = r.inset(3);
        // Cleared every frame, so after this call they hold only rows drawn this frame.
        rowRects.clear();
        rowIndex.clear();

        // The full-panel empty state appears only with no titles owned and no rows at all. It
        // shows the first three group explanations instead.
        if (s.owned == 0 && s.rows.isEmpty()) {
            Widgets.emptyState(view, null, "No titles yet", howText(s));
            return;
        }

        // Build the laid-out items first so the scroll height is known up front.
        // Each is [kind, data, y, height]: kind 0 header, 1 row, 2 divider, 3 callout.
        List<int[]> items = new ArrayList<>();
        int y = 0;
        int lastGroup = -1;
        boolean lockedStarted = false;
        // With nothing owned, a callout sits above the list even when locked rows follow.
        if (s.owned == 0) {
            items.add(new int[]{3, 0, y, 46});
            y += 46;
        }
        for (Row row : s.rows) {
            // The divider is added once, before the first row that is not owned. Every row after
            // it falls beneath it. For example, rows A(g0, owned), B(g1, owned), C(g0, locked) lay
            // out as header 0, A, header 1, B, divider, header 0, C: y = 30+26+30+26+26+30+26 =
            // 194, so contentH is 198.
            if (!row.owned() && !lockedStarted) {
                lockedStarted = true;
                lastGroup = -1; // re-head the locked block under its own divider
                items.add(new int[]{2, 0, y, ROW_H});
                y += ROW_H;
            }
            // A header is emitted whenever the group changes between consecutive rows. A group
            // split across the list is therefore headed more than once.
            if (row.group != lastGroup) {
                lastGroup = row.group;
                items.add(new int[]{0, row.group, y, HEADER_H});
                y += HEADER_H;
            }
            items.add(new int[]{1, row.index, y, ROW_H});
            y += ROW_H;
        }
        int contentH = y + 4;

        // begin returns the current scroll offset. Each item is shifted up by it and skipped
        // unless visible reports it inside the view.
        int top = scroll.begin(ctx, view, contentH);
        int w = view.w - ScrollArea.gutter();
        for (int[] it : items) {
            if (!scroll.visible(it[2], it[3]))
                continue;
            // The width leaves room for the scroll gutter.
            com.bribevex.goopy.ui.Rect box = new com.bribevex.goopy.ui.Rect(view.x, view.y + it[2] - top, w, it[3]);
            switch (it[0]) {
                case 0 -> renderHeader(box, s, it[1]);
                // For row items, it[1] is row.index, which equals the row's position, so get
                // returns that same row.
                case 1 -> renderRow(ctx, box, s, s.rows.get(it[1]), view);
                case 2 -> {
                    Widgets.separator(box.x + 20, box.y + 8, box.w - 40);
                    Text.center(Text.bold, "Not earned yet", box.cx(), box.y + 12, 0xA39D88, 0);
                }
                default -> {
                    Text.center(Text.bold, "You haven't earned a title yet", box.cx(), box.y + 8, 0xECE4CF, 0);
                    Text.center(Text.small, "Every title below shows how to earn it.", box.cx(), box.y + 26, 0xA39D88, 0);
                }
            }
        }
        scroll.end(ctx);
    }

    private static String howText(State s) {
        StringBuilder b = new StringBuilder();
        // Joins at most the first three explanations, separated by single spaces.
        for (int i = 0; i < s.groupHow.size() && i < 3; i++)
            b.append(b.length() == 0 ? "" : " ").append(s.groupHow.get(i));
        return b.toString();
    }

    private void renderHeader(com.bribevex.goopy.ui.Rect r, State s, int group) {
        // Falls back to empty text for a group with no name or explanation.
        String name = group < s.groupNames.size() ? s.groupNames.get(group) : "";
        String how = group < s.groupHow.size() ? s.groupHow.get(group) : "";
        // Name and explanation on one line.
        int ty = r.y + 9;
        Text.draw(Text.bold, name, r.x + 8, ty, 0xF2D98E, 0);
        // The explanation starts 8 pixels after the name and is fitted to the rest of the header
        // width.
        int nx = r.x + 16 + Text.width(Text.bold, name);
        Text.draw(Text.small, Text.fit(Text.small, how, r.right() - nx - 6), nx, ty + 2, 0x6E6B5D, 0);
        Gfx.hlineFade(r.x + 4, r.bottom() - 3, r.w - 8, 0x7D6127, 150);
    }

    private void renderRow(UiContext ctx, com.bribevex.goopy.ui.Rect r, State s, Row row, com.bribevex.goopy.ui.Rect view) {
        // Input is confined to the part of the row that is inside the scroll view.
        com.bribevex.goopy.ui.Rect hitBox = new com.bribevex.goopy.ui.Rect(r.x + 2, r.y + 1, r.w - 4, r.h - 2);
        // Only the vertical overlap with the scroll view takes input. A row partly scrolled off
        // can be clicked only on its visible part, and one fully off gets a null input.
        int iy = Math.max(hitBox.y, view.y);
        int ib = Math.min(hitBox.bottom(), view.bottom());
        com.bribevex.goopy.ui.Rect input = ib > iy ? new com.bribevex.goopy.ui.Rect(hitBox.x, iy, hitBox.w, ib - iy) : null;
        boolean hot = input != null && ctx.hover(input);
        // The highlight also stays lit while this row's menu is open, not just on hover.
        float a = ctx.anim(K_ROW | row.index, hot || menuRow == row.index);
        // A worn row always gets the selected fill and border, which replace the hover fill.
        if (row.worn()) {
            Gfx.fillRoundRect(hitBox.x, hitBox.y, hitBox.w, hitBox.h, 3, Theme.CARD_SELECTED, 230);
            Gfx.roundRect(hitBox.x, hitBox.y, hitBox.w, hitBox.h, 3, Theme.EMERALD_DARK, 256);
        } else if (a > 0f)
            Gfx.fillRoundRect(hitBox.x, hitBox.y, hitBox.w, hitBox.h, 3, Theme.CARD_HOVER, (int) (200 * a));
        if (pendingRow == row.index)
            Gfx.roundRect(hitBox.x, hitBox.y, hitBox.w, hitBox.h, 3, 0xC8A24A, 120 + (int) (100 * ctx.pulse()));

        int cy = hitBox.cy();
        int col = row.owned() ? readable(row.rgb) : locked(row.rgb);
        Gfx.fillCircle(hitBox.x + 12, cy + 0.5f, 4f, 0x040505, 256);
        Gfx.fillCircle(hitBox.x + 12, cy + 0.5f, 3f, col, row.owned() ? 256 : 0x8C);

        int tx = hitBox.x + 24;
        // The badge width is counted only when the WORN badge is drawn. It moves the note's start
        // to the right.
        int badgeW = row.worn() ? Widgets.badgeWidth("WORN", false) + 8 : 0;
        // Title first, then the note right-aligned in the space that is left.
        int textW = Text.width(Text.bold, row.text);
        // The title may take at most half of the row's width after a 40-pixel margin, but never
        // less than 40. For example, a 500-wide row allows 230.
        int maxText = Math.max(40, (hitBox.w - 40) / 2);
        String shown = Text.fit(Text.bold, row.text, maxText);
        Text.draw(Text.bold, shown, tx, Text.centerY(Text.bold, hitBox.y, hitBox.h), col, 0);
        // The note starts after the smaller of the real and capped title widths, which roughly
        // matches the fitted text.
        int nx = tx + Math.min(textW, maxText) + 12;
        if (row.worn()) {
            Widgets.badge(nx, cy - 7, "WORN", Theme.EMERALD, null);
            nx += badgeW;
        } else if (!row.owned()) {
            // Locked rows get a small two-part glyph in place of the badge. It pushes the note 14
            // pixels right.
            Gfx.fillRoundRect(nx, cy - 4, 7, 6, 1, 0x6E6B5D, 0xC8);
            Gfx.roundRect(nx + 1, cy - 8, 5, 5, 2, 0x6E6B5D, 0xC8);
            nx += 14;
        }

        String note = row.note;
        if (!note.isEmpty()) {
            Text.right(Text.small, Text.fit(Text.small, note, hitBox.right() - nx - 10), hitBox.right() - 8,
                    Text.centerY(Text.small, hitBox.y, hitBox.h), row.owned() ? 0xA39D88 : 0x6E6B5D, 0);
        }

        // Rows with no visible part are drawn but not registered, get no tooltip and take no
        // clicks.
        if (input == null)
            return;
        rowRects.add(input);
        rowIndex.add(row.index);
        String tip = row.worn() ? "You're wearing this - right-click to remove it"
                : row.owned() ? "Click to wear " + row.text
                : note.isEmpty() ? "Not earned yet" : "Not earned yet: " + note;
        ctx.tooltip(input, K_ROW | 0x100000L | row.index, tip);

        // Right-click is checked first and ends the row's input for this frame. The menu anchors
        // at the mouse position.
        if (ctx.takeRightClick(input) != null) {
            menuRow = row.index;
            menuX = ctx.mouseX;
            menuY = ctx.mouseY;
            return;
        }
        // A plain click wears an owned title that is not worn. On a locked row it shows how to
        // earn it. On the worn row it does nothing.
        if (ctx.takeClick(input) != null) {
            if (row.owned() && !row.worn())
                wear(row);
            else if (!row.owned())
                GoopyUi.toast(note.isEmpty() ? "You haven't earned that title yet." : "Not earned yet: " + note, 0);
        }
    }

    // Constants
    private static final int ROW_H = 26;
    private static final int HEADER_H = 30;
    private static final int DIVIDER_H = 26;

    // Right-click menu

    private static final int MENU_ITEM_H = 18;
    /**
     * The menu is 19 pixels of header plus 18 per option plus 4. With the two options every row
     * gets, that is 59 pixels.
     */
    private static final int MENU_HEAD_H = 19;

    // Option ids
    private static final int OPT_WEAR = 1;
    private static final int OPT_REMOVE = 2;
    private static final int OPT_CANCEL = 3;
    private static final int OPT_INFO = 4;

    /** Per-frame menu state. */
    private static final class MenuHit {
        /**
         * Index of the option under the mouse, or -1. menuInput sets it and renderMenu reads it in
         * the same frame.
         */
        int hover = -1;
    }

    /** The options offered in a row's right-click menu. */
    static int[] menuOptions(Row r) {
        // Every row gets exactly two options, and Cancel is always second.
        if (r.worn())
            return new int[]{OPT_REMOVE, OPT_CANCEL};
        if (r.owned())
            return new int[]{OPT_WEAR, OPT_CANCEL};
        return new int[]{OPT_INFO, OPT_CANCEL};
    }

    /**
     * Any option id not matched, Cancel included, is labelled "Cancel".
     */
    private static String optionLabel(int opt, Row r) {
        switch (opt) {
            case OPT_WEAR:
                return "Wear";
            case OPT_REMOVE:
                return "Remove";
            case OPT_INFO:
                return "How to earn";
            default:
                return "Cancel";
        }
    }

    private com.bribevex.goopy.ui.Rect menuRect(State s, com.bribevex.goopy.ui.Rect panel) {
        Row r = s.rows.get(menuRow);
        // The width fits the widest of the header and each "label title" line plus 16, capped at
        // 20 less than the panel width.
        int w = Text.width(Text.bold, "Choose Option") + 16;
        for (int opt : menuOptions(r))
            w = Math.max(w, Text.width(Text.bold, optionLabel(opt, r) + " " + r.text) + 16);
        w = Math.min(w, panel.w - 20);
        int h = MENU_HEAD_H + menuOptions(r).length * MENU_ITEM_H + 4;
        // The menu is centred on the click and kept 6 pixels inside the panel. For example, menuX
        // 300 and w 120 in a panel from 0 to 560 give x = max(6, min(240, 434)) = 240.
        int x = Math.max(panel.x + 6, Math.min(menuX - w / 2, panel.right() - w - 6));
        int y = Math.max(panel.y + 6, Math.min(menuY - 4, panel.bottom() - h - 6));
        return new com.bribevex.goopy.ui.Rect(x, y, w, h);
    }

    private com.bribevex.goopy.ui.Rect itemRect(com.bribevex.goopy.ui.Rect m, int i) {
        // Item i sits directly under the header. Its 2-pixel side inset lets the menu border show.
        return new com.bribevex.goopy.ui.Rect(m.x + 2, m.y + MENU_HEAD_H + i * MENU_ITEM_H, m.w - 4, MENU_ITEM_H);
    }

    /**
     * The menu is drawn last but takes input first, so clicks under it never
     * reach the rows behind it.
     */
    private MenuHit menuInput(UiContext ctx, State s, com.bribevex.goopy.ui.Rect panel) {
        MenuHit hit = new MenuHit();
        // A menu whose row disappeared closes itself and reports no hover.
        if (menuRow < 0 || menuRow >= s.rows.size()) {
            menuRow = -1;
            return hit;
        }
        Row r = s.rows.get(menuRow);
        com.bribevex.goopy.ui.Rect m = menuRect(s, panel);
        int[] opts = menuOptions(r);
        for (int i = 0; i < opts.length; i++) {
            com.bribevex.goopy.ui.Rect ir = itemRect(m, i);
            if (ir.contains(ctx.mouseX, ctx.mouseY))
                hit.hover = i;
            // Either button on an item picks it. The menu is closed before choose runs, and the
            // remaining clicks this frame are swallowed so the row beneath does not act.
            if (ctx.takeClick(ir) != null || ctx.takeRightClick(ir) != null) {
                menuRow = -1;
                choose(opts[i], r);
                ctx.swallowAllClicks();
                return hit;
            }
        }
        // A click on the menu's header or padding is used up but leaves the menu open.
        if (ctx.takeClick(m) != null || ctx.takeRightClick(m) != null)
            return hit;
        // A click anywhere else in the panel closes the menu, and is swallowed so it does not also
        // hit a row or the button.
        if (ctx.takeClick(panel) != null || ctx.takeRightClick(panel) != null) {
            menuRow = -1;
            ctx.swallowAllClicks();
        }
        return hit;
    }

    /**
     * Cancel falls through to the default and does nothing, since menuInput has already closed the
     * menu.
     */
    private void choose(int opt, Row r) {
        switch (opt) {
            case OPT_WEAR:
                wear(r);
                break;
            case OPT_REMOVE:
                remove();
                break;
            case OPT_INFO:
                GoopyUi.toast(r.note.isEmpty() ? "You haven't earned that title yet." : "Not earned yet: " + r.note,
                        0);
                break;
            default:
                break;
        }
    }

    private void renderMenu(UiContext ctx, State s, com.bribevex.goopy.ui.Rect panel, MenuHit hit) {
        if (menuRow < 0 || menuRow >= s.rows.size())
            return;
        Row r = s.rows.get(menuRow);
        com.bribevex.goopy.ui.Rect m = menuRect(s, panel);
        // A dark copy offset by (2, 3) acts as a shadow under the opaque body.
        Gfx.fillRoundRect(m.x + 2, m.y + 3, m.w, m.h, 3, 0x000000, 110);
        Gfx.fillRoundRect(m.x, m.y, m.w, m.h, 3, 0x0B0F0D, 0xFA);
        Gfx.roundRect(m.x, m.y, m.w, m.h, 3, 0x7D6127, 256);
        Gfx.fillRect(m.x + 1, m.y + 1, m.w - 2, MENU_HEAD_H - 2, Theme.TITLE_BOTTOM, 256);
        Text.draw(Text.bold, "Choose Option", m.x + 6, Text.centerY(Text.bold, m.y, MENU_HEAD_H), 0xF2D98E, 0);

        int[] opts = menuOptions(r);
        int col = r.owned() ? readable(r.rgb) : locked(r.rgb);
        for (int i = 0; i < opts.length; i++) {
            com.bribevex.goopy.ui.Rect ir = itemRect(m, i);
            boolean hot = hit != null && hit.hover == i;
            if (hot)
                Gfx.fillRect(ir.x, ir.y, ir.w, ir.h, Theme.CARD_HOVER, 230);
            String label = optionLabel(opts[i], r);
            int ty = Text.centerY(Text.bold, ir.y, ir.h);
            // "How to earn" stays grey even under the mouse. Other labels turn yellow when
            // hovered.
            int lc = opts[i] == OPT_INFO ? 0x6E6B5D : hot ? 0xFFFF00 : 0xECE4CF;
            Text.draw(Text.bold, label, ir.x + 4, ty, lc, 0);
            // The target is recoloured so the menu still shows what it acts on.
            if (opts[i] != OPT_CANCEL) {
                int lx = ir.x + 4 + Text.width(Text.bold, label + " ");
                Text.draw(Text.bold, Text.fit(Text.bold, r.text, ir.right() - lx - 4), lx, ty, col, 0);
            }
        }
    }

    // Hit testing

    /** Screen rect of a row, visible ones only. Null when it is not on screen. */
    public com.bribevex.goopy.ui.Rect rowRect(int index) {
        // Searches only rows registered in the last rendered frame. A row scrolled out of view, or
        // any row before the first render, gives null.
        for (int i = 0; i < rowIndex.size(); i++)
            if (rowIndex.get(i) == index)
                return rowRects.get(i);
        return null;
    }

    public com.bribevex.goopy.ui.Rect removeButtonRect() {
        // Holds the button rectangle from the last frame with a snapshot, or null if none has
        // drawn yet.
        return removeRect;
    }

    /**
     * The live snapshot, or null while loading or after a reset. It is replaced whole by each
     * message, not changed in place.
     */
    public State state() {
        return state;
    }

    /**
     * Gives -1 when no right-click menu is open.
     */
    public int menuRow() {
        return menuRow;
    }

}
