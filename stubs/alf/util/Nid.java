/*
 * Stand-in for the alf library, which no registry serves: only what the game calls.
 */
package alf.util;

import alf.ADUFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/** A node's network id: its IP address and port. */
public class Nid {

    private final InetAddress ip;
    private final int port;

    public Nid(InetAddress ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public static Nid readNid(ByteBuffer bb, ADUFactory factory) {
        byte[] address = new byte[bb.get()];
        bb.get(address);
        try {
            return new Nid(InetAddress.getByAddress(address), bb.getInt());
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Bad address length " + address.length);
        }
    }

    public void write(ByteBuffer bb) {
        byte[] address = ip.getAddress();
        bb.put((byte) address.length);
        bb.put(address);
        bb.putInt(port);
    }

    public InetAddress getIP() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public boolean equals(Object o) {
        return o instanceof Nid && ((Nid) o).ip.equals(ip) && ((Nid) o).port == port;
    }

    public int hashCode() {
        return ip.hashCode() * 31 + port;
    }

    public String toString() {
        return ip.getHostAddress() + ":" + port;
    }
}
