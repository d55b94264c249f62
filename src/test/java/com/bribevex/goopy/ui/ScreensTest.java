/*
 * Checks each server-driven screen end to end: a test builds its payloads with Bytes, feeds them
 * through UiHarness.message as server frames, renders the 765x503 buffer, then sweeps clicks until
 * the command sink records a line of the form "gui 1 <screen> <action> ...". opensAndSends covers
 * screens that open a panel and first asserts the panel is open; hudSends covers screens that
 * claim a HUD rect. Every test starts from a cleared sent list and a reset framework. Several
 * payload builders are package-visible and reused by GoopyUiTest for framing, routing and HUD
 * checks.
 */
package com.bribevex.goopy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.goopy.ui.UiHarness.Bytes;
import com.bribevex.goopy.ui.casino.CasinoData;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each server-driven screen: its state frame opens it, and a click on it sends its command. */
class ScreensTest {

    /**
     * Runs before each test; without it, commands recorded by an earlier test would stay in the
     * static UiHarness.sent list and could satisfy a later test's match.
     */
    @BeforeEach
    void setUp() {
        UiHarness.reset();
    }

    /**
     * The screen is open after its frames, and clicking over it sends one of its commands, an
     * action that {@code actions} (a regex) matches.
     */
    private static void opensAndSends(int screen, String actions, Runnable frames) {
        // The frames run once here and again inside clickUntil whenever a click closes the panel,
        // and after every click in its last pass, so they must be repeatable.
        frames.run();
        // Checked before any render or click, so the state frames alone must open the panel.
        assertTrue(GoopyUi.isOpen(GoopyUi.screen(screen)), "screen " + screen + " opens");
        UiHarness.render(0, 0);
        // String.matches needs the whole line to fit: with screen 4 and "claim|upgrade", "gui 1 4
        // claim 0 2" matches through the optional " .*" tail, while "gui 1 4 claimall" fails,
        // since only a space or the end may follow the action.
        String cmd = UiHarness.clickUntil(UiHarness.panel(screen), frames,
                c -> c.matches("gui 1 " + screen + " (" + actions + ")( .*)?"));
        // The failure message includes the whole sent list, so every command the sweep did produce
        // shows when none matched.
        assertNotNull(cmd, "a click on screen " + screen + " sends a command " + UiHarness.sent);
    }

    /** A HUD screen claims a rect after its frames, and clicking in it sends one of its commands. */
    private static void hudSends(int screen, String actions, Runnable frames) {
        frames.run();
        UiHarness.render(0, 0);
        // Read right after the render above; a HUD screen that drew nothing leaves this null and
        // the test stops here.
        Rect r = GoopyUi.hudRectThisFrame(screen);
        assertNotNull(r, "screen " + screen + " shows on the HUD");
        // The reopen step calls GoopyUi.reset alone, not UiHarness.reset, so each retried click
        // starts from the same HUD state while sent keeps the commands already recorded.
        String cmd = UiHarness.clickUntil(r, () -> {
            GoopyUi.reset();
            frames.run();
        }, c -> c.matches("gui 1 " + screen + " (" + actions + ")( .*)?"));
        assertNotNull(cmd, "a click on HUD " + screen + " sends a command " + UiHarness.sent);
    }

    /**
     * Shared with GoopyUiTest, which opens the teleport panel from this catalog and TELEPORT_STATE
     * to test how clicks and Escape are routed.
     */
    static final byte[] TELEPORT_CATALOG = new Bytes().u16(1).u8(1, 1).str("Bosses", "Fight them").u16(0)
            .u16(2).u16(10).u8(1).str("Goop King", "The king's lair").u16(0).u8(0, 0)
            .u16(11).u8(1).str("Slime Pit", "Deep in the wild").u16(0).u8(20, 2).bytes();
    static final byte[] TELEPORT_STATE = new Bytes().u16(1).u8(1, 0).u16(0xFFFF).u8(0, 0).bytes();

    @Test
    void teleport() {
        // Either action, tp or fav, passes; the sweep stops at whichever it hits first.
        opensAndSends(1, "tp|fav", () -> {
            UiHarness.message(1, 1, TELEPORT_CATALOG);
            UiHarness.message(1, 2, TELEPORT_STATE);
        });
    }

    /** The collection log's index at {@code revision}; {@code open} 1 opens the screen. */
    static byte[] collectionLogIndex(int revision, int open) {
        // Only the revision and the open byte vary between calls; the rest of the index is fixed,
        // so equal arguments give equal bytes.
        return new Bytes().u16(revision).u8(open, 0).u16(0).u8(1).str("Bosses").u16(0)
                .u8(1).str("Goop King").u8(0)
                .u16(2).u8(0).str("Goop King").u16(0).u16(1, 2).u8(0)
                .u8(0).str("Slime Pit").u16(0).u16(0, 1).u8(0).bytes();
    }

    @Test
    void collectionLog() throws InterruptedException {
        // The regex is "entry 1" followed by a space or the end, so "gui 1 2 entry 1" passes while
        // "gui 1 2 entry 10" does not.
        opensAndSends(2, "entry 1", () -> {
            UiHarness.message(2, 1, collectionLogIndex(1, 1));
            UiHarness.message(2, 2, new Bytes().u16(1).u16(0).u8(0).u16(1, 2).str("Kills", "A goop hat")
                    .u16(2).u16(4151).str("Abyssal whip").u8(1).u16(3).u16(1038).str("Red partyhat").u8(0).u16(0)
                    .bytes());
        });
        // A new revision drops the search results, so the typed query goes out again
        UiHarness.message(2, 1, collectionLogIndex(1, 1));
        // Each character goes through keyTyped, the same entry point the harness uses for Enter on
        // confirm dialogs.
        for (char c : "goop".toCharArray()) {
            GoopyUi.keyTyped(c);
        }
        // The test waits in real time before rendering, so it depends on the clock and takes at
        // least 300 ms.
        Thread.sleep(300);
        UiHarness.render(0, 0);
        // Revision 2 with open set to 0 replaces the index the typed query was made against.
        UiHarness.message(2, 1, collectionLogIndex(2, 0));
        UiHarness.render(0, 0);
        // startsWith counts a search with any query text; exactly two are needed, so a resend that
        // fires twice or not at all fails.
        assertEquals(2, UiHarness.sent.stream().filter(c -> c.startsWith("gui 1 2 search ")).count());
    }

    /** A box with one jackpot tier holding one prize. */
    static final byte[] MYSTERY_BOX = new Bytes().u16(6199).u8(0).u16(3).str("Goop box", "Open it!")
            .u8(1).u8(4).u32(10000).str("1%").u8(1)
            .u16(1038).str("Red partyhat").u32(1).u32(1).u32(10000).str("1%").str("1 in 100").bytes();

    @Test
    void mysteryBox() {
        // The box payload is sent as a single type-1 message; either spin or quick passes.
        opensAndSends(3, "spin|quick", () -> {
            UiHarness.message(3, 1, MYSTERY_BOX);
        });
    }

    /** One level with a free item reward, reached and claimable. */
    static final byte[] BP_TABLE = new Bytes().u16(1).str("s1", "Season of Goop").u8(1).u16(100)
            .u8(1).u8(1, 0)
            .u8(1).u8(0).u16(995).u32(1000).u8(1, 0, 0).str("Coins", "Currency")
            .u8(0).bytes();
    /**
     * The flags byte here is 1|4|8|16, which is 29.
     */
    static final byte[] BP_STATE = new Bytes().u16(1).u8(1 | 4 | 8 | 16).u8(2).u32(3600)
            .u8(1, 1).u16(0, 100).u32(100).u8(1, 0).u8(0).u16(0, 100).u8(1).u8(1 | 8).u8(0).bytes();

    @Test
    void battlePass() {
        // Type 1 carries the level table and type 2 the player's state; both are replayed whenever
        // the sweep reopens the panel.
        opensAndSends(4, "claim|upgrade", () -> {
            UiHarness.message(4, 1, BP_TABLE);
            UiHarness.message(4, 2, BP_STATE);
        });
    }

    @Test
    void donatorHub() {
        // Any of four actions passes; the hub's state comes in one type-1 message.
        opensAndSends(5, "tp|bp|store|wardrobe", () -> {
            UiHarness.message(5, 1, new Bytes().u8(1, 1, 1, 0).u16(10, 5).str("gooey")
                    .u8(1).u8(1).str("Donator", "DON").u16(10).u8(1).u8(1).u8(0, 1).str("Yell in chat")
                    .u8(1).u8(1, 1).str("Donator Isle", "Green grounds", "A quiet island").u8(1).u8(0).str("Bank")
                    .bytes());
        });
    }

    @Test
    void progression() {
        opensAndSends(6, "tp|bp", () -> {
            UiHarness.message(6, 1, new Bytes().u8(1, 0, 0, 90).u8(1)
                    .u8(1, 0).str("T1", "Goop tier").u16(4151).u8(80).str("Fast").u8(0).str("Kill goops", "")
                    .u8(1).u16(4151).str("Abyssal whip").u8(0).str("+82 slash", "70 Attack").u8(0)
                    .u8(1).str("Goop King", "Goop lair").u16(100).u8(80, 0, 0)
                    .str("Weapons by tier").bytes());
        });
    }

    @Test
    void welcomeTour() {
        // The tour goes through the HUD path, so its frame is replayed after a framework reset on
        // every retried click.
        hudSends(7, "continue|replay|inspect|help|leave", () -> UiHarness.message(7, 1, new Bytes().u8(4, 0, 3)
                .str("Getting started", "Welcome to Goopy's").u8(2).str("Talk to the guide.", "Open your bank.")
                .str("Look around").bytes()));
        // Gloria's line joins the tour panel
        UiHarness.message(7, 3, new Bytes().u16(12).u8(2, 1).str("Oops, my dress!").bytes());
        // The line is checked through a static accessor outside this package, not read from the
        // drawn panel.
        assertEquals("Oops, my dress!", com.bribevex.goopy.GloriaGag.panelLine());
    }

    /** The guide's shell: one section, "Bosses". */
    static byte[] adventureGuideShell(int revision, int flags) {
        // Only the revision and the first flags byte vary; the single section and its one entry
        // are fixed.
        return new Bytes().u16(revision).u8(flags, 0).u8(1).str("Bosses", "Big monsters")
                .u16(0xFFFF).u8(1).str("Every boss", "").bytes();
    }

    /** The guide's shell and its one section, whose teleport has link flags {@code linkFlags}. */
    static void adventureGuide(int revision, int flags, int linkFlags) {
        // Type 1 carries the shell and type 2 the section, both stamped with the same revision
        // value.
        UiHarness.message(8, 1, adventureGuideShell(revision, flags));
        UiHarness.message(8, 2, new Bytes().u16(revision).u8(0, 1)
                .str("Goop King", "Bosses", "Level 300", "The king of goop lives in his lair.", "", "king")
                .u16(0xFFFF).u8(0, 1, linkFlags, 20).str("Teleport").bytes());
    }

    @Test
    void adventureGuide() {
        // Link flags 0 here; the loop below repeats the sweep by hand with flags 1, the case with
        // the Wilderness confirm.
        opensAndSends(8, "link", () -> adventureGuide(1, 1 | 2, 0));
        // A shell of another revision arrives while the Wilderness confirm is open: the confirmed
        // link names the revision the dialog was shown for
        Rect p = UiHarness.panel(8);
        // Same grid as UiHarness.clickPass: 9-pixel rows and 14-pixel columns starting 3 pixels
        // in, stopping at the first link command.
        String link = null;
        for (int y = p.y + 3; link == null && y < p.bottom(); y += 9) {
            for (int x = p.x + 3; link == null && x < p.right(); x += 14) {
                // Each point starts from a reset framework and an empty sent list, so a link sent
                // at an earlier point cannot be picked up here.
                UiHarness.reset();
                adventureGuide(1, 1 | 2, 1);
                UiHarness.render(0, 0);
                // The click may open the confirm; the revision-2 shell then arrives while it is
                // up, and Enter answers it.
                UiHarness.click(x, y);
                UiHarness.message(8, 1, adventureGuideShell(2, 2));
                GoopyUi.keyTyped('\n');
                UiHarness.render(0, 0);
                // findFirst takes the earliest link command sent at this point only, since the
                // reset above cleared sent.
                link = UiHarness.sent.stream().filter(c -> c.startsWith("gui 1 8 link")).findFirst().orElse(null);
            }
        }
        // Exact match: any other argument list, such as one naming revision 2, fails.
        assertEquals("gui 1 8 link 0 0 1 1", link);
    }

    /** The armour state: open, tiers 1-10, three styles at tier 1 with the first claimable. */
    static byte[] armourState(int flags) {
        // Layout: a four-byte head, ten tiers each as a level range and a name, ten u16/u32 pairs,
        // two u32 values, three styles each with ten bonus strings, then a closing text.
        Bytes b = new Bytes().u8(flags, 0xFF, 10, 99);
        for (int t = 1; t <= 10; t++) {
            // Tier t covers levels t*10-9 to t*10, so tier 1 is 1-10 and tier 10 is 91-100.
            b.u8(t * 10 - 9, t * 10).str("T" + t);
        }
        for (int t = 0; t < 10; t++) {
            b.u16(10).u32(1000);
        }
        b.u32(50).u32(100000);
        String[] styles = {"Melee", "Ranged", "Magic"};
        for (int i = 0; i < 3; i++) {
            // The third byte of this group is 1 for Melee and 0 for Ranged and Magic.
            b.str(styles[i], "Goop " + styles[i]).u8(1, 1, i == 0 ? 1 : 0, 0).u32(0).u32(0).u32(100).u32(0).u32(1000);
            for (int t = 0; t < 10; t++) {
                b.str("+" + t);
            }
        }
        return b.str("Wear a full set to evolve it.").bytes();
    }

    @Test
    void armour() {
        // Flags 1 opens the panel; armourTracker passes 4 and drives the HUD instead.
        opensAndSends(9, "claim|upgrade|track|fold|open", () -> UiHarness.message(9, 1, armourState(1)));
    }

    @Test
    void armourTracker() {
        hudSends(9, "open|track|fold", () -> {
            UiHarness.message(9, 1, armourState(4));
            UiHarness.message(9, 2, new Bytes().u8(1).u8(1).u8(0, 1, 5, 0).u16(500, 100).bytes());
        });
    }

    @Test
    void prestige() {
        opensAndSends(10, "prestige", () -> {
            // The flags byte is 1|2|8, which is 11; the count byte 23 that ends this head sets how
            // many skill entries follow.
            Bytes b = new Bytes().u8(1 | 2 | 8, 255, 5, 99).u32(13034431).u16(0).u8(23);
            // The loop writes exactly as many entries as that count byte; a mismatch would
            // misalign every field read after it.
            for (int i = 0; i < 23; i++) {
                b.u8(0, 99, 0, 1).u32(13034431).u32(13034431).str("+0%", "+5%");
            }
            UiHarness.message(10, 1, b.str("Prestige a 99 to reset it for a bonus.").bytes());
        });
    }

    @Test
    void market() {
        opensAndSends(11, "item|buy|bid|sell|cancel|collect", () -> UiHarness.message(11, 1, new Bytes().u8(1, 0).u16(100).u8(0, 4, 8).u32(5000)
                .u16(1).u32(1).u8(1).u8(0).str("Weapons").u16(0).u16(1).u8(0).u8(1).u16(995).u32(1000).u8(0).str("")
                .bytes()));
    }

    @Test
    void dropViewer() {
        opensAndSends(12, "tp", () -> {
            UiHarness.message(12, 1, new Bytes().u16(1).u8(1).u16(0).u8(0).str("").u16(100).u16(1)
                    .str("Goop King").u16(300).u8(0, 1, 0).u16(0).u8(0).u32(12).bytes());
            // Rates travel as raw IEEE 754 float bits in a u32, since Bytes has no float writer.
            UiHarness.message(12, 2, new Bytes().u16(1).u16(0).u8(0).u32(12).u16(5).u8(0).str("Goop lair", "")
                    .u16(1000).u16(1).u16(1038).str("Red partyhat").u8(5, 0).u32(1).u32(1)
                    .u32(Float.floatToIntBits(0.01f)).u32(Float.floatToIntBits(0.01f)).u32(5000000).str("Main")
                    .bytes());
        });
    }

    @Test
    void battlePassTracker() {
        // Message type 8 alone puts screen 4 on the HUD; the table and state messages of
        // battlePass are not sent.
        hudSends(4, "open", () -> UiHarness.message(4, 8, new Bytes().u8(1)
                .u8(0, 3, 0).str("Kill 10 goops").u16(4, 10).u8(0).bytes()));
    }

    /** The quiz with two steps, one done; {@code flags} 1 opens it. */
    static byte[] quiz(int flags) {
        // Shared with GoopyUiTest, which splits it into chunks to test frame assembly; flags 0
        // keeps the panel shut but still shows the quiz on the HUD, as commandQuizHud checks.
        return new Bytes().u8(flags, 0xFF).u8(2).str("::home", "Teleport home").u8(1)
                .str("::bank", "Open your bank").u8(0).str("10k coins", "Type each command once.").bytes();
    }

    @Test
    void commandQuiz() {
        opensAndSends(13, "open|optout", () -> UiHarness.message(13, 1, quiz(1)));
    }

    @Test
    void commandQuizHud() {
        hudSends(13, "open|optout", () -> UiHarness.message(13, 1, quiz(0)));
    }

    @Test
    void enchant() {
        // The flags byte is 1|16, which is 17.
        opensAndSends(14, "enchant|armour", () -> UiHarness.message(14, 1, new Bytes().u8(1 | 16, 255, 255, 255)
                .u32(100).u32(5000000).str("Upgrade at the table.").u8(1)
                .str("Whip").u8(0).u8(2).u16(4151).str("Abyssal whip").u8(2).str("70 Attack").u8(1)
                .u16(30022).str("Goop whip").u8(0).str("80 Attack").u8(1)
                .u8(1).u16(4151).str("Abyssal whip").u8(2)
                .u8(1).u8(1, 2 | 8 | 16).u16(10).u32(0).str("").u16(4151).str("").bytes()));
    }

    @Test
    void auction() {
        opensAndSends(16, "collect|view|bid|list|cancel", () -> UiHarness.message(16, 1, new Bytes().u8(1, 3)
                .u32(5000).u8(0, 5).u16(500).u32(1000).u16(60).u32(1000).u8(1).u8(24).u16(0)
                .u8(0).u8(0).u8(0).u8(1).u16(1038).u32(1).u8(0).str("").bytes()));
    }

    @Test
    void worldBossHud() {
        // No sweep here: this test checks only the collapse control, not a command.
        UiHarness.message(17, 1, new Bytes().u8(2).str("Hollowhearth").u16(800, 1000).u8(2).str("Enraged")
                .u8(12, 0).u8(1).str("gooey").u16(300).u16(300, 100).bytes());
        UiHarness.render(0, 0);
        Rect open = GoopyUi.hudRectThisFrame(17);
        assertNotNull(open, "the world boss shows on the HUD");
        // its collapse chevron, at the header's right, folds it to a strip
        UiHarness.click(open.right() - 17, open.y + 15);
        UiHarness.render(0, 0);
        // Only the height is compared, so a rect that moved but kept its height still fails.
        assertTrue(GoopyUi.hudRectThisFrame(17).h < open.h, "a click folds the world boss panel");
    }

    @Test
    void titles() {
        opensAndSends(18, "wear|remove", () -> UiHarness.message(18, 1, new Bytes().u16(1).u8(1).u16(0)
                .str("the Goopy").u8(0xFF).u16(0xD700).u16(1).u8(1).str("Earned", "Play the game")
                .u16(2).u8(0, 1).str("the Goopy").u8(0xFF).u16(0xD700).str("")
                .u8(0, 1).str("Slimelord").u8(0x80).u16(0xFF00).str("").str("").bytes()));
    }

    @Test
    void halloween() {
        opensAndSends(19, "tele|claim|upgrade|roll", () -> UiHarness.message(19, 1, new Bytes().u16(1).u8(1 | 2 | 4)
                .str("The spooks are out").u16(120).u16(3, 10).u8(50).u16(0).u32(500).u8(0, 0)
                .u8(1).u16(30100, 30101).u8(1).u8(0).u8(0).u16(100)
                .u8(1).u16(1038).str("Pumpkin").u16(100).u8(0)
                .u8(0).str("").u16(0, 0).bytes()));
    }

    @Test
    void petEnchant() {
        opensAndSends(20, "tab|enchant|dissolve|combine|toggle|deposit|withdraw|escape", () -> UiHarness.message(20, 1,
                new Bytes().u16(1).u8(1 | 2, 0).u8(0).u8(1).u16(12646).str("Goop pet").u8(0, 1, 5, 0, 0)
                        .u8(0, 0, 0).str("").u32(0).u16(0, 10).u8(5).u8(0).u8(0).str("").bytes()));
    }

    @Test
    void skillingTasks() {
        opensAndSends(21, "tab|assign|reroll|cancel|buy", () -> UiHarness.message(21, 1, new Bytes().u16(1).u8(1, 0)
                .u8(1).str("Easy").u8(1).u8(1).str("1-40").str("", "").u16(0).u8(0).u16(0, 0).u32(50)
                .u16(0, 0).u8(0).u16(0).str("1 point", "2 points").u8(0).str("").bytes()));
    }

    @Test
    void welcome() {
        opensAndSends(22, "mode|later|vote|discord|play", () -> UiHarness.message(22, 1, new Bytes()
                .str("Welcome to Goopy's", "A green adventure").u8(1).str("Bosses", "Fight them").u16(0)
                .u8(1).u8(0).str("Normal", "x50", "Fast levels", "Every item").u8(1).str("").bytes()));
        // An intro with no pillars still draws its about page
        UiHarness.message(22, 1, new Bytes().str("Welcome to Goopy's", "A green adventure").u8(0)
                .u8(1).u8(0).str("Normal", "x50", "Fast levels", "Every item").u8(1).str("").bytes());
        UiHarness.render(0, 0);
        assertTrue(GoopyUi.isOpen(GoopyUi.screen(22)), "the about page draws without pillars");
    }

    @Test
    void christmas() {
        // The flags byte is 1|2|4|8|0x80, which is 143.
        opensAndSends(23, "tele|shop|door|claim", () -> UiHarness.message(23, 1, new Bytes().u8(1 | 2 | 4 | 8 | 0x80)
                .str("Snow is falling").u16(600).u8(1, 10).u32(0).u32(0).u32(100).u32(20).u8(0)
                .str("Find the elf").u8(0, 0, 3, 100, 1).u16(30).str("soon")
                .u8(0).u8(0).u8(3).u16(0, 0).u8(1).str("Open today's door").u8(0).str("").bytes()));
    }

    /** The lobby, open, with one incoming challenge popped up. */
    static final byte[] CASINO_LOBBY = new Bytes().u8(1 | 2 | 0x40 | 0x80, 0, 2).u16(0xFFFF).str("")
            .u32(5000000).u16(0).u32(100000).u32(100000000).u8(5, 1, 30, 55).u8(0)
            .u8(1).u16(7).str("Slimey").u8(0)
            .u8(1).u16(7).str("Slimey").u8(2).u32(1000000).u8(30, 0)
            .u8(0).u8(0).str("").bytes();

    @Test
    void casino() {
        opensAndSends(24, "accept|decline|iaccept", () -> UiHarness.message(24, 1, CASINO_LOBBY));
        // A stake below one gp is refused, not taken as zero
        assertEquals(-1, CasinoData.parseStake("0.5"));
    }

    @Test
    void casinoHud() {
        // Only the type-2 live-game message is sent; no type-1 lobby comes first.
        UiHarness.message(24, 2, new Bytes().u8(0).u8(1, 1).str("gooey", "Slimey").u32(1000000).u8(1, 10, 1)
                .u8(0).u8(0).u8(0, 0, 0, 0).u8(0).u8(0).u8(0, 0, 0, 0).u32(0).str("Rolling...").bytes());
        UiHarness.render(0, 0);
        Rect hud = GoopyUi.hudRectThisFrame(24);
        assertNotNull(hud, "a live casino game shows on the HUD");
        UiHarness.click(hud.cx(), hud.cy());
        // The table opens from the HUD click alone, with no lobby message having opened it.
        assertTrue(GoopyUi.isOpen(GoopyUi.screen(24)), "a click on the HUD opens the table");
    }

    @Test
    void achievements() {
        // Either a single claim or claimall passes; one category holds one claimable entry.
        opensAndSends(25, "claim|claimall", () -> UiHarness.message(25, 1, new Bytes().u16(1).u8(1)
                .u16(1, 2, 1).u32(10).u32(100).str("the Achiever").u32(50)
                .u8(1).str("Easy").u8(0x80).u16(0xFF00).u8(1).str("Combat")
                .u16(1).u8(0, 0, 1).str("First blood", "Kill a goop").u32(1).u32(1).u16(10).str("1k coins")
                .str("").bytes()));
    }
}
