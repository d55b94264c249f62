package com.bribevex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The connection to the game server, and the one place the wire's opcodes are chosen. A packet is
 * {@code u8 opcode, u16 length, payload}; a string is {@code u8 length} + Latin-1 bytes. Packets
 * from the server are read on a thread of their own and queued for the game thread.
 */
public class PacketSender {

    // ---- client -> server ----
    /** username, password */
    public static final int LOGIN = 1;
    /** a {@code ::} command without the colons */
    public static final int COMMAND = 2;
    /** a public chat line */
    public static final int CHAT = 3;
    /** u32: the answer to an amount prompt */
    public static final int AMOUNT = 4;

    // ---- server -> client ----
    /** u8 0 then u8 rank (a PlayerRights ordinal), or u8 1 then the refusal as a string */
    public static final int LOGIN_REPLY = 100;
    /** u8 rank, name, text: a player's chat line, or a game message when the name is empty */
    public static final int MESSAGE = 101;
    /** u8 skill, u32 experience */
    public static final int SKILL_XP = 102;
    /** the server closed the open interface */
    public static final int INTERFACE_CLOSED = 103;
    /** prompt text: asks for an amount */
    public static final int AMOUNT_PROMPT = 104;
    public static final int LOGOUT = 105;
    /** one GoopyUi frame */
    public static final int UI_FRAME = 129;
    /** Queued, never sent: the connection is gone. */
    public static final int LOST = -1;

    /** One packet: its opcode and payload. */
    public record Packet(int opcode, byte[] payload) {
        public DataInputStream in() {
            return new DataInputStream(new ByteArrayInputStream(payload));
        }
    }

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final ConcurrentLinkedQueue<Packet> incoming = new ConcurrentLinkedQueue<>();

    public PacketSender(Socket socket) throws IOException {
        this.socket = socket;
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    /** Sends the login and waits for the reply; returns the granted rank or throws the refusal. */
    public int login(String username, String password) throws IOException {
        send(LOGIN, payload(o -> {
            writeString(o, username);
            writeString(o, password);
        }));
        Packet reply = readPacket(in);
        DataInputStream r = reply.in();
        if (reply.opcode() != LOGIN_REPLY) {
            throw new IOException("Unexpected reply from the server.");
        }
        if (r.readUnsignedByte() != 0) {
            throw new IOException(readString(r));
        }
        return r.readUnsignedByte();
    }

    /** Starts queueing the server's packets; a read failure queues {@link #LOST}. */
    public void startReader() throws IOException {
        socket.setSoTimeout(0);
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    incoming.add(readPacket(in));
                }
            } catch (IOException e) {
                incoming.add(new Packet(LOST, new byte[0]));
            }
        }, "server-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** The next packet from the server, or null. */
    public Packet poll() {
        return incoming.poll();
    }

    public void sendCommand(String command) {
        send(COMMAND, payload(o -> writeString(o, command)));
    }

    public void sendChat(String text) {
        send(CHAT, payload(o -> writeString(o, text)));
    }

    public void sendAmount(int amount) {
        send(AMOUNT, payload(o -> o.writeInt(amount)));
    }

    /** Writes one packet; a failed write closes the socket, so the reader reports it lost. */
    public synchronized void send(int opcode, byte[] payload) {
        try {
            writePacket(out, opcode, payload);
        } catch (IOException e) {
            close();
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    // ---- the wire format, shared with the stand-in server ----

    public interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    public static byte[] payload(Body body) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            body.write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static void writePacket(DataOutputStream out, int opcode, byte[] payload) throws IOException {
        out.writeByte(opcode);
        out.writeShort(payload.length);
        out.write(payload);
        out.flush();
    }

    public static Packet readPacket(DataInputStream in) throws IOException {
        int opcode = in.read();
        if (opcode < 0) {
            throw new EOFException();
        }
        byte[] payload = new byte[in.readUnsignedShort()];
        in.readFully(payload);
        return new Packet(opcode, payload);
    }

    /** Strings longer than 255 bytes are cut. */
    public static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        int n = Math.min(255, b.length);
        out.writeByte(n);
        out.write(b, 0, n);
    }

    public static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readUnsignedByte()];
        in.readFully(b);
        return new String(b, StandardCharsets.ISO_8859_1);
    }
}
