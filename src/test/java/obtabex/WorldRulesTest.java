/*
 * Each test builds a new TankClientLB whose printMessage only records messages, places tanks
 * directly at map tiles, and waits for the world's simulation to apply its rules. A tank owned by
 * the game's Nid is registered as the player's with tankCreated, while enemy tanks use another Nid
 * and go in through addObject. tearDown stops the game after every test. The last test checks only
 * polygon geometry.
 */
package obtabex;

import static obtabex.GameKeys.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import alf.util.Nid;

import obtabex.math2D.Polygon2D;
import obtabex.math2D.Transform2D;
import obtabex.math2D.Vector2D;
import obtabex.object.CollectibleObject;
import obtabex.object.CrateObject;
import obtabex.object.GameObject;
import obtabex.object.TankObject;
import obtabex.simulation.WorldSimulator;

/**
 * The rules of the loopback world: collisions with walls, crates, shots and health packs, and
 * where a tank may spawn.
 */
public class WorldRulesTest {

    private final List<String> messages = new CopyOnWriteArrayList<String>();
    private TankClientLB game;
    private WorldSimulator world;
    /**
     * A Nid on a different port from the game's, so its tanks count as another player's.
     */
    private final Nid enemy = new Nid(InetAddress.getLoopbackAddress(), 4242);

    @Before
    public void setUp() {
        game = new TankClientLB() {
            public void printMessage(String msg) {
                messages.add(msg);
            }
        };
        world = game.getWorld();
    }

    @After
    public void tearDown() {
        game.stop();
    }

    /**
     * Converts a map tile's column and row into its world location.
     */
    private static Vector2D tile(int x, int y) {
        return WorldSimulator.getVectorLocation(x, y, ObtaBexConfig.TILE_SIZE);
    }

    /**
     * Returns the first object of the type exactly at the location, or null; used to find map
     * crates and health packs and to see them disappear.
     */
    private GameObject objectAt(Class<?> type, Vector2D location) {
        for (GameObject obj : world.getObjectList())
            if (type.isInstance(obj) && obj.location.equals(location))
                return obj;
        return null;
    }

    /**
     * At speed 6 the player's tank loses 10 hitpoints, 200 to 190, while the enemy at speed 5
     * loses none; the "Ouch" message comes from the player's crash.
     */
    @Test
    public void aWallCostsHealthOnlyAboveSpeedFiveAndStopsTheTank() {
        TankObject fast = new TankObject(tile(1, 12), game.getNid(), game.getSerial());
        game.tankCreated(fast);
        TankObject slow = new TankObject(tile(3, 12), enemy, 1);
        world.addObject(slow);
        fast.setVelocity(6);
        slow.setVelocity(5);
        waitFor("both stop at the wall", () -> fast.getVelocity() == 0 && slow.getVelocity() == 0);
        assertEquals(190, fast.getHitpoints());
        assertEquals(200, slow.getHitpoints());
        assertTrue(messages.contains("Ouch!! Watch where you're driving!!"));
    }

    @Test
    public void threeShotsDestroyACrate() {
        TankObject tank = new TankObject(tile(6, 4), game.getNid(), game.getSerial());
        game.tankCreated(tank);
        // The map has a crate at tile (6,6), ahead of the tank at (6,4).
        GameObject crate = objectAt(CrateObject.class, tile(6, 6));
        for (int hit = 1; hit <= 3; hit++) {
            tank.current_fire_countdown = 0;
            world.addObject(tank.fire(game.getSerial()));
            // A crate starts at 80 and loses 30 per shot: 50, 20, then 0, where max clamps the -10
            // of the third hit.
            int hitpoints = Math.max(0, 80 - 30 * hit);
            waitFor("hit " + hit, () -> crate.getHitpoints() == hitpoints);
        }
        waitFor("the crate is gone", () -> objectAt(CrateObject.class, tile(6, 6)) == null);
    }

    @Test
    public void aShotHurtsAnotherTankButNotItsFirer() {
        TankObject shooter = new TankObject(tile(10, 2), game.getNid(), game.getSerial());
        game.tankCreated(shooter);
        TankObject target = new TankObject(tile(10, 4), enemy, 1);
        world.addObject(target);
        world.addObject(shooter.fire(game.getSerial()));
        // One shot costs the target 30 of its 200 hitpoints; the shooter is in the shot's path
        // from the start and must lose none.
        waitFor("the target is hit", () -> target.getHitpoints() == 170);
        assertEquals(200, shooter.getHitpoints());
    }

    @Test
    public void aHealthPackHealsTheTankAndGoes() {
        TankObject tank = new TankObject(tile(4, 2), game.getNid(), game.getSerial());
        game.tankCreated(tank);
        // At 100 hitpoints and speed 4 the tank drives from (4,2) onto the pack at (4,4), which
        // restores it to 200 and disappears.
        tank.setHitpoints(100);
        tank.setVelocity(4);
        waitFor("the pack heals", () -> tank.getHitpoints() == 200);
        waitFor("the pack is gone", () -> objectAt(CollectibleObject.class, tile(4, 4)) == null);
    }

    @Test
    public void aTankSpawnsUnderTheScreenCentreOrBesideAWallButNotNearAnEnemy() {
        // Unscrolled, an 800 by 600 view spawns at tile (6,4).
        assertEquals(tile(6, 4), world.getSpawnLocation(800, 600));
        world.scroll(WorldSimulator.Scrolling.SCROLL_RIGHT, 800, 600);
        world.scroll(WorldSimulator.Scrolling.SCROLL_RIGHT, 800, 600);
        world.scroll(WorldSimulator.Scrolling.SCROLL_DOWN, 800, 600);
        assertEquals("the wall at (13,5) moves it to a diagonal", tile(12, 4), world.getSpawnLocation(800, 600));
        // An enemy two tiles from the chosen spawn makes getSpawnLocation return null and print
        // the refusal.
        world.addObject(new TankObject(tile(10, 4), enemy, 1));
        assertNull(world.getSpawnLocation(800, 600));
        assertTrue(messages.contains("You cannot spawn so close to your enemy."));
    }

    @Test
    public void theCachedBoundingRectangleMovesOnceWithItsPolygon() {
        Polygon2D square = new Polygon2D(new Vector2D(0, 0), new Vector2D(4, 0), new Vector2D(4, 4), new Vector2D(0, 4));
        // The first call computes the polygon's cached geometry before it is moved.
        square.getBoundingRadius();
        Transform2D move = new Transform2D(10, 0);
        square.add(move);
        // After moving by 10 and back, the cached rectangle's minX must match the polygon's each
        // time; a cache moved twice or not at all would differ by 10.
        assertEquals(square.minX(), square.calcBoundingRectangle().minX(), 1e-9);
        square.subtract(move);
        assertEquals(square.minX(), square.calcBoundingRectangle().minX(), 1e-9);
    }
}
