package obtabex.gui;

import java.awt.Graphics2D;

/**
 * An Overlay is an on-screen item that is drawn on top of the game (if any)
 * and is usually used to draw text information about the game and/or player.
 * Many Overlays may be active at once.  Overlays are often drawn as a string
 * or two, as simply as possible, so that they don't get in the way of the game.
 * Overlays may be enabled or disabled, so that they can easily be hidden.
 */
public interface Overlay {


    /**
        Update the Overlay state. Elapsed is the number of milliseconds
        since the last update.
    */
    void update(long elapsed);

    /**
        Draw the Overlay, at the location (x, y) if applicable.
    */
    void draw(Graphics2D g, int x, int y);

    /**
        Returns true if this Overlay is enabled (drawing), and false if it is not
        (not drawing).
    */
    public boolean isEnabled();

}
