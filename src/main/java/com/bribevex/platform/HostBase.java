/*
 * Applet base class exposing a constant that switches touch input off.
 */
package com.bribevex.platform;

import java.applet.Applet;

public class HostBase extends Applet {
    private static final long serialVersionUID = 1L;

    public static final boolean TOUCH_INPUT = false;
}
