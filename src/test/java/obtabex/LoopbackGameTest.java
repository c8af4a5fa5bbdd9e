/*
 * Drives a loopback game through its input manager the way key presses from the canvas would, then
 * checks what the world, the tank, the open windows and the printed messages show. Each in-process
 * test builds its own game through startedGame, whose subclass copies every printMessage into the
 * messages list before passing it on, so assertions can look for text the game printed.
 * GameKeys.press returns only after a 250 ms pause, which gives the game time to react before the
 * next assertion. The last two tests instead launch the program in a separate JVM through Programs
 * and check its exit code and output.
 */
package obtabex;

import static obtabex.GameKeys.press;
import static obtabex.GameKeys.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import obtabex.gui.AboutDialog;
import obtabex.gui.PlayerForm;
import obtabex.input.InputManager;
import obtabex.math2D.Vector2D;
import obtabex.object.TankObject;
import obtabex.simulation.WorldSimulator;

public class LoopbackGameTest {

    /**
     * Messages may be added by whatever thread calls printMessage while the test thread iterates
     * the list in contains and stream, which a copy-on-write list allows without a
     * ConcurrentModificationException.
     */
    private final List<String> messages = new CopyOnWriteArrayList<String>();

    /** The newest visible frame of the type: an earlier test's game may still show one. */
    private static Frame shown(Class<?> type) {
        // The loop keeps the last match rather than the first, so a later frame in Frame.getFrames
        // order wins; the result is null when no visible frame of the type exists.
        Frame shown = null;
        for (Frame frame : Frame.getFrames())
            if (type.isInstance(frame) && frame.isVisible())
                shown = frame;
        return shown;
    }

    private TankClientLB startedGame() {
        // printMessage is overridden before start so no message printed while starting is missed.
        TankClientLB game = new TankClientLB() {
            public void printMessage(String msg) {
                messages.add(msg);
                super.printMessage(msg);
            }
        };
        game.start();
        return game;
    }

    @Test
    public void playsWithTheKeys() {
        TankClientLB game = startedGame();
        InputManager keys = game.inputManager;
        WorldSimulator world = game.getWorld();

        // The spawn location for an 800 by 600 view depends on the scroll position, so comparing
        // it before and after an arrow key shows whether the view moved; with no tank yet, the
        // arrows scroll.
        Vector2D centre = world.getSpawnLocation(800, 600);
        press(keys, KeyEvent.VK_RIGHT);
        assertNotEquals("the arrows scroll", centre, world.getSpawnLocation(800, 600));
        // Scrolls back left so the view is where it started before the new game spawns a tank.
        press(keys, KeyEvent.VK_LEFT);

        press(keys, KeyEvent.VK_N);
        // The tank is read only after N, because press has waited long enough for the new game to
        // create it.
        TankObject tank = game.getTank();
        assertTrue(messages.contains("New game started"));
        press(keys, KeyEvent.VK_UP);
        // The simulation applies the change on its own ticks, so each check polls; the exact
        // values 2, 0, -0.1 and 0.05 are what one press of each key is expected to produce.
        waitFor("UP speeds up", () -> tank.getVelocity() == 2);
        press(keys, KeyEvent.VK_SPACE);
        waitFor("SPACE stops", () -> tank.getVelocity() == 0);
        press(keys, KeyEvent.VK_LEFT);
        waitFor("LEFT turns", () -> tank.getAngle() == -0.1);
        press(keys, KeyEvent.VK_D);
        waitFor("D turns the turret", () -> tank.getTurretAngle() == 0.05);
        press(keys, KeyEvent.VK_S);
        // A stopped shot is reported with a message beginning "Projectile", which is all this
        // check looks for.
        waitFor("S fires a shot that something stops", () -> messages.stream().anyMatch(m -> m.startsWith("Projectile")));

        press(keys, KeyEvent.VK_P);
        assertNotNull("P shows the player", shown(PlayerForm.class));
        press(keys, KeyEvent.VK_H);
        assertNotNull("H shows the help", shown(AboutDialog.class));

        // Q destroys the tank, after which getTank is null and the arrow keys scroll the view
        // again as before the first game.
        press(keys, KeyEvent.VK_Q);
        assertNull(game.getTank());
        assertTrue(messages.contains("Your tank has been destroyed."));
        centre = world.getSpawnLocation(800, 600);
        press(keys, KeyEvent.VK_DOWN);
        assertNotEquals("the arrows scroll again", centre, world.getSpawnLocation(800, 600));
        press(keys, KeyEvent.VK_N);
        // A second N gives a different tank object from the destroyed one.
        assertNotEquals(tank, game.getTank());
        game.stop();
    }

    /**
     * Depth first, in component order: a matching container is both added and searched, so nested
     * matches follow it in the list.
     */
    private static <T extends Component> List<T> find(Container in, Class<T> type, List<T> found) {
        for (Component c : in.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                find((Container) c, type, found);
        }
        return found;
    }

    @Test
    public void thePlayerFormChangesThePasswordOnlyWhenBothFieldsMatch() throws Exception {
        TankClientLB game = startedGame();
        press(game.inputManager, KeyEvent.VK_P);
        PlayerForm form = (PlayerForm) shown(PlayerForm.class);
        // The first two password fields found are taken as the new password and its confirmation.
        List<JPasswordField> fields = find(form.getContentPane(), JPasswordField.class, new ArrayList<JPasswordField>());
        JButton change = find(form.getContentPane(), JButton.class, new ArrayList<JButton>()).stream()
                .filter(b -> b.getText().equals("Change Password")).findFirst().get();
        String before = game.getPlayer().password;
        // invokeAndWait runs setText and doClick on the Swing event thread and returns only after
        // the click is handled, so the asserts below see its effect.
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("tiger");
            fields.get(1).setText("tigre");
            change.doClick();
        });
        // "tiger" and "tigre" differ, so the password must stay unchanged and the mismatch message
        // must appear.
        assertEquals(before, game.getPlayer().password);
        assertTrue(messages.contains("The two passwords do not match."));
        SwingUtilities.invokeAndWait(() -> {
            fields.get(1).setText("tiger");
            change.doClick();
        });
        assertEquals("tiger", game.getPlayer().password);
        assertTrue(messages.contains("Password changed."));
        game.stop();
    }

    @Test
    public void escapeEndsTheProgram() throws Exception {
        // ESC ends the whole program, so it runs in its own JVM; the run lasts under a minute,
        // hence "total time (mins):0".
        Programs game = new Programs("obtabex.TankClientLB");
        game.pressEscapeInItsWindow();
        assertEquals(game.output(), 0, game.exitCode());
        assertTrue(game.output().contains("Quitting program, total time (mins):0"));
    }

    @Test
    public void anArgumentPrintsTheUsage() throws Exception {
        // Any argument makes the loopback program print its usage and exit with 255.
        Programs game = new Programs("obtabex.TankClientLB", "x");
        assertEquals(255, game.exitCode());
        assertTrue(game.output().startsWith("Usage: TankClientLB"));
    }
}
