/*
 * Stand-in for the hydra library, which no registry serves: only what the game calls.
 */
package hydra;

import java.util.Random;

/** Settings shared by the slices, servers and clients. */
public class HydraConfig {

    public static Random rnd = new Random();

    /** Prefixed to the image and map directories; empty means the root of the class path. */
    private static String resourceDir = "";

    /** Milliseconds between two ticks. */
    private static final long TICK_INTERVAL = 50;

    public static String getResourceDir() {
        return resourceDir;
    }

    public static void setResourceDir(String dir) {
        resourceDir = dir;
    }

    public static long getTickInterval() {
        return TICK_INTERVAL;
    }
}
