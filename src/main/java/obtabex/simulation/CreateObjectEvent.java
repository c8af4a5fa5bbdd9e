/*
 * Carries a new GameObject across the network as a type id followed by the object's own encoding.
 * When processed, it does not add the object directly but hands it on inside an UpdateObjectEvent.
 * read must mirror write: base header, int type id, then the object's fields.
 */
package obtabex.simulation;

import alf.ADU;
import alf.ADU.ADUReadException;
import alf.ADUFactory;

import java.nio.ByteBuffer;

import obtabex.object.GameObject;

/**
 * Creates a new game object of a specific type.
 *
 */
public class CreateObjectEvent extends SimulationEvent {

    public GameObject object;

    CreateObjectEvent() {
    }

    /**
     * Creates an object creation event.
     * @param obj the object
     * @return created event
     */
    public static CreateObjectEvent create(GameObject obj) {
        CreateObjectEvent event = new CreateObjectEvent();
        event.object = obj;
        return event;
    }

    public void read(ByteBuffer bb, ADUFactory factory) throws ADUReadException {
        super.read(bb, factory);
        // The type id is resolved through the same factory passed in. If that does not yield a
        // GameObject, reading stops here and object keeps its previous value.
        ADU adu = factory.createObject(bb.getInt());
        if (!(adu instanceof GameObject)) return;
        object = (GameObject) adu;
        object.read(bb, factory);
    }

    public int write(ByteBuffer bb) {
        int start = bb.position();
        super.write(bb);

        bb.putInt(object.getType());
        object.write(bb);

        // Returns the bytes written; e.g. start position 12 and end position 60 give 48.
        return bb.position() - start;
    }

    public int getType() {
        return SimulationEventFactory.ADU_CREATE_OBJECT;
    }

    public void processEvent(long timestamp, WorldSimulator ws) {
        System.out.println("Executing: " + this);
        ws.sendEvent(UpdateObjectEvent.create(object));
    }

    public String toString() {
        return "CreateObjectEvent  - source: " + source + " sliceID: " + sliceID + " tick: " + tick + " seq: " + seq + " obj: " + object;
    }
}
