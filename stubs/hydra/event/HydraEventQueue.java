/*
 * Stand-in for the hydra library, which no registry serves: only what the game calls.
 */
package hydra.event;

import java.util.concurrent.LinkedBlockingQueue;

/** A thread-safe first-in first-out queue of events; take blocks until one arrives. */
public class HydraEventQueue<T> extends LinkedBlockingQueue<T> {
    private static final long serialVersionUID = 1L;
}
