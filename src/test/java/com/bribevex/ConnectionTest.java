/*
 * Runs one full session of PacketSender against StandInServer over loopback: login, the welcome
 * line, a command, the chat echo, a server-side logout, and connection loss. waitFor and next are
 * static so the other test classes in this package can reuse them. Both poll in 10 ms steps for up
 * to about two seconds.
 */
package com.bribevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

/** The client's side of the wire, against the stand-in game server. */
class ConnectionTest {

    /**
     * Tries up to 200 times with 10 ms sleeps, then asserts once more, so a condition that is
     * still false fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the next queued packet, or null if none arrives within about two seconds.
     */
    static PacketSender.Packet next(PacketSender ps) throws InterruptedException {
        PacketSender.Packet p = ps.poll();
        for (int i = 0; i < 200 && p == null; i++) {
            Thread.sleep(10);
            p = ps.poll();
        }
        return p;
    }

    @Test
    void loginChatCommandAndLogout() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(3, new PrintStream(log, true));
        try (ServerSocket listener = new ServerSocket(0)) {
            new Thread(() -> {
                try {
                    server.serve(listener.accept());
                } catch (Exception ignored) {
                }
            }).start();
            PacketSender ps = new PacketSender(new Socket("localhost", listener.getLocalPort()));
            // The server is built with 3, and login returns it as the player's rank; the echoed
            // chat line later carries the same rank.
            assertEquals(3, ps.login("gooey", "secret"));
            ps.startReader();

            // the server's welcome line reaches the chat box
            assertTrue(Client.handle(next(ps)));
            assertEquals("Welcome to Goopy's RSPS.", Client.chatLines.get(Client.chatLines.size() - 1).text());

            Client.submitChat("::bp", ps);
            waitFor(() -> log.toString().contains("command: bp"));
            // A command that is only blanks after :: is not sent: the log must never show an empty
            // command.
            Client.submitChat("::   ", ps);
            Client.submitChat("hi", ps);
            PacketSender.Packet echo = next(ps);
            assertTrue(Client.handle(echo));
            Client.ChatLine last = Client.chatLines.get(Client.chatLines.size() - 1);
            assertEquals("gooey", last.name());
            assertEquals(3, last.rank());
            assertFalse(log.toString().contains("command: \n"));

            server.console("logout");
            // handle returns false for the logout packet, while the welcome and echo packets
            // returned true.
            assertFalse(Client.handle(next(ps)));
            ps.close();
            // After close, the reader is expected to queue a packet with the LOST opcode.
            assertEquals(PacketSender.LOST, next(ps).opcode());
        }
    }
}
