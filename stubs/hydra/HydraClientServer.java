/*
 * Stand-in for the hydra library, which no registry serves: only what the game calls.
 */
package hydra;

import java.net.SocketException;

/** A server that also hands out client proxies, so one program can serve and play. */
public class HydraClientServer extends HydraServer {

    HydraClientServer(int port) {
        super(port);
    }

    public static HydraClientServer createServer(int port) {
        return new HydraClientServer(port);
    }

    public ClientSideProxy getProxy(int port) throws SocketException {
        return ClientSideProxy.createProxy(port);
    }
}
