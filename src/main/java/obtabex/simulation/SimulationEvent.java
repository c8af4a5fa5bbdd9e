package obtabex.simulation;

import alf.ALFSocket;
import alf.util.Nid;

import hydra.event.HydraEvent;

/**
 * The base class for all events describing simulation updates.
 *
 */
public abstract class SimulationEvent extends HydraEvent {

    /**
     * Processes the event.
     * @param timestamp timestamp of processing
     * @param ws ws where the processing takes place
     */
    abstract public void processEvent(long timestamp, WorldSimulator ws);

    /**
     * send this event to IP / port
     * @param worldSimulatorID destination address and port
     * @param socket socket used for sending
     */
    public void send(Nid worldSimulatorID, ALFSocket socket) {
        // The Nid supplies both the destination IP and the port; the event itself is the ADU sent.
        socket.sendADU(worldSimulatorID.getIP(), worldSimulatorID.getPort(), this, null);
    }
}
