/*
 * Carries a whole GameObject, encoded as its type id followed by its own fields. When processed,
 * it adds the object to the WorldSimulator through addObject. CreateObjectEvent produces these
 * events when it runs.
 */
package obtabex.simulation;

import alf.ADU;
import alf.ADU.ADUReadException;
import alf.ADUFactory;

import java.nio.ByteBuffer;

import obtabex.object.GameObject;

public class UpdateObjectEvent extends SimulationEvent {

    public GameObject object;

    UpdateObjectEvent() {
    }

    public static UpdateObjectEvent create(GameObject obj) {
        UpdateObjectEvent event = new UpdateObjectEvent();
        event.object = obj;
        return event;
    }

    @Override
    public void read(ByteBuffer bb, ADUFactory factory) throws ADUReadException {
        super.read(bb, factory);
        ADU adu = factory.createObject(bb.getInt());
        if (!(adu instanceof GameObject)) return;
        object = (GameObject)adu;
        object.read(bb, factory);
    }

    @Override
    public int write(ByteBuffer bb) {
        int start = bb.position();
        super.write(bb);

        // A null object is written as type id 0 with no body. On read, an id that yields no
        // GameObject stops decoding and leaves object null for a fresh instance, and processing
        // then passes that null to addObject.
        if (object != null) {
            bb.putInt(object.getType());
            object.write(bb);
        } else { 
            bb.putInt(0);
        }
        return bb.position() - start;
    }

    public int getType() {
        return SimulationEventFactory.ADU_UPDATE_OBJECT;
    }

    public void processEvent(long timestamp, WorldSimulator ws) {
        ws.addObject(object);
    }

    public String toString() {
        return "UpdateObjectEvent  - source: " + source + " sliceID: " + sliceID + " tick: " + tick + " seq: " + seq + " obj : " + object;
    }
}
