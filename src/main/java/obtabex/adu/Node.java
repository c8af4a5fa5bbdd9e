/*
 * Serializes a Nid paired with an optional TankPlayer as an ADU. write emits the Nid, then a
 * boolean presence flag, then the player only when the flag is true, and read consumes that same
 * order, so the two must change together. ObtaBexFactory uses the package-private no-arg
 * constructor to make an empty Node that read then fills.
 */
package obtabex.adu;

import alf.ADU;
import alf.ADUFactory;
import alf.util.NIOUtils;
import alf.util.Nid;

import java.nio.ByteBuffer;

public class Node implements ADU {
  Nid nid;
  /**
   * Neither read nor write touches this field, so it does not travel with the serialized node.
   */
  public long last_heard = -1l;
  public TankPlayer player;

  public Node(Nid nid, TankPlayer player) {
    this.nid = nid;
    this.player = player;
  }

  Node() {
  }

  public void read(ByteBuffer bb, ADUFactory factory) throws ADU.ADUReadException {
    nid = Nid.readNid(bb, factory);
    boolean hasPlayer = NIOUtils.getBoolean(bb);
    if (hasPlayer) {
      player = TankPlayer.readPlayer(bb, factory);
    }
  }

  public int write(ByteBuffer bb) {
    int pos = bb.position();

    nid.write(bb);
    if (player != null) {
      NIOUtils.putBoolean(bb, true);
      player.write(bb);
    }
    else {
      NIOUtils.putBoolean(bb, false);
    }

    // Returns how many bytes this call appended, counted from the buffer position on entry.
    return bb.position() - pos;
  }

  @Override
  public int getType() {
    return ObtaBexFactory.ADU_NODE;
  }

  public Nid getNid() {
    return nid;
  }

  public void setNid(Nid nid) {
    this.nid = nid;
  }

  public TankPlayer getPlayer() {
    return player;
  }

  public void setPlayer(TankPlayer player) {
    this.player = player;
  }
}
