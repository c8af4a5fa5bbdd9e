/*
 * Stand-in for the hydra library, which no registry serves: only what the game calls.
 */
package hydra.event;

import alf.ADU;
import alf.ADUFactory;
import alf.util.NIOUtils;
import alf.util.Nid;

import hydra.adu.SliceID;

import java.nio.ByteBuffer;

/**
 * An ADU stamped with where it comes from and the tick it belongs to. Subclasses write their own
 * fields after this header.
 */
public abstract class HydraEvent implements ADU {

    public Nid source;
    public SliceID sliceID;
    public long tick;
    public int seq;

    public HydraEvent() {
    }

    public HydraEvent(Nid source, SliceID sliceID) {
        this.source = source;
        this.sliceID = sliceID;
    }

    public long getTick() {
        return tick;
    }

    public void read(ByteBuffer bb, ADUFactory factory) throws ADUReadException {
        source = NIOUtils.getBoolean(bb) ? Nid.readNid(bb, factory) : null;
        sliceID = NIOUtils.getBoolean(bb) ? new SliceID(bb.getInt()) : null;
        tick = bb.getLong();
        seq = bb.getInt();
    }

    public int write(ByteBuffer bb) {
        int pos = bb.position();
        NIOUtils.putBoolean(bb, source != null);
        if (source != null)
            source.write(bb);
        NIOUtils.putBoolean(bb, sliceID != null);
        if (sliceID != null)
            bb.putInt(sliceID.id);
        bb.putLong(tick);
        bb.putInt(seq);
        return bb.position() - pos;
    }
}
