/*
 * Stand-in for the alf library, which no registry serves: only what the game calls.
 * ADUs travel as UDP datagrams, each one its type followed by its own bytes.
 */
package alf;

import alf.util.Nid;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.BiConsumer;

public class ALFSocket {

    private static final int MAX_DATAGRAM = 65507;

    private final DatagramSocket socket;
    private final Set<ADUFactory> factories = new CopyOnWriteArraySet<ADUFactory>();

    /** Builds each type through the registered factory that knows it, nested ADUs included. */
    private final ADUFactory factory = new ADUFactory() {
        public ADU createObject(int type) {
            for (ADUFactory f : factories)
                if (f.getTypes().contains(type))
                    return f.createObject(type);
            return null;
        }

        public Set<Integer> getTypes() {
            Set<Integer> types = new HashSet<Integer>();
            for (ADUFactory f : factories)
                types.addAll(f.getTypes());
            return types;
        }
    };

    /** Binds the UDP port; a port in use throws. */
    public ALFSocket(int port) throws SocketException {
        socket = new DatagramSocket(port);
    }

    public void registerFactory(ADUFactory f) {
        factories.add(f);
    }

    /** Returns false when the datagram could not be sent. */
    public boolean sendADU(InetAddress ip, int port, ADU adu, ADUSocket mode) {
        ByteBuffer bb = ByteBuffer.allocate(MAX_DATAGRAM);
        bb.putInt(adu.getType());
        adu.write(bb);
        try {
            socket.send(new DatagramPacket(bb.array(), bb.position(), ip, port));
            return true;
        } catch (IOException e) {
            System.err.println("Cannot send " + adu + ": " + e);
            return false;
        }
    }

    /** Hands each ADU received, with its sender, to the handler until the socket is closed. */
    public void receive(BiConsumer<Nid, ADU> handler) {
        byte[] buffer = new byte[MAX_DATAGRAM];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                ByteBuffer bb = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
                int type = bb.getInt();
                ADU adu = factory.createObject(type);
                if (adu == null)
                    throw new ADU.ADUReadException("Unknown ADU type " + type);
                adu.read(bb, factory);
                handler.accept(new Nid(packet.getAddress(), packet.getPort()), adu);
            } catch (ADU.ADUReadException e) {
                System.err.println(e.getMessage());
            } catch (IOException e) {
                // the socket was closed
            }
        }
    }

    public void close() {
        socket.close();
    }
}
