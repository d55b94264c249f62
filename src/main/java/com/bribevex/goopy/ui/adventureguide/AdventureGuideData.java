/*
 * Parses the guide's two frame types into a read-only outline and filters the loaded entries
 * locally. Guide.readIndex must run first: it builds a Guide whose sections have no entries yet.
 * Each later readSection call reads one detail frame in full, then attaches its entries to the
 * matching section, but only if the frame's revision equals the guide's. Section.entries is the
 * only state that changes after construction; complete() and search() read it. search() uses
 * terms() and the haystack built per entry during readSection.
 */
package com.bribevex.goopy.ui.adventureguide;

import com.bribevex.goopy.ui.GoopyUiReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Client-side, size-bounded mirrors of the guide payload, parsed strictly through {@link GoopyUiReader}.
 *  {@link Guide#readIndex} builds the guide and {@link Guide#readSection} fills in a section's entries. */
final class AdventureGuideData {
    /** One guide line. {@link #index} is its position within its section. */
    static final class Entry {
        /**
         * Index of the owning section, taken from the detail frame's index byte; entries are kept
         * only when that index names an existing section.
         */
        final int section;
        final int index;
        final String title;
        final String group;
        final String subtitle;
        final String text;
        final String note;
        final String keywords;
        /**
         * -1 when the wire value was 65535, otherwise 0..65534.
         */
        final int icon;
        /**
         * Always 0..AG_BADGE_UBER, because readSection turns larger values into AG_BADGE_NONE.
         */
        final int badge;
        /**
         * Always 0..AG_LINK_OPEN, because readSection turns unknown kinds into AG_LINK_NONE.
         */
        final int linkKind;
        /**
         * Raw flag byte with no range check; only the CONFIRM and MULTI bits are read.
         */
        final int linkFlags;
        final int wildLevel;
        final String label;
        /** lower-cased title+group+subtitle+text+note+keywords+section title, precomputed once per entry
         *  (at parse, in readSection) so the filter does no lower-casing or concatenation per entry. */
        String haystack = "";

        Entry(int section, int index, String title, String group, String subtitle, String text, String note,
              String keywords, int icon, int badge, int linkKind, int linkFlags, int wildLevel, String label) {
            this.section = section;
            this.index = index;
            this.title = title;
            this.group = group;
            this.subtitle = subtitle;
            this.text = text;
            this.note = note;
            this.keywords = keywords;
            this.icon = icon;
            this.badge = badge;
            this.linkKind = linkKind;
            this.linkFlags = linkFlags;
            this.wildLevel = wildLevel;
            this.label = label;
        }

        boolean hasLink() {
            return linkKind == AdventureGuideProtocol.AG_LINK_TELEPORT
                    || linkKind == AdventureGuideProtocol.AG_LINK_OPEN;
        }

        /**
         * Only teleport links ask for confirmation: kind AG_LINK_OPEN with flags 0x01 gives false,
         * and kind AG_LINK_TELEPORT with flags 0x03 gives true.
         */
        boolean confirm() {
            return linkKind == AdventureGuideProtocol.AG_LINK_TELEPORT
                    && (linkFlags & AdventureGuideProtocol.AG_LINKF_CONFIRM) != 0;
        }

        /**
         * Tests the bit whatever the link kind, so it can be true even when hasLink() is false.
         */
        boolean multi() {
            return (linkFlags & AdventureGuideProtocol.AG_LINKF_MULTI) != 0;
        }
    }

    /** Outline node. {@link #entries} is null until the section's detail frame is applied. */
    static final class Section {
        final int index;
        final String title;
        final String summary;
        final int icon;
        /**
         * Entry count announced by the index frame (0..AG_MAX_ENTRIES); readSection takes its own
         * count from the detail frame.
         */
        final int count;
        List<Entry> entries;

        Section(int index, String title, String summary, int icon, int count) {
            this.index = index;
            this.title = title;
            this.summary = summary;
            this.icon = icon;
            this.count = count;
        }
    }

    /** The open guide: its outline plus whatever section details have been applied. */
    static final class Guide {
        final int revision;
        final int flags;
        /**
         * After readIndex this is always a valid index into sections.
         */
        final int selected;
        final List<Section> sections;
        final String footer;
        final String query;

        Guide(int revision, int flags, int selected, List<Section> sections, String footer, String query) {
            this.revision = revision;
            this.flags = flags;
            this.selected = selected;
            this.sections = sections;
            this.footer = footer;
            this.query = query;
        }

        boolean open() {
            return (flags & AdventureGuideProtocol.AG_FLAG_OPEN) != 0;
        }

        /**
         * Returns null when the index is out of range, so callers can pass unchecked wire indexes.
         */
        Section section(int index) {
            return index >= 0 && index < sections.size() ? sections.get(index) : null;
        }

        /**
         * True once every section has had a detail frame applied; readIndex rejects an empty
         * outline, so this never holds vacuously for a parsed guide.
         */
        boolean complete() {
            for (Section s : sections) {
                if (s.entries == null) {
                    return false;
                }
            }
            return true;
        }

        /** Parse + validate an index frame, or throw. Counts and string lengths are bounded by the
         *  protocol maxima; an out-of-range selection falls back to the first section. */
        static Guide readIndex(GoopyUiReader in) throws GoopyUiReader.MalformedException {
            // Fields are read in wire order; changing the order of these reads breaks parsing of
            // every later field.
            int revision = in.u16();
            int flags = in.u8();
            int selected = in.u8();
            int n = in.count8(AdventureGuideProtocol.AG_MAX_SECTIONS);
            List<Section> sections = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                String title = in.str(AdventureGuideProtocol.AG_SECTION_TITLE_MAX);
                String summary = in.str(AdventureGuideProtocol.AG_SUMMARY_MAX);
                int icon = in.u16();
                int count = in.count8(AdventureGuideProtocol.AG_MAX_ENTRIES);
                // 65535 is mapped to -1, the same convention Entry.icon uses.
                sections.add(new Section(i, title, summary, icon == 65535 ? -1 : icon, count));
            }
            String footer = in.str(AdventureGuideProtocol.AG_FOOTER_MAX);
            String query = in.str(AdventureGuideProtocol.AG_QUERY_MAX);
            // The whole frame is consumed before the section count is checked, so extra bytes are
            // reported as trailing data even when n is 0.
            if (in.remaining() != 0) {
                throw new GoopyUiReader.MalformedException("trailing data");
            }
            if (n == 0) {
                throw new GoopyUiReader.MalformedException("no sections");
            }
            // Example: selected 7 with 3 sections gives 0.
            int sel = selected < n ? selected : 0;
            return new Guide(revision, flags, sel, Collections.unmodifiableList(sections), footer, query);
        }

        /** Parse + validate a section-detail frame and apply it. Returns true only when the frame matches
         *  this guide's revision and the section exists; otherwise the frame is dropped. Throws on
         *  malformed input without applying. */
        boolean readSection(GoopyUiReader in) throws GoopyUiReader.MalformedException {
            int revision = in.u16();
            int index = in.u8();
            int n = in.count8(AdventureGuideProtocol.AG_MAX_ENTRIES);
            // Looked up before the loop so each haystack can include the section title; when s is
            // null the frame is still parsed in full so that malformed input still throws.
            Section s = section(index);
            List<Entry> entries = new ArrayList<>(n);
            // Unknown sections get an empty title here, and their entries are discarded below
            // anyway.
            String sectionTitle = s == null ? "" : s.title.toLowerCase(java.util.Locale.ENGLISH);
            for (int i = 0; i < n; i++) {
                String title = in.str(AdventureGuideProtocol.AG_TITLE_MAX);
                String group = in.str(AdventureGuideProtocol.AG_GROUP_MAX);
                String subtitle = in.str(AdventureGuideProtocol.AG_SUBTITLE_MAX);
                String text = in.str(AdventureGuideProtocol.AG_TEXT_MAX);
                String note = in.str(AdventureGuideProtocol.AG_NOTE_MAX);
                String keywords = in.str(AdventureGuideProtocol.AG_KEYWORDS_MAX);
                int icon = in.u16();
                int badge = in.u8();
                int kind = in.u8();
                int lf = in.u8();
                int wild = in.u8();
                String label = in.str(AdventureGuideProtocol.AG_LABEL_MAX);
                // Example: badge byte 9 is stored as AG_BADGE_NONE, while 4 is kept.
                if (badge > AdventureGuideProtocol.AG_BADGE_UBER) {
                    badge = AdventureGuideProtocol.AG_BADGE_NONE;
                }
                if (kind > AdventureGuideProtocol.AG_LINK_OPEN) {
                    kind = AdventureGuideProtocol.AG_LINK_NONE;
                }
                Entry e = new Entry(index, i, title, group, subtitle, text, note, keywords,
                        icon == 65535 ? -1 : icon, badge, kind, lf, wild, label);
                // Terms contain no whitespace, so the single spaces between fields stop a term
                // from matching across two fields.
                e.haystack = (title + " " + group + " " + subtitle + " " + text + " " + note + " "
                        + keywords + " " + sectionTitle).toLowerCase(java.util.Locale.ENGLISH);
                entries.add(e);
            }
            if (in.remaining() != 0) {
                throw new GoopyUiReader.MalformedException("trailing data");
            }
            // This check runs only after a clean parse, so a stale or unknown-section frame is
            // dropped without changing any state, but a malformed one still throws.
            if (revision != this.revision || s == null) {
                return false; // stale revision or unknown section — drop
            }
            // Replaces any entries applied earlier for this section.
            s.entries = Collections.unmodifiableList(entries);
            return true;
        }

        /** Local filter over loaded sections: entries containing every term, with those whose title
         *  contains the first term listed before the rest. */
        List<Entry> search(String query) {
            List<String> terms = terms(query);
            List<Entry> titleHits = new ArrayList<>();
            List<Entry> other = new ArrayList<>();
            // An empty or blank query returns no results, not every entry.
            if (terms.isEmpty()) {
                return titleHits;
            }
            for (Section s : sections) {
                if (s.entries == null) {
                    continue;
                }
                for (Entry e : s.entries) {
                    boolean all = true;
                    for (String t : terms) {
                        // Plain substring match: the term "gob" matches "goblin" anywhere in the
                        // haystack.
                        if (e.haystack.indexOf(t) < 0) {
                            all = false;
                            break;
                        }
                    }
                    if (all) {
                        // Only the first term decides ranking. For "dragon cave", an entry titled
                        // "Dragon Lair" comes before one that mentions dragon only in its text.
                        // Within each group, the order is section order and then entry order.
                        if (e.title.toLowerCase(java.util.Locale.ENGLISH).contains(terms.get(0))) {
                            titleHits.add(e);
                        } else {
                            other.add(e);
                        }
                    }
                }
            }
            // Title hits come first, followed by the other matches.
            titleHits.addAll(other);
            return titleHits;
        }

        /** Lower-cased whitespace terms, bounded by the protocol's query cap. Pure, side-effect free. */
        static List<String> terms(String query) {
            List<String> out = new ArrayList<>();
            if (query == null) {
                return out;
            }
            // The length cap is applied after trimming and lower-casing, so a 40-character query
            // keeps its first 32 characters and may cut a word.
            String q = query.trim().toLowerCase(java.util.Locale.ENGLISH);
            if (q.length() > AdventureGuideProtocol.AG_QUERY_MAX) {
                q = q.substring(0, AdventureGuideProtocol.AG_QUERY_MAX);
            }
            // Splitting an empty string yields one empty element, which the length check drops.
            for (String w : q.split("\\s+")) {
                if (w.length() > 0) {
                    out.add(w);
                }
            }
            return out;
        }
    }

    /**
     * Never instantiated; serves only as a namespace for the nested types.
     */
    private AdventureGuideData() {
    }
}
