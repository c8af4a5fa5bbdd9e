/*
 * Extends the server slice with a window that shows the simulated world, where the arrow keys
 * scroll the view and R and B toggle the frame rate and background. start runs the base slice
 * start first, which creates world, then builds the DisplayFrame around it and wires input.
 * createContinuations registers one named continuation per action, and initInput binds keys to
 * GameActions and those actions to the continuation names. The window stays null until start, so
 * the screen size getters, nextTick, terminate and printMessage check it before use.
 */
package obtabex;

import hydra.HydraServer;

import java.awt.event.KeyEvent;

import obtabex.gui.DisplayFrame;
import obtabex.input.EventContinuation;
import obtabex.input.GameAction;
import obtabex.input.InputManager;
import obtabex.simulation.WorldSimulator;

/*****
 * TankSliceGUI is a TankSlice that also shows the server's view of the world
 * in a window, which can be scrolled with the arrow keys.
 * 
 */
public class TankSliceGUI extends TankSlice{


	/**
	 * Both are set only in start.
	 */
	private DisplayFrame win;
	private InputManager inputManager;

	// define the actions the game supports
	private GameAction scrollUp = new GameAction("scrollUp", GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
	private GameAction scrollDown = new GameAction("scrollDown", GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
	private GameAction scrollLeft = new GameAction("scrollLeft", GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
	private GameAction scrollRight = new GameAction("scrollRight", GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
	private GameAction toggleFrameRate = new GameAction("toggleFrameRate", GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
	private GameAction toggleBackground = new GameAction("toggleBackground", GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);

	/**
	 * The TankSlice constructor supplies the serial and slice ID; the window is built later, in
	 * start.
	 */
	public TankSliceGUI(){

	}

	/*********************************************************************************************************
	 * Initialization Methods
	 * 
	 */

	private void createContinuations(){

		// Each continuation is registered under a name that initInput later maps its GameAction
		// to, so the strings in both methods must match for a key to reach its continuation.
		// Scrolling passes the current window size, which reads as 0 by 0 while no window exists.
		inputManager.addContinuation(new EventContinuation(this, "scrollLeft"){
			public void called(GameAction action){
				if(action.isPressed()) world.scroll(WorldSimulator.Scrolling.SCROLL_LEFT, getScreenWidth(), getScreenHeight());
			}
		});

		inputManager.addContinuation(new EventContinuation(this, "scrollRight"){
			public void called(GameAction action){
				if(action.isPressed()) world.scroll(WorldSimulator.Scrolling.SCROLL_RIGHT, getScreenWidth(), getScreenHeight());
			}
		});

		inputManager.addContinuation(new EventContinuation(this, "scrollUp"){
			public void called(GameAction action){
				if(action.isPressed()) world.scroll(WorldSimulator.Scrolling.SCROLL_UP, getScreenWidth(), getScreenHeight());
			}
		});

		inputManager.addContinuation(new EventContinuation(this, "scrollDown"){
			public void called(GameAction action){
				if(action.isPressed()) world.scroll(WorldSimulator.Scrolling.SCROLL_DOWN, getScreenWidth(), getScreenHeight());
			}
		});

		inputManager.addContinuation(new EventContinuation(this, "toggleFrameRate"){
			public void called(GameAction action){
				// Unlike the other actions, this one acts on the window rather than the world.
				if(action.isPressed()) win.toggleDrawFrameRate();
			}
		});

		inputManager.addContinuation(new EventContinuation(this, "toggleBackground"){
			public void called(GameAction action){
				if(action.isPressed()) world.toggleBackground();
			}
		});

	}

	/**
	 * start calls this after createContinuations; clearMap first drops any earlier key bindings.
	 */
	private void initInput() {
		// clear any previously assigned keys
		inputManager.clearMap();

		// use keyboard for scrolling the view
		inputManager.mapToKey(scrollUp, KeyEvent.VK_UP);
		inputManager.mapToKey(scrollDown, KeyEvent.VK_DOWN);
		inputManager.mapToKey(scrollLeft, KeyEvent.VK_LEFT);
		inputManager.mapToKey(scrollRight, KeyEvent.VK_RIGHT);
		inputManager.mapToKey(toggleFrameRate, KeyEvent.VK_R);
		inputManager.mapToKey(toggleBackground, KeyEvent.VK_B);

		// Links each action to the continuation registered under the same name.
		inputManager.mapContinuationToAction(scrollLeft, "scrollLeft");
		inputManager.mapContinuationToAction(scrollRight, "scrollRight");
		inputManager.mapContinuationToAction(scrollUp, "scrollUp");
		inputManager.mapContinuationToAction(scrollDown, "scrollDown");

		inputManager.mapContinuationToAction(toggleFrameRate, "toggleFrameRate");
		inputManager.mapContinuationToAction(toggleBackground, "toggleBackground");
	}

	/*********************************************************************************************************
	 * Graphical/Display related Methods
	 */

	public int getScreenWidth(){
		// Returns 0 until start has built the window.
		if(win != null)
			return win.getWidth();
		else
			return 0;
	}

	public int getScreenHeight(){
		if(win != null)
			return win.getHeight();
		else
			return 0;
	}

	/***********************************************************************************************
	 *  Main Entry Point
	 */

	/**
	 * Runs the server end of the TankSlice with a window showing the world state.
	 */
	public static void main(String[] args) {

		// Same startup as TankSlice.main, except that the slice added is a TankSliceGUI.
		HydraServer server = HydraServer.createServer( ObtaBexConfig.DEFAULT_SERVER_PORT);
		TankSliceGUI slice = new TankSliceGUI();
		server.addSlice(id, slice);
		server.start();
	}

	public void start(){

		// super.start must come first, because it creates world, which setWorld and the scroll
		// continuations use.
		super.start();

		//create the window and attach the world
		win = new DisplayFrame(null);
		// The frame is built with no client, unlike P2PTankClient, which passes itself; the
		// server's world is attached here instead.
		win.setWorld(world);

		win.alert("Showing state for " + getNid());
		win.setTitle("Tank Game Server view for "+ getNid());
		win.printMessage("Ready for debugging");

		// inputManager comes from the window, so continuations and key bindings can only be set up
		// after the frame exists.
		inputManager = win.getInputManager();
		inputManager.setTimeStep(getCurrentTick());

		createContinuations();
		initInput();		

		win.start();
		win.setVisible(true);

	}

	public void terminate(){
		// The base termination stops the control thread and the world first; the window is stopped
		// only if start created it.
		super.terminate();
		if(win != null) win.stop();
	}

	/**
	 * Updates the window for every tick passing
	 * @param elapsed time elapsed
	 */
	public void nextTick(long elapsed){
		super.nextTick(elapsed);
		// win is null until start, so ticks that arrive before then only advance the world.
		if(win != null) win.updateWorld(elapsed);
	}

	public void printMessage(String msg){
		// Messages go to the window only once it exists and is visible; otherwise, including
		// during start before setVisible, they go to standard output.
		if(win != null && win.isVisible()){
			win.printMessage(msg);
		}else{
			System.out.println(msg);
		}
	}
}
