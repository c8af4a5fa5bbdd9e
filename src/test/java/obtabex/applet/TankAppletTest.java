/*
 * Starts the applet through the viewer with window and frame-rate parameters, takes the applet's
 * current instance, and clicks its form buttons on the Swing event thread. Private fields are read
 * by reflection to fill in the form and to see which game a click leaves in the applet's game
 * field. After each test the running game is killed and ObtaBexConfig's display size is set back
 * to its defaults, because the applet's window parameters change that shared static state.
 */
package obtabex.applet;

import static obtabex.GameKeys.press;
import static obtabex.GameKeys.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import appletviewer.AppletViewer;
import hydra.HydraServer;

import obtabex.ObtaBexConfig;
import obtabex.TankClient;
import obtabex.TankClientLB;
import obtabex.TankSlice;

/**
 * The applet in its viewer, as a browser would start it, and both buttons of its form.
 */
public class TankAppletTest {

    private TankApplet applet;

    @Before
    public void startViewer() throws Exception {
        AppletViewer.main(new String[] { "obtabex.applet.TankApplet", "windowwidth=640", "windowheight=480",
                "drawFrameRate=true" });
        // The instance can be read here because the viewer's main has already called init() and
        // start() when it returns.
        applet = TankApplet.getCurrentInstance();
    }

    @After
    public void restoreDisplaySize() {
        applet.killCurrentGame();
        // ObtaBexConfig holds the size statically, so the 640 the standalone test asserts would
        // otherwise carry into later tests.
        ObtaBexConfig.setDisplayWidth(ObtaBexConfig.DEFAULT_DISPLAY_WIDTH);
        ObtaBexConfig.setDisplayheight(ObtaBexConfig.DEFAULT_DISPLAY_HEIGHT);
    }

    /**
     * Reads a private field of the current applet by its exact name, so renaming a field in
     * TankApplet makes getDeclaredField throw and fails these tests.
     */
    private Object field(String name) throws Exception {
        Field field = TankApplet.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(applet);
    }

    private TankClient click(String button) throws Exception {
        // invokeAndWait runs the click on the event thread and returns only after the button's
        // listener has finished, so the game field read below already holds its result. A checked
        // exception cannot leave the Runnable, so it is wrapped in an AssertionError, which
        // invokeAndWait rethrows inside an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JButton) field(button)).doClick();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Null when the click left no game.
        return (TankClient) field("game");
    }

    @Test
    public void standaloneStartsALoopbackGameForTheFormsPlayer() throws Exception {
        ((JTextField) field("playerName")).setText("Alice");
        ((JColorChooser) field("tankColor")).setColor(Color.BLUE);
        TankClient game = click("standaloneButton");
        assertTrue(game instanceof TankClientLB);
        assertEquals("Alice", game.getPlayer().getName());
        assertEquals(Color.BLUE, game.getPlayer().getColor());
        assertEquals(640, ObtaBexConfig.getDisplayWidth());
        // A click while a game is running returns that same instance instead of building another.
        assertSame("a second press shows the same game", game, click("standaloneButton"));

        // Escape, sent through the game's input manager, clears the applet's game field but leaves
        // the form showing, and the next click builds a new game.
        press(game.inputManager, KeyEvent.VK_ESCAPE);
        assertNull("ESC ends the game", field("game"));
        assertTrue("but not the form", applet.isShowing());
        assertNotSame(game, click("standaloneButton"));
    }

    @Test
    public void connectJoinsTheServer() throws Exception {
        // The ports are fixed, so the server on 18450 and the client's host port 18451 must both
        // be free or the test fails.
        HydraServer server = HydraServer.createServer(18450);
        server.addSlice(TankSlice.id, new TankSlice());
        server.start();
        ((JTextField) field("serverIP")).setText("localhost");
        ((JTextField) field("serverPort")).setText("18450");
        ((JTextField) field("hostPort")).setText("18451");
        TankClient game = click("connectButton");
        waitFor("the game is connected", game::isConnected);
    }
}
