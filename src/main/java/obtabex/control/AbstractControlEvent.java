package obtabex.control;

import alf.ADUSocket;
import alf.ALFSocket;
import alf.util.Nid;

import hydra.adu.SliceID;
import hydra.event.HydraEvent;

/**
 * Base class for TankControlEvents, implementing some common functionality.
 */
public abstract class AbstractControlEvent extends HydraEvent{
    /**
     * No-argument form, used when the factory makes an empty event for read to fill in.
     */
    AbstractControlEvent(){}
    AbstractControlEvent(Nid source, SliceID sliceID){
        super(source, sliceID);
    }
    /**
     * Sends this message to a destination.
     * @param id Destination node.
     * @param socket ALF socket.
     */
    public void send(Nid id, ALFSocket socket){
        // Always sent reliably, to the IP and port held in the destination Nid.
        socket.sendADU(id.getIP(), id.getPort(), this, ADUSocket.ReliableSend);
    }
}
