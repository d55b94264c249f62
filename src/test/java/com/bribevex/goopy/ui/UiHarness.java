package com.bribevex.goopy.ui;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.RSFont;
import com.bribevex.server.StandInServer;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** Drives GoopyUi as the client does, headless: frames in, a 765x503 buffer drawn, clicks, commands out. */
final class UiHarness {

    static final int W = 765, H = 503;
    static final Rect VIEW = new Rect(0, 0, W, H);
    static final List<String> sent = new ArrayList<>();
    private static final int[] PIXELS = new int[W * H];
    private static RSFont[] fonts;

    private UiHarness() {
    }

    /** A clean framework with the game's fonts and the command sink collecting into {@link #sent}. */
    static void reset() {
        if (fonts == null) {
            fonts = new RSFont[] {new RSFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11)),
                    new RSFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12)),
                    new RSFont(new Font(Font.SANS_SERIF, Font.BOLD, 12)),
                    new RSFont(new Font(Font.SERIF, Font.BOLD, 16))};
        }
        Text.init(fonts[0], fonts[1], fonts[2], fonts[3]);
        GoopyUi.reset();
        GoopyUi.setCommandSink(sent::add);
        sent.clear();
    }

    /** One message, split into frames as the server sends them, handed to GoopyUi. */
    static void message(int screen, int type, byte[] body) {
        for (byte[] f : StandInServer.frames(screen, type, body)) {
            GoopyUi.onPacket(f, f.length);
        }
    }

    static void render(int mouseX, int mouseY) {
        Arrays.fill(PIXELS, 0);
        Rasterizer2D.initDrawingArea(H, W, PIXELS);
        GoopyUi.render(VIEW, mouseX, mouseY);
    }

    /** A left click: press, a frame, release. */
    static void click(int x, int y) {
        GoopyUi.processInput(x, y, true, 1, x, y, true);
        render(x, y);
        GoopyUi.processInput(x, y, false, 0, 0, 0, false);
    }

    /**
     * Clicks across the open panel (or a HUD rect) on a grid until a command that {@code wanted}
     * accepts is sent; returns it, or null. The first two passes, bottom to top and top to bottom,
     * keep what each click changed, for controls that another click reveals; the last tries each
     * point on a fresh screen ({@code reopen} sends its frames again after every click). Each
     * click that sends nothing is followed by Enter, which answers a confirm dialog; a click that
     * closes the panel, by {@code reopen}.
     */
    static String clickUntil(Rect area, Runnable reopen, Predicate<String> wanted) {
        for (int pass = 0; pass < 3; pass++) {
            String c = clickPass(area, reopen, wanted, pass != 1, pass == 2);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private static String clickPass(Rect area, Runnable reopen, Predicate<String> wanted, boolean up,
            boolean fresh) {
        UiScreen open = active();
        for (int row = 3; row < area.h; row += 9) {
            int y = up ? area.bottom() - row : area.y + row;
            for (int col = 3; col < area.w; col += 14) {
                int x = area.x + col;
                int before = sent.size();
                click(x, y);
                if (sent.size() == before && GoopyUi.wantsKeys()) {
                    GoopyUi.keyTyped('\n'); // Enter answers a confirm dialog the click opened
                    render(x, y);
                }
                if (fresh || (open != null && !GoopyUi.isOpen(open))) {
                    reopen.run();
                    render(0, 0);
                }
                for (int i = before; i < sent.size(); i++) {
                    if (wanted.test(sent.get(i))) {
                        return sent.get(i);
                    }
                }
            }
        }
        return null;
    }

    /** The open panel's screen, or null. */
    static UiScreen active() {
        for (int i = 0; i < GoopyUiProtocol.SCREEN_COUNT; i++) {
            UiScreen s = GoopyUi.screen(i);
            if (s != null && GoopyUi.isOpen(s)) {
                return s;
            }
        }
        return null;
    }

    static Rect panel(int screen) {
        return GoopyUi.panelRect(GoopyUi.screen(screen), VIEW);
    }

    /** Big-endian payload builder, strings as u8 length + Latin-1. */
    static final class Bytes {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Bytes u8(int... v) {
            for (int b : v) {
                out.write(b);
            }
            return this;
        }

        Bytes u16(int... v) {
            for (int s : v) {
                out.write(s >> 8);
                out.write(s);
            }
            return this;
        }

        Bytes u32(long v) {
            return u16((int) (v >>> 16) & 0xFFFF, (int) v & 0xFFFF);
        }

        Bytes str(String... v) {
            for (String s : v) {
                byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
                out.write(b.length);
                out.write(b, 0, b.length);
            }
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
