package com.bribevex.entity;

import com.bribevex.cache.def.NpcDefinition;

/** Stand-in for the engine's NPC entity: the fields the client's hooks read and set. */
public class Npc extends Renderable {

    public NpcDefinition desc;
    public int serverIndex = -1;
    public int x, y, height;
    public int emoteAnimation = -1, displayedEmoteFrames, emoteTimeRemaining, animationDelay,
            currentAnimationLoops, currentAnimation;
    public int graphic = -1, graphicHeight, graphicDelay;
    public int remainingPath, anInt1542, anInt1522;
}
