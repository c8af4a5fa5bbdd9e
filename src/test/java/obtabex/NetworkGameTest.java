/*
 * Runs one HydraServer with a TankSlice on PORT for the whole class, started once in startServer,
 * and connects TankClients, a bare ClientSideProxy or whole client programs to it over loopback.
 * System.out is replaced by a stream that copies every byte into serverOutput as well as the real
 * output, so tests wait for lines the server prints. That stream stays in place, so output from
 * clients in the same JVM lands in serverOutput too. All tests share slice and its world, so
 * objects one test leaves there are still present in the next; the tests pick distinct local
 * ports.
 */
package obtabex;

import static obtabex.GameKeys.press;
import static obtabex.GameKeys.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import alf.ADU;
import alf.util.Nid;
import hydra.ClientSideProxy;
import hydra.HydraServer;

import obtabex.adu.ObtaBexFactory;
import obtabex.control.GetObjectsEvent;
import obtabex.control.ObtaBexControlFactory;
import obtabex.control.SendObjectsEvent;
import obtabex.object.GameObject;
import obtabex.object.GameObjectFactory;
import obtabex.object.TankObject;
import obtabex.simulation.CreateObjectEvent;
import obtabex.simulation.SimulationEventFactory;
import obtabex.simulation.WorldSimulator;

/**
 * A server slice and clients that play on it over loopback, each started as its program starts
 * them.
 */
public class NetworkGameTest {

    /**
     * Server port for the slice; every client and the bare proxy connect to it.
     */
    private static final int PORT = 18398;
    /**
     * A StringBuffer because whichever thread prints appends to it while waitFor reads it from the
     * test thread.
     */
    private static final StringBuffer serverOutput = new StringBuffer();
    /**
     * Kept static so tests can compare a client's world with the server's own world and place
     * objects in it directly.
     */
    private static TankSlice slice;
    private static InetAddress localhost;

    @BeforeClass
    public static void startServer() throws Exception {
        final PrintStream out = System.out;
        // The anonymous stream forwards each byte to the original System.out as well, so console
        // output still shows; the true flag makes println flush.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                serverOutput.append((char) b);
                out.write(b);
            }
        }, true));
        localhost = InetAddress.getByName("localhost");
        HydraServer server = HydraServer.createServer(PORT);
        slice = new TankSlice();
        server.addSlice(TankSlice.id, slice);
        server.start();
        // No test connects until the slice has printed that it started.
        waitFor("the slice starts", () -> serverOutput.indexOf("TankSlice started at") >= 0);
    }

    /**
     * Like the loopback tests, the subclass records each message before printing it, into the list
     * the caller passes.
     */
    private static TankClient client(int localPort, List<String> messages) {
        TankClient client = new TankClient(localhost, PORT, localPort) {
            public void printMessage(String msg) {
                messages.add(msg);
                super.printMessage(msg);
            }
        };
        client.start();
        return client;
    }

    @Test
    public void theServerAnswersGetObjectsWithTheMapInBatches() throws Exception {
        // The proxy registers the same four factories as the game so the bytes the server sends
        // come back as SendObjectsEvent and the other ADU classes rather than undecoded data.
        ClientSideProxy proxy = ClientSideProxy.createProxy(18400);
        proxy.registerFactory(ObtaBexFactory.getInstance());
        proxy.registerFactory(ObtaBexControlFactory.getInstance());
        proxy.registerFactory(GameObjectFactory.getInstance());
        proxy.registerFactory(SimulationEventFactory.getInstance());
        assertTrue(proxy.connect(localhost, PORT));
        // The server reports each connection with the client's address and port, here the proxy's
        // port 18400.
        waitFor("the server takes the client", () -> serverOutput.indexOf("127.0.0.1:18400 connected.") >= 0);
        // The count is taken before the request, as the number of objects the reply must add up
        // to.
        int expected = slice.world.numObjects();
        proxy.sendReliableADU(localhost, PORT, GetObjectsEvent.create());
        List<Integer> batches = new ArrayList<Integer>();
        int received = 0;
        // Reads ADUs until the batch sizes reach the expected total; any ADU that is not a
        // SendObjectsEvent is skipped.
        while (received < expected) {
            ADU adu = proxy.read();
            if (adu instanceof SendObjectsEvent) {
                batches.add(((SendObjectsEvent) adu).list.size());
                received += batches.get(batches.size() - 1);
            }
        }
        assertEquals(expected, received);
        // Every batch except the last must be full: for example, 25 objects with a batch size of
        // 10 would arrive as 10, 10 and 5, and only the 5 may be short.
        for (int i = 0; i < batches.size() - 1; i++)
            assertEquals(ObtaBexConfig.SEND_OBJECTS_NUM, (int) batches.get(i));
        proxy.kill();
    }

    @Test
    public void twoClientsSeeEachOtherMoveFireAndDie() {
        List<String> messagesA = new CopyOnWriteArrayList<String>();
        List<String> messagesB = new CopyOnWriteArrayList<String>();
        TankClient a = client(18401, messagesA);
        TankClient b = client(18402, messagesB);
        // At least as many objects as the server holds shows the map transfer to B has finished;
        // B's world may also hold more.
        waitFor("B has the map's objects", () -> b.getWorld().numObjects() >= slice.world.numObjects());

        press(a.inputManager, KeyEvent.VK_N);
        TankObject tankA = a.getTank();
        waitFor("B sees A's tank", () -> b.getWorld().getObject(tankA.getSerial()) != null);
        // B's own copy of A's tank, which the later checks watch for updates sent through the
        // server.
        GameObject seenByB = b.getWorld().getObject(tankA.getSerial());
        press(b.inputManager, KeyEvent.VK_N);
        // B's view starts where A just spawned, so B's N is refused as too close to an enemy.
        assertTrue(messagesB.contains("You cannot spawn so close to your enemy."));

        press(a.inputManager, KeyEvent.VK_UP);
        waitFor("B sees A move", () -> ((TankObject) seenByB).getVelocity() == 2);
        press(a.inputManager, KeyEvent.VK_SPACE);
        press(a.inputManager, KeyEvent.VK_LEFT);
        waitFor("B sees A stop and turn", () -> ((TankObject) seenByB).getVelocity() == 0
                && ((TankObject) seenByB).getAngle() == -0.1);

        // B's tank is placed by hand 70 units ahead of A along A's direction, bypassing the spawn
        // rule; tankCreated makes it B's tank, and the CreateObjectEvent tells the server about
        // it.
        TankObject tankB = new TankObject(tankA.location.addV(tankA.direction.multiplyV(70)), b.getNid(), b.getSerial());
        b.tankCreated(tankB);
        b.send(CreateObjectEvent.create(tankB));
        waitFor("A sees B's tank", () -> a.getWorld().getObject(tankB.getSerial()) != null);
        // Zeroing the fire countdown before each S lets every press fire; at most ten shots are
        // fired, and the loop stops early once B has no tank.
        for (int shot = 0; shot < 10 && b.getTank() != null; shot++) {
            tankA.current_fire_countdown = 0;
            press(a.inputManager, KeyEvent.VK_S);
        }
        waitFor("A's shots destroy B", () -> messagesB.contains("Your tank has been destroyed."));
    }

    @Test
    public void aClientThatLeavesTakesItsTankAlong() {
        TankClient a = client(18403, new ArrayList<String>());
        TankClient b = client(18404, new ArrayList<String>());
        waitFor("B has the map's objects", () -> b.getWorld().numObjects() >= slice.world.numObjects());
        press(a.inputManager, KeyEvent.VK_N);
        TankObject tankA = a.getTank();
        waitFor("B sees A's tank", () -> b.getWorld().getObject(tankA.getSerial()) != null);
        // Stopping A must remove its tank on the server first, then on B, and a client joining
        // later must never receive it with the map.
        a.stop();
        waitFor("the server drops A's tank", () -> slice.world.getObject(tankA.getSerial()) == null);
        waitFor("B drops A's tank", () -> b.getWorld().getObject(tankA.getSerial()) == null);
        TankClient c = client(18405, new ArrayList<String>());
        waitFor("C has the map's objects", () -> c.getWorld().numObjects() >= slice.world.numObjects());
        assertNull(c.getWorld().getObject(tankA.getSerial()));
        b.stop();
        c.stop();
    }

    @Test
    public void theServerWorldLivesOnWhenATankHitsAWall() {
        // The tank is put straight into the server's world, with an owner Nid on port 4242 that no
        // client uses, at a tile beside a wall, and driven at speed 6, above the speed at which a
        // wall costs health.
        TankObject tank = new TankObject(WorldSimulator.getVectorLocation(1, 12, ObtaBexConfig.TILE_SIZE),
                new Nid(localhost, 4242), 1);
        slice.world.addObject(tank);
        tank.setVelocity(6);
        waitFor("the tank stops at the wall", () -> tank.getVelocity() == 0);
        // Each tick before the stop arrives crashes it again, so a loaded machine takes more than 10.
        assertTrue("the crash hurts", tank.getHitpoints() < 200);
    }

    @Test
    public void escapeLogsToTheServerAndDisconnects() throws Exception {
        // A client program in its own JVM; ESC makes it send its log line, which the server prints
        // after ": ", before it disconnects.
        Programs client = new Programs("obtabex.TankClient", "localhost", Integer.toString(PORT));
        client.pressEscapeInItsWindow();
        assertEquals(client.output(), 0, client.exitCode());
        waitFor("the server prints the log", () -> serverOutput.indexOf(": Quitting program, total time (mins):0") >= 0);
        waitFor("the server sees it go", () -> serverOutput.indexOf(" disconnected.") >= 0);
    }

    @Test
    public void aPortInUseMovesTheClientToTheNext() throws Exception {
        // Holding port 18410 forces the client to move to 18411.
        try (DatagramSocket taken = new DatagramSocket(18410)) {
            // A one-element array so the anonymous subclass can count calls to configureProxy.
            int[] configured = { 0 };
            TankClient client = new TankClient(localhost, PORT, 18410) {
                void configureProxy() {
                    configured[0]++;
                    super.configureProxy();
                }
            };
            assertEquals(18411, client.getNid().getPort());
            // Exactly one call means only the proxy on the port the client ended with was
            // configured, not the one that failed to bind.
            assertEquals("the proxy it moved to is configured once", 1, configured[0]);
            client.stop();
        }
    }

    @Test
    public void theClientSaysWhatIsWrongWithItsArguments() throws Exception {
        // No arguments, an unresolvable host and a port with no server each end the client with
        // exit code 255 and their own message; the host name ends in the reserved .invalid domain,
        // so it never resolves.
        Programs usage = new Programs("obtabex.TankClient");
        assertEquals(255, usage.exitCode());
        assertTrue(usage.output().startsWith("Usage: TankClient server <port>"));
        Programs unknown = new Programs("obtabex.TankClient", "no.such.host.invalid");
        assertEquals(255, unknown.exitCode());
        assertTrue(unknown.output().contains("Hostname no.such.host.invalid could not be resolved"));
        Programs noServer = new Programs("obtabex.TankClient", "localhost", "18999");
        assertEquals(255, noServer.exitCode());
        assertTrue(noServer.output().contains("ERROR: Connection failure"));
    }
}
