/*
 * Drives the login screen through Client.loginClick and Client.loginKey using a plain
 * GoopyLoginScreen.State, without drawing anything. In these tests screen 0 is the welcome page
 * and screen 2 the form, and cursor 0 is the username field and 1 the password field. Each call
 * returns an action code such as NOTHING, LOG_IN, OPEN_WEBSITE or SAVE_LOGIN, checked alongside
 * the fields it changed. The last test saves and reloads remembered details through a temporary
 * directory.
 */
package com.bribevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.goopy.GoopyLoginScreen;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LoginFormTest {

    /** Clicks at the centre of an artwork hit box on the 765x503 canvas. */
    private static int click(GoopyLoginScreen.State s, int[] box) {
        // Boxes are left, right, top, bottom, so x averages elements 0 and 1 and y averages
        // elements 2 and 3.
        return Client.loginClick(s, (box[0] + box[1]) / 2, (box[2] + box[3]) / 2);
    }

    private static void type(GoopyLoginScreen.State s, String text) {
        for (char c : text.toCharArray()) {
            Client.loginKey(s, c);
        }
    }

    @Test
    void playNowThenTypeTabAndLogIn() {
        GoopyLoginScreen.State s = new GoopyLoginScreen.State();
        // Keys typed on the welcome screen change nothing.
        type(s, "ignored");
        assertEquals("", s.username);
        click(s, GoopyLoginScreen.WELCOME_LOGIN);
        assertEquals(2, s.screen);
        // The two backspaces remove the last two letters of goopy, leaving goo, and ey then makes
        // gooey.
        type(s, "goopy\b\bey");
        assertEquals("gooey", s.username);
        // Enter in the username field moves the cursor to the password field and returns NOTHING.
        assertEquals(Client.NOTHING, Client.loginKey(s, '\n'));
        assertEquals(1, s.cursor);
        type(s, "secret");
        assertEquals("secret", s.password);
        Client.loginKey(s, '\t');
        assertEquals(0, s.cursor);
        // Sixteen letters are typed after the existing text, but the username stops growing at
        // USERNAME_MAX.
        type(s, "abcdefghijklmnop");
        assertEquals(Client.USERNAME_MAX, s.username.length());
        Client.loginKey(s, '\t');
        // With both fields filled, Enter in the password field returns LOG_IN.
        assertEquals(Client.LOG_IN, Client.loginKey(s, '\n'));
    }

    @Test
    void emptyFieldIsAnErrorAndCancelReturnsToWelcome() {
        GoopyLoginScreen.State s = new GoopyLoginScreen.State();
        click(s, GoopyLoginScreen.WELCOME_LOGIN);
        // With an empty username, the login button keeps the cursor there and sets message1. Once
        // a username is filled in, the empty password field takes the cursor instead.
        assertEquals(Client.NOTHING, click(s, GoopyLoginScreen.LOGIN_BUTTON));
        assertEquals(0, s.cursor);
        assertFalse(s.message1.isEmpty());
        type(s, "gooey");
        assertEquals(Client.NOTHING, click(s, GoopyLoginScreen.LOGIN_BUTTON));
        assertEquals(1, s.cursor);
        // a click on the username row moves the cursor back
        Client.loginClick(s, 300, GoopyLoginScreen.USER_ROW_TOP + 2);
        assertEquals(0, s.cursor);
        click(s, GoopyLoginScreen.CANCEL_BUTTON);
        assertEquals(0, s.screen);
    }

    @Test
    void linksAndMusic() {
        GoopyLoginScreen.State s = new GoopyLoginScreen.State();
        // The website link and the music button are placed from the canvas size, so they are
        // computed for 765x503.
        assertEquals(Client.OPEN_WEBSITE, click(s, GoopyLoginScreen.websiteLink(765, 503)));
        boolean music = s.music;
        click(s, GoopyLoginScreen.musicButton(765, 503));
        assertEquals(!music, s.music);
        click(s, GoopyLoginScreen.WELCOME_LOGIN);
        assertEquals(Client.OPEN_WEBSITE, click(s, GoopyLoginScreen.FORGOT));
    }

    @Test
    void rememberedAcrossStarts() throws Exception {
        File dir = Files.createTempDirectory("login").toFile();
        GoopyLoginScreen.State s = new GoopyLoginScreen.State();
        click(s, GoopyLoginScreen.WELCOME_LOGIN);
        type(s, "gooey\nsecret");
        // Ticking remember-user returns SAVE_LOGIN, and saveLogin then writes to the directory.
        assertEquals(Client.SAVE_LOGIN, click(s, GoopyLoginScreen.REMEMBER_USER));
        Client.saveLogin(s, dir);

        GoopyLoginScreen.State next = new GoopyLoginScreen.State();
        Client.loadLogin(next, dir);
        assertTrue(next.rememberUser);
        assertEquals("gooey", next.username);
        // The password is not restored until remember-password is also ticked.
        assertEquals("", next.password);

        click(s, GoopyLoginScreen.REMEMBER_PASS);
        Client.saveLogin(s, dir);
        Client.loadLogin(next, dir);
        assertEquals("secret", next.password);
    }
}
