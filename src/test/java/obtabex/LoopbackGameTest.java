package obtabex;

import static obtabex.GameKeys.press;
import static obtabex.GameKeys.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

    private final List<String> messages = new CopyOnWriteArrayList<String>();

    private static boolean showing(Class<?> type) {
        for (Frame frame : Frame.getFrames())
            if (type.isInstance(frame) && frame.isVisible())
                return true;
        return false;
    }

    @Test
    public void playsWithTheKeys() {
        TankClientLB game = new TankClientLB() {
            public void printMessage(String msg) {
                messages.add(msg);
                super.printMessage(msg);
            }
        };
        game.start();
        InputManager keys = game.inputManager;
        WorldSimulator world = game.getWorld();

        Vector2D centre = world.getSpawnLocation(800, 600);
        press(keys, KeyEvent.VK_RIGHT);
        assertNotEquals("the arrows scroll", centre, world.getSpawnLocation(800, 600));
        press(keys, KeyEvent.VK_LEFT);

        press(keys, KeyEvent.VK_N);
        TankObject tank = game.getTank();
        assertTrue(messages.contains("New game started"));
        press(keys, KeyEvent.VK_UP);
        waitFor("UP speeds up", () -> tank.getVelocity() == 2);
        press(keys, KeyEvent.VK_SPACE);
        waitFor("SPACE stops", () -> tank.getVelocity() == 0);
        press(keys, KeyEvent.VK_LEFT);
        waitFor("LEFT turns", () -> tank.getAngle() == -0.1);
        press(keys, KeyEvent.VK_D);
        waitFor("D turns the turret", () -> tank.getTurretAngle() == 0.05);
        press(keys, KeyEvent.VK_S);
        waitFor("S fires a shot that something stops", () -> messages.stream().anyMatch(m -> m.startsWith("Projectile")));

        press(keys, KeyEvent.VK_P);
        assertTrue("P shows the player", showing(PlayerForm.class));
        press(keys, KeyEvent.VK_H);
        assertTrue("H shows the help", showing(AboutDialog.class));

        press(keys, KeyEvent.VK_Q);
        assertNull(game.getTank());
        assertTrue(messages.contains("Your tank has been destroyed."));
        centre = world.getSpawnLocation(800, 600);
        press(keys, KeyEvent.VK_DOWN);
        assertNotEquals("the arrows scroll again", centre, world.getSpawnLocation(800, 600));
        press(keys, KeyEvent.VK_N);
        assertNotEquals(tank, game.getTank());
        game.stop();
    }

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
        TankClientLB game = new TankClientLB() {
            public void printMessage(String msg) {
                messages.add(msg);
                super.printMessage(msg);
            }
        };
        game.start();
        press(game.inputManager, KeyEvent.VK_P);
        PlayerForm form = null;
        for (Frame frame : Frame.getFrames())
            if (frame instanceof PlayerForm && frame.isVisible())
                form = (PlayerForm) frame;
        List<JPasswordField> fields = find(form.getContentPane(), JPasswordField.class, new ArrayList<JPasswordField>());
        JButton change = find(form.getContentPane(), JButton.class, new ArrayList<JButton>()).stream()
                .filter(b -> b.getText().equals("Change Password")).findFirst().get();
        String before = game.getPlayer().password;
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("tiger");
            fields.get(1).setText("tigre");
            change.doClick();
        });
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
        Programs game = new Programs("obtabex.TankClientLB");
        game.pressEscapeInItsWindow();
        assertEquals(game.output(), 0, game.exitCode());
        assertTrue(game.output().contains("Quitting program, total time (mins):0"));
    }

    @Test
    public void anArgumentPrintsTheUsage() throws Exception {
        Programs game = new Programs("obtabex.TankClientLB", "x");
        assertEquals(255, game.exitCode());
        assertTrue(game.output().startsWith("Usage: TankClientLB"));
    }
}
