/*
 * Runs a tank client that also hosts its own TankSlice on an embedded HydraClientServer, so one
 * process is both a peer server and a player. The constructor registers and starts the slice,
 * opens the proxy link to the remote address, then builds the world, window and input before
 * calling init. main resolves the host from the arguments and starts the client.
 */
package obtabex;

import hydra.HydraClientServer;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;

import obtabex.gui.DisplayFrame;

public class P2PTankClient extends TankClient {

	/**
	 * Created while the object is constructed, so it exists before the constructor registers the
	 * slice.
	 */
	HydraClientServer server = HydraClientServer.createServer(ObtaBexConfig.DEFAULT_SERVER_PORT);

	public P2PTankClient(InetAddress addr, int port){
		this(addr, port, ObtaBexConfig.DEFAULT_CLIENT_PORT);
	}
	/*************
	 * Constructor
	 * 
	 */
	public P2PTankClient(InetAddress addr, int port, int localPort) {

		// Creates the necessary slice
		TankSlice slice = new TankSlice();
		server.addSlice(TankSlice.id, slice);
		server.start();

		// The proxy is opened before createWorld and the window, so a failed connection exits the
		// process before any of them is built.
		startProxy(addr, port, localPort);

		//used to generate the version number
		serial = ObtaBexConfig.rnd.nextInt()/2;

		createWorld();

		win = new DisplayFrame(this);

		inputManager = win.getInputManager();
		inputManager.setTimeStep(getCurrentTick());

		createContinuations();
		initInput();

		starttime = new Date();

		init(addr, port);
	}

	/*********************************************************************************************************
	 * Helper Methods
	 * 
	 */
	void startProxy(InetAddress dest, int dport, int port) {

		try {
			proxy = server.getProxy(port);
			// A false result from connect ends the process with status -1 instead of retrying.
			if(!proxy.connect(dest, dport)) {
				System.out.println("ERROR: Connection failure");
				System.exit(-1);
			}
			configureProxy();
		}
		catch (SocketException e) {
			// A port already in use moves to the next port and retries recursively while num_Tries
			// is below 3; with num_Tries at zero and localPort 1999 it tries 1999, 2000, 2001 and
			// 2002 before giving up.
			if (num_Tries < 3) {
				num_Tries++;
				System.out.println("ERROR: port " + port+ " already in use, trying port "+ (port+1)+ " instead.");
				startProxy(dest, dport, port+1);
			}
			else {
				System.out.println("ERROR: Can't find a free port. Giving up......");
				System.exit(-1);
			}
		}
	}

	/*****************
	 * TankClient's Entry Point
	 * 
	 * @param args
	 */
	public static void main(String args[]) {

		P2PTankClient client = null;

		if(args.length < 1 || args.length > 2) {
			System.out.println("Usage: TankClient server <port>");
			System.exit(-1);
		}

		InetAddress dest = null;
		try {
			dest = InetAddress.getByName(args[0]);
		}
		catch (java.net.UnknownHostException e) {
			System.err.println("Hostname " + args[0] + " could not be resolved");
			System.exit(-1);
		}

		if(args.length < 2) {
			client = new P2PTankClient(dest, ObtaBexConfig.DEFAULT_SERVER_PORT);
		}
		else {
			// An optional second argument replaces DEFAULT_SERVER_PORT as the remote port.
			client = new P2PTankClient(dest, Integer.parseInt(args[1]));
		}

		client.start();

	}

}
