/*
 * Stand-in for the hydra library, which no registry serves: only what the game calls.
 */
package hydra.adu;

import alf.ADU;
import alf.ADUFactory;

import hydra.HydraConfig;

import java.nio.ByteBuffer;

/**
 * Describes a slice: its id and its tick, which advances with time by itself. A server answers a
 * client's connect with it, so the client's ticks count alike with the server's.
 */
public class SliceInfo implements ADU {

    public static final int ADU_SLICE_INFO = 101;

    private long startTime = System.currentTimeMillis();
    private SliceID sliceID;

    public SliceInfo() {
    }

    public SliceInfo(SliceID sliceID) {
        this.sliceID = sliceID;
    }

    public long getCurrentTick() {
        return (System.currentTimeMillis() - startTime) / HydraConfig.getTickInterval();
    }

    public SliceID getSliceID() {
        return sliceID;
    }

    public void read(ByteBuffer bb, ADUFactory factory) {
        sliceID = new SliceID(bb.getInt());
        startTime = System.currentTimeMillis() - bb.getLong() * HydraConfig.getTickInterval();
    }

    public int write(ByteBuffer bb) {
        int pos = bb.position();
        bb.putInt(sliceID.id);
        bb.putLong(getCurrentTick());
        return bb.position() - pos;
    }

    public int getType() {
        return ADU_SLICE_INFO;
    }
}
