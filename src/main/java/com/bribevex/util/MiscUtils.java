package com.bribevex.util;

import com.bribevex.platform.Platform;

import java.net.URI;

public final class MiscUtils {

    private MiscUtils() {
    }

    /** Opens the link in the system browser; a malformed link is reported and ignored. */
    public static void launchURL(String url) {
        try {
            Platform.browse(new URI(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
