/*
 * Stand-in for the hydra library, which no registry serves: only what the game calls.
 */
package hydra;

import alf.ADU;

import hydra.event.HydraEvent;

/** A node that a SynchronizationManager ticks. */
public interface SynchronizedAgent {

    void send(ADU adu);

    void start();

    void stop();

    void nextTick(long elapsed);

    long getCurrentTick();

    void sendEvent(HydraEvent evt);
}
