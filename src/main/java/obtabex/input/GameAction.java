package obtabex.input;

/**
 * An action of the game, such as firing or turning, that a key is mapped to. The InputManager
 * presses and releases it; a continuation asks isPressed.
 */
public class GameAction {

	/**
	 * DETECT_INITAL_PRESS_ONLY: isPressed is true once for each press of the key, however long it
	 * is held down.
	 */
	public enum Behavior { DETECT_INITAL_PRESS_ONLY }

	private enum State { RELEASED, PRESSED, WAITING_FOR_RELEASE }

	private final String name;
	private final Behavior behavior;
	private State state = State.RELEASED;

	public GameAction(String name, Behavior behavior) {
		this.name = name;
		this.behavior = behavior;
	}

	/**
	 * A press while the key is still held down from the last one does not count.
	 */
	synchronized void press() {
		if (state == State.RELEASED)
			state = State.PRESSED;
	}

	synchronized void release() {
		state = State.RELEASED;
	}

	public synchronized boolean isPressed() {
		boolean pressed = (state == State.PRESSED);
		if (pressed && behavior == Behavior.DETECT_INITAL_PRESS_ONLY)
			state = State.WAITING_FOR_RELEASE;
		return pressed;
	}

	public String toString() {
		return name;
	}
}
