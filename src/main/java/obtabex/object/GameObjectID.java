package obtabex.object;

import alf.ADUFactory;
import alf.util.Nid;

import java.nio.ByteBuffer;

/**
 * Identifies a GameObject by its owner and sequence number.
 */

public class GameObjectID {
	Nid owner;
	int seq;
	private String myString;

	//blank constructor for reading from a buffer
	GameObjectID() {
	}

	public GameObjectID(Nid owner, int seq) {
		this.owner = owner;
		this.seq = seq;
	}

	public Nid getOwner() {
		return owner;
	}

	//equal objects if they have the same sequence and same owner
	public boolean equals(Object o) {
		if(!(o instanceof GameObjectID))
			return false;
		GameObjectID id = (GameObjectID) o;
		// owner must be set before comparing, or this throws NullPointerException.
		if(owner.equals(id.owner)&&seq==id.seq)
			return true;
		return false;
	}

	public int hashCode() {
		// Uses the same fields as equals, so equal ids hash alike.
		return seq*51+owner.hashCode();
	}

	public static GameObjectID read(ByteBuffer bb, ADUFactory factory) {
		GameObjectID id = new GameObjectID();
		id.myRead(bb, factory);
		return id;
	}

	private void myRead(ByteBuffer bb, ADUFactory factory) {
		owner = Nid.readNid(bb, factory);
		// Owner then seq, the order write uses.
		seq = bb.getInt();
	}

	// write this instance to the buffer
	public void write(ByteBuffer bb) {
		owner.write(bb);
		bb.putInt(seq);
	}

	public String toString() {
		// Built once and cached; later changes to owner or seq are not reflected.
		if(myString==null)
			myString=owner+"|"+seq;
		return myString;
	}
}
