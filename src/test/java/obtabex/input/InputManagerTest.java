/*
 * Builds an InputManager on a bare Canvas and maps key S to a fire action that reports only
 * initial presses. A continuation registered under the name "fire" counts the calls in which the
 * action is pressed. Key events go straight to the listener methods, so no window or focus is
 * needed. The tests check one count per press, and that clearing the map or losing focus drops the
 * held state.
 */
package obtabex.input;

import static org.junit.Assert.assertEquals;

import java.awt.Canvas;
import java.awt.event.KeyEvent;

import org.junit.Before;
import org.junit.Test;

public class InputManagerTest {

    private final Canvas canvas = new Canvas();
    private InputManager input;
    private GameAction fire;
    private int fired;

    @Before
    public void setUp() {
        input = new InputManager(canvas);
        fire = new GameAction("fire", GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
        // Linked to the action only through the name "fire", which mapContinuationToAction then
        // uses.
        input.addContinuation(new EventContinuation((obtabex.TankClient) null, "fire") {
            public void called(GameAction action) {
                if (action.isPressed())
                    fired++;
            }
        });
        input.mapToKey(fire, KeyEvent.VK_S);
        input.mapContinuationToAction(fire, "fire");
    }

    private void key(int id, int code) {
        // Only the id decides which listener method gets the event. Time and modifiers are 0 and
        // no character is set.
        KeyEvent e = new KeyEvent(canvas, id, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
        if (id == KeyEvent.KEY_PRESSED)
            input.keyPressed(e);
        else
            input.keyReleased(e);
    }

    @Test
    public void aHeldKeyCountsOncePerPress() {
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_S);
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_S);
        // The second press comes without a release, so the initial-press-only action counts it
        // once.
        assertEquals(1, fired);
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_S);
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_S);
        assertEquals(2, fired);
    }

    @Test
    public void unmappedKeysAndUnregisteredNamesDoNothing() {
        GameAction show = new GameAction("showConnections", GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
        input.mapToKey(show, KeyEvent.VK_P);
        input.mapContinuationToAction(show, "showConnections");
        // P reaches an action whose name has no registered continuation, and X is not mapped at
        // all, so neither one counts.
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_P);
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_X);
        assertEquals(0, fired);
    }

    @Test
    public void clearingTheMapWhileAKeyIsDownLetsItsNextPressCount() {
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_S);
        input.clearMap();
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_S);
        input.mapToKey(fire, KeyEvent.VK_S);
        input.mapContinuationToAction(fire, "fire");
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_S);
        // The first press counts 1. clearMap drops S while it is held, so its release reaches no
        // action. After S is mapped again, its next press counts as a new one, giving 2.
        assertEquals(2, fired);
    }

    @Test
    public void losingTheFocusReleasesTheKeys() {
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_S);
        // The fresh canvas's only focus listener is the one the InputManager added. Losing focus
        // acts as a release, so the next press counts again and gives 2.
        canvas.getFocusListeners()[0].focusLost(new java.awt.event.FocusEvent(canvas, java.awt.event.FocusEvent.FOCUS_LOST));
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_S);
        assertEquals(2, fired);
    }
}
