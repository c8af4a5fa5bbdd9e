package obtabex.object;

import alf.ADUFactory;
import alf.util.Nid;

import java.awt.Graphics2D;
import java.nio.ByteBuffer;

import obtabex.ObtaBexConfig;
import obtabex.math2D.Polygon2D;
import obtabex.math2D.Transform2D;
import obtabex.math2D.Vector2D;
import obtabex.simulation.WorldSimulator;

/**
 * Adds a heading, a speed and a rotation to GameObject. The stored shape stays unrotated and is
 * rotated by xform only when needed.
 */
public abstract class MobileObject extends GameObject {
    public Vector2D    direction;
    protected double   velocity;
    protected Transform2D xform;

    MobileObject() {                    // Default for Factory
    }
    
    public MobileObject(Polygon2D shape, Nid owner, int serial) {
        super(shape, owner, serial);
    }

    protected     void initObject() {
        super.initObject();
        state                      = State.STATE_ACTIVE;
        velocity                   = 0.0;
        direction                  = new Vector2D(0.0, 1.0);
        xform                      = new Transform2D();
    }

    public void setAngle(double angle) {
        // Rebuilds the heading from (0,1) each call, so the angle is absolute. Repeated calls do
        // not add up.
        direction = new Vector2D(0,1);
        direction.rotate(angle);
        direction.normalize();
        xform.setAngle(angle);
    }


    public double getAngle() {
        return xform.getAngle();
    }


    public void setVelocity(double vel) {
        velocity = vel;
    }


    public double getVelocity() {
        return velocity;
    }

    public boolean isStationary() {
	if (velocity == 0) return true;
	else return false;
    }

    public Polygon2D getShape() {
        // Only the rotation is applied here. The translation to location is applied separately by
        // draw.
        return shape.addT(xform);
    }

    public void setTo(GameObject obj) {
        super.setTo(obj);
        if ( ! (obj instanceof MobileObject) ) return;
        MobileObject mob = (MobileObject)obj;
        // Copies into the existing direction and xform objects instead of sharing the other
        // object's instances.
        direction.setTo(mob.direction);
        velocity                    = mob.velocity;
        xform.setTo(mob.xform);
    }

    /** draw this object, with an x,y offset to allow for panning */
    public void draw(Graphics2D g, int x_offset, int y_offset) {
        if ( state == State.STATE_DESTROYED ) return;
        
        g.translate( location.x + x_offset, location.y + y_offset);
        g.setColor(color);
        g.fill( getShape().getShape() );
        g.translate(-location.x - x_offset, -location.y - y_offset);
    }

    //==[ I/O Routines ]=======================================================

    public void read(ByteBuffer bb, ADUFactory factory) {
        super.read(bb, factory);
        // Must read in the same order that write puts the fields: the GameObject fields, then
        // direction, velocity and xform.
        direction                    = Vector2D.read(bb, factory);
        velocity                     = bb.getDouble();
        xform                        = Transform2D.read(bb, factory);
    }

    /**
     * write this object to the buffer and return the number of bytes written.
     *
     * @throws BufferOverflowException if buffer cannot hold object.
     */
    public int write(ByteBuffer bb) {
        int pos = bb.position();
        super.write(bb);
        direction.write(bb);
        bb.putDouble(velocity);
        xform.write(bb);
        return bb.position() - pos;
    }

    //==[ Event Methods ]======================================================

    public abstract void handleTileCollision(WorldSimulator sim, Polygon2D tile);

    /*
     * When a mobile object collides with another object, there is special
     * logic we can perform to set its destination correctly.
     */
    public void handleCollision(WorldSimulator sim, GameObject obj) {

	/* 
	 * Find out which object is moving faster. Set the speed of the 
	 * slower object to zero (collisions are inelastic).
	 */
	if (obj instanceof MobileObject) {
	    MobileObject mob = (MobileObject) obj;
	    // The slower object stops. When the speeds are equal, the other object is the one that
	    // stops.
	    if (mob.velocity > velocity) setVelocity(0.0);
	    else mob.setVelocity(0.0);
	}

	/* To discover the new target location, we must find out which
	 * part of our velocity vector first intersects with the object in
         * question. Use binary search.
         */

        if (velocity == 0) {
            // This also covers the case where this object was just stopped above: with no step to
            // search, dest_location stays unchanged.
            return;
        }

        Polygon2D targetShape = new Polygon2D(obj.getShape());
        targetShape.add(obj.location);

	double multiplier = 1.0;
	double target = 1.0;
	// Binary search over the fraction of one step. The multiplier goes 0.5, 0.25 and so on down to
	// 0.0039, which is eight passes, so target ends between about 0.004 and 1.996.
	while (multiplier > ObtaBexConfig.COLLISION_RATIO) {
	    multiplier = multiplier/2;
	    Vector2D trans = direction.multiplyV(velocity * target);
	    Polygon2D newShape = new Polygon2D(getShape());
	    newShape.add(location);
	    newShape.add(trans);
            if (targetShape.intersects(newShape))
                target -= multiplier;
            else
                target += multiplier;

        }

	// The destination is the last fraction of the step tried by the search.
	Vector2D myNewLoc = direction.multiplyV(velocity * target).addV(location);
	this.dest_location.setTo( myNewLoc );

	// Runs after dest_location is set, so the stop-short destination still applies against static
	// obstacles.
	if ( obj instanceof StaticObject ) this.setVelocity(0.0);
    }

    //==[ Miscellaneous ]======================================================

    public String toString() {
        return super.toString() + 
	" direction:"+direction+" velocity:"+velocity+" xform:"+xform;
    }

    //==========================================================================
}
