/*
 * Runs the game client. main loads the log, the options and the remembered login, opens the window
 * on the AWT event thread, then starts a "game" thread that shows loading frames and runs a cycle
 * about every 20 ms. AWT listeners only queue presses, releases, wheel turns and typed characters,
 * or record the pointer. The game thread does the work in a fixed order: queued tasks first, then
 * server packets, then input, then drawing. Before login, input edits the login form state; a
 * separate login thread connects and hands its result back through the task queue. After login,
 * input goes to the right-click menu, the UI panels, the HUD badges and the chat line, and frames
 * are drawn into an int pixel buffer that backs the image shown on the component.
 */
package com.bribevex;

import com.bribevex.cache.FileStore;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.goopy.ChatWrap;
import com.bribevex.goopy.ClientCapsLines;
import com.bribevex.goopy.ClientLog;
import com.bribevex.goopy.GoopyCrowns;
import com.bribevex.goopy.GoopyLoginScreen;
import com.bribevex.goopy.GoopySidebar;
import com.bribevex.goopy.HudButtons;
import com.bribevex.goopy.WebCache;
import com.bribevex.goopy.WebSocketBridge;
import com.bribevex.goopy.WebTextInput;
import com.bribevex.goopy.qol.ClientOptions;
import com.bribevex.goopy.qol.CommandHints;
import com.bribevex.goopy.qol.QuantityInput;
import com.bribevex.goopy.sidepanel.SidePanelHub;
import com.bribevex.goopy.ui.GoopyUi;
import com.bribevex.goopy.ui.GoopyUiProtocol;
import com.bribevex.goopy.ui.Rect;
import com.bribevex.goopy.ui.Text;
import com.bribevex.goopy.ui.armour.ArmourScreen;
import com.bribevex.goopy.ui.battlepass.BattlePassScreen;
import com.bribevex.graphics.RSFont;
import com.bribevex.graphics.sprite.Sprite;
import com.bribevex.graphics.sprite.SpriteCache;
import com.bribevex.model.ChatCrown;
import com.bribevex.model.PlayerRights;
import com.bribevex.platform.HostBase;
import com.bribevex.util.MiscUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The game client: opens the window with the game canvas and the side panel, shows the loading
 * and login screens and runs the game loop on its own thread. This component is the game canvas;
 * its pixels are the {@link Rasterizer2D} buffer. Input events are queued by AWT and handled on
 * the game thread.
 */
public class Client extends HostBase implements Runnable {

    private static final long serialVersionUID = 1L;

    /**
     * Set in main before the window opens; requestScreenMode reads it and copes with null.
     */
    public static Client instance;
    /**
     * Chooses which branch cycle takes. Written only on the game thread, in loggedIn and logout,
     * and volatile so other threads see the change.
     */
    public static volatile boolean loggedIn;
    /** Game cycles since the start. */
    public static int tick;
    /** Set when the chat box's lines must be laid out again. */
    public static volatile boolean updateChatbox = true;

    /**
     * Null until loggedIn runs and again after logout closes it. cycle checks for null before
     * polling it.
     */
    public PacketSender packetSender;
    /**
     * The rank the server returned from login; logout resets it to 0.
     */
    private int myPrivilege;
    /** Work handed to the game thread from other threads. */
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    // ---- the engine underneath (stand-ins: no cache files exist here) ----------------------------
    public static final SpriteCache spriteCache = new SpriteCache();
    public final FileStore[] indices = {new FileStore(), new FileStore(), new FileStore(), new FileStore(),
            new FileStore()};
    /** The server-set variables (varps). */
    public final int[] settings = new int[2000];
    /** Where the last {@link #calcEntityScreenPos} landed on screen, or -1 when not in view. */
    public int spriteDrawX = -1, spriteDrawY = -1;

    // ---- fonts -----------------------------------------------------------------------------------
    public RSFont newSmallFont, newRegularFont, newBoldFont, newFancyFont;

    // ---- screen mode -----------------------------------------------------------------------------
    /** The game frame's layout. */
    public enum ScreenMode {
        FIXED, RESIZABLE
    }

    /**
     * Written from main, from requestScreenMode on any thread, and from loadLogin; read on the
     * game thread and the event thread. It drives the canvas size, the view rect, the badge
     * positions and the saved screenMode value.
     */
    public static volatile ScreenMode frameMode = ScreenMode.FIXED;

    // ---- canvas ----------------------------------------------------------------------------------
    private int[] canvasPixels;
    /**
     * Wraps canvasPixels. It is rebuilt when the canvas size changes, and paint on the event
     * thread reads it through a local copy.
     */
    private BufferedImage canvas;
    /**
     * Filled on the event thread by the listeners and drained only on the game thread. Pointer
     * motion is never queued here.
     */
    private final ConcurrentLinkedQueue<AWTEvent> input = new ConcurrentLinkedQueue<>();
    /**
     * Written directly by the event thread and read by the game thread; -1 means the pointer has
     * left the component.
     */
    private volatile int mouseX = -1, mouseY = -1;
    private JFrame frame;

    // ---- login screen ----------------------------------------------------------------------------
    /** Kept in the app directory: the "Remember me" and "Save password" choices and values, and the screen mode. */
    static final String LOGIN_FILE = "login.properties";
    /**
     * Enforced in loginKey; further typed characters are dropped.
     */
    static final int USERNAME_MAX = 12, PASSWORD_MAX = 20;
    /** What a click or key on the login screen asks the client to do. */
    static final int NOTHING = 0, LOG_IN = 1, OPEN_WEBSITE = 2, SAVE_LOGIN = 3;
    /**
     * Put on the form when it is opened from the welcome screen.
     */
    static final String PROMPT = "Enter your username & password.";

    /**
     * In this code, screen 0 is the welcome screen and 2 is the form; cursor 0 is the username
     * field and 1 is the password field. Only the game thread changes it, and the login thread
     * reaches it through tasks.
     */
    final GoopyLoginScreen.State login = new GoopyLoginScreen.State();

    // ---- chat box --------------------------------------------------------------------------------
    /** A chat line: rank and name of the player, or an empty name for a game message. */
    record ChatLine(long time, int rank, String name, String text) {
    }

    /**
     * addChat drops the oldest line past 100 lines; chatKey stops accepting characters at 500.
     */
    static final int CHAT_KEPT = 100, CHAT_INPUT_MAX = 500;
    /**
     * Every read and write locks the list itself, so a rebuild in chatRows never sees it half
     * changed.
     */
    static final List<ChatLine> chatLines = new ArrayList<>();
    static String chatInput = "";
    /** The chat box's wrapped rows, oldest first; rebuilt when {@link #updateChatbox} is set. */
    private static List<String> chatRows = new ArrayList<>();
    /** The rows the chat input took when last drawn. */
    private int chatInputRows = 1;
    /** The server's amount question, or null; and what has been typed for it. */
    static String amountPrompt;
    /**
     * Cleared whenever a new amount prompt arrives.
     */
    static String amountInput = "";

    /**
     * The order matters. The log is installed first so later failures are recorded. The options
     * and the saved screen mode are loaded before the window is built, so its first layout uses
     * them. invokeAndWait makes sure the frame and canvas exist before the game thread starts
     * drawing.
     */
    public static void main(String[] args) throws Exception {
        ClientLog.install(Configuration.APP_DIRECTORY);
        ClientOptions.load(Configuration.APP_DIRECTORY);
        Client client = new Client();
        instance = client;
        loadLogin(client.login, new File(Configuration.APP_DIRECTORY));
        // A resizable web page overrides the screen mode saved in the login file.
        if (WebSocketBridge.webResizable()) {
            frameMode = ScreenMode.RESIZABLE;
        }
        client.login.lite = WebSocketBridge.webMobile();
        EventQueue.invokeAndWait(client::openFrame);
        // The game thread runs Client.run; everything after this point draws from that thread.
        Thread game = new Thread(client, "game");
        ClientLog.setGameThread(game);
        game.start();
    }

    public Client() {
        // Without this, Tab would be taken for focus traversal and never reach keyTyped, where it
        // switches login fields and completes command hints.
        setFocusTraversalKeysEnabled(false);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                input.add(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                input.add(e);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                // The pointer is stored rather than queued, so each frame sees only its latest
                // position.
                mouseX = e.getX();
                mouseY = e.getY();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // Dragging updates the pointer too, so hover and held-button UI input follow the
                // pointer while a button is down.
                mouseMoved(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // -1 puts the pointer outside every hit box, so nothing shows as hovered.
                mouseX = mouseY = -1;
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                input.add(e);
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addMouseWheelListener(mouse);
        // Only typed characters are queued. The handlers work on chars: Enter, Tab, Backspace, and
        // Escape as char 27.
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                input.add(e);
            }
        });
    }

    /** The window: the game canvas, and the side panel to its right. */
    private void openFrame() {
        frame = new JFrame("Goopy's RSPS");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(this, BorderLayout.CENTER);
        frame.getContentPane().add(new GoopySidebar(), BorderLayout.EAST);
        // Packs before centring, so setLocationRelativeTo places the window using its final size.
        layoutFrame();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        // Focus is needed for keyTyped events to reach this component.
        requestFocus();
    }

    /** Fits the window to the screen mode: fixed is packed around the 765x503 canvas. */
    private void layoutFrame() {
        frame.setResizable(frameMode == ScreenMode.RESIZABLE);
        // A maximized frame is returned to normal first, so the packed fixed size takes effect.
        if (frameMode == ScreenMode.FIXED && (frame.getExtendedState() & Frame.MAXIMIZED_BOTH) != 0) {
            frame.setExtendedState(Frame.NORMAL);
        }
        // pack uses getPreferredSize, which in fixed mode is the minimum size.
        frame.pack();
    }

    /** Switches the game frame's layout and tells the side panel and the page. */
    public static void requestScreenMode(ScreenMode mode) {
        // May be called from any thread. The window relayout is posted to the event thread, and
        // the save is queued so saveLogin runs on the game thread.
        frameMode = mode;
        Client c = instance;
        // The frame is null until openFrame has run on the event thread.
        if (c != null && c.frame != null) {
            EventQueue.invokeLater(c::layoutFrame);
        }
        if (c != null) {
            c.tasks.add(c::saveSettings);
        }
        GoopySidebar.screenModeChanged(mode == ScreenMode.FIXED);
        WebSocketBridge.reportScreenMode(mode == ScreenMode.FIXED);
    }

    public Client getGameComponent() {
        return this;
    }

    @Override
    public Dimension getPreferredSize() {
        // Before the component has been laid out its width is 0, so the minimum is returned until
        // a real size exists; otherwise the current canvas size keeps pack from shrinking a
        // resizable window.
        if (frameMode == ScreenMode.FIXED || getWidth() == 0) {
            return getMinimumSize();
        }
        return new Dimension(canvasWidth(), canvasHeight());
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(GoopyLoginScreen.WIDTH, GoopyLoginScreen.HEIGHT);
    }

    public int getMyPrivilege() {
        return myPrivilege;
    }

    /**
     * Projects a world point at {@code height} above the ground to the screen. No scene or camera
     * exists here (the engine is not part of this repository), so nothing is ever in view.
     */
    public void calcEntityScreenPos(int x, int height, int y) {
        spriteDrawX = -1;
        spriteDrawY = -1;
    }

    // =============================================================================================
    //  game thread
    // =============================================================================================

    @Override
    public void run() {
        // Started before the fonts load, so this preparation overlaps the loading steps below.
        GoopyLoginScreen.prewarmAsync(canvasWidth(), canvasHeight(), login.lite);
        loading(10, "Loading fonts");
        newSmallFont = new RSFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
        newRegularFont = new RSFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        newBoldFont = new RSFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
        newFancyFont = new RSFont(new Font(Font.SERIF, Font.BOLD, 16));
        // Lets font markup such as the <img=id> that chatRows emits resolve to a crown sprite.
        RSFont.icons = Client::crownSprite;
        // Only the browser client loads the web cache directory.
        if (WebSocketBridge.isWebClient()) {
            loading(40, "Loading the game files");
            WebCache.directory();
        }
        loading(70, "Loading interfaces");
        GoopyUi.screen(GoopyUiProtocol.SCREEN_SYSTEM);
        loading(100, "Ready");
        // Ends the loading phase before the first cycle draws the login screen.
        GoopyLoginScreen.loadingDone();
        // A fixed-rate schedule. next moves forward 20 ms per cycle, whatever the cycle took,
        // which gives about 50 cycles a second. If a cycle took 5 ms, the thread sleeps 15 ms. If
        // it took 30 ms, wait is negative and the schedule restarts from now instead of running
        // catch-up cycles back to back.
        long next = System.currentTimeMillis();
        while (true) {
            cycle();
            next += 20;
            long wait = next - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    // An interrupt ends the game thread.
                    return;
                }
            } else {
                next = System.currentTimeMillis();
            }
        }
    }

    private void loading(int percent, String text) {
        // Each loading step is a full frame drawn on the game thread before the loop starts; the
        // browser page also gets the text as its status.
        show(GoopyLoginScreen.renderLoading(canvasWidth(), canvasHeight(), percent, text, login.lite));
        if (WebSocketBridge.isWebClient()) {
            WebSocketBridge.showStatus(text);
        }
    }

    /** One frame: work from other threads, the server's packets, input, then drawing. */
    private void cycle() {
        // Counts cycles, which at the 20 ms pacing is roughly 50 a second.
        tick++;
        Runnable task;
        // Tasks run first, so a login result or a screen-mode save from another thread applies
        // before this frame's packets and input.
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        PacketSender.Packet p;
        // Every queued packet is handled this cycle. After logout sets packetSender to null, the
        // loop condition stops it.
        while (packetSender != null && (p = packetSender.poll()) != null) {
            if (!handle(p)) {
                // A lost connection gets a message on the form; a server logout leaves the message
                // line empty.
                logout(p.opcode() == PacketSender.LOST ? "Connection lost." : "");
            }
        }
        if (!loggedIn) {
            AWTEvent e;
            // On the login screen only typed characters and presses act. Releases and wheel turns
            // are drained and dropped.
            while ((e = input.poll()) != null) {
                if (e instanceof KeyEvent k) {
                    loginAction(loginKey(login, k.getKeyChar()));
                } else if (e instanceof MouseEvent m && m.getID() == MouseEvent.MOUSE_PRESSED) {
                    loginAction(loginClick(login, m.getX(), m.getY()));
                }
            }
            // Hover is computed after the clicks. The canvas size stored next is what the
            // following frame's clicks and hover are measured against.
            loginMove(login, mouseX, mouseY);
            login.canvasWidth = canvasWidth();
            login.canvasHeight = canvasHeight();
            // The login screen never reports a click to the page.
            reportTextInput(0);
            show(GoopyLoginScreen.render(login));
            return;
        }
        int click = gameInput();
        String command;
        // Side panel commands are sent as "::" chat lines, so they follow the same routing as
        // typed ones, including the client's own commands and clientcaps.
        while ((command = GoopySidebar.pollCommand()) != null) {
            submitChat("::" + command, packetSender);
        }
        SidePanelHub.gameCycle();
        SidePanelHub.sendQueued();
        // The last click's button from gameInput goes to the page with the pointer position.
        reportTextInput(click);
        drawGame();
    }

    // =============================================================================================
    //  server
    // =============================================================================================

    /** LOG IN: connects and logs in on a thread of its own, then hands the result to the game thread. */
    private void connect() {
        // While this is set, loginClick and loginKey ignore the form, so another LOG IN cannot
        // start a second login thread.
        login.hideButtons = true;
        login.message1 = "Connecting to server...";
        login.message2 = "";
        // Both fields are read on the game thread before the thread starts, so the login thread
        // never touches the form state. The username is trimmed; the password is used exactly as
        // typed.
        String username = login.username.trim(), password = login.password;
        Thread t = new Thread(() -> {
            try {
                Socket socket;
                if (WebSocketBridge.isWebClient()) {
                    // In the browser, the socket runs over the page's WebSocket at the bridge's
                    // URL.
                    socket = new WebSocketBridge.WebSocketSocket(WebSocketBridge.url());
                } else {
                    socket = new Socket();
                    // Gives up connecting after 5 seconds.
                    socket.connect(new InetSocketAddress(Configuration.SERVER_ADDRESS, Configuration.SERVER_PORT),
                            5000);
                }
                // After 10 seconds without data, a read throws SocketTimeoutException. That
                // includes waiting for the login reply.
                socket.setSoTimeout(10000);
                PacketSender sender = new PacketSender(socket);
                int rank;
                try {
                    rank = sender.login(username, password);
                    sender.startReader();
                } catch (IOException e) {
                    // If the login exchange or starting the reader fails, the sender is closed so
                    // the socket does not stay open; the exception then reaches the outer handler.
                    sender.close();
                    throw e;
                }
                // The session is handed to the game thread, which applies it at the start of its
                // next cycle.
                tasks.add(() -> loggedIn(sender, rank, username));
            } catch (IOException | UnsatisfiedLinkError e) {
                // a refusal carries the server's words; the rest is a connection that failed
                String why = e instanceof SocketException || e instanceof UnknownHostException
                        || e instanceof SocketTimeoutException || e instanceof UnsatisfiedLinkError
                        ? "Could not reach the game server." : e.getMessage();
                // The form's buttons come back with either the generic unreachable message or the
                // server's words. "Error connecting to server." is used when the exception carried
                // no message.
                tasks.add(() -> {
                    login.hideButtons = false;
                    login.message1 = why == null || why.isEmpty() ? "Error connecting to server." : why;
                    login.message2 = "";
                });
            }
        }, "login");
        // A daemon thread does not keep the JVM running.
        t.setDaemon(true);
        t.start();
    }

    private void loggedIn(PacketSender sender, int rank, String username) {
        // Runs on the game thread from the task queue. Chat, input and the amount prompt are reset
        // before loggedIn is set, so the first game frame starts from a clean state.
        packetSender = sender;
        myPrivilege = rank;
        login.hideButtons = false;
        login.message1 = login.message2 = "";
        synchronized (chatLines) {
            chatLines.clear();
        }
        chatInput = "";
        amountPrompt = null;
        // Forces drawChat to rebuild the rows from the now empty chat list.
        updateChatbox = true;
        loggedIn = true;
        SidePanelHub.onLogin(username);
    }

    /** Back to the login screen, with the reason on the form. */
    private void logout(String why) {
        // Runs on the game thread, from cycle, when handle reports that the session is over.
        loggedIn = false;
        if (packetSender != null) {
            packetSender.close();
            packetSender = null;
        }
        myPrivilege = 0;
        // UI panels and any open right-click menu are dropped, so nothing from the old session
        // shows after the next login.
        GoopyUi.reset();
        menu = null;
        // Back on the form with the cursor in the password field, so a remembered username only
        // needs the password again.
        login.screen = 2;
        login.cursor = 1;
        login.message1 = why;
        login.message2 = "";
    }

    /** Hands one server packet on; false when the session is over. */
    static boolean handle(PacketSender.Packet p) {
        try {
            DataInputStream in = p.in();
            // Each case reads its payload from the stream in the order the server wrote it.
            switch (p.opcode()) {
                case PacketSender.MESSAGE -> {
                    // Layout: an unsigned byte for the rank, the sender's name string, then the
                    // text string. An empty name makes it a game message in chatRows.
                    int rank = in.readUnsignedByte();
                    String name = PacketSender.readString(in);
                    addChat(rank, name, PacketSender.readString(in));
                }
                // UI frames are passed on as raw bytes, not read through the stream.
                case PacketSender.UI_FRAME -> GoopyUi.onPacket(p.payload(), p.payload().length);
                // An unsigned byte, then an int.
                case PacketSender.SKILL_XP -> SidePanelHub.onSkillXp(in.readUnsignedByte(), in.readInt());
                case PacketSender.INTERFACE_CLOSED -> GoopyUi.onInterfaceClosedByServer();
                case PacketSender.AMOUNT_PROMPT -> {
                    // While this is non-null, gameKey sends every typed character to amountKey.
                    amountPrompt = PacketSender.readString(in);
                    amountInput = "";
                }
                // The only opcodes that end the session.
                case PacketSender.LOGOUT, PacketSender.LOST -> {
                    return false;
                }
                // Unknown opcodes are ignored.
                default -> {
                }
            }
        } catch (IOException e) {
            // A payload that ends early is logged, and the session carries on because true is
            // still returned.
            System.err.println("Bad packet " + p.opcode() + ": " + e);
        }
        return true;
    }

    static void addChat(int rank, String name, String text) {
        // Called from handle on the game thread and from clientCommand. The lock keeps it
        // consistent with chatRows.
        synchronized (chatLines) {
            chatLines.add(new ChatLine(System.currentTimeMillis(), rank, name, text));
            // When the 101st line arrives, the oldest line at index 0 is dropped, so the list
            // holds at most CHAT_KEPT lines.
            if (chatLines.size() > CHAT_KEPT) {
                chatLines.remove(0);
            }
        }
        // drawChat rebuilds the wrapped rows on its next frame.
        updateChatbox = true;
    }

    // =============================================================================================
    //  game screen input
    // =============================================================================================

    private boolean mouseDown;
    /** The open right-click menu's entries (null when closed) and its corner. */
    private String[] menu;
    /** Per entry: a HUD badge's index, or -1 for the UI screen's entry of that index. */
    private int[] menuBadges;
    /**
     * The menu's top-left corner on the canvas, clamped by openMenu so the whole menu fits.
     */
    private int menuX, menuY;

    /** The game view on the canvas: the classic 512x334 at (4, 4), or the whole canvas when resizable. */
    private Rect viewOnCanvas() {
        return viewOnCanvas(frameMode, canvasWidth(), canvasHeight());
    }

    static Rect viewOnCanvas(ScreenMode mode, int width, int height) {
        // The fixed layout ignores width and height.
        return mode == ScreenMode.FIXED ? new Rect(4, 4, 512, 334) : new Rect(0, 0, width, height);
    }

    /** The HUD badges' rects on the canvas, in {@link HudButtons#BUTTONS} order. */
    static Rect[] badges(ScreenMode mode, int width, int height) {
        // Each entry of at holds a badge's x and y on the canvas.
        int[][] at = HudButtons.positions(mode == ScreenMode.FIXED, width, height, false, true);
        Rect[] out = new Rect[at.length];
        for (int i = 0; i < at.length; i++) {
            out[i] = new Rect(at[i][0], at[i][1], HudButtons.SIZE, HudButtons.SIZE);
        }
        return out;
    }

    /** The badge under the point, or -1. */
    static int badgeAt(Rect[] badges, int x, int y) {
        // The first badge that contains the point wins.
        for (int i = 0; i < badges.length; i++) {
            if (badges[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /** Handles this frame's input; returns the last click's button (0 none, 1 left, 2 right). */
    private int gameInput() {
        // The view rect is computed once and used for every event this frame.
        Rect v = viewOnCanvas();
        int click = 0;
        AWTEvent e;
        // Events are handled in the order they arrived. If several presses came in one frame,
        // click ends up holding the last one's button.
        while ((e = input.poll()) != null) {
            if (e instanceof KeyEvent k) {
                gameKey(k.getKeyChar());
            } else if (e instanceof MouseWheelEvent w) {
                GoopyUi.wheel(w.getWheelRotation());
            } else if (e instanceof MouseEvent m && m.getID() == MouseEvent.MOUSE_PRESSED) {
                mouseDown = true;
                // Any button other than right, including the middle button, counts as a left
                // click.
                click = SwingUtilities.isRightMouseButton(m) ? 2 : 1;
                gameClick(m.getX(), m.getY(), click, v);
            } else if (e instanceof MouseEvent m && m.getID() == MouseEvent.MOUSE_RELEASED) {
                mouseDown = false;
            }
        }
        // After the events, a pass with click mode 0 gives the UI the view-relative pointer and
        // the held state for hover and dragging. An off-canvas pointer of -1 becomes a negative
        // offset.
        GoopyUi.processInput(mouseX - v.x, mouseY - v.y, mouseDown, 0, 0, 0, false);
        return click;
    }

    /** A press on the game screen: the open menu first, then the UI panels, the HUD menus and the badges. */
    private void gameClick(int x, int y, int mode, Rect v) {
        // While a menu is open, any press closes it and goes no further; only a left click on an
        // entry acts.
        if (menu != null) {
            int i = menuEntry(x, y);
            int[] badges = menuBadges;
            menu = null;
            // menu has one more entry than badges, the trailing Cancel. With one badge entry, menu
            // is ["text", "Cancel"] and badges has length 1, so clicking Cancel at i = 1 fails the
            // bound and does nothing.
            if (mode == 1 && i >= 0 && i < badges.length) {
                // A badge index sends that badge's command; -1 hands the entry's index back to the
                // UI's HUD menu.
                if (badges[i] >= 0) {
                    packetSender.sendCommand(HudButtons.BUTTONS[badges[i]].command);
                } else {
                    GoopyUi.hudMenuSelected(i);
                }
            }
            return;
        }
        boolean inView = v.contains(x, y);
        // The UI gets the pointer and the click in view coordinates and returns true when it used
        // the press.
        if (GoopyUi.processInput(mouseX - v.x, mouseY - v.y, true, mode, x - v.x, y - v.y, inView)) {
            return;
        }
        // Badges are tested in canvas coordinates, and only after the UI declined the press.
        int badge = badgeAt(badges(frameMode, canvasWidth(), canvasHeight()), x, y);
        // A right click on a badge opens a one-entry menu tagged with the badge's index; a left
        // click sends its command at once.
        if (badge >= 0 && mode == 2) {
            openMenu(new String[] {HudButtons.BUTTONS[badge].menuText}, new int[] {badge}, x, y);
        } else if (badge >= 0) {
            packetSender.sendCommand(HudButtons.BUTTONS[badge].command);
        } else if (mode == 2) {
            // A right click elsewhere asks the UI for menu entries at the view-relative point;
            // null means no menu opens.
            String[] options = GoopyUi.hudMenuOptions(x - v.x, y - v.y);
            if (options != null) {
                int[] none = new int[options.length];
                // Entries tagged -1 route the choice to GoopyUi.hudMenuSelected.
                Arrays.fill(none, -1);
                openMenu(options, none, x, y);
            }
        }
    }

    /** Opens the right-click menu: the entries, then Cancel. */
    private void openMenu(String[] options, int[] badges, int x, int y) {
        menu = Arrays.copyOf(options, options.length + 1);
        menu[options.length] = "Cancel";
        menuBadges = badges;
        // Centred on the click, then clamped to the canvas. With a 765 wide canvas, a 100 wide
        // menu and x = 740, min(690, 665) puts it at 665. The height is a 19 pixel header plus 15
        // per entry, so three entries on a 503 high canvas allow y up to 503 - 19 - 45 = 439.
        menuX = Math.max(0, Math.min(x - menuWidth() / 2, canvasWidth() - menuWidth()));
        menuY = Math.max(0, Math.min(y, canvasHeight() - 19 - 15 * menu.length));
    }

    private int menuWidth() {
        // The width is the widest of the header and the entries, plus 8 pixels. It is recomputed
        // on each call, and menu must be non-null.
        int w = newBoldFont.getTextWidth("Choose Option");
        for (String m : menu) {
            w = Math.max(w, newBoldFont.getTextWidth(m));
        }
        return w + 8;
    }

    /** The menu entry under (x, y), or -1. */
    private int menuEntry(int x, int y) {
        // The 19 pixel header cannot be selected.
        if (x < menuX || x >= menuX + menuWidth() || y < menuY + 19) {
            return -1;
        }
        // Rows are 15 pixels tall. With menuY = 100 and y = 140, (140 - 119) / 15 = 1, the second
        // entry. A point below the last row gives an index past the end, and so -1.
        int i = (y - menuY - 19) / 15;
        return i < menu.length ? i : -1;
    }

    /** A typed character on the game screen: the amount prompt, Escape, an open panel's keys, else the chat line. */
    private void gameKey(char c) {
        // The prompt takes every key, Escape included, which amountKey uses to drop it.
        if (amountPrompt != null) {
            amountKey(c, packetSender);
        } else if (c == 27) {
            // Escape also closes any right-click menu before the UI hears it.
            menu = null;
            GoopyUi.escapePressed();
        } else if (GoopyUi.wantsKeys()) {
            GoopyUi.keyTyped(c);
        } else {
            chatKey(c, packetSender);
        }
    }

    /** The chat line: Enter sends it, Tab completes a command hint. */
    static void chatKey(char c, PacketSender out) {
        if (c == '\n' || c == '\r') {
            String line = chatInput;
            // The line is cleared before it is submitted, so the input is empty whatever
            // submitChat does.
            chatInput = "";
            WebTextInput.chatEntered();
            submitChat(line, out);
        } else if (c == '\t') {
            // Tab changes nothing when hints are switched off or no completion is found.
            String done = ClientOptions.commandHints ? CommandHints.complete(chatInput) : null;
            if (done != null) {
                chatInput = done;
            }
        } else if (c == '\b') {
            if (!chatInput.isEmpty()) {
                chatInput = chatInput.substring(0, chatInput.length() - 1);
            }
        } else if (c >= 32 && c < 256 && c != 127 && chatInput.length() < CHAT_INPUT_MAX) {
            chatInput += c;
        }
    }

    /** The amount prompt: k/m/b typing, Enter sends the amount, Escape drops the prompt. */
    static void amountKey(char c, PacketSender out) {
        if (c == '\n' || c == '\r') {
            // out must be a live sender, which holds while logged in because gameKey only runs
            // then. The prompt closes once the amount is sent.
            out.sendAmount(QuantityInput.parse(amountInput));
            amountPrompt = null;
        } else if (c == 27) {
            amountPrompt = null;
        } else {
            // Every other character goes to QuantityInput as its extended key code, and the result
            // replaces the typed amount.
            amountInput = QuantityInput.type(amountInput, KeyEvent.getExtendedKeyCodeForChar(c));
        }
    }

    /**
     * Enter on the chat line: the client's own commands act here, {@code ::clientcaps} goes out as
     * {@link ClientCapsLines} lines, other {@code ::name args} to the server as a command, and
     * other text as chat.
     */
    static void submitChat(String line, PacketSender out) {
        if (!line.startsWith("::")) {
            // Blank text without "::" is dropped rather than sent.
            if (!line.isBlank()) {
                out.sendChat(line);
            }
            return;
        }
        String command = line.substring(2).trim();
        // The name is the first word of the command. "::fps  on" gives the command "fps  on" and
        // the name "fps"; "::" alone gives an empty command and returns below.
        String name = command.split(" ", 2)[0];
        if (command.isEmpty()) {
            return;
        }
        if (CommandHints.isClientCommand(name)) {
            // Lowercased because clientCommand switches on lowercase names.
            clientCommand(name.toLowerCase());
        } else if (name.equalsIgnoreCase(ClientCapsLines.COMMAND)) {
            // One clientcaps line can go out as several commands.
            for (String caps : ClientCapsLines.split(command)) {
                out.sendCommand(caps);
            }
        } else {
            out.sendCommand(command);
        }
    }

    /** {@code ::timestamps} and {@code ::fps} toggle and save their option; {@code ::options} lists them. */
    private static void clientCommand(String name) {
        // Every branch ends in ClientOptions.save, even the listing, which changes nothing.
        switch (name) {
            case "timestamps" -> {
                ClientOptions.chatTimestamps = !ClientOptions.chatTimestamps;
                addChat(0, "", "Chat timestamps " + onOff(ClientOptions.chatTimestamps) + ".");
            }
            case "fps" -> {
                // Off if either flag was on. With showFps false and displayFps true, one toggle
                // turns both off, since showFps = !(true).
                ClientOptions.showFps = !(ClientOptions.showFps || Configuration.displayFps);
                Configuration.displayFps = ClientOptions.showFps;
                addChat(0, "", "FPS counter " + onOff(ClientOptions.showFps) + ".");
            }
            // Any other client command name, not only ::options, prints this summary.
            default -> addChat(0, "", "Client options: timestamps " + onOff(ClientOptions.chatTimestamps)
                    + ", command hints " + onOff(ClientOptions.commandHints) + ", keep zoom "
                    + onOff(ClientOptions.rememberZoom) + ", FPS " + onOff(ClientOptions.showFps)
                    + ". ::timestamps and ::fps switch them; the side panel has them all.");
        }
        ClientOptions.save();
    }

    private static String onOff(boolean on) {
        return on ? "on" : "off";
    }

    /** Tells the page which text input the game wants this frame (browser mode only). */
    private void reportTextInput(int click) {
        // Outside browser mode this returns at once, so nothing below runs.
        if (!WebTextInput.enabled()) {
            return;
        }
        int w = canvasWidth(), h = canvasHeight();
        WebTextInput.State s = WebTextInput.state();
        s.loggedIn = loggedIn;
        s.loginScreenState = login.screen;
        s.loginScreenCursorPos = login.cursor;
        s.messagePromptRaised = amountPrompt != null;
        s.goopyWantsKeys = GoopyUi.wantsKeys();
        s.chatLineShown = loggedIn;
        s.chatInputRows = chatInputRows;
        s.spawnTabSearching = GoopySidebar.spawnSearchShown();
        // The button from gameInput (0 none, 1 left, 2 right) and the current pointer.
        s.clickMode = click;
        s.clickX = mouseX;
        s.clickY = mouseY;
        s.fixed = frameMode == ScreenMode.FIXED;
        s.frameWidth = w;
        s.frameHeight = h;
        // The form's origin on the canvas, so the page can place its inputs over the artwork.
        s.loginOriginX = GoopyLoginScreen.originX(w);
        s.loginOriginY = GoopyLoginScreen.originY(h);
        s.loginCanvasWidth = w;
        WebTextInput.update();
    }

    // =============================================================================================
    //  game screen drawing
    // =============================================================================================

    static final int FRAME = 0x3B342A, VIEW = 0x1E2B1C, CHAT_BACK = 0xD8CBA7;
    /**
     * The chat box sits at the bottom-left of the canvas in both layouts.
     */
    static final int CHAT_WIDTH = 519, CHAT_HEIGHT = 165;
    /**
     * Fixed-layout view buffer; allocated once, since the fixed view size never changes.
     */
    private int[] viewPixels;
    /**
     * Start of the current one-second FPS window; 0 until the first frame.
     */
    private long fpsSince;
    /**
     * Frames counted in that window, and the last computed rate.
     */
    private int fpsFrames, fps;

    /**
     * The game frame: the game view (the engine is not here, so a plain background), the chat box,
     * the HUD badges and the UI panels. In the fixed layout the view is its own 512x334 buffer
     * placed at (4, 4).
     */
    private void drawGame() {
        int w = canvasWidth(), h = canvasHeight();
        Rect v = viewOnCanvas();
        Rect[] badges = badges(frameMode, w, h);
        // The badges are shifted into view coordinates, the space the UI lays out in, so it can
        // keep its HUD clear of them.
        Rect[] avoid = new Rect[badges.length];
        for (int i = 0; i < badges.length; i++) {
            avoid[i] = badges[i].offset(-v.x, -v.y);
        }
        GoopyUi.setHudAvoid(avoid);
        if (frameMode == ScreenMode.FIXED) {
            if (viewPixels == null) {
                viewPixels = new int[v.w * v.h];
            }
            // The rasteriser writes into the view buffer first, so the view, the FPS text and the
            // UI are drawn relative to the view's own (0, 0).
            Rasterizer2D.initDrawingArea(v.h, v.w, viewPixels);
            Rasterizer2D.drawBox(0, 0, v.w, v.h, VIEW);
            drawFps(v.w);
            GoopyUi.render(new Rect(0, 0, v.w, v.h), mouseX - v.x, mouseY - v.y);
            // Switches the rasteriser to the canvas buffer, fills it with the frame colour and
            // copies the view in row by row. With w = 765, view row 0 lands at index 4 * 765 + 4 =
            // 3064.
            prepareCanvas();
            Rasterizer2D.drawBox(0, 0, w, h, FRAME);
            for (int y = 0; y < v.h; y++) {
                System.arraycopy(viewPixels, y * v.w, canvasPixels, (y + v.y) * w + v.x, v.w);
            }
            // Chat and badges go on the canvas after the view copy, so they sit outside and over
            // the view.
            drawChat(0, h - CHAT_HEIGHT);
            drawBadges(badges);
        } else {
            // In the resizable layout everything draws straight onto the canvas. The UI comes
            // last, so its panels cover the chat and the badges.
            prepareCanvas();
            Rasterizer2D.drawBox(0, 0, w, h, VIEW);
            drawChat(0, h - CHAT_HEIGHT);
            drawBadges(badges);
            drawFps(w);
            GoopyUi.render(v, mouseX, mouseY);
        }
        if (menu != null) {
            // The menu is drawn after everything else, so it is on top.
            drawMenu();
        }
        // The finished buffer is shown on the component.
        present();
    }

    private void drawBadges(Rect[] badges) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < badges.length; i++) {
            // The dot shows when battle pass rewards are ready or an armour upgrade is waiting.
            boolean dot = i == HudButtons.BATTLE_PASS ? BattlePassScreen.rewardsReady() > 0
                    : i == HudButtons.ARMOUR && ArmourScreen.upgradeWaiting();
            // Hover highlighting is off while a menu is open.
            HudButtons.draw(i, badges[i].x, badges[i].y, badges[i].contains(mouseX, mouseY) && menu == null, dot, now);
        }
    }

    /** The FPS counter in the game view's top-right corner, while it is switched on. */
    private void drawFps(int right) {
        long now = System.currentTimeMillis();
        // Frames are counted even while the counter is hidden, so the figure is current once it is
        // switched on.
        fpsFrames++;
        if (now - fpsSince >= 1000) {
            // Recomputed once a window of at least a second has passed: 50 frames over 1000 ms
            // gives 50. On the first frame fpsSince is 0, so the elapsed time is huge and the rate
            // rounds to 0. max(1, ...) keeps the divisor above zero.
            fps = (int) (fpsFrames * 1000L / Math.max(1, now - fpsSince));
            fpsFrames = 0;
            fpsSince = now;
        }
        if (ClientOptions.showFps || Configuration.displayFps) {
            String s = "Fps:" + fps;
            // Yellow for the counter; the defaults are restored afterwards so later text is not
            // affected.
            newRegularFont.setDefaultTextEffectValues(0xFFFF00, 0, 256);
            newRegularFont.drawBasicString(s, right - 8 - newRegularFont.getTextWidth(s), 16);
            newRegularFont.setDefaultTextEffectValues(0, -1, 256);
        }
    }

    private void drawMenu() {
        // The geometry matches menuEntry: a 19 pixel header and 15 pixel rows, with entry i's
        // baseline at menuY + 31 + 15i.
        int w = menuWidth(), h = 19 + 15 * menu.length;
        // A filled box in the border colour, then two black boxes inside it leave a 1 pixel border
        // and a line between the title and the entries.
        Rasterizer2D.drawBox(menuX, menuY, w, h, 0x5D5447);
        Rasterizer2D.drawBox(menuX + 1, menuY + 1, w - 2, 16, 0);
        Rasterizer2D.drawBox(menuX + 1, menuY + 18, w - 2, h - 19, 0);
        RSFont f = newBoldFont;
        f.setDefaultTextEffectValues(0x5D5447, -1, 256);
        f.drawBasicString("Choose Option", menuX + 3, menuY + 14);
        // Hover uses the same hit test as a click, so the highlighted entry is the one a click
        // would choose.
        int hover = menuEntry(mouseX, mouseY);
        for (int i = 0; i < menu.length; i++) {
            f.setDefaultTextEffectValues(i == hover ? 0xFFFF00 : 0xFFFFFF, 0, 256);
            f.drawBasicString(menu[i], menuX + 3, menuY + 31 + 15 * i);
        }
        f.setDefaultTextEffectValues(0, -1, 256);
    }

    /**
     * The chat box with its top-left corner at (x, y): messages, the command hints, then the input
     * line (or the amount prompt).
     */
    private void drawChat(int x, int y) {
        Rasterizer2D.drawBox(x, y, CHAT_WIDTH, CHAT_HEIGHT, CHAT_BACK);
        RSFont f = newRegularFont;
        // The trailing "*" marks the cursor. Typed text is escaped so markup characters show
        // literally. When a prompt is up, the question and the typed amount replace the chat line.
        String shown = amountPrompt != null ? Text.escape(amountPrompt) + " " + Text.escape(amountInput) + "*"
                : login.username + ": " + Text.escape(chatInput) + "*";
        // 14 pixels narrower than the box, for the 7 pixel margin on each side.
        List<String> input = ChatWrap.wrap(shown, f::getTextWidth, CHAT_WIDTH - 14, CHAT_WIDTH - 14);
        // Kept for reportTextInput, so the page knows how tall the input area is.
        chatInputRows = input.size();
        // The input grows upwards from a single row at y + 116. Three rows put its top at y + 116
        // - 28 = y + 88.
        int inputTop = y + 116 - 14 * (chatInputRows - 1);
        // The chat line is blue; the amount prompt is black.
        f.setDefaultTextEffectValues(amountPrompt != null ? 0 : 0x0000FF, -1, 256);
        for (int i = 0; i < input.size(); i++) {
            f.drawBasicString(input.get(i), x + 7, inputTop + 14 * i + 17);
        }
        Rasterizer2D.drawBox(x + 4, inputTop, CHAT_WIDTH - 8, 1, 0x807660);
        if (updateChatbox) {
            // The flag is cleared before the rebuild, so a set made during the rebuild survives to
            // the next frame.
            updateChatbox = false;
            chatRows = chatRows(f, CHAT_WIDTH - 14);
        }
        List<String> rows = chatRows;
        List<String> hints = amountPrompt == null ? hints(chatInput) : List.of();
        // Clips drawing to the space between the box top and the input, so history never spills
        // over the input line.
        Rasterizer2D.setDrawingArea(inputTop, x, x + CHAT_WIDTH, y + 3);
        // Drawing works upwards from just above the input: hints first, nearest the input, then
        // history from newest to oldest.
        int base = inputTop - 4;
        f.setDefaultTextEffectValues(0x7F0000, -1, 256);
        for (int i = hints.size() - 1; i >= 0; i--, base -= 14) {
            f.drawBasicString(Text.escape(hints.get(i)), x + 7, base);
        }
        f.setDefaultTextEffectValues(0, -1, 256);
        // Stops once the baseline passes the top of the box; older rows are not drawn.
        for (int i = rows.size() - 1; i >= 0 && base > y; i--, base -= 14) {
            f.drawBasicString(rows.get(i), x + 7, base);
        }
        // Restores the clip to the whole current buffer for the drawing that follows.
        Rasterizer2D.setDrawingArea(Rasterizer2D.height, 0, Rasterizer2D.width, 0);
    }

    /** The command hints for the chat line, while they are switched on. */
    static List<String> hints(String typed) {
        List<String> lines = new ArrayList<>();
        // Empty when hints are switched off.
        if (ClientOptions.commandHints) {
            for (CommandHints.Hint h : CommandHints.match(typed)) {
                lines.add(h.line());
            }
        }
        return lines;
    }

    /** Each chat line as font markup, wrapped to {@code width}: a timestamp, a rank crown, the name. */
    static List<String> chatRows(RSFont f, int width) {
        List<String> rows = new ArrayList<>();
        synchronized (chatLines) {
            for (ChatLine l : chatLines) {
                // The timestamp prefix only appears when timestamps are on.
                String stamp = ClientOptions.chatTimestamps ? ClientOptions.stamp(l.time()) : "";
                ChatCrown crown = PlayerRights.get(l.rank()).getCrown();
                // A game message, with an empty name, is used as raw markup. A player's text is
                // escaped and shown in blue after an <img=id> crown, which RSFont resolves through
                // crownSprite.
                String text = l.name().isEmpty() ? l.text()
                        : (crown == null ? "" : "<img=" + crown.getSpriteId() + ">") + l.name() + ": <col=0000ff>"
                        + Text.escape(l.text());
                // Each line is wrapped on its own, so one long message becomes several consecutive
                // rows.
                rows.addAll(ChatWrap.wrap(stamp + text, f::getTextWidth, width, width));
            }
        }
        return rows;
    }

    /** A rank crown's sprite: the client's own badges, else the sprite cache's. */
    static Sprite crownSprite(int id) {
        Sprite s = GoopyCrowns.lookup(id);
        // The client's own crowns take priority over the sprite cache for the same id.
        return s != null ? s : spriteCache.lookup(id);
    }

    private void loginAction(int action) {
        switch (action) {
            case OPEN_WEBSITE -> MiscUtils.launchURL(Configuration.WEBSITE);
            case SAVE_LOGIN -> saveSettings();
            case LOG_IN -> {
                // Saved first, so the remember choices are stored even if connecting fails.
                saveSettings();
                connect();
            }
            default -> {
            }
        }
    }

    private void saveSettings() {
        // Runs on the game thread, from a login action or a task queued by requestScreenMode.
        saveLogin(login, new File(Configuration.APP_DIRECTORY));
    }

    // =============================================================================================
    //  canvas
    // =============================================================================================

    private int canvasWidth() {
        // The fixed layout always uses the login screen's size.
        if (frameMode == ScreenMode.FIXED) {
            return GoopyLoginScreen.WIDTH;
        }
        // When resizable, the page's wanted size takes priority over the component's own size, and
        // the result never drops below the login screen's width.
        Dimension wanted = WebSocketBridge.webResizable() ? WebSocketBridge.wantedSize() : null;
        return Math.max(GoopyLoginScreen.WIDTH, wanted != null ? wanted.width : getWidth());
    }

    private int canvasHeight() {
        if (frameMode == ScreenMode.FIXED) {
            return GoopyLoginScreen.HEIGHT;
        }
        Dimension wanted = WebSocketBridge.webResizable() ? WebSocketBridge.wantedSize() : null;
        return Math.max(GoopyLoginScreen.HEIGHT, wanted != null ? wanted.height : getHeight());
    }

    /** Makes the canvas buffer match the canvas size and points the rasteriser at it. */
    private void prepareCanvas() {
        int w = canvasWidth(), h = canvasHeight();
        // Rebuilt only when the size changes. The image wraps canvasPixels directly, so whatever
        // the rasteriser writes shows up in the image without a copy.
        if (canvas == null || canvas.getWidth() != w || canvas.getHeight() != h) {
            canvasPixels = new int[w * h];
            // Packed 24-bit RGB with no alpha: red, green, blue masks.
            int[] masks = {0xFF0000, 0xFF00, 0xFF};
            canvas = new BufferedImage(new DirectColorModel(24, masks[0], masks[1], masks[2]),
                    Raster.createWritableRaster(new SinglePixelPackedSampleModel(DataBufferInt.TYPE_INT, w, h,
                            masks), new DataBufferInt(canvasPixels, w * h), null), false, null);
        }
        // Set on every call, because drawGame points the rasteriser at the view buffer in the
        // fixed layout.
        Rasterizer2D.initDrawingArea(h, w, canvasPixels);
    }

    /** Copies a Java2D-drawn screen into the canvas and shows it. */
    private void show(BufferedImage image) {
        // Draws the Java2D image over the canvas buffer, then shows it.
        prepareCanvas();
        Graphics2D g = canvas.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        present();
    }

    private void present() {
        // getGraphics is null while the component is not displayable, and then nothing is drawn.
        // sync flushes the drawing to the screen.
        Graphics g = getGraphics();
        if (g != null) {
            g.drawImage(canvas, 0, 0, null);
            g.dispose();
            Toolkit.getDefaultToolkit().sync();
        }
    }

    @Override
    public void update(Graphics g) {
        // Goes straight to paint without clearing the background first.
        paint(g);
    }

    @Override
    public void paint(Graphics g) {
        // A local copy, because the game thread can replace canvas at any time.
        BufferedImage c = canvas;
        if (c != null) {
            g.drawImage(c, 0, 0, null);
        }
    }

    // =============================================================================================
    //  login screen rules (window coordinates; hit boxes are in artwork coordinates)
    // =============================================================================================

    private static boolean in(int[] r, int x, int y) {
        // r is {left, right, top, bottom}, and all four edges count as inside.
        return x >= r[0] && x <= r[1] && y >= r[2] && y <= r[3];
    }

    /** Pointer position and the hover flags of the form. */
    static void loginMove(GoopyLoginScreen.State s, int x, int y) {
        s.mouseX = x;
        s.mouseY = y;
        // The form's hit boxes are in artwork coordinates, so the pointer is moved by the form's
        // origin for this canvas size.
        int ax = x - GoopyLoginScreen.originX(s.canvasWidth), ay = y - GoopyLoginScreen.originY(s.canvasHeight);
        boolean form = s.screen == 2;
        s.rememberUserHover = form && in(GoopyLoginScreen.REMEMBER_USER, ax, ay);
        s.rememberPassHover = form && in(GoopyLoginScreen.REMEMBER_PASS, ax, ay);
        s.forgotHover = form && in(GoopyLoginScreen.FORGOT, ax, ay);
    }

    static int loginClick(GoopyLoginScreen.State s, int x, int y) {
        // The music button and the website link use window coordinates and are tested before
        // hideButtons, so they still work while connecting.
        if (in(GoopyLoginScreen.musicButton(s.canvasWidth, s.canvasHeight), x, y)) {
            s.music = !s.music;
            return NOTHING;
        }
        if (s.showWebsite && in(GoopyLoginScreen.websiteLink(s.canvasWidth, s.canvasHeight), x, y)) {
            return OPEN_WEBSITE;
        }
        if (s.hideButtons) {
            return NOTHING;
        }
        int ax = x - GoopyLoginScreen.originX(s.canvasWidth), ay = y - GoopyLoginScreen.originY(s.canvasHeight);
        // On the welcome screen only the login button acts. The cursor starts on the password
        // field when a username is already filled in.
        if (s.screen == 0) {
            if (in(GoopyLoginScreen.WELCOME_LOGIN, ax, ay)) {
                s.screen = 2;
                s.cursor = s.username.isEmpty() ? 0 : 1;
                s.message1 = PROMPT;
                s.message2 = "";
            }
            return NOTHING;
        }
        // Each field row spans from the login button's left edge to the cancel button's right
        // edge.
        boolean fieldX = ax >= GoopyLoginScreen.LOGIN_BUTTON[0] && ax <= GoopyLoginScreen.CANCEL_BUTTON[1];
        if (fieldX && ay >= GoopyLoginScreen.USER_ROW_TOP && ay < GoopyLoginScreen.USER_ROW_BOTTOM) {
            s.cursor = 0;
        } else if (fieldX && ay >= GoopyLoginScreen.PASS_ROW_TOP && ay < GoopyLoginScreen.PASS_ROW_BOTTOM) {
            s.cursor = 1;
        } else if (in(GoopyLoginScreen.REMEMBER_USER, ax, ay)) {
            // Toggling a remember box returns SAVE_LOGIN, so the choice is saved at once.
            s.rememberUser = !s.rememberUser;
            return SAVE_LOGIN;
        } else if (in(GoopyLoginScreen.REMEMBER_PASS, ax, ay)) {
            s.rememberPass = !s.rememberPass;
            return SAVE_LOGIN;
        } else if (in(GoopyLoginScreen.FORGOT, ax, ay)) {
            return OPEN_WEBSITE;
        } else if (in(GoopyLoginScreen.LOGIN_BUTTON, ax, ay)) {
            return submit(s);
        } else if (in(GoopyLoginScreen.CANCEL_BUTTON, ax, ay)) {
            s.screen = 0;
            s.message1 = s.message2 = "";
        }
        return NOTHING;
    }

    /** A typed character: Tab and Enter move between the fields, Enter on the password logs in. */
    static int loginKey(GoopyLoginScreen.State s, char c) {
        if (s.screen != 2 || s.hideButtons) {
            return NOTHING;
        }
        if (c == '\t') {
            // Tab flips the cursor between 0 and 1.
            s.cursor = 1 - s.cursor;
        } else if (c == '\n' || c == '\r') {
            if (s.cursor == 0) {
                s.cursor = 1;
            } else {
                return submit(s);
            }
        } else if (c == '\b') {
            if (s.cursor == 0 && !s.username.isEmpty()) {
                s.username = s.username.substring(0, s.username.length() - 1);
            } else if (s.cursor == 1 && !s.password.isEmpty()) {
                s.password = s.password.substring(0, s.password.length() - 1);
            }
        } else if (c >= 32 && c < 127) {
            if (s.cursor == 0 && s.username.length() < USERNAME_MAX) {
                s.username += c;
            } else if (s.cursor == 1 && s.password.length() < PASSWORD_MAX) {
                s.password += c;
            }
        }
        return NOTHING;
    }

    /** LOG IN: both fields are needed. */
    private static int submit(GoopyLoginScreen.State s) {
        s.message2 = "";
        // A username of only spaces counts as empty; the password is not trimmed.
        if (s.username.trim().isEmpty()) {
            s.message1 = "Please enter your username.";
            s.cursor = 0;
            return NOTHING;
        }
        if (s.password.isEmpty()) {
            s.message1 = "Please enter your password.";
            s.cursor = 1;
            return NOTHING;
        }
        return LOG_IN;
    }

    /** Reads the remembered login and the screen mode. */
    static void loadLogin(GoopyLoginScreen.State s, File directory) {
        Properties p = new Properties();
        // A missing or unreadable file leaves the state and the screen mode as they were.
        try (InputStream in = new FileInputStream(new File(directory, LOGIN_FILE))) {
            p.load(in);
        } catch (Exception e) {
            return;
        }
        s.rememberUser = Boolean.parseBoolean(p.getProperty("rememberUser"));
        s.rememberPass = Boolean.parseBoolean(p.getProperty("rememberPass"));
        // Saved values are used only when their remember flag is set.
        s.username = s.rememberUser ? p.getProperty("username", "") : "";
        s.password = s.rememberPass ? p.getProperty("password", "") : "";
        // The file can only switch the client to resizable, never back to fixed.
        if (ScreenMode.RESIZABLE.name().equals(p.getProperty("screenMode"))) {
            frameMode = ScreenMode.RESIZABLE;
        }
    }

    static void saveLogin(GoopyLoginScreen.State s, File directory) {
        Properties p = new Properties();
        p.setProperty("rememberUser", Boolean.toString(s.rememberUser));
        p.setProperty("rememberPass", Boolean.toString(s.rememberPass));
        // The file is rewritten whole, so a value that is no longer remembered is dropped from it.
        if (s.rememberUser) {
            p.setProperty("username", s.username);
        }
        if (s.rememberPass) {
            p.setProperty("password", s.password);
        }
        p.setProperty("screenMode", frameMode.name());
        // Creates the app directory if it is missing.
        directory.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(directory, LOGIN_FILE))) {
            p.store(out, "Goopy's RSPS login");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
