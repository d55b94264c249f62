package com.bribevex.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An enumeration holding all player privilege levels and their related constant values.
 */
public enum PlayerRights {

    /**
     * A normal player.
     */
    NONE(null),

    /**
     * The {@link ChatCrown#MOD_CROWN}.
     */
    MODERATOR(ChatCrown.MOD_CROWN),

    /**
     * The {@link ChatCrown#ADMIN_CROWN}.
     */
    ADMINISTRATOR(ChatCrown.ADMIN_CROWN),

    /**
     * The {@link ChatCrown#OWNER_CROWN}.
     */
    OWNER(ChatCrown.OWNER_CROWN),

    /**
     * The {@link ChatCrown#DEVELOPER}.
     */
    DEVELOPER(ChatCrown.DEVELOPER),

    /**
     * The {@link ChatCrown#OWNER_CROWN} (co-owner layer).
     */
    CO_OWNER(ChatCrown.OWNER_CROWN),

    /**
     * The {@link ChatCrown#COMMUNITY_MANAGER}.
     */
    COMMUNITY_MANAGER(ChatCrown.COMMUNITY_MANAGER),

    /**
     * The {@link ChatCrown#HELPER}.
     */
    HELPER(ChatCrown.HELPER),

    /**
     * The {@link ChatCrown#STAFF_MANAGER}.
     */
    STAFF_MANAGER(ChatCrown.STAFF_MANAGER);

    /**
     * Ordinal anchors for specific ranks.
     */
    public static final int OWNER_ORDINAL = 3;
    /**
     * These must match declaration order: NONE 0, MODERATOR 1, ADMINISTRATOR 2, OWNER 3, DEVELOPER
     * 4, CO_OWNER 5, COMMUNITY_MANAGER 6, HELPER 7, STAFF_MANAGER 8. Reordering constants changes
     * every gate below.
     */
    public static final int HELPER_ORDINAL = 7;
    /** STAFF_MANAGER: shares the admin, console and item-spawn gates below. */
    public static final int STAFF_MANAGER_ORDINAL = 8;

    /**
     * Admin-tier tools: administrator through co-owner, plus staff manager.
     */
    public static boolean adminTools(int privilege) {
        // 2..5 covers ADMINISTRATOR, OWNER, DEVELOPER and CO_OWNER; HELPER (7) is excluded.
        return (privilege >= 2 && privilege <= 5) || privilege == STAFF_MANAGER_ORDINAL;
    }

    /**
     * Console access: moderator through community manager, plus staff manager.
     */
    public static boolean console(int privilege) {
        // 1..6 covers MODERATOR through COMMUNITY_MANAGER; HELPER (7) is excluded.
        return (privilege >= 1 && privilege <= 6) || privilege == STAFF_MANAGER_ORDINAL;
    }

    /**
     * Item spawning: owner, developer, co-owner and staff manager.
     */
    public static boolean canSpawnItems(int privilege) {
        // 3, 4, 5 and 8 are OWNER, DEVELOPER, CO_OWNER and STAFF_MANAGER.
        return privilege == 3 || privilege == 4 || privilege == 5 || privilege == 8;
    }

    /**
     * The {@link ChatCrown} belonging to this particular {@link PlayerRights} instance.
     */
    private final ChatCrown crown;

    /**
     * A cached map of rights belonging to their indexes.
     */
    private static final Map<Integer, PlayerRights> rights = new HashMap<>();

    // Setup the cache of rights by ordinal.
    static {
        for (PlayerRights r : values()) {
            rights.put(r.ordinal(), r);
        }
    }

    /**
     * Creates a new {@link PlayerRights}.
     *
     * @param crown The {@link ChatCrown} belonging to this player rights.
     */
    PlayerRights(ChatCrown crown) {
        // NONE has a null crown, and OWNER and CO_OWNER share one.
        this.crown = crown;
    }

    /**
     * Gets the {@link ChatCrown} belonging to this particular {@link PlayerRights} instance.
     *
     * @return The crown.
     */
    public ChatCrown getCrown() {
        return crown;
    }

    /**
     * Gets a player's rights from their privilege ordinal.
     *
     * @param ordinal The privilege ordinal.
     * @return A player's rights.
     * If ordinal was not found, returns default player ("NONE").
     */
    public static PlayerRights get(int ordinal) {
        // Unknown or negative ordinals fall back to NONE, whose crown is null.
        return rights.getOrDefault(ordinal, PlayerRights.NONE);
    }
}
