package obtabex.object;

import alf.ADU;
import alf.ADUFactory;
import alf.util.Nid;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.EnumSet;

import obtabex.ObtaBexConfig;
import obtabex.math2D.Polygon2D;
import obtabex.math2D.Vector2D;
import obtabex.simulation.WorldSimulator;

/**
 * a GameObject represents an ADU instance that involves the appearance of an
 * object on the screen. All GameObject instances have a serial, color,
 * location, etc.
 */

public class GameObject implements ADU {
	protected GameObjectID serial;

	public static enum State {
		STATE_IDLE,
		STATE_ACTIVE,
		STATE_DESTROYED;

		/**
		 * Indexed by ordinal; states travel as ordinals, so reordering the constants changes the
		 * encoding.
		 */
		static State[] stateArray;

		static {
			EnumSet<State> stateSet = EnumSet.allOf(State.class);
			stateArray = new State[stateSet.size()];
			for (State state : stateSet)
				stateArray[state.ordinal()] = state;
		}

		public static State read(DataInputStream in) throws IOException {
			int ordinal = in.readInt();
			if(ordinal < 0 || ordinal >= stateArray.length)
				throw new IOException("Unknown state: " + ordinal);
			return stateArray[ordinal];
		}

		public void write(DataOutputStream out) throws IOException {
			out.writeInt(this.ordinal());
		}

		public static State read(ByteBuffer bb) {
			int ordinal = bb.getInt();
			if(ordinal < 0 || ordinal >= stateArray.length)
				return STATE_IDLE;
			return stateArray[ordinal];
		}

		public void write(ByteBuffer bb) {
			bb.putInt(this.ordinal());
		}
	}

	protected State state = State.STATE_IDLE;

	//bounding rectangle shape
	protected Polygon2D shape;

	protected Color color;
	protected int maxhitpoints;
	protected int hitpoints;
	public Vector2D location;
	public Vector2D dest_location;

	private static GameObject instance;

	public void setState(State state) {
		this.state = state;
	}

	public GameObjectID getSerial() {
		return serial;
	}

	public State getState() {
		return state;
	}

	GameObject() {
		super();
		// initObject is overridable, so a subclass version runs before that subclass's constructor
		// body.
		this.initObject();
	}

	GameObject(Polygon2D shape, Nid owner, int serial) {
		super();
		this.initObject();
		this.serial = new GameObjectID(owner, serial);
		// Assigned after initObject, so it replaces any shape an override set.
		this.shape = shape;
	}

	protected void initObject() {
		maxhitpoints = ObtaBexConfig.OBJECT_FULL_HITPOINTS;
		hitpoints = maxhitpoints;
		location = new Vector2D(0, 0);
		dest_location = new Vector2D(0, 0);
	}

	public static GameObject getInstance() {
		if(instance==null)
			instance=new GameObject();
		return instance;
	}

	//the bounding rectangle of the object
	public void setShape(Polygon2D shape) {
		this.shape=shape;
	}

	//get shape
	public Polygon2D getShape() {
		return shape;
	}

	//set color
	public void setColor(Color color) {
		this.color=color;
	}
	//get color
	public Color getColor() {
		return color;
	}
	//used for collision:
	//returns true if the object cannot move
	public boolean isStationary() {
		return true;
	}

	//get bounding rectangle of this object
	public Polygon2D getBoundingRect() {
		return getShape().calcBoundingRectangle();
	}

	//get the bounding circle radius
	public double getBoundingRadius() {
		return shape.getBoundingRadius();
	}

	//get hitpoints
	public int getHitpoints() {
		return hitpoints;
	}
	//set hitpoints, min = 0, max = max hitpoints
	public void setHitpoints(int hits) {
		// Clamps to 0..maxhitpoints: 180 with a maximum of 100 gives 100, and -5 gives 0.
		hitpoints=Math.min(hits,maxhitpoints);
		hitpoints=Math.max(hitpoints,0);
	}


	//get MAX hitpoints
	public int getMaxHitpoints() {
		return maxhitpoints;
	}

	//copy another object to us
	public void setTo(GameObject obj) {
		// serial and color are shared by reference, vectors are copied into our own, and shape is
		// not copied.
		this.serial=obj.serial;
		this.state=obj.state;
		this.hitpoints=obj.hitpoints;
		this.maxhitpoints=obj.maxhitpoints;
		this.location.setTo(obj.location);
		this.dest_location.setTo(obj.dest_location);
		this.color=obj.color;
	}

	//updates the object; does nothing by default
	public void update(long elapsed, WorldSimulator sim) {
	}

	public void draw(Graphics2D g, int x_offset, int y_offset) {
	}


	//fill this GameObject from the buffer, factory.
	public void read(ByteBuffer bb, ADUFactory factory) {
		// Field order must match write exactly. New vectors replace location and dest_location, so
		// references obtained earlier stop tracking this object.
		serial=GameObjectID.read(bb,factory);
		state=State.read(bb);
		hitpoints=bb.getInt();
		maxhitpoints=bb.getInt();
		location=Vector2D.read(bb,factory);
		dest_location=Vector2D.read(bb,factory);
		// The alpha bits that getRGB writes are kept, so a see-through color stays see-through.
		color=new Color(bb.getInt(), true);
	}

	//writes this to the buffer
	public int write(ByteBuffer bb) {
		int pos=bb.position();
		serial.write(bb);
		state.write(bb);
		bb.putInt(hitpoints);
		bb.putInt(maxhitpoints);
		location.write(bb);
		dest_location.write(bb);
		bb.putInt(color.getRGB());
		return bb.position()-pos;
	}

	//returns a unique type ID for the factory to produce the correct object
	public int getType() {
		// 0 matches no factory type, so a plain GameObject cannot be recreated by createObject.
		return 0;
	}

	//What happens if obj touches us
	public void handleCollision(WorldSimulator sim, GameObject obj) {

	}

	//prints a human readable string of this instance
	public String toString() {
		return printType()+" "+serial+" state:"+state
				+" location:"+ location;
	}

	public String printType() {
		return "GameObject";
	}
}
