package com.bribevex.goopy.sidepanel;

import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.graphics.sprite.Sprite;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.SwingUtilities;

/**
 * Item icons rendered from the client's item sprites, keyed by item id and stack-size variant
 * (coins show the denomination of their pile). {@link #get} returns a cached icon or queues the
 * missing one; {@link #renderPending} renders a few queued icons per call. Other items keep
 * variant 1.
 */
public final class ItemIcons {

    private ItemIcons() {
    }

    public static final int SIZE = 32;
    public static final int MAX_CACHED = 600;
    /** Icons rendered per {@link #renderPending} call. */
    public static final int PER_CYCLE = 6;
    /** After this many failed renders an id is no longer queued. */
    private static final int MAX_TRIES = 200;

    // Access-ordered LRU: on overflow the least recently used icon is dropped.
    private static final Map<Long, BufferedImage> CACHE =
            new LinkedHashMap<Long, BufferedImage>(64, 0.75f, true) {
                protected boolean removeEldestEntry(Map.Entry<Long, BufferedImage> eldest) {
                    return size() > MAX_CACHED;
                }
            };
    private static final ConcurrentLinkedQueue<Long> QUEUE = new ConcurrentLinkedQueue<>();
    private static final Set<Long> QUEUED = ConcurrentHashMap.newKeySet();
    // Failed render count per key.
    private static final Map<Long, Integer> TRIES = new ConcurrentHashMap<>();
    // Components repainted when new icons are ready; they stay registered.
    private static final List<Component> LISTENERS = new ArrayList<>();
    private static volatile boolean dirty;

    /** The stack-size denomination to render for this pile: for coins the largest step <= amount. */
    static int variant(int itemId, long amount) {
        // Only item 995 with more than one in the pile gets a stack variant, picked as the largest
        // step not above the amount. 300 gives 250, 4 gives 4, 9_999 gives 1_000. Everything else
        // uses 1.
        if (itemId == 995 && amount > 1) {
            long[] steps = {10_000, 1_000, 250, 100, 25, 5, 4, 3, 2};
            for (long s : steps) {
                if (amount >= s) {
                    return (int) s;
                }
            }
            return 1;
        }
        return 1;
    }

    private static long key(int itemId, int variant) {
        // The id goes in the high 32 bits and the variant in the low 32. Masking stops a negative
        // variant from sign-extending over the id. renderPending splits the key the same way.
        return ((long) itemId << 32) | (variant & 0xFFFFFFFFL);
    }

    public static BufferedImage get(int itemId, long amount) {
        // Ids outside 0..65534 return null and are never queued.
        if (itemId < 0 || itemId >= 65535) {
            return null;
        }
        long k = key(itemId, variant(itemId, amount));
        // An access-ordered LinkedHashMap reorders itself on get, so even reads take the lock.
        synchronized (CACHE) {
            BufferedImage img = CACHE.get(k);
            if (img != null) {
                return img;
            }
        }
        // Queue for rendering unless it already failed too often or is queued.
        Integer tries = TRIES.get(k);
        // QUEUED.add fails for a key that is already queued, so each key sits in the queue at most
        // once.
        if ((tries == null || tries < MAX_TRIES) && QUEUED.add(k)) {
            QUEUE.add(k);
        }
        // The caller gets null until a later renderPending lands the icon and repaints the
        // listeners.
        return null;
    }

    /** Repaint targets are notified after {@link #renderPending} lands new icons. */
    public static void listen(Component c) {
        synchronized (LISTENERS) {
            LISTENERS.add(c);
        }
    }

    /**
     * Renders up to {@link #PER_CYCLE} queued icons; failed ones are retried on later calls
     * until {@link #MAX_TRIES} is reached.
     */
    public static void renderPending() {
        if (QUEUE.isEmpty()) {     // nothing queued: allocate nothing
            return;
        }
        List<Long> retry = new ArrayList<>();
        for (int i = 0; i < PER_CYCLE; i++) {
            Long k = QUEUE.poll();
            if (k == null) {
                break;
            }
            BufferedImage img = null;
            try {
                img = render((int) (k >>> 32), (int) (k & 0xFFFFFFFFL));
            } catch (Throwable t) {
                // A sprite that throws is given up on at once.
                TRIES.put(k, MAX_TRIES);
            }
            if (img != null) {
                synchronized (CACHE) {
                    CACHE.put(k, img);
                }
                QUEUED.remove(k);
                TRIES.remove(k);
                dirty = true;
            } else {
                int n = TRIES.merge(k, 1, Integer::sum);
                if (n < MAX_TRIES) {
                    retry.add(k);  // try again next call (bounded)
                } else {
                    QUEUED.remove(k);  // give up on this id
                }
            }
        }
        // Retries go back only after the loop, so a failing key is not polled twice in one call.
        QUEUE.addAll(retry);
        if (dirty) {
            dirty = false;
            SwingUtilities.invokeLater(ItemIcons::notifyListeners);
        }
    }

    private static void notifyListeners() {
        List<Component> copy;
        synchronized (LISTENERS) {
            // Listeners are copied under the lock, so repainting does not block listen.
            copy = new ArrayList<>(LISTENERS);
        }
        for (Component c : copy) {
            if (c.isShowing()) {
                c.repaint();
            }
        }
    }

    /** Copies the item sprite into a SIZE x SIZE ARGB image, or returns null if there is none. */
    private static BufferedImage render(int itemId, int variant) {
        Sprite s = ItemDefinition.getSprite(itemId, variant, 0);
        if (s == null || s.myPixels == null || s.myWidth <= 0 || s.myHeight <= 0) {
            return null;
        }
        // Larger sprites are cropped; pixels are copied 1:1, no resampling.
        int w = Math.min(SIZE, s.myWidth);
        int h = Math.min(SIZE, s.myHeight);
        BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The stride is the sprite's own width, so cropped rows still read from the right
                // place.
                int p = s.myPixels[y * s.myWidth + x];
                if (p != 0) {                       // pixel 0 stays transparent
                    img.setRGB(x, y, 0xFF000000 | p);
                }
            }
        }
        return img;
    }

    /** Seeds the cache directly without rendering. */
    public static void put(int itemId, long amount, BufferedImage img) {
        // This skips the id range check. A render already queued for the same key will later
        // overwrite this image.
        synchronized (CACHE) {
            CACHE.put(key(itemId, variant(itemId, amount)), img);
        }
    }
}
