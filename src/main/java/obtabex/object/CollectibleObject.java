package obtabex.object;

import alf.ADUFactory;
import alf.util.Nid;

import java.awt.Color;
import java.awt.Graphics2D;
import java.nio.ByteBuffer;

import obtabex.ObtaBexConfig;
import obtabex.math2D.Polygon2D;
import obtabex.math2D.Vector2D;
import obtabex.simulation.DestroyObjectEvent;
import obtabex.simulation.WorldSimulator;

/**
 * A CollectibleObject is a crate-like object.  When a tank touches a 
 * CollectibleObject, the collectible will disappear, and give the tank an 
 * effect.
 */

public class CollectibleObject extends GameObject {

	public static enum Effect {
		HEALTHPACK;

		/**
		 * The wire value is the ordinal, so reordering the constants changes the encoding.
		 */
		public int toInt() {
			return ordinal();
		}

		public static Effect getEffect(int effect) {
			if(effect==Effect.HEALTHPACK.ordinal())
				return Effect.HEALTHPACK;
			// Any other id gives null; applyEffect and write then throw NullPointerException.
			return null;
		}
	}

	public Effect effect;

	public static final Color symbol_color=ObtaBexConfig.DEFAULT_CROSS_COLOR;

	//cross symbol drawn on top of the crate
	private Polygon2D drawShape;

	/**
	 * A 24 by 24 square centered on the object's location.
	 */
	private static Polygon2D getCrateShape() {
		Vector2D v1=new Vector2D(12,12);
		Vector2D v2=new Vector2D(12,-12);
		Vector2D v3=new Vector2D(-12,-12);
		Vector2D v4=new Vector2D(-12,12);
		return new Polygon2D(v1,v2,v3,v4);
	}

	/**
	 * Twelve vertices outline a plus sign whose arms reach 8 from center and are 8 wide.
	 */
	private static Polygon2D createCross() {
		Vector2D []v= new Vector2D[12];
		v[0] = new Vector2D(8,4);
		v[1] = new Vector2D(4,4);
		v[2] = new Vector2D(4,8);
		v[3] = new Vector2D(-4,8);
		v[4] = new Vector2D(-4,4);
		v[5] = new Vector2D(-8,4);
		v[6] = new Vector2D(-8,-4);
		v[7] = new Vector2D(-4,-4);
		v[8] = new Vector2D(-4,-8);
		v[9] = new Vector2D(4,-8);
		v[10] = new Vector2D(4,-4);
		v[11] = new Vector2D(8,-4);
		return new Polygon2D(v);
	}

	/**
	 * Used by the factory; shape stays unset until read assigns it.
	 */
	CollectibleObject() {
		effect=Effect.HEALTHPACK;
		drawShape=createCross();
	}

	public CollectibleObject(Vector2D location, Nid owner, int serial) {
		super(getCrateShape(),owner,serial);
		effect=Effect.HEALTHPACK;
		drawShape=createCross();
		this.location.setTo(location);
		dest_location.setTo(location);
	}

	protected void initObject() {
		super.initObject();
		color=ObtaBexConfig.DEFAULT_COLLECTIBLE_COLOR;
		// Starts below the maxhitpoints of 100.
		hitpoints=80;
	}

	public void setTo(GameObject obj) {
		super.setTo(obj);
		if(!(obj instanceof CollectibleObject))
			return;
		CollectibleObject collectible=(CollectibleObject)obj;
		this.effect=collectible.effect;
	}

	public void draw(Graphics2D g, int x_offset, int y_offset) {
		if(state==State.STATE_DESTROYED)
			return;
		g.translate(location.x+x_offset,location.y+y_offset);
		g.setColor(color);
		g.fill(shape.getShape());
		g.setColor(Color.black);
		g.draw(shape.getShape());
		g.draw(drawShape.getShape());
		g.setColor(symbol_color);
		g.fill(drawShape.getShape());
		// Undo the translation so later drawing on g is not offset.
		g.translate(-location.x-x_offset,-location.y-y_offset);
	}

	//create CollectibleObject based on the buffer, factory.
	public void read(ByteBuffer bb, ADUFactory factory) {
		super.read(bb, factory);
		effect=Effect.getEffect(bb.getInt());
		// Shape is not in the wire format, so it is rebuilt after reading.
		shape=getCrateShape();
	}

	//writes this to the buffer
	public int write(ByteBuffer bb) {
		int pos=bb.position();
		super.write(bb);
		bb.putInt(effect.toInt());
		return bb.position()-pos;
	}

	//GameObjectFactory.ADU_COLLECTIBLE type
	public int getType() {
		return GameObjectFactory.ADU_COLLECTIBLE;
	}

	//Applies the effect to an object; only tanks are affected
	public void applyEffect(GameObject obj) {
		switch(effect) {
		case HEALTHPACK:
			if(obj instanceof TankObject)
				obj.setHitpoints(obj.getHitpoints()+ObtaBexConfig.HEALTHPACK_HEALING);
			break;
		default:
			//unknown effect
			break;
		}
	}

	//When an object touches the CollectibleObject, it gives it an effect, and
	//then destroys itself.
	public void handleCollision(WorldSimulator sim, GameObject obj) {
		applyEffect(obj);
		// The effect is applied first; removal goes through an event rather than a state change
		// here.
		sim.sendEvent(DestroyObjectEvent.create(serial));
	}

	//prints a human readable string of this instance
	public String toString() {
		return super.toString()+" effect:"+effect;
	}

	public String printType() {
		return effect+" CollectibleObject";
	}

}
