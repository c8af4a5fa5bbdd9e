/*
 * Starts the TankSlice program in its own JVM and connects a TankClient to it, then has a
 * P2PTankClient serve a second client, then opens a TankSliceGUI server and scrolls its view with
 * a key. NAME_ASCENDING runs the tests in that order, since "tankSlice" sorts before "thePeer",
 * and "thePeer" before "theServer".
 */
package obtabex;

import static obtabex.GameKeys.press;
import static obtabex.GameKeys.waitFor;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.net.InetAddress;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import hydra.HydraServer;

import obtabex.gui.DisplayFrame;
import obtabex.math2D.Vector2D;
import obtabex.object.TankObject;

/**
 * The server, the server view and the peer-to-peer client. The server program and the peer client
 * both take port 8398, so the server program runs first and is ended before the peer starts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerProgramsTest {

    @Test
    public void tankSliceServesOnItsPort() throws Exception {
        Programs server = new Programs("obtabex.TankSlice");
        waitFor("the server starts", () -> server.output().contains("TankSlice started at "));
        TankClient client = new TankClient(InetAddress.getByName("localhost"), 8398, 18460);
        waitFor("the server takes the client", () -> server.output().contains("127.0.0.1:18460 connected."));
        client.stop();
        // destroy only asks the program to end; exitCode waits for it to do so, which frees port
        // 8398 before the peer test binds it.
        server.process.destroy();
        server.exitCode();
    }

    @Test
    public void thePeerClientServesASecondClient() throws Exception {
        InetAddress localhost = InetAddress.getByName("localhost");
        // The peer itself binds port 8398, so the second client connects to the peer as it would
        // to a server.
        P2PTankClient peer = new P2PTankClient(localhost, 8398, 18420);
        peer.start();
        TankClient client = new TankClient(localhost, 8398, 18421);
        client.start();
        press(peer.inputManager, KeyEvent.VK_N);
        TankObject peerTank = peer.getTank();
        waitFor("the client sees the peer's tank", () -> client.getWorld().getObject(peerTank.getSerial()) != null);
        // Two downward scrolls move the client's view away from the peer's tank so its newGame
        // spawn is not refused as too close to an enemy.
        client.getWorld().scroll(obtabex.simulation.WorldSimulator.Scrolling.SCROLL_DOWN, 800, 600);
        client.getWorld().scroll(obtabex.simulation.WorldSimulator.Scrolling.SCROLL_DOWN, 800, 600);
        client.newGame();
        TankObject clientTank = client.getTank();
        waitFor("the peer sees the client's tank", () -> peer.getWorld().getObject(clientTank.getSerial()) != null);
    }

    @Test
    public void theServerViewShowsTheWorldAndScrolls() {
        HydraServer server = HydraServer.createServer(18440);
        TankSliceGUI slice = new TankSliceGUI();
        server.addSlice(TankSlice.id, slice);
        server.start();
        DisplayFrame view = null;
        // Finds the server's view by its title; the last visible match is kept.
        for (Frame frame : Frame.getFrames())
            if (frame.isVisible() && frame.getTitle().startsWith("Tank Game Server view for "))
                view = (DisplayFrame) frame;
        assertTrue(view != null);
        // The spawn location serves as a probe of the scroll position: RIGHT must change it.
        Vector2D centre = slice.world.getSpawnLocation(800, 600);
        press(view.getInputManager(), KeyEvent.VK_RIGHT);
        assertNotEquals(centre, slice.world.getSpawnLocation(800, 600));
    }
}
