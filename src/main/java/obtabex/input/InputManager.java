package obtabex.input;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import obtabex.ObtaBexConfig;

/**
 * Maps keys to GameActions and GameActions to EventContinuations by name. A key press presses
 * the action mapped to the key and calls the continuation mapped to that action.
 */
public class InputManager implements KeyListener {

	private final Map<Integer, GameAction> keyActions = new ConcurrentHashMap<Integer, GameAction>();
	private final Map<GameAction, String> actionContinuations = new ConcurrentHashMap<GameAction, String>();
	private final Map<String, EventContinuation> continuations = new ConcurrentHashMap<String, EventContinuation>();
	private long timeStep;

	/**
	 * Listens on the canvas, which usually holds the keyboard focus. A key released while another
	 * window has the focus is never seen, so losing the focus releases every action.
	 */
	public InputManager(Component canvas) {
		canvas.addKeyListener(this);
		canvas.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				releaseAll();
			}
		});
	}

	/**
	 * The tick that input now belongs to.
	 */
	public void setTimeStep(long tick) {
		timeStep = tick;
	}

	public void addContinuation(EventContinuation continuation) {
		continuations.put(continuation.name, continuation);
	}

	private void releaseAll() {
		for (GameAction action : keyActions.values())
			action.release();
	}

	/**
	 * Removes every key and continuation mapping; the continuations stay registered. A key that
	 * is down now may be unmapped when it is released, so its action is released here.
	 */
	public void clearMap() {
		releaseAll();
		keyActions.clear();
		actionContinuations.clear();
	}

	public void mapToKey(GameAction action, int keyCode) {
		keyActions.put(keyCode, action);
	}

	public void mapContinuationToAction(GameAction action, String continuationName) {
		actionContinuations.put(action, continuationName);
	}

	public void keyPressed(KeyEvent e) {
		GameAction action = keyActions.get(e.getKeyCode());
		if (action == null)
			return;
		action.press();
		String name = actionContinuations.get(action);
		// A name that no continuation was registered under does nothing.
		EventContinuation continuation = (name == null) ? null : continuations.get(name);
		if (ObtaBexConfig.debug_InputManager)
			System.out.println("tick " + timeStep + ": " + action + " -> " + name);
		if (continuation != null)
			continuation.called(action);
		e.consume();
	}

	public void keyReleased(KeyEvent e) {
		GameAction action = keyActions.get(e.getKeyCode());
		if (action != null)
			action.release();
	}

	public void keyTyped(KeyEvent e) {
	}
}
