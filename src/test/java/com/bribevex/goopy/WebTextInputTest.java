/*
 * Checks WebTextInput, which decides from a State snapshot what kind of text input the browser
 * page should offer and where. compute returns "kind|zones", where a zone is left,top,right,bottom
 * in canvas pixels. report passes a result to the static listener only when it differs from the
 * last one reported. The last test checks that WebSocketBridge carries bytes as Latin-1 characters
 * and back.
 */
package com.bribevex.goopy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** What the browser page is told to offer for text input, and the socket's byte carriage. */
class WebTextInputTest {

    private static String at(WebTextInput in, WebTextInput.State s, int mode, int x, int y) {
        // Sets a click of the given mode for a single compute, then clears the mode so later
        // computes see no click.
        s.clickMode = mode;
        s.clickX = x;
        s.clickY = y;
        String r = in.compute(s).toString();
        s.clickMode = 0;
        return r;
    }

    private static WebTextInput.State inGame() {
        WebTextInput.State s = new WebTextInput.State();
        s.loggedIn = true;
        s.chatLineShown = true;
        return s;
    }

    @Test
    void loginZonesFollowTheLoginScreenLayout() {
        WebTextInput in = new WebTextInput();
        WebTextInput.State s = new WebTextInput.State();
        // Login artwork boxes are relative to this origin, so each expected edge adds ox or oy.
        int ox = GoopyLoginScreen.originX(1000), oy = GoopyLoginScreen.originY(700);
        s.loginOriginX = ox;
        s.loginOriginY = oy;
        s.loginCanvasWidth = 1000;
        int[] b = GoopyLoginScreen.WELCOME_LOGIN;
        assertEquals("0|" + (b[0] + ox) + "," + (b[2] + oy) + "," + (b[1] + ox) + "," + (b[3] + oy),
                in.compute(s).toString());
        s.loginScreenState = 2;
        // On the form, the zone spans the full canvas width from the username row top to the
        // password row bottom; the kind is 1 at cursor 0 and 2 at cursor 1.
        String rows = "0," + (GoopyLoginScreen.USER_ROW_TOP + oy) + ",1000," + (GoopyLoginScreen.PASS_ROW_BOTTOM + oy);
        assertEquals("1|" + rows, in.compute(s).toString());
        s.loginScreenCursorPos = 1;
        assertEquals("2|" + rows, in.compute(s).toString());
        s.loginScreenState = 1;
        // State 1 gives kind 0 with no zones.
        assertEquals("0|", in.compute(s).toString());
    }

    @Test
    void chatLineTakesTextFromAClickUntilAClickOutsideTheChatBox() {
        WebTextInput in = new WebTextInput();
        WebTextInput.State s = inGame();
        // In fixed mode the chat line zone is 4,454 to 516,482. A mode 2 click leaves it
        // unchanged. A mode 1 click at 100,460 switches to kind 1 over the whole chat box, 0,338
        // to 519,503, which holds for a click at y 400 and ends with one at y 300.
        assertEquals("0|4,454,516,482", in.compute(s).toString());
        assertEquals("0|4,454,516,482", at(in, s, 2, 100, 460));
        assertEquals("1|0,338,519,503", at(in, s, 1, 100, 460));
        assertEquals("1|0,338,519,503", at(in, s, 1, 100, 400));
        assertEquals("0|4,454,516,482", at(in, s, 1, 100, 300));
        // resizable: the chat box sits on the bottom edge and a two-row input grows upward
        s.fixed = false;
        s.frameWidth = 1000;
        s.frameHeight = 700;
        s.chatInputRows = 2;
        // In a resizable 1000x700 frame with two input rows, the zone is 42 pixels tall against 28
        // for one row, ending at 679.
        assertEquals("0|4,637,516,679", in.compute(s).toString());
        at(in, s, 1, 10, 650);
        s.chatLineShown = false;
        // A hidden chat line gives no zones.
        assertEquals("0|", in.compute(s).toString());
        s.chatLineShown = true;
        assertEquals("0|4,637,516,679", in.compute(s).toString());
    }

    @Test
    void promptsAndScreensTakePrecedenceOverTheChatLine() {
        WebTextInput in = new WebTextInput();
        WebTextInput.State s = inGame();
        s.goopyWantsKeys = true;
        // goopyWantsKeys takes kind 1 over the game view ahead of the chat line; a raised message
        // prompt takes the chat box instead.
        assertEquals("1|4,4,516,338", in.compute(s).toString());
        s.messagePromptRaised = true;
        assertEquals("1|0,338,519,503", in.compute(s).toString());
        at(in, s, 1, 100, 460);
        s.messagePromptRaised = s.goopyWantsKeys = false;
        // A compute while logged out drops the chat box focus set by the earlier click, so after
        // logging back in the plain chat line zone returns.
        s.loggedIn = false;
        in.compute(s);
        s.loggedIn = true;
        assertEquals("0|4,454,516,482", in.compute(s).toString());
    }

    @Test
    void onlyChangesReachThePage() {
        List<String> told = new ArrayList<>();
        WebTextInput.listener = (kind, zones) -> told.add(kind + "|" + zones);
        try {
            WebTextInput in = new WebTextInput();
            WebTextInput.State s = new WebTextInput.State();
            // The second identical result is not passed on, so only two strings are told: the
            // welcome zone and then the form zone.
            in.report(in.compute(s));
            in.report(in.compute(s));
            s.loginScreenState = 2;
            in.report(in.compute(s));
            assertEquals(List.of("0|315,275,450,307", "1|0,228,765,274"), told);
        } finally {
            WebTextInput.listener = null;
        }
    }

    @Test
    void theSocketCarriesEachByteAsOneChar() {
        // Each of the 256 byte values becomes exactly one char, 255 as 0xFF, and converting back
        // restores every byte.
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        String wire = WebSocketBridge.bytesToLatin1(all, 0, all.length);
        assertEquals(256, wire.length());
        assertEquals(0xFF, wire.charAt(255));
        byte[] back = new byte[256];
        WebSocketBridge.latin1ToBytes(wire, 0, 256, back, 0);
        assertArrayEquals(all, back);
    }
}
