package com.bribevex.cache;

/**
 * Stand-in for one index of the engine's cache file store. No cache files exist here, so it holds
 * nothing.
 */
public class FileStore {

    /** The file's bytes, or null: there are none. */
    public byte[] decompress(int file) {
        return null;
    }
}
