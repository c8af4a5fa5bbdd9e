/*
 * Names a game object by its GameObjectID and, when processed, marks that object destroyed in the
 * WorldSimulator rather than removing it. The wire form is the base event header followed by the
 * serial, written and read in that order.
 */
package obtabex.simulation;

import alf.ADU.ADUReadException;
import alf.ADUFactory;

import java.nio.ByteBuffer;

import obtabex.object.GameObject;
import obtabex.object.GameObjectID;
import obtabex.object.TankObject;

/**
 * Destroys a specific game object.
 *
 */
public class DestroyObjectEvent extends SimulationEvent {

    public GameObjectID serial;

    DestroyObjectEvent() {
    }

    /**
     * Creates a destroy object event.
     * @param serial serial of the object to be destroyed
     * @return event
     */
    public static DestroyObjectEvent create(GameObjectID serial) {
        DestroyObjectEvent event = new DestroyObjectEvent();
        event.serial = serial;
        return event;
    }

    public void read(ByteBuffer bb, ADUFactory factory) throws ADUReadException {
        super.read(bb, factory);
        serial = GameObjectID.read(bb, factory);
    }  
    
    public int write(ByteBuffer bb) {
        int start = bb.position();
        super.write(bb);

        serial.write(bb);

        // Returns the bytes written; e.g. start position 20 and end position 56 give 36.
        return bb.position() - start;
    }

    public int getType() {
        return SimulationEventFactory.ADU_DESTROY_OBJECT;
    }

    public void processEvent(long timestamp, WorldSimulator ws) {
        System.out.println("Executing: " + this);
        // An unknown serial makes processing a no-op: nothing is marked or reported beyond the log
        // line above.
        GameObject object = ws.getObject(serial);
        if (object != null) {
            object.setState( GameObject.State.STATE_DESTROYED );
            // Only tanks are also passed to tankKilled; other object kinds just change state and
            // get the message below.
            if (object instanceof TankObject) {
                ws.tankKilled((TankObject) object);
            }
            ws.printMessage(object.printType() + object.getSerial() + " destroyed");
        }
    }

    public String toString() {
        return "DestroyObjectEvent  - source: " + source + " sliceID: " + sliceID + " tick: " + tick + " seq: " + seq + " serial: " + serial;
    }
    
}
