package com.bribevex.goopy.ui.adventureguide;

/**
 * Shared Adventure Guide protocol constants: frame sub-tags, capped widths/counts, link/badge enums,
 * the capability token and the action strings.
 */
public final class AdventureGuideProtocol {
    private AdventureGuideProtocol() {
    }

    // == Capability token ==
    public static final String AG_CAPS_TOKEN = "goopyag1";

    // == Frame sub-tags ==
    /** Index frame. */
    public static final int AG_INDEX = 1;
    /** Per-section detail frame. */
    public static final int AG_SECTION = 2;

    // == Flag bits ==
    public static final int AG_FLAG_OPEN = 0x01;
    public static final int AG_FLAG_SECTIONS = 0x02;

    // == Link kind / flags ==
    public static final int AG_LINK_NONE = 0;
    /**
     * readSection turns any kind above AG_LINK_OPEN into none, so a new kind must extend that
     * bound.
     */
    public static final int AG_LINK_TELEPORT = 1;
    public static final int AG_LINK_OPEN = 2;
    /**
     * Bit flags; both may be set on one link.
     */
    public static final int AG_LINKF_CONFIRM = 0x01;
    public static final int AG_LINKF_MULTI = 0x02;

    // == Badge ==
    public static final int AG_BADGE_NONE = 0;
    public static final int AG_BADGE_WILDERNESS = 1;
    public static final int AG_BADGE_DONATOR = 2;
    public static final int AG_BADGE_SUPER = 3;
    /**
     * Highest badge accepted; readSection turns larger values into AG_BADGE_NONE.
     */
    public static final int AG_BADGE_UBER = 4;

    // == Capped counts / widths ==
    /** Maximum sections in the index. */
    public static final int AG_MAX_SECTIONS = 20;
    /** Maximum entries per section. */
    public static final int AG_MAX_ENTRIES = 150;
    public static final int AG_SECTION_TITLE_MAX = 32;
    public static final int AG_SUMMARY_MAX = 160;
    public static final int AG_FOOTER_MAX = 160;
    public static final int AG_TITLE_MAX = 48;
    public static final int AG_GROUP_MAX = 24;
    public static final int AG_SUBTITLE_MAX = 80;
    public static final int AG_TEXT_MAX = 255;
    public static final int AG_NOTE_MAX = 200;
    public static final int AG_KEYWORDS_MAX = 80;
    public static final int AG_LABEL_MAX = 20;
    /** Search query length cap. */
    public static final int AG_QUERY_MAX = 32;

    // == Action strings ==
    public static final String AG_ACTION_LINK = "link";
    public static final String AG_ACTION_REFRESH = "refresh";
}
