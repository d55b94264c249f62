package com.bribevex.model;

/**
 * The rank icons drawn in front of a name in chat, by sprite id. Ids 700 and up are drawn by the
 * client itself ({@link com.bribevex.goopy.GoopyCrowns}); the others come from the sprite cache.
 */
public enum ChatCrown {

    MOD_CROWN(0),
    ADMIN_CROWN(1),
    OWNER_CROWN(2),
    DEVELOPER(3),
    DONATOR(4),
    SUPER_DONATOR(5),
    UBER_DONATOR(6),
    COMMUNITY_MANAGER(700),
    HELPER(701),
    STAFF_MANAGER(703);

    private final int spriteId;

    ChatCrown(int spriteId) {
        this.spriteId = spriteId;
    }

    public int getSpriteId() {
        return spriteId;
    }
}
