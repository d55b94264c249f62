package com.bribevex.entity;

import com.bribevex.cache.def.NpcDefinition;

/** Stand-in for the engine's player entity: the fields the client's hooks read. */
public class Player extends Renderable {

    /** Set while the player is transformed into an NPC. */
    public NpcDefinition npcDefinition;
    /** Worn items by slot, as item id + 512. */
    public int[] equipment = new int[14];
    public int x, y;
    /** Hidden from the scene. */
    public boolean aBoolean1699;
    /** Height at the player's tile. */
    public int anInt1709;
}
