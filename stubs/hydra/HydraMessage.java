/*
 * Stand-in for the hydra library, which no registry serves: only what the game calls.
 */
package hydra;

import alf.ADU;
import alf.ADUFactory;
import alf.util.NIOUtils;

import hydra.adu.SliceInfo;

import java.nio.ByteBuffer;
import java.util.Set;

/**
 * What a client proxy tells its server besides events: that it connects, a line to log, or that
 * it leaves. The server answers a connect with its SliceInfo.
 */
class HydraMessage implements ADU {

    static final int ADU_HYDRA_MESSAGE = 100;

    enum Kind { CONNECT, LOG, DISCONNECT }

    /** Builds the messages and the SliceInfo that proxies and servers exchange. */
    static final ADUFactory FACTORY = new ADUFactory() {
        public ADU createObject(int type) {
            if (type == ADU_HYDRA_MESSAGE)
                return new HydraMessage(null, null);
            return type == SliceInfo.ADU_SLICE_INFO ? new SliceInfo() : null;
        }

        public Set<Integer> getTypes() {
            return Set.of(ADU_HYDRA_MESSAGE, SliceInfo.ADU_SLICE_INFO);
        }
    };

    Kind kind;
    String text;

    HydraMessage(Kind kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    public void read(ByteBuffer bb, ADUFactory factory) {
        kind = Kind.values()[bb.getInt()];
        text = NIOUtils.getStr(bb);
    }

    public int write(ByteBuffer bb) {
        int pos = bb.position();
        bb.putInt(kind.ordinal());
        NIOUtils.putStr(bb, text);
        return bb.position() - pos;
    }

    public int getType() {
        return ADU_HYDRA_MESSAGE;
    }
}
