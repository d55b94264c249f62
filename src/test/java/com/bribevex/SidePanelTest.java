/*
 * Feeds the side panel through the client's packet handler and checks what SidePanelHub,
 * GoopySidebar and SidePanelStore hold afterwards. Screen 15 messages are built with
 * StandInServer.frames, which turns a payload into frames that are wrapped as UI_FRAME packets and
 * passed to Client.handle in order. Payload strings use the one-byte length prefix written by str.
 * The hub and UI keep static state, so logOut clears the login flag and the command sink after
 * each test, and tests point the hub at a fresh temporary directory.
 */
package com.bribevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.goopy.GoopySidebar;
import com.bribevex.goopy.sidepanel.SidePanelData;
import com.bribevex.goopy.sidepanel.SidePanelHub;
import com.bribevex.goopy.sidepanel.SidePanelStore;
import com.bribevex.goopy.sidepanel.SpUi;
import com.bribevex.goopy.sidepanel.XpTracker;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.server.StandInServer;

import java.awt.Component;
import java.awt.Container;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The side panel fed by the client: XP, screen 15 messages, its buttons, notes and settings. */
class SidePanelTest {

    @AfterEach
    void logOut() {
        // Some tests set static login state; resetting it keeps the tests independent of their
        // order.
        Client.loggedIn = false;
        GoopyUi.setCommandSink(null);
    }

    /** A screen 15 message as the client receives it. */
    private static void panelMessage(int type, PacketSender.Body body) {
        // Each frame is handed over in order, as the client would receive them.
        for (byte[] f : StandInServer.frames(15, type, PacketSender.payload(body))) {
            Client.handle(new PacketSender.Packet(PacketSender.UI_FRAME, f));
        }
    }

    private static void str(DataOutputStream o, String s) throws IOException {
        // ISO-8859-1 gives one byte per character, so the length byte counts characters; writeByte
        // keeps only the low eight bits, so strings must stay within 255 bytes.
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        o.writeByte(b.length);
        o.write(b);
    }

    @Test
    void xpAndLootFromTheServer() throws Exception {
        SidePanelHub.enable(Files.createTempDirectory("panel").toString());
        SidePanelHub.onLogin("xp-tester");
        // Two XP totals for skill 0, 1000 and then 5000, should show a gain of 4000 and a positive
        // hourly rate.
        for (int xp : new int[] {1000, 5000}) {
            Client.handle(new PacketSender.Packet(PacketSender.SKILL_XP, PacketSender.payload(o -> {
                o.writeByte(0);
                o.writeInt(xp);
            })));
        }
        // Row 0 is the row for skill 0, the only skill sent.
        XpTracker.Row attack = SidePanelHub.xp().rows(System.currentTimeMillis()).get(0);
        assertEquals(4000, attack.gained);
        assertTrue(attack.perHour > 0);
        // Type 4 carries loot for NPC 8312 named Rotroot with one item entry; the check is that
        // the first group takes that name.
        panelMessage(4, o -> {
            o.writeShort(8312);
            str(o, "Rotroot");
            o.writeByte(1);
            o.writeShort(995);
            str(o, "Coins");
            o.writeInt(25000);
            o.writeShort(0);
            o.writeInt(1);
        });
        assertEquals("Rotroot", SidePanelHub.loot().groups().get(0).npcName);
    }

    @Test
    void panelMessagesFillTheirTabs() throws Exception {
        SidePanelHub.enable(Files.createTempDirectory("panel").toString());
        // Type 2 is a slayer task: with 40 and 12 sent, left() reports 28, the first minus the
        // second.
        panelMessage(2, o -> {
            o.writeByte(1);
            str(o, "Goop crawlers");
            str(o, "Goop caves");
            str(o, "Hard");
            o.writeShort(40);
            o.writeShort(12);
            o.writeLong(0);
            o.writeInt(0);
        });
        assertEquals(28, SidePanelHub.slayer().left());
        // Type 3 adds a boss row, which is expected to carry a timer.
        panelMessage(3, o -> {
            o.writeByte(1);
            o.writeShort(8312);
            str(o, "Rotroot");
            o.writeInt(14);
            o.writeShort(90);
        });
        assertTrue(SidePanelHub.bosses().get(0).hasTimer());
        // Type 1 sends two links, and the hub is expected to keep only one of them.
        panelMessage(1, o -> {
            o.writeByte(2);
            o.writeByte(1);
            str(o, "Vote");
            str(o, "https://greenhollow.example/vote");
            o.writeByte(2);
            str(o, "Bad");
            str(o, "javascript:alert(1)");
        });
        assertEquals(1, SidePanelHub.links().size());
        // Type 5 carries a price query, which is stored as sent.
        panelMessage(5, o -> {
            str(o, "whip");
            o.writeByte(0);
            o.writeByte(0);
        });
        assertEquals("whip", SidePanelHub.prices().query);
        // Type 6 carries a quest chapter, whose name is the first of the four strings.
        panelMessage(6, o -> {
            o.writeByte(1);
            o.writeByte(2);
            for (String s : new String[] {"The Mire", "Speak to Mother Mire", "Find her hut", "Bring a light"}) {
                str(o, s);
            }
            o.writeByte(0);
        });
        assertEquals("The Mire", SidePanelHub.quest().chapterName);
    }

    /**
     * Searches the component tree depth first and returns the first component of the given type
     * that passes the test, or null.
     */
    private static <T extends Component> T find(Container in, Class<T> type, Predicate<T> match) {
        for (Component c : in.getComponents()) {
            if (type.isInstance(c) && match.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container k) {
                T t = find(k, type, match);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    void buttonsSearchesNotesAndTabsGoWhereTheyShould() throws Exception {
        // The panel keeps its settings in Configuration.APP_DIRECTORY, so that directory must
        // exist before the tab click saves.
        new java.io.File(Configuration.APP_DIRECTORY).mkdirs(); // as the crash log's install does
        GoopySidebar panel = new GoopySidebar();
        Client.loggedIn = true;
        AbstractButton home = find(panel, AbstractButton.class, b -> "Home".equals(b.getText()));
        assertNotNull(home);
        home.doClick();
        // While logged in, the Home button queues home for pollCommand.
        assertEquals("home", GoopySidebar.pollCommand());

        List<String> sent = new ArrayList<>();
        // Once a command sink is set, requests queued on the hub go to it as one gui line when
        // sendQueued runs.
        GoopyUi.setCommandSink(sent::add);
        // The query is cleaned and then encoded, and the expected line carries that encoding.
        SidePanelHub.request("price", SidePanelData.encodeQuery(SidePanelData.cleanQuery("Whip")));
        SidePanelHub.sendQueued();
        assertEquals(List.of("gui 1 15 price 38770 27200"), sent);

        // the open tab is kept, in the app directory
        find(panel, AbstractButton.class, b -> "Price checker".equals(b.getToolTipText())).doClick();
        // The tab button saves the open tab, and a fresh store reading the same directory sees it.
        assertEquals("price", new SidePanelStore(Configuration.APP_DIRECTORY).loadSettings().tab);

        // notes are kept per account
        SidePanelStore store = new SidePanelStore(Files.createTempDirectory("notes").toString());
        store.saveNotes("Gooey", "bank the whip");
        // Note keys ignore case, so Gooey and gooey share one note; an account with no note reads
        // as empty.
        assertEquals("bank the whip", store.loadNotes("gooey"));
        assertEquals("", store.loadNotes("someone else"));
    }

    @Test
    void seasonsRepaintTheAccent() {
        // Screen 19 type 2 sets the season from one byte: 1 changes the goop accent, and 0 makes
        // accent return its input again.
        for (byte[] f : StandInServer.frames(19, 2, new byte[] {1})) {
            Client.handle(new PacketSender.Packet(PacketSender.UI_FRAME, f));
        }
        assertNotEquals(SpUi.GOOP, SpUi.accent(SpUi.GOOP));
        for (byte[] f : StandInServer.frames(19, 2, new byte[] {0})) {
            Client.handle(new PacketSender.Packet(PacketSender.UI_FRAME, f));
        }
        assertEquals(SpUi.GOOP, SpUi.accent(SpUi.GOOP));
        assertEquals(SpUi.GOLD, SpUi.accent(SpUi.GOLD));
    }
}
