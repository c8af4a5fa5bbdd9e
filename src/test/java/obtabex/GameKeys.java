package obtabex;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;

import obtabex.input.InputManager;

import static org.junit.Assert.assertTrue;

/**
 * Presses keys on an input manager as the canvas would, and waits for what the game does then.
 */
public class GameKeys {

    private static final Canvas SOURCE = new Canvas();

    /** Presses and releases the key, then waits out the 200 ms input damping. */
    public static void press(InputManager input, int keyCode) {
        input.keyPressed(new KeyEvent(SOURCE, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
        input.keyReleased(new KeyEvent(SOURCE, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
        pause(250);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            pause(20);
        assertTrue(what, condition.getAsBoolean());
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
