/*
 * Stand-in for the hydra library, which no registry serves: only what the game calls.
 */
package hydra;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

/** Calls nextTick on each registered agent once a tick, with the milliseconds since the last. */
public class SynchronizationManager {

    private final long interval;
    private final Set<SynchronizedAgent> agents = new CopyOnWriteArraySet<SynchronizedAgent>();
    private Timer timer;

    public SynchronizationManager(long interval) {
        this.interval = interval;
    }

    /** An agent registered twice is still ticked once. */
    public void registerAgent(SynchronizedAgent agent) {
        agents.add(agent);
    }

    public synchronized void start() {
        timer = new Timer("Synchronization Manager", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            private long last = System.currentTimeMillis();

            public void run() {
                long now = System.currentTimeMillis();
                for (SynchronizedAgent agent : agents)
                    agent.nextTick(now - last);
                last = now;
            }
        }, interval, interval);
    }

    synchronized void stop() {
        if (timer != null)
            timer.cancel();
    }
}
