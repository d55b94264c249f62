package com.bribevex.draw;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Stand-in for the engine's presentation (how the game image is scaled onto the screen): it
 * reports the screen's scale and the factor the display settings ask for, and scales nothing.
 */
public final class Presentation {

    private Presentation() {
    }

    /** The display settings changed; the stand-in has nothing to rebuild. */
    public static void optionsChanged() {
    }

    /** The scale the operating system applies to this screen. */
    public static double osScale() {
        if (GraphicsEnvironment.isHeadless()) {
            return 1.0;
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getDefaultTransform().getScaleX();
    }

    /** The whole-number game scale the display settings ask for. */
    public static int factor() {
        int s = GraphicsOptions.displayScale;
        return s >= 1 && s <= 4 ? s : s == 0 ? Math.max(1, (int) Math.round(osScale())) : 1;
    }

    /** The screen's DPI against the 96 DPI baseline. */
    public static double reportedDpiScale() {
        return GraphicsEnvironment.isHeadless() ? 1.0 : Toolkit.getDefaultToolkit().getScreenResolution() / 96.0;
    }
}
