/*
 * Models a shot fired by a tank: a small triangle that carries a damage value, a range, a starting
 * location and the identity of its firer. It is copied, written and read in step with the
 * MobileObject layout. A tile hit marks it destroyed and sends a destroy event for it. A hit on
 * anything other than another projectile, or a tank for which isFirer holds, destroys the shot and
 * subtracts its damage from the target. That target is destroyed too once its hitpoints reach
 * zero.
 */
package obtabex.object;

import alf.ADUFactory;
import alf.util.Nid;

import java.nio.ByteBuffer;

import obtabex.ObtaBexConfig;
import obtabex.math2D.Polygon2D;
import obtabex.math2D.Transform2D;
import obtabex.math2D.Vector2D;
import obtabex.simulation.DestroyObjectEvent;
import obtabex.simulation.WorldSimulator;

public class Projectile extends MobileObject {

    public Vector2D        starting_location;
    public double          range;       // maximum distance object can travel
    protected int          damage;
    public GameObjectID    firer_serial;    // who fired this GameObject

    /**
     * Triangle with its tip 12 units along +y and an 8 unit wide base on the x axis; the shape is
     * never written to the buffer, so initObject and read rebuild it.
     */
    private static Polygon2D getProjectileShape() {
        Vector2D v1 = new Vector2D( 0, 12);
        Vector2D v2 = new Vector2D( 4,  0);
        Vector2D v3 = new Vector2D(-4,  0);

        return new Polygon2D(v1, v2, v3);
    }

    Projectile() {                    // Default for Factory
    }

    /**
     * location, dest_location and starting_location are filled with setTo, so those vectors must
     * already exist; starting_location is created only in initObject. direction and xform are
     * stored as the caller's objects, not copied.
     */
    Projectile(Vector2D location, Vector2D direction, Transform2D xform, GameObjectID firer_serial, Nid owner, int serial) {
        super(getProjectileShape(), owner, serial);
        this.location.setTo(location);
        this.dest_location.setTo(location);
        this.starting_location.setTo(location);
        this.direction               = direction;
        this.xform                   = xform;
        this.firer_serial            = firer_serial;
    }

    protected void initObject() {
        super.initObject();
        color                      = ObtaBexConfig.DEFAULT_PROJECTILE_COLOR;
        shape                      = getProjectileShape();
        starting_location          = new Vector2D(0,1);
        range                      = ObtaBexConfig.PROJECTILE_DEFAULT_RANGE;
        damage                     = ObtaBexConfig.PROJECTILE_DEFAULT_DAMAGE;
        velocity                   = ObtaBexConfig.PROJECTILE_DEFAULT_VELOCITY;
    }

    //==========================================================================

    public int getDamage() {
        return damage;
    }

    //==========================================================================

    public void setDamage(int damage) {
        this.damage = damage;
    }

    //==========================================================================

    public void setTo(GameObject obj) {
        super.setTo(obj);
        // Projectile fields are copied only from another Projectile; starting_location is copied
        // into the existing vector, while firer_serial is shared by reference.
        if ( ! (obj instanceof Projectile) ) return;
        Projectile p = (Projectile)obj;
        starting_location.setTo(p.starting_location);
        range                       = p.range;
        firer_serial                = p.firer_serial;
        damage                      = p.damage;
    }

    //==[ I/O Routines ]===============================================

    public void read(ByteBuffer bb, ADUFactory factory) {
        // Fields must be read in exactly the order write puts them: superclass data,
        // starting_location, range, firer_serial, damage.
        super.read(bb, factory);
        starting_location            = Vector2D.read(bb, factory);
        range                        = bb.getDouble();
        firer_serial                 = GameObjectID.read(bb, factory);
        damage                       = bb.getInt();
        shape                        = getProjectileShape();
    }

    /**
     * write this object to the buffer and return the number of bytes written.
     *
     * @throws BufferOverflowException if buffer cannot hold object.
     */
    public int write(ByteBuffer bb) {
        int pos = bb.position();
        super.write(bb);
        starting_location.write(bb);
        bb.putDouble(range);
        firer_serial.write(bb);
        bb.putInt(damage);
        return bb.position() - pos;
    }

    //==========================================================================

    public int getType() {
        return GameObjectFactory.ADU_PROJECTILE;
    }

    //==========================================================================

    public boolean isFirer(TankObject tank) {
        // Compares only the owners of the two serials, so any tank with the same owner as the
        // firing tank counts as the firer.
        return ( (firer_serial.getOwner()).equals(tank.serial.getOwner()) );
    }

    //==[ Event Methods ]===============================================

    public void handleTileCollision(WorldSimulator sim, Polygon2D tile) {
	System.out.println("Handling tile collision for "+this);
        state = State.STATE_DESTROYED;
        sim.sendEvent( DestroyObjectEvent.create(serial) );
    }

    public void handleCollision(WorldSimulator sim, GameObject obj) {
        // Shots pass through other shots and through tanks for which isFirer holds.
        if (obj instanceof Projectile)   return;
        if (obj instanceof TankObject && isFirer((TankObject)obj)) return;

        // The shot removes itself by event here rather than by setting its state. The damage is
        // then subtracted: for example 30 hitpoints minus 25 damage leaves 5, and any result of
        // zero or below also destroys the target.
        sim.sendEvent( DestroyObjectEvent.create(serial) );

        obj.setHitpoints( obj.hitpoints - damage );
        if (obj.hitpoints <= 0) {
            // Destroy the object that was hit
            System.out.println(obj+" destroyed by projectile");
            sim.sendEvent( DestroyObjectEvent.create(obj.serial) );
        }

    }

    //==========================================================================

    public String toString() {
        return super.toString() + 
	" starting_location:"+starting_location+" range:"+range+" firer_serial:"+firer_serial+" damage:"+damage;
    }

    public String printType() {
        return "Projectile";
    }

    //==========================================================================
}
