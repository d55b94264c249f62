/*
 * Persists side panel settings as a properties file and per-account notes as UTF-8 text files
 * under one directory, with every write going through write so data lands in a temporary file
 * before it replaces the target. loadSettings and saveSettings round-trip a Settings object,
 * encoding each link as a "kind|label|url" property under link.0 to link.7. Notes are keyed by the
 * account name after safeName reduces it, so the notes path depends only on that reduced name.
 * Loads fall back to defaults or an empty string on a missing file or read failure rather than
 * throwing.
 */
package com.bribevex.goopy.sidepanel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Local persistence for the side panel: user settings and per-account notes.
 *
 * <p>Data lives as plain files under the client's app directory. It is
 * strictly client-side.
 *
 * <p>Notes are segmented per account (notes/&lt;account&gt;.txt). Account names are
 * sanitized to a conservative filesystem-safe set before they touch the path,
 * so a name can never escape the notes directory.
 */
public final class SidePanelStore {

    public static final String SETTINGS_FILE = "sidepanel.properties";
    public static final String NOTES_DIR = "notes";

    /** Hard cap on a note, in characters. */
    public static final int NOTES_MAX = 20000;

    private final File dir;

    public SidePanelStore(String appDirectory) {
        // A null app directory resolves to the working directory, so both files are then relative
        // to wherever the process runs.
        this.dir = new File(appDirectory == null ? "." : appDirectory);
    }

    public File directory() {
        return dir;
    }

    // ---- settings ----------------------------------------------------------

    /** The persisted side panel settings. Malformed fields and unsafe links are dropped on load. */
    public static final class Settings {
        /** Tab id of the active tab. */
        public String tab = "";
        public boolean collapsed;
        public boolean hidden;
        public boolean lootView;
        /** Rail links as [kind, label, url] triples in display order. */
        public List<String[]> links = new ArrayList<String[]>();
    }

    public Settings loadSettings() {
        Settings out = new Settings();
        File file = new File(dir, SETTINGS_FILE);
        // A missing file, or a load that throws, yields the defaults: empty tab, all flags false,
        // no links.
        if (!file.isFile()) {
            return out;
        }
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (Exception loadFailed) {
            return out;
        }
        out.tab = props.getProperty("tab", "").trim();
        // Only up to 12 lowercase letters survive; for example "Loot" or "skills2" falls back to
        // the empty tab id.
        if (!out.tab.matches("[a-z]{0,12}")) {
            out.tab = "";
        }
        out.collapsed = Boolean.parseBoolean(props.getProperty("collapsed", "false").trim());
        out.hidden = Boolean.parseBoolean(props.getProperty("hidden", "false").trim());
        out.lootView = Boolean.parseBoolean(props.getProperty("lootView", "false").trim());
        // Reading stops at the first missing index, so with link.0 and link.2 present only link.0
        // is read; a present but rejected entry is skipped without stopping the loop.
        for (int i = 0; i < 8; i++) {
            String entry = props.getProperty("link." + i);
            if (entry == null) {
                break;
            }
            // The limit of 3 keeps any further pipes inside the url part; "1|Wiki|a|b" gives kind
            // "1", label "Wiki", url "a|b".
            String[] parts = entry.split("\\|", 3);
            if (parts.length != 3 || !parts[0].matches("\\d{1,3}") || !SidePanelData.safeWebLink(parts[2])) {
                continue; // drop malformed or unsafe links
            }
            out.links.add(parts);
        }
        return out;
    }

    public boolean saveSettings(Settings settings) {
        Properties props = new Properties();
        props.setProperty("tab", settings.tab == null ? "" : settings.tab);
        props.setProperty("collapsed", Boolean.toString(settings.collapsed));
        props.setProperty("hidden", Boolean.toString(settings.hidden));
        props.setProperty("lootView", Boolean.toString(settings.lootView));
        // At most eight links are written, matching the eight indices loadSettings reads. Pipes
        // are stripped from the label so it cannot shift the split on reload; the url is written
        // as is, which the limit-3 split tolerates.
        for (int i = 0; i < settings.links.size() && i < 8; i++) {
            String[] entry = settings.links.get(i);
            props.setProperty("link." + i,
                    entry[0] + "|" + entry[1].replace("|", "") + "|" + entry[2]);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // Properties are formatted into memory first, so a formatting failure returns false
            // before the existing file is touched.
            props.store(bytes, "Acme RSPS side panel (1.0.73)");
        } catch (Exception formatFailed) {
            return false;
        }
        return write(new File(dir, SETTINGS_FILE), bytes.toByteArray());
    }

    // ---- notes -------------------------------------------------------------

    /**
     * Deterministic sanitize: lowercase a-z, 0-9, underscore and hyphen kept,
     * spaces become underscores, at most 32 characters, "_default" if empty.
     */
    public static String safeName(String account) {
        StringBuilder b = new StringBuilder();
        String lower = account == null ? "" : account.trim().toLowerCase(java.util.Locale.ROOT);
        // The 32-character cap counts kept characters, not input ones, so dropped punctuation does
        // not use up the limit; " Iron Man " becomes "iron_man" and "a.b c" becomes "ab_c".
        for (int i = 0; i < lower.length() && b.length() < 32; i++) {
            char c = lower.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-') {
                b.append(c);
            } else if (c == ' ') {
                b.append('_');
            }
        }
        // Names with no kept characters, such as null or "!!!", all share the _default notes file.
        return b.length() == 0 ? "_default" : b.toString();
    }

    public File notesFile(String account) {
        return new File(new File(dir, NOTES_DIR), safeName(account) + ".txt");
    }

    public String loadNotes(String account) {
        File file = notesFile(account);
        // NOTES_MAX * 4 bytes (80000) bounds the file, allowing up to four UTF-8 bytes per
        // character of a full note; larger files are treated as absent.
        if (!file.isFile() || file.length() > NOTES_MAX * 4) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            // Truncation counts UTF-16 chars after decoding, so the limit matches the one
            // saveNotes applies before encoding.
            return text.length() > NOTES_MAX ? text.substring(0, NOTES_MAX) : text;
        } catch (Exception io) {
            return "";
        }
    }

    public boolean saveNotes(String account, String text) {
        String content = text == null ? "" : text;
        if (content.length() > NOTES_MAX) {
            content = content.substring(0, NOTES_MAX);
        }
        File file = notesFile(account);
        File notesDir = file.getParentFile();
        // Notes create their own subdirectory here because write refuses a target whose parent
        // directory does not exist.
        if (!notesDir.isDirectory() && !notesDir.mkdirs()) {
            return false;
        }
        return write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    // ---- atomic file replace ----------------------------------------------

    static boolean write(File target, byte[] data) {
        try {
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent == null || !parent.isDirectory()) {
                return false;
            }
            // The temporary sibling sits in the same directory as the target, so an interrupted
            // write damages only the .tmp file, not the target.
            File tmp = new File(parent, target.getName() + ".tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(data);
            }
            try {
                Files.move(tmp.toPath(), target.toPath(),
                        StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception atomicNotSupported) {
                // Without atomic move support the replace still happens, but without the atomic
                // guarantee.
                Files.move(tmp.toPath(), target.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (Exception e) {
            // Any failure, including a failed move, returns false and may leave the .tmp file
            // behind.
            return false;
        }
    }
}
