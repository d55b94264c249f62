/*
 * main accepts connections on a daemon thread and gives each socket its own thread running serve,
 * while the main thread feeds console lines to console until standard input ends. A client's
 * output stream joins the shared copy-on-write list only after its login packet, and leaves the
 * list when its thread ends. Replies from serve and broadcasts from the console thread can target
 * the same stream, so send locks on the stream to keep whole packets from interleaving. frames
 * gives an empty body a single header-only chunk, and each header field is cut to one byte.
 */
package com.bribevex.server;

import com.bribevex.PacketSender;
import com.bribevex.PacketSender.Packet;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game server, which is not part of this repository: a console program that
 * accepts any login, granting the rank it was started with, prints every packet a client sends,
 * and sends what is typed on its console to every logged-in client (see {@link #HELP}). It speaks
 * the wire of {@link PacketSender}.
 *
 * <p>Start: {@code java -cp target/goopy-client.jar com.bribevex.server.StandInServer [port] [rank]}.
 */
public final class StandInServer {

    static final String HELP = String.join("\n",
            "msg <text>                    game message in the chat box",
            "chat <rank> <name> <text>     a player's chat line",
            "ui <screen> <type> [hex]      a GoopyUi frame (payload as hex, sent in 3800-byte chunks)",
            "xp <skill> <experience>       skill experience",
            "close                         close the open interface",
            "amount <prompt>               ask for an amount",
            "logout                        log the client out");

    static final int CHUNK = 3800;

    private final int rank;
    private final PrintStream log;
    private final List<DataOutputStream> clients = new CopyOnWriteArrayList<>();

    public StandInServer(int rank, PrintStream log) {
        this.rank = rank;
        this.log = log;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("goopy.port", 43594);
        int rank = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        StandInServer server = new StandInServer(rank, System.out);
        ServerSocket listener = new ServerSocket(port);
        System.out.println("Stand-in game server on port " + port + ", granting rank " + rank + ". Commands:");
        System.out.println(HELP);
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket s = listener.accept();
                    new Thread(() -> server.serve(s), "client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "accept");
        accept.setDaemon(true);
        accept.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) {
            try {
                server.console(line.trim());
            } catch (RuntimeException e) {
                System.out.println("? " + e.getMessage() + "\n" + HELP);
            }
        }
    }

    /** One client: the login, then every packet printed; its chat lines are sent back to it. */
    public void serve(Socket socket) {
        DataOutputStream out = null;
        String name = "";
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                Packet p = PacketSender.readPacket(in);
                DataInputStream r = p.in();
                switch (p.opcode()) {
                    case PacketSender.LOGIN -> {
                        name = PacketSender.readString(r);
                        log.println("login " + name);
                        send(out, PacketSender.LOGIN_REPLY, PacketSender.payload(o -> {
                            o.writeByte(0);
                            o.writeByte(rank);
                        }));
                        send(out, PacketSender.MESSAGE, message(0, "", "Welcome to Goopy's RSPS."));
                        clients.add(out);
                    }
                    case PacketSender.COMMAND -> log.println("command: " + PacketSender.readString(r));
                    case PacketSender.CHAT -> {
                        String text = PacketSender.readString(r);
                        log.println("chat: " + text);
                        send(out, PacketSender.MESSAGE, message(rank, name, text));
                    }
                    case PacketSender.AMOUNT -> log.println("amount: " + r.readInt());
                    default -> log.println("packet " + p.opcode() + ", " + p.payload().length + " bytes");
                }
            }
        } catch (IOException e) {
            log.println("client gone");
        } finally {
            clients.remove(out);
        }
    }

    /** One console line. */
    public void console(String line) {
        String[] w = line.split("\\s+", 4);
        switch (w[0]) {
            case "" -> {
            }
            case "msg" -> broadcast(PacketSender.MESSAGE, message(0, "", line.substring(3).trim()));
            case "chat" -> broadcast(PacketSender.MESSAGE, message(Integer.parseInt(w[1]), w[2], w.length > 3 ? w[3] : ""));
            case "ui" -> {
                byte[] body = hex(w.length > 3 ? w[3] : "");
                for (byte[] frame : frames(Integer.parseInt(w[1]), Integer.parseInt(w[2]), body)) {
                    broadcast(PacketSender.UI_FRAME, frame);
                }
            }
            case "xp" -> broadcast(PacketSender.SKILL_XP, PacketSender.payload(o -> {
                o.writeByte(Integer.parseInt(w[1]));
                o.writeInt(Integer.parseInt(w[2]));
            }));
            case "close" -> broadcast(PacketSender.INTERFACE_CLOSED, new byte[0]);
            case "amount" -> broadcast(PacketSender.AMOUNT_PROMPT,
                    PacketSender.payload(o -> PacketSender.writeString(o, line.substring(6).trim())));
            case "logout" -> broadcast(PacketSender.LOGOUT, new byte[0]);
            default -> throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    static byte[] message(int rank, String name, String text) {
        return PacketSender.payload(o -> {
            o.writeByte(rank);
            PacketSender.writeString(o, name);
            PacketSender.writeString(o, text);
        });
    }

    /** A UI message split into chunks: {@code [1][screen][type][chunk][chunks]} + at most 3800 bytes each. */
    public static List<byte[]> frames(int screen, int type, byte[] body) {
        int chunks = Math.max(1, (body.length + CHUNK - 1) / CHUNK);
        List<byte[]> out = new ArrayList<>();
        for (int c = 0; c < chunks; c++) {
            int from = c * CHUNK, n = Math.min(CHUNK, body.length - from);
            byte[] f = new byte[5 + n];
            f[0] = 1;
            f[1] = (byte) screen;
            f[2] = (byte) type;
            f[3] = (byte) c;
            f[4] = (byte) chunks;
            System.arraycopy(body, from, f, 5, n);
            out.add(f);
        }
        return out;
    }

    static byte[] hex(String s) {
        s = s.replaceAll("\\s+", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    private void broadcast(int opcode, byte[] payload) {
        if (clients.isEmpty()) {
            log.println("no client logged in");
        }
        for (DataOutputStream out : clients) {
            send(out, opcode, payload);
        }
    }

    private static void send(DataOutputStream out, int opcode, byte[] payload) {
        synchronized (out) {
            try {
                PacketSender.writePacket(out, opcode, payload);
            } catch (IOException ignored) {
                // the client's own thread sees the socket fail and drops it
            }
        }
    }
}
