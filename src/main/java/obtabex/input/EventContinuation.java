package obtabex.input;

import obtabex.TankClient;
import obtabex.TankSlice;

/** Like an event, except it is called with a reference to a GameAction.
@see GameAction
*/
public abstract class EventContinuation {


	public String name; // the name mapped to this
	public TankClient client;
	public TankSlice server;
	
	/**
	 * Each constructor sets only one of client or server; the other stays null.
	 */
	public EventContinuation (TankClient c, String s) {
		client = c;
		name = s;
	}
	public EventContinuation (TankSlice c, String s) {
		server = c;
		name = s;
	}

	public abstract void called(GameAction action);
	
}
