package com.bribevex.goopy.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The framework's rules: frame assembly, panel geometry, HUD placement, input routing. */
class GoopyUiTest {

    private static final UiScreen QUIZ = GoopyUi.screen(13);

    @BeforeEach
    void setUp() {
        UiHarness.reset();
    }

    private static byte[] frame(int version, int screen, int type, int chunk, int chunks, byte[] data, int from, int to) {
        byte[] f = new byte[5 + to - from];
        f[0] = (byte) version;
        f[1] = (byte) screen;
        f[2] = (byte) type;
        f[3] = (byte) chunk;
        f[4] = (byte) chunks;
        System.arraycopy(data, from, f, 5, to - from);
        return f;
    }

    private static void send(byte[] f) {
        GoopyUi.onPacket(f, f.length);
    }

    @Test
    void framesAssembleInOrderAndBadOnesAreDropped() {
        byte[] body = ScreensTest.quiz(1);
        int half = body.length / 2;
        // a later chunk with no chunk 0 before it is out of order
        send(frame(1, 13, 1, 1, 2, body, half, body.length));
        assertFalse(GoopyUi.isOpen(QUIZ));
        // wrong version, too many chunks, a length past the array: all dropped
        send(frame(2, 13, 1, 0, 1, body, 0, body.length));
        send(frame(1, 13, 1, 0, 17, body, 0, body.length));
        byte[] f = frame(1, 13, 1, 0, 1, body, 0, body.length);
        GoopyUi.onPacket(f, f.length + 1);
        assertFalse(GoopyUi.isOpen(QUIZ));
        // a truncated body is malformed and changes nothing
        send(frame(1, 13, 1, 0, 1, body, 0, half));
        assertFalse(GoopyUi.isOpen(QUIZ));
        // two chunks in order make the message
        send(frame(1, 13, 1, 0, 2, body, 0, half));
        assertFalse(GoopyUi.isOpen(QUIZ));
        send(frame(1, 13, 1, 1, 2, body, half, body.length));
        assertTrue(GoopyUi.isOpen(QUIZ));
        // the server's close (screen 0 type 1)
        send(frame(1, 0, 1, 0, 1, new byte[0], 0, 0));
        assertFalse(GoopyUi.isOpen());
    }

    @Test
    void panelFitsTheViewportButNotBelowItsMinimum() {
        UiScreen s = GoopyUi.screen(1);
        Rect big = GoopyUi.panelRect(s, new Rect(0, 0, 1200, 900));
        assertEquals(s.preferredWidth(), big.w);
        assertEquals((1200 - big.w) / 2, big.x);
        Rect small = GoopyUi.panelRect(s, new Rect(4, 4, 512, 334));
        assertEquals(Math.max(s.minWidth(), 500), small.w);
        assertEquals(Math.max(s.minHeight(), 322), small.h);
        assertTrue(small.x >= 0 && small.y >= 0);
    }

    @Test
    void hudPanelsMoveAboveWhatTheyMustAvoidThenLeft() {
        Rect vp = new Rect(0, 0, 765, 503);
        assertEquals(new Rect(757 - 200, 495 - 100, 200, 100).y,
                GoopyUi.placeHudPanel(vp, 200, 100, 8, 24, List.of()).y);
        Rect badge = new Rect(600, 380, 50, 50);
        Rect moved = GoopyUi.placeHudPanel(vp, 200, 100, 8, 24, List.of(badge));
        assertEquals(badge.y - 4 - 100, moved.y);
        // no room above: the next column, left of the rect in the way
        Rect tall = new Rect(540, 30, 50, 470);
        Rect left = GoopyUi.placeHudPanel(vp, 200, 100, 8, 24, List.of(tall));
        assertEquals(540 - 4 - 200, left.x);
        assertEquals(495 - 100, left.y);
    }

    @Test
    void clicksGoToThePanelOrAreKeptFromTheGame() {
        UiHarness.message(1, 1, ScreensTest.TELEPORT_CATALOG);
        UiHarness.message(1, 2, ScreensTest.TELEPORT_STATE);
        UiHarness.render(0, 0);
        Rect p = UiHarness.panel(1);
        assertTrue(GoopyUi.processInput(p.cx(), p.cy(), true, 1, p.cx(), p.cy(), true));
        assertTrue(GoopyUi.panelAt(p.cx(), p.cy()));
        // a click beside the panel but in the game view is still kept from the game
        assertTrue(GoopyUi.processInput(2, 2, true, 1, 2, 2, true));
        assertTrue(GoopyUi.wantsKeys());
        // a click outside the game view takes the keys away
        assertFalse(GoopyUi.processInput(2, 2, true, 1, 2, 2, false));
        assertFalse(GoopyUi.wantsKeys());
        // Escape is handled on the next frame: with no dialog up, teleports closes
        assertTrue(GoopyUi.escapePressed());
        UiHarness.render(0, 0);
        assertFalse(GoopyUi.isOpen());
        assertFalse(GoopyUi.escapePressed());
    }

    @Test
    void hudRightClickOffersTheScreensMenu() {
        UiHarness.message(9, 1, ScreensTest.armourState(4));
        UiHarness.message(9, 2, new UiHarness.Bytes().u8(1).u8(1).u8(0, 1, 5, 0).u16(500, 100).bytes());
        UiHarness.render(0, 0);
        Rect r = GoopyUi.hudRectThisFrame(9);
        assertNotNull(r);
        // a right click that has a menu is left to the client's menu
        assertFalse(GoopyUi.processInput(r.cx(), r.cy(), true, 2, r.cx(), r.cy(), true));
        String[] options = GoopyUi.hudMenuOptions(r.cx(), r.cy());
        assertNotNull(options);
        GoopyUi.hudMenuSelected(0);
        assertTrue(UiHarness.sent.stream().anyMatch(c -> c.startsWith("gui 1 9 ")), UiHarness.sent.toString());
        // nothing there: no menu
        assertNull(GoopyUi.hudMenuOptions(1, 1));
        // a left click on the HUD is the screen's, not the game's
        assertTrue(GoopyUi.processInput(r.cx(), r.cy(), true, 1, r.cx(), r.cy(), true));
        assertFalse(Arrays.asList(options).isEmpty());
    }

    @Test
    void commandsAreClampedAndLongOnesDropped() {
        GoopyUi.sendCommand(4, "claim", -5, 2);
        GoopyUi.sendCommand(4, "x".repeat(60), 1);
        assertArrayEquals(new String[] {"gui 1 4 claim 0 2"}, UiHarness.sent.toArray());
    }
}
