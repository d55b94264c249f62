/*
 * Exercises the in-game chat box against a StandInServer reached over a real loopback socket.
 * Before each test, connect loads options from a fresh directory, logs a PacketSender in, starts
 * its reader, and empties the chat history and input line. Everything the server prints is
 * captured in a byte stream, so tests can wait for the lines it prints when commands or amounts
 * arrive. Client and ClientOptions keep static state, so the resets in connect matter, and tests
 * that turn on a toggle such as chat timestamps turn it back off.
 */
package com.bribevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.goopy.HudButtons;
import com.bribevex.goopy.qol.ClientOptions;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.graphics.RSFont;
import com.bribevex.server.StandInServer;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The chat box, its commands, the amount prompt, the HUD badges and the screen modes. */
class ChatBoxTest {

    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private ServerSocket listener;
    private PacketSender out;

    @BeforeEach
    void connect() throws Exception {
        // A new temporary directory each time keeps toggles saved in one test from being loaded by
        // the next.
        ClientOptions.load(Files.createTempDirectory("options").toString());
        StandInServer server = new StandInServer(0, new PrintStream(log, true));
        // Port 0 lets the system pick a free port. The thread accepts one connection and serves
        // it; any error there is swallowed, so a failure shows up as a timeout in sees.
        listener = new ServerSocket(0);
        new Thread(() -> {
            try {
                server.serve(listener.accept());
            } catch (Exception ignored) {
            }
        }).start();
        out = new PacketSender(new Socket("localhost", listener.getLocalPort()));
        out.login("gooey", "pw");
        out.startReader();
        // Chat history and input are static on Client, so they must be cleared for each test.
        Client.chatLines.clear();
        Client.chatInput = "";
    }

    @AfterEach
    void close() throws Exception {
        // Closes the client socket and the listening socket; the next test binds new ones.
        out.close();
        listener.close();
    }

    private void sees(String line) throws InterruptedException {
        // Requiring the line separator after the text matches a whole printed line, so a longer
        // line that starts the same way does not count; waitFor allows about two seconds.
        ConnectionTest.waitFor(() -> log.toString().contains(line + System.lineSeparator()));
    }

    @Test
    void longLinesWrapWithTheCrownAndTimestamps() {
        RSFont font = new RSFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        // Rank 8 is expected to render as the img tag for sprite 703 at the start of the first
        // row.
        Client.addChat(8, "Manager", "a line long enough to need a second row in a chat box this narrow");
        ClientOptions.chatTimestamps = false;
        // At 200 pixels wide this message cannot fit on one row.
        List<String> rows = Client.chatRows(font, 200);
        assertTrue(rows.size() > 1);
        assertTrue(rows.get(0).startsWith("<img=703>Manager: "), rows.get(0));
        ClientOptions.chatTimestamps = true;
        // With timestamps on, the first row gains a bracketed two-digit hour and minute and a
        // space before the crown tag.
        assertTrue(Client.chatRows(font, 200).get(0).matches("\\[\\d\\d:\\d\\d] <img=703>.*"));
        // Restored because ClientOptions is static and other tests read it.
        ClientOptions.chatTimestamps = false;
    }

    @Test
    void clientCommandsActHereAndTheRestGoToTheServer() throws Exception {
        Client.submitChat("::timestamps", out);
        assertTrue(ClientOptions.chatTimestamps);
        // Commands match regardless of case: the upper-case form toggles timestamps back off.
        Client.submitChat("::TIMESTAMPS", out);
        assertFalse(ClientOptions.chatTimestamps);
        boolean fps = ClientOptions.showFps;
        Client.submitChat("::fps", out);
        // ::fps flips showFps and mirrors the new value into Configuration.displayFps; the second
        // ::fps restores it.
        assertNotEquals(fps, ClientOptions.showFps);
        assertEquals(ClientOptions.showFps, Configuration.displayFps);
        Client.submitChat("::fps", out);
        Client.submitChat("::options", out);
        assertTrue(Client.chatLines.get(Client.chatLines.size() - 1).text().startsWith("Client options"));

        // Thirty tokens make the command long enough to be sent in pieces; the log is expected to
        // show exactly two lines beginning "command: clientcaps more ".
        StringBuilder caps = new StringBuilder("::clientcaps");
        for (int i = 0; i < 30; i++) {
            caps.append(" token").append(i).append("-abcdef");
        }
        Client.submitChat(caps.toString(), out);
        Client.submitChat("::bp", out);
        // ::bp is sent after clientcaps, so waiting for its line gives the earlier pieces time to
        // be logged before they are counted.
        sees("command: bp");
        assertEquals(2, log.toString().split("command: clientcaps more ", -1).length - 1);
        // Client-side commands stay local: neither timestamps nor fps may appear in the server's
        // log.
        assertFalse(log.toString().contains("timestamps") || log.toString().contains("command: fps"));
    }

    @Test
    void hintsListAndTabCompletes() {
        // Only input starting with :: gets suggestions; plain chat gets none.
        assertFalse(Client.hints("::b").isEmpty());
        assertTrue(Client.hints("hello").isEmpty());
        Client.chatInput = "::achi";
        // Tab replaces the partial command with the full command name.
        Client.chatKey('\t', out);
        assertEquals("::achievements", Client.chatInput);
    }

    @Test
    void amountPromptTakesSuffixes() throws Exception {
        // Wraps the prompt text in an AMOUNT_PROMPT payload and hands it to the client as if it
        // had arrived from the server.
        Client.handle(new PacketSender.Packet(PacketSender.AMOUNT_PROMPT,
                PacketSender.payload(o -> PacketSender.writeString(o, "How many?"))));
        // Keys arrive one at a time, and the newline submits. The m suffix scales by a million, so
        // 1.5m reaches the server as 1500000.
        for (char c : "1.5m\n".toCharArray()) {
            Client.amountKey(c, out);
        }
        // Submitting clears the prompt.
        assertEquals(null, Client.amountPrompt);
        sees("amount: 1500000");
    }

    @Test
    void badgesSitOnTheFixedRailAndMoveWhenResizable() {
        // On the fixed 765x503 canvas the badges form a rail at the right edge: at x 745, y 15
        // hits the bp badge and y 110 hits the armour badge.
        Rect[] fixed = Client.badges(Client.ScreenMode.FIXED, 765, 503);
        assertEquals("bp", HudButtons.BUTTONS[Client.badgeAt(fixed, 745, 15)].command);
        assertEquals("armour", HudButtons.BUTTONS[Client.badgeAt(fixed, 745, 110)].command);
        Rect[] resizable = Client.badges(Client.ScreenMode.RESIZABLE, 1200, 800);
        // In resizable mode the rail moves, so the same point hits nothing and badgeAt returns -1;
        // the centre of badge 1 hits PROGRESSION.
        assertEquals(-1, Client.badgeAt(resizable, 745, 15));
        assertEquals(HudButtons.PROGRESSION, Client.badgeAt(resizable, resizable[1].cx(), resizable[1].cy()));
    }

    @Test
    void screenModeSwitchesTheGameView() {
        // requestScreenMode sets Client.frameMode. In resizable mode the view spans the whole
        // 1200-wide canvas, while fixed mode keeps it 512 wide.
        Client.requestScreenMode(Client.ScreenMode.RESIZABLE);
        assertEquals(Client.ScreenMode.RESIZABLE, Client.frameMode);
        assertEquals(new Rect(0, 0, 1200, 800).w, Client.viewOnCanvas(Client.frameMode, 1200, 800).w);
        Client.requestScreenMode(Client.ScreenMode.FIXED);
        assertEquals(512, Client.viewOnCanvas(Client.frameMode, 1200, 800).w);
    }
}
