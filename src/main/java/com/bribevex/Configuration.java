package com.bribevex;

import java.io.File;

/**
 * Client settings. Each can be set with a system property ({@code -Dgoopy.server=...}).
 */
public final class Configuration {

    private Configuration() {
    }

    /** Where options, logs, notes and remembered logins are kept. */
    public static final String APP_DIRECTORY = System.getProperty("goopy.home",
            System.getProperty("user.home") + File.separator + ".goopy");

    /** Game server address and port; the default is this machine. */
    public static final String SERVER_ADDRESS = System.getProperty("goopy.server", "localhost");
    public static final int SERVER_PORT = Integer.getInteger("goopy.port", 43594);

    /** The site behind the login screen's link and its "Forgot your password?" line. */
    public static final String WEBSITE = System.getProperty("goopy.website", "https://greenhollow.example");

    /** Shows the FPS counter. */
    public static boolean displayFps = Boolean.getBoolean("goopy.fps");
}
