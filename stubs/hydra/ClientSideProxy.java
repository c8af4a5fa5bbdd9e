/*
 * Stand-in for the hydra library, which no registry serves: only what the game calls.
 */
package hydra;

import alf.ADU;
import alf.ADUFactory;
import alf.ALFSocket;
import alf.ADUSocket;
import alf.util.Nid;

import hydra.adu.SliceID;
import hydra.adu.SliceInfo;
import hydra.event.HydraEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A client's link to a server: it connects, stamps and sends the client's events, queues what the
 * server sends for read, and ticks the client's agents.
 */
public class ClientSideProxy {

    /** How long connect waits for the server's answer. */
    private static final long CONNECT_TIMEOUT = 3000;

    private final ALFSocket socket;
    private final int port;
    private final BlockingQueue<ADU> received = new LinkedBlockingQueue<ADU>();
    private final SynchronizationManager syncManager =
            new SynchronizationManager(HydraConfig.getTickInterval());
    private Nid nid;
    private InetAddress serverIP;
    private int serverPort;
    private volatile SliceInfo sliceInfo;
    private int seq;

    private ClientSideProxy(int port) throws SocketException {
        socket = new ALFSocket(port);
        this.port = port;
        nid = new Nid(InetAddress.getLoopbackAddress(), port);
        socket.registerFactory(HydraMessage.FACTORY);
        Thread thread = new Thread(() -> socket.receive(this::receive), "Client Side Proxy");
        thread.setDaemon(true);
        thread.start();
    }

    /** A port in use throws. */
    public static ClientSideProxy createProxy(int port) throws SocketException {
        return new ClientSideProxy(port);
    }

    private void receive(Nid from, ADU adu) {
        if (adu instanceof SliceInfo) {
            synchronized (this) {
                sliceInfo = (SliceInfo) adu;
                notifyAll();
            }
        } else {
            received.add(adu);
        }
    }

    /**
     * Asks the server to take this client and waits for its answer. Returns false when none came.
     */
    public synchronized boolean connect(InetAddress addr, int port) {
        serverIP = addr;
        serverPort = port;
        // the address the server sees this client at
        try (DatagramSocket probe = new DatagramSocket()) {
            probe.connect(addr, port);
            nid = new Nid(probe.getLocalAddress(), this.port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        socket.sendADU(addr, port, new HydraMessage(HydraMessage.Kind.CONNECT, null), ADUSocket.ReliableSend);
        long end = System.currentTimeMillis() + CONNECT_TIMEOUT;
        try {
            while (sliceInfo == null && System.currentTimeMillis() < end)
                wait(Math.max(1, end - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return isConnected();
    }

    public boolean isConnected() {
        return sliceInfo != null;
    }

    public Nid getNid() {
        return nid;
    }

    public SliceID getSliceID() {
        return sliceInfo == null ? null : sliceInfo.getSliceID();
    }

    public SliceInfo getSliceInfo() {
        return sliceInfo;
    }

    /** -1 until the server has answered. */
    public long getCurrentTick() {
        return sliceInfo == null ? -1 : sliceInfo.getCurrentTick();
    }

    public void registerFactory(ADUFactory factory) {
        socket.registerFactory(factory);
    }

    public void registerSyncronizationAgent(SynchronizedAgent agent) {
        syncManager.registerAgent(agent);
    }

    public void startSynchronizationManager() {
        syncManager.start();
    }

    /** Sends to the server. */
    public void send(ADU adu) {
        sendReliableADU(serverIP, serverPort, adu);
    }

    /** Stamps an event as this client's, at the current tick, and sends it. */
    public boolean sendReliableADU(InetAddress addr, int port, ADU adu) {
        if (adu instanceof HydraEvent) {
            HydraEvent evt = (HydraEvent) adu;
            evt.source = nid;
            evt.sliceID = getSliceID();
            evt.tick = getCurrentTick();
            evt.seq = seq++;
        }
        return socket.sendADU(addr, port, adu, ADUSocket.ReliableSend);
    }

    /** Blocks until the server sends something. */
    public ADU read() throws InterruptedException {
        return received.take();
    }

    /** Logs the message on the server. */
    public void log(String message) {
        socket.sendADU(serverIP, serverPort, new HydraMessage(HydraMessage.Kind.LOG, message), ADUSocket.ReliableSend);
    }

    /** Tells the server that this client leaves, and stops. */
    public void kill() {
        socket.sendADU(serverIP, serverPort, new HydraMessage(HydraMessage.Kind.DISCONNECT, null), ADUSocket.ReliableSend);
        syncManager.stop();
        socket.close();
    }
}
