package com.bribevex.goopy.ui;

/// One server-driven screen, drawn each frame.
public abstract class UiScreen {

    /// The id this screen was opened with.
    public final int screenId;

    protected UiScreen(int screenId) {
        this.screenId = screenId;
    }

    // ---- sizing ------------------------------------------------------------------------------

    /// Requested panel width in pixels.
    public int preferredWidth() {
        // Subclasses override these four sizes. Minimums below the preferred size leave room to
        // shrink.
        return 640;
    }

    /// Requested panel height in pixels.
    public int preferredHeight() {
        return 420;
    }

    /// The smallest panel width in pixels.
    public int minWidth() {
        return 500;
    }

    /// The smallest panel height in pixels.
    public int minHeight() {
        return 320;
    }

    // ---- frame ---------------------------------------------------------------------------------

    /// Draws one frame. {@code panel} is the whole window (widget coordinates are offsets from its
    /// top-left); {@code ctx} carries this frame's input and animation state.
    public abstract void render(UiContext ctx, Rect panel);

    // ---- input ----------------------------------------------------------------------------------

    /// A message for this screen: {@code type} is the message type, its arguments are read from
    /// {@code in}.
    public void onMessage(int type, GoopyUiReader in) throws GoopyUiReader.MalformedException {
    }

    /// Whether this screen wants raw key events.
    public boolean takesKeys() {
        // Defaults to true even though onKey consumes nothing by default.
        return true;
    }

    /// A raw key event. Return true if consumed.
    public boolean onKey(int key) {
        // False leaves the key unconsumed.
        return false;
    }

    /// An Esc keypress: return true if handled.
    public boolean onEscape() {
        // False means the screen did not handle Esc.
        return false;
    }

    // ---- lifecycle ------------------------------------------------------------------------------

    /// Called when the screen is first shown.
    public void onOpen() {
    }

    /// Called when the screen is about to be removed.
    public void onClose() {
    }

    /// Drawn outside the panel — e.g. a backdrop.
    public void renderOverlay(Rect viewport, Rect panel, long now) {
    }

    // ---- HUD hosting ------------------------------------------------------------------------------

    /// The rectangle within {@code viewport} to draw this screen in on the HUD, or null when it
    /// is not drawn there.
    public Rect hudRect(Rect viewport) {
        // Null by default, so a screen appears on the HUD only if it overrides this.
        return null;
    }

    /// Draws the HUD form of this screen inside {@code rect}.
    public void renderHud(UiContext ctx, Rect rect) {
    }

    /// Extra right-click menu labels for a click at ({@code mx}, {@code my}); picking one
    /// calls {@link #hudMenuSelected} with its index. null = no extra entries; the default.
    public String[] hudMenuOptions(int mx, int my) {
        // Indices passed to hudMenuSelected refer to the array returned here.
        return null;
    }

    /// The entry at {@code index} (into the array {@link #hudMenuOptions} returned) was picked.
    public void hudMenuSelected(int index) {
    }

    /// The screen was reset; drop any state referencing its content.
    public void onReset() {
    }
}
