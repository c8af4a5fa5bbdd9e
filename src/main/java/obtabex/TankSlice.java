package obtabex;

import alf.util.Nid;

import hydra.HydraServer;
import hydra.Slice;
import hydra.adu.SliceID;
import hydra.event.HydraEvent;
import hydra.event.HydraEventQueue;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import obtabex.adu.ObtaBexFactory;
import obtabex.control.SendObjectsEvent;
import obtabex.control.ObtaBexControlFactory;
import obtabex.control.ObtaBexServerEvent;
import obtabex.object.GameObject;
import obtabex.object.GameObjectFactory;
import obtabex.simulation.DestroyObjectEvent;
import obtabex.simulation.SimulationEventFactory;
import obtabex.simulation.WorldSimulator;

/*****
 * TankSlice is the server component of the tank game. It runs the world simulation
 * and processes the control events sent by the connected clients.
 * 
 */
public class TankSlice extends Slice implements TankNode{

	/**
	 * One shared ID built from the server port. The server here and P2PTankClient both register
	 * their slice under it.
	 */
	public static SliceID id = new SliceID(ObtaBexConfig.DEFAULT_SERVER_PORT);

	/**
	 * Server control events are queued here and run one at a time on ControlThread, not on the
	 * thread that received them.
	 */
	protected HydraEventQueue<ObtaBexServerEvent> controlQueue = new HydraEventQueue<ObtaBexServerEvent>();
	private ControlThread controlThread;
	
	public WorldSimulator world;
	Date starttime;

	private int serial;

	/**
	 * The serial starts from a random int halved, so it lies within about plus or minus 2^30.
	 */
	public TankSlice() {
		//used to generate the serial number
		serial = ObtaBexConfig.rnd.nextInt()/2;

		//default constructor
		setID(id);
	}
	
	/**
	 * Registers the factories for the event to be used
	 */
	public void setServer(HydraServer server){
		super.setServer(server);
		server.registerFactory( ObtaBexFactory.getInstance() );
		server.registerFactory( ObtaBexControlFactory.getInstance() );
		server.registerFactory( GameObjectFactory.getInstance() );
		server.registerFactory( SimulationEventFactory.getInstance() );
	}

	/**
	 * Returns an integer for unique instantiation of the player
	 * @return TankSlice serial number
	 */
	public int getSerial(){
		// Post-increment: the first call returns the starting value, and every later call returns
		// one more.
		return serial++;
	}

	public void start(){

		starttime = new Date();

		// The base slice starts before the control thread and world exist. nextTick therefore
		// guards against a null world.
		super.start();

		//start control thread
		controlThread = new ControlThread();
		// A daemon thread, so it does not keep the JVM alive on its own.
		controlThread.setDaemon(true);
		controlThread.start();

		world = WorldSimulator.createWorld(ObtaBexConfig.getMapFile(), this, mainQueue, true);
		world.start();
		System.out.println("TankSlice started at " + getNid());
	}

	public void terminate(){
		super.terminate();
		// Both stay null until start runs.
		if(controlThread != null) controlThread.kill();
		if(world != null) world.terminate();
	}

	/**
	 * Updates the world for every tick passing
	 * @param elapsed time elapsed
	 */
	public void nextTick(long elapsed){
		super.nextTick(elapsed);
		if(world != null) world.nextTick(elapsed);
	}

	/**
	 * Broadcasts the event to the clients and then queues it for the TankSlice itself
	 * @param evt HydraEvent
	 */
	public void sendEvent(HydraEvent evt){
		// The event is broadcast first and then also queued locally, so the server executes its
		// own events too.
		broadcastEvent(evt);
		mainQueue.add(evt);
	}

	/********************************************************************************************
	 * Communication Methods
	 */

	/**
	 * Overridden method to print connection messages
	 */
	public void clientConnect(Nid id){
		super.clientConnect(id);
		System.out.println(id + " connected.");
	}

	/**
	 * Overridden method to remove the client's objects, for every client still playing too, and
	 * to print disconnection messages
	 */
	public void clientDisconnect(Nid id){
		super.clientDisconnect(id);
		for (GameObject obj : world.getObjectList())
			if (id.equals(obj.getSerial().getOwner()))
				sendEvent(DestroyObjectEvent.create(obj.getSerial()));
		world.removeObjects(id);
		System.out.println(id + " disconnected.");
	}

	/********************************************************************************************
	 * Helper Methods
	 */

	public void sendObjects(Nid id){

		List<GameObject> objectList = world.getObjectList();

		Iterator<GameObject> it = objectList.iterator();

		//each sendevent should include at most SEND_OBJECTS_NUM objects
		while( it.hasNext() ){

			List<GameObject> sendList = new LinkedList<GameObject>();

			// Objects go out in batches of at most SEND_OBJECTS_NUM, e.g. 25 objects become events
			// of 10, 10 and 5. An empty world sends no event.
			while( sendList.size() < ObtaBexConfig.SEND_OBJECTS_NUM && it.hasNext()){
				sendList.add( it.next() );
			}

			SendObjectsEvent evt = SendObjectsEvent.create(getNid(), getSliceID(), sendList);
			send(id, evt);
		}
	}

	/***********************************************************************************************
	 *  Asynchronous Processing Methods
	 */

	/*
	 * Allows different kinds of control events to be sent to the server
	 * 
	 * @see hydra.Slice#receiveEvent(hydra.event.HydraEvent)
	 */
	protected void receiveEvent(HydraEvent event){

		// Only ObtaBexServerEvents go to the control queue. Everything else takes the base
		// slice's path.
		if( event instanceof ObtaBexServerEvent)
			controlQueue.add( (ObtaBexServerEvent)event );
		else
			super.receiveEvent(event);
	}

	/**
	 * Runs the server end of the TankSlice.
	 */
	public static void main(String[] args) {

		HydraServer server = HydraServer.createServer( ObtaBexConfig.DEFAULT_SERVER_PORT);
		TankSlice slice = new TankSlice();
		server.addSlice(id, slice);
		server.start();
	}

	public void printMessage(String msg){
		System.out.println(msg);
	}

	/**
	 * This thread picks up incoming control events, and processes then one by one
	 */
	class ControlThread extends Thread{

		volatile boolean running = true;

		ControlThread(){
			super("TankSlice Control Thread");
		}

		public void run(){

			while(running){

				try{
					// take blocks until an event arrives. After kill, the loop ends only once take
					// returns or is interrupted.
					ObtaBexServerEvent event = controlQueue.take();
					event.execute(TankSlice.this);

				}catch(InterruptedException e){
				}
			}
		}

		/**
		 * Clears the flag and interrupts a thread blocked in take, so the loop ends.
		 */
		public void kill(){
			running = false;
			interrupt();
		}
	}

}
