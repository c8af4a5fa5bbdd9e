/*
 * Stand-in for the hydra library, which no registry serves: only what the game calls.
 */
package hydra;

import alf.ADU;
import alf.util.Nid;

import hydra.adu.SliceID;
import hydra.adu.SliceInfo;
import hydra.event.HydraEvent;
import hydra.event.HydraEventQueue;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A part of the world that a server runs: it keeps the connected clients, queues the events they
 * send on mainQueue and passes them on to every client.
 */
public abstract class Slice {

    protected HydraEventQueue<HydraEvent> mainQueue = new HydraEventQueue<HydraEvent>();

    private final Set<Nid> clients = new CopyOnWriteArraySet<Nid>();
    private SliceID sliceID;
    private SliceInfo sliceInfo;
    private HydraServer server;
    private Timer timer;
    private int seq;

    public void setID(SliceID id) {
        sliceID = id;
        sliceInfo = new SliceInfo(id);
    }

    public void setServer(HydraServer server) {
        this.server = server;
    }

    /** Ticks the slice from now on. */
    public void start() {
        final long interval = HydraConfig.getTickInterval();
        timer = new Timer("Slice ticks", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                nextTick(interval);
            }
        }, interval, interval);
    }

    public void terminate() {
        if (timer != null)
            timer.cancel();
    }

    /** The tick itself comes from the SliceInfo clock. */
    public void nextTick(long elapsed) {
    }

    public HydraEvent poll() {
        return mainQueue.poll();
    }

    /** Stamps the event as this slice's, at the current tick, and sends it to every client. */
    public void broadcastEvent(HydraEvent evt) {
        evt.source = getNid();
        evt.sliceID = sliceID;
        evt.tick = getCurrentTick();
        evt.seq = seq++;
        for (Nid client : clients)
            send(client, evt);
    }

    public void send(Nid id, ADU adu) {
        server.socket.sendADU(id.getIP(), id.getPort(), adu, null);
    }

    public void clientConnect(Nid id) {
        clients.add(id);
    }

    public void clientDisconnect(Nid id) {
        clients.remove(id);
    }

    /** A client's event is run here and reaches every client, its sender too. */
    protected void receiveEvent(HydraEvent event) {
        for (Nid client : clients)
            send(client, event);
        mainQueue.add(event);
    }

    public Nid getNid() {
        return server.nid;
    }

    public SliceID getSliceID() {
        return sliceID;
    }

    public SliceInfo getSliceInfo() {
        return sliceInfo;
    }

    public long getCurrentTick() {
        return sliceInfo.getCurrentTick();
    }

    public void log(String message) {
        System.out.println(message);
    }
}
