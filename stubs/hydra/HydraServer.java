/*
 * Stand-in for the hydra library, which no registry serves: only what the game calls.
 */
package hydra;

import alf.ADU;
import alf.ADUFactory;
import alf.ALFSocket;
import alf.util.Nid;

import hydra.adu.SliceID;
import hydra.event.HydraEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;

/** Serves one slice on a UDP port: clients connect to it, log to it and send it events. */
public class HydraServer {

    final ALFSocket socket;
    final Nid nid;
    private Slice slice;

    HydraServer(int port) {
        try {
            socket = new ALFSocket(port);
            nid = new Nid(InetAddress.getLocalHost(), port);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot serve on port " + port, e);
        }
        socket.registerFactory(HydraMessage.FACTORY);
    }

    public static HydraServer createServer(int port) {
        return new HydraServer(port);
    }

    public void registerFactory(ADUFactory factory) {
        socket.registerFactory(factory);
    }

    public void addSlice(SliceID id, Slice slice) {
        slice.setID(id);
        slice.setServer(this);
        this.slice = slice;
    }

    /** Starts the slice, then serves it until the process ends. */
    public void start() {
        slice.start();
        new Thread(() -> socket.receive(this::receive), "Hydra Server").start();
    }

    private void receive(Nid from, ADU adu) {
        if (adu instanceof HydraEvent) {
            slice.receiveEvent((HydraEvent) adu);
            return;
        }
        if (!(adu instanceof HydraMessage))
            return;
        HydraMessage message = (HydraMessage) adu;
        switch (message.kind) {
        case CONNECT:
            slice.clientConnect(from);
            slice.send(from, slice.getSliceInfo());
            break;
        case LOG:
            slice.log(from + ": " + message.text);
            break;
        case DISCONNECT:
            slice.clientDisconnect(from);
            break;
        }
    }
}
