package com.bribevex.draw;

import com.bribevex.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stand-in for the engine's display settings: the values are only kept, in
 * {@code graphics.properties} in the app directory, and read back at the next start.
 */
public final class GraphicsOptions {

    private GraphicsOptions() {
    }

    /** 0 auto, 1-4 a whole factor, 99 fit the window, -1 off. */
    public static volatile int displayScale;
    /** 0 off, 2 for 2x supersampling. */
    public static volatile int antiAliasing;
    public static volatile boolean textureFiltering;

    private static File file() {
        return new File(Configuration.APP_DIRECTORY, "graphics.properties");
    }

    static {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file())) {
            p.load(in);
            displayScale = Integer.parseInt(p.getProperty("displayScale", "0"));
            antiAliasing = Integer.parseInt(p.getProperty("antiAliasing", "0"));
            textureFiltering = Boolean.parseBoolean(p.getProperty("textureFiltering"));
        } catch (Exception ignored) {
            // no settings yet: the defaults stand
        }
    }

    public static void save() {
        Properties p = new Properties();
        p.setProperty("displayScale", Integer.toString(displayScale));
        p.setProperty("antiAliasing", Integer.toString(antiAliasing));
        p.setProperty("textureFiltering", Boolean.toString(textureFiltering));
        file().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file())) {
            p.store(out, "display settings");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
