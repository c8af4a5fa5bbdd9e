package obtabex;

import alf.ADU;
import alf.util.Nid;

import hydra.SynchronizationManager;
import hydra.adu.SliceInfo;
import hydra.event.HydraEvent;

import java.net.InetAddress;
import java.net.UnknownHostException;

import obtabex.adu.TankPlayer;
import obtabex.control.ObtaBexClientEvent;
import obtabex.simulation.WorldSimulator;

/******
 * 
 * TankClient is the View (in MVC) controller that dispatches game events to
 * the server and back
 *
 */
public class TankClientLB extends TankClient {


	private SynchronizationManager syncManager;


	/*************
	 * Constructor
	 * 
	 */
	public TankClientLB() {
		// No address is passed. This class never dials out, because startProxy and connect do
		// nothing here.
		super(null, ObtaBexConfig.DEFAULT_SERVER_PORT);
		System.out.println("Running TankClient in loopback mode....");
	}

	/*********************************************************************************************************
	 * Initialization Methods
	 * 
	 */
	void init(InetAddress addr, int port){
		//this client is the only player
		myPlayer = new TankPlayer("Loopback Mode");

		// Ticks are driven locally at the configured interval, with this client as the only
		// registered agent.
		syncManager = new SynchronizationManager(ObtaBexConfig.getTickInterval());
		syncManager.registerAgent(this);
		syncManager.start();

		//start the world simulator
		world.setClient(this);
		world.start();

		printMessage("Running TankClient in loopback mode....");
	}

	void createWorld(){

		// The world reads from mainQueue, the same queue that send and sendEvent fill.
		world = WorldSimulator.createWorld(ObtaBexConfig.getMapFile(), this, mainQueue, true);
	}

	/*********************************************************************************************************
	 * Helper Methods
	 * 
	 */
	void startProxy(InetAddress dest, int dport, int port) {
		//Nothing to do in loopback mode. 
	}

	/*********************************************************************************************************
	 * TankNode Implementation
	 * 
	 */
	/**
	 * In loopback mode, there is no proxy
	 * @return a NID for localhost, or null if localhost cannot be resolved
	 */
	public Nid getNid(){
		try {
			// Returns a localhost NID with the server port, even though no server or proxy is
			// running.
			return new Nid( InetAddress.getByName("localhost"), ObtaBexConfig.DEFAULT_SERVER_PORT);
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/*********************************************************************************************************
	 * Communication Methods
	 * 
	 */
	/*
	 * This method is disabled
	 */
	public boolean connect(InetAddress addr, int port){
		// Always false, so no connection is ever made in loopback mode.
		return false;
	}

	/**
	 * In loopback mode there is no server to log to, so the message is printed
	 * @param message the message to be logged
	 */
	public void log(String message){
		System.out.println(message);
	}

	/**
	 * Returns an empty slice description
	 * @return a new SliceInfo
	 */
	public SliceInfo getSliceInfo(){
		return new SliceInfo();
	}

	/**
	 * Sends the ADU when connection is available or passes the ADU to the user's computer
	 * @param adu the ADU 
	 */
	public void send(ADU adu){
		// Client events run immediately on this client. Any other ADU is cast to HydraEvent, so an
		// ADU that is not a HydraEvent throws ClassCastException.
		if(adu instanceof ObtaBexClientEvent)
			//if the ADU is a client event, process it
			((ObtaBexClientEvent)adu).execute(this);
		else
			//if the ADU is a regular event, then it goes to the simulator
			//put this event in the main queue and it will be processed correctly.
			mainQueue.add( (HydraEvent)adu );
	}

	public void sendEvent(HydraEvent evt){
		mainQueue.add( evt );
	}

	public long getCurrentTick(){
		// Time comes from the local world simulator rather than from a server.
		return world.getCurrentTick();
	}

	/*****************
	 * TankClient's terminate method
	 */
	public void stop() {
		win.stop();
	}

	/*****************
	 * TankClient's Entry Point
	 * 
	 * @param args
	 */
	public static void main(String args[]) {

		TankClientLB client = null;

		// Any argument at all is rejected.
		if(args.length > 0){
			System.out.println("Usage: TankClientLB");
			System.exit(-1);
		}

		client = new TankClientLB();
		client.start();

	}

}
