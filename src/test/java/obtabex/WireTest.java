/*
 * Sends one ADU of each kind the client and server exchange from one ALFSocket to another over
 * loopback and checks that each arrives with the same toString, in the order sent. The receiving
 * socket registers all four factories so it can rebuild each ADU as its class. The comparison
 * holds only as far as each class's toString shows its fields.
 */
package obtabex;

import static obtabex.GameKeys.waitFor;
import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import alf.ADU;
import alf.ADUFactory;
import alf.ALFSocket;
import alf.util.Nid;

import hydra.adu.SliceID;

import obtabex.adu.ObtaBexFactory;
import obtabex.control.GetObjectsEvent;
import obtabex.control.ObtaBexControlFactory;
import obtabex.control.SendObjectsEvent;
import obtabex.math2D.Vector2D;
import obtabex.object.CollectibleObject;
import obtabex.object.CrateObject;
import obtabex.object.GameObject;
import obtabex.object.GameObjectFactory;
import obtabex.object.TankObject;
import obtabex.simulation.CreateObjectEvent;
import obtabex.simulation.DestroyObjectEvent;
import obtabex.simulation.SimulationEventFactory;
import obtabex.simulation.UpdateEvent;
import obtabex.simulation.UpdateObjectEvent;

/**
 * Every ADU that travels between client and server comes out of the socket as it went in.
 */
public class WireTest {

    @Test
    public void eachEventSurvivesTheTrip() throws Exception {
        InetAddress localhost = InetAddress.getByName("localhost");
        Nid owner = new Nid(localhost, 1999);
        // Angle, turret angle and velocity are set away from their defaults so a field lost on the
        // way would change the received text.
        TankObject tank = new TankObject(new Vector2D(100, 200), owner, 1);
        tank.setAngle(0.5);
        tank.setTurretAngle(-0.2);
        tank.setVelocity(4);
        // The list holds one object of each kind: the tank, a projectile from fire(2), a crate and
        // a collectible, with serials 1 to 4.
        List<GameObject> objects = Arrays.asList(tank, tank.fire(2),
                new CrateObject(new Vector2D(10, 20), owner, 3), new CollectibleObject(new Vector2D(30, 40), owner, 4));
        List<ADU> sent = Arrays.asList(GetObjectsEvent.create(),
                SendObjectsEvent.create(owner, new SliceID(8398), objects),
                CreateObjectEvent.create(tank),
                DestroyObjectEvent.create(tank.getSerial()),
                UpdateEvent.createColorUpdate(tank.getSerial(), tank.location, java.awt.Color.RED),
                UpdateObjectEvent.create(objects.get(1)));

        ALFSocket sender = new ALFSocket(18430);
        ALFSocket receiver = new ALFSocket(18431);
        for (ADUFactory factory : new ADUFactory[] { ObtaBexFactory.getInstance(), ObtaBexControlFactory.getInstance(),
                GameObjectFactory.getInstance(), SimulationEventFactory.getInstance() })
            receiver.registerFactory(factory);
        List<ADU> received = new CopyOnWriteArrayList<ADU>();
        // receive does not return while the socket is open, so it runs on its own thread and hands
        // each ADU to the callback, which stores it in a thread-safe list.
        new Thread(() -> receiver.receive((from, adu) -> received.add(adu))).start();
        for (ADU adu : sent)
            sender.sendADU(localhost, 18431, adu, null);
        waitFor("all arrive", () -> received.size() == sent.size());
        // Pairs are matched by index, so this also requires the ADUs to arrive in the order they
        // were sent.
        for (int i = 0; i < sent.size(); i++)
            assertEquals(sent.get(i).toString(), received.get(i).toString());
        sender.close();
        receiver.close();
    }
}
