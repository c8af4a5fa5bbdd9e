/*
 * Models a tank whose eight-point hull rotates by xform, with a turret and barrel that rotate by
 * turret_xform on top of the hull rotation. addVelocity and turnTurretAngle only compute clamped
 * values; the caller applies them through setVelocity or setTurretAngle. fire builds a Projectile
 * at the barrel's firing point and starts a cooldown that update counts down by elapsed time. read
 * and write extend the MobileObject layout with the turret and limit fields. A wall hit stops the
 * tank and damages it when fast, and collisions with projectiles for which isFirer holds are
 * ignored.
 */
package obtabex.object;

import alf.ADUFactory;
import alf.util.Nid;

import java.awt.Color;
import java.awt.Graphics2D;
import java.nio.ByteBuffer;

import obtabex.ObtaBexConfig;
import obtabex.math2D.Polygon2D;
import obtabex.math2D.Transform2D;
import obtabex.math2D.Vector2D;
import obtabex.simulation.DestroyObjectEvent;
import obtabex.simulation.UpdateEvent;
import obtabex.simulation.WorldSimulator;

public class TankObject extends MobileObject {

    /**
     * Turret rotation relative to the hull, with an offset of (0, -5) set in initObject; draw and
     * fire apply it before the hull xform.
     */
    protected Transform2D  turret_xform;
    protected Vector2D     turret_direction;
    protected double       max_velocity;
    protected double       max_reverse_velocity;
    /**
     * The turret angle is clamped to the symmetric range -maximum_angle to +maximum_angle.
     */
    protected double       maximum_angle;  // maximum angle of the turret
    public long            fire_cooldown;
    /**
     * Zero means ready to fire; it is in the same units as update's elapsed, and neither write nor
     * setTo carries it.
     */
    public long 	   current_fire_countdown = 0;

    /**
     * Eight vertices tracing a 28 by 40 rectangle centred on the origin, with extra points at the
     * middle of the front and back edges.
     */
    private static Polygon2D getTankShape() {
	Vector2D[] v = new Vector2D[8];
	v[0] = new Vector2D(14.0, 0.0);
	v[1] = new Vector2D(14.0, 20.0);
	v[2] = new Vector2D(0.0, 20.0);
	v[3] = new Vector2D(-14.0, 20.0);
	v[4] = new Vector2D(-14.0, 0.0);
	v[5] = new Vector2D(-14.0, -20.0);
	v[6] = new Vector2D(0.0, -20.0);
	v[7] = new Vector2D(14.0, -20.0);
	
	return new Polygon2D(v);
    }

    private static Polygon2D getTankTurret() {
        Vector2D v1 = new Vector2D(7.0,7.0);
        Vector2D v2 = new Vector2D(-7.0,7.0);
        Vector2D v3 = new Vector2D(-7.0,-7.0);
        Vector2D v4 = new Vector2D(7.0,-7.0);

        return new Polygon2D(v1, v2, v3, v4);
    }

    /**
     * Barrel 4 units wide running from the turret edge at y 7 out to y 24.
     */
    private static Polygon2D getTankBarrel() {
        Vector2D v1 = new Vector2D(2.0,24.0);
        Vector2D v2 = new Vector2D(-2.0,24.0);
        Vector2D v3 = new Vector2D(-2.0,7.0);
        Vector2D v4 = new Vector2D(2.0,7.0);

        return new Polygon2D(v1, v2, v3, v4);
    }

    /**
     * Field initialisers, so these exist even on the factory constructor path and after read.
     */
    protected Polygon2D    turret = getTankTurret();
    protected Polygon2D    barrel = getTankBarrel();

    /**
     * Turret-local point 10 units beyond the barrel tip, where new shots start.
     */
    public  static final Vector2D firing_point = new Vector2D(0,34);


    TankObject() {                    // Default for Factory
    }

    public TankObject(Vector2D location, Nid owner, int serial) {
        this(getTankShape(), location, owner, serial);
    }
        
    public TankObject(Polygon2D shape, Vector2D location, Nid owner, int serial) {
        super(shape, owner, serial);
        this.location.setTo(location);
        this.dest_location.setTo(location);
    }

    protected     void initObject() {
        super.initObject();
        color                      = ObtaBexConfig.DEFAULT_TANK_COLOR;
        maxhitpoints               = ObtaBexConfig.TANKOBJECT_FULL_HITPOINTS;
        hitpoints                  = ObtaBexConfig.TANKOBJECT_FULL_HITPOINTS;
        turret_direction           = new Vector2D(0.0, 1.0);
        turret_xform               = new Transform2D(0.0, -5.0);
        max_velocity               = ObtaBexConfig.TANK_MAX_VELOCITY;
        max_reverse_velocity       = ObtaBexConfig.TANK_MAX_REVERSE_VELOCITY;
        fire_cooldown              = ObtaBexConfig.DEFAULT_FIRE_COOLDOWN_PERIOD;
        maximum_angle              = ObtaBexConfig.TANK_MAX_TURRET_ANGLE;
    }

    /**
     * Returns velocity plus vel, clamped between max_reverse_velocity and max_velocity, without
     * changing velocity: with velocity 3, vel 10 and max_velocity 8 the result is 8.
     */
    public double addVelocity(double vel) {
        vel += velocity;
        if (vel > max_velocity) vel = max_velocity;
	if (vel < max_reverse_velocity) vel = max_reverse_velocity;
        return vel;
    }

    public boolean readyToFire() {
        if (current_fire_countdown == 0) return true;
        else return false;
    }

    /**
     * Returns null when the tank is not active or still cooling down.
     */
    public Projectile fire(int pserial) {
        if (state != State.STATE_ACTIVE) return null;
        if (current_fire_countdown > 0) return null;

        // Create a new projectile to represent the shot
        double angle = turret_xform.getAngle() + xform.getAngle();
        Transform2D xf = Transform2D.getRotationalTransform(angle);

	// Offset the shot by the tank's movement for this step
	Vector2D tankAdjustment = direction.multiplyV(velocity).addV(location);

        // The firing point is rotated by the turret, then the hull, then moved to the predicted
        // tank position. The shot's direction is turret_direction turned by the combined angle,
        // and the tank's serial becomes firer_serial.
        Projectile p = new Projectile(firing_point.addV(turret_xform).addV(xform).addV(tankAdjustment),
				      turret_direction.addV(xf), xf, serial, serial.owner, pserial);
	// The projectile's destination is one velocity step ahead along its direction.
	p.dest_location.setTo(p.location.addV(p.direction.multiplyV(p.getVelocity())));
        current_fire_countdown = fire_cooldown;
	return p;
    }

    /**
     * Returns the current turret angle plus the delta, clamped, without applying it: current 0.3,
     * delta 0.5 and limit 0.6 give 0.6.
     */
    public double turnTurretAngle(double angle) {
	angle += turret_xform.getAngle();

	if (angle > maximum_angle) angle = maximum_angle;
	if (angle < -maximum_angle) angle = -maximum_angle;
	return angle;
    }

    public boolean isAlive()
    {
	// Any state other than destroyed counts as alive.
	if (state != State.STATE_DESTROYED) {
	    return true;
	}
	else {
	    return false;
	}
    }
    
    //=========================================================================
    
    public void setTurretAngle(double angle) {
        turret_xform.setAngle(angle);
    }

    public double getTurretAngle() {
        return turret_xform.getAngle();
    }

    //=========================================================================

    public void update(long elapsed, WorldSimulator sim) {

        super.update(elapsed, sim);

        if (current_fire_countdown > 0) {
            // Clamped at zero so readyToFire, which tests for exactly zero, can succeed: 100 left
            // with 150 elapsed gives 0.
            current_fire_countdown = Math.max(0, (current_fire_countdown-elapsed));
        }

    }

    //=========================================================================

    /** draw this object, with an x,y offset to allow for panning */
    public void draw(Graphics2D g, int x_offset, int y_offset) {
        if ( state == State.STATE_DESTROYED ) return;
        
        g.translate( location.x + x_offset, location.y + y_offset);
        // Tank:
        g.setColor(color);
        // Hull, barrel and turret are rotated in local coordinates; the graphics translation
        // supplies position. The turret is only outlined, never filled.
        g.fill( shape.addT(xform).getShape() );
        g.setColor(Color.black);
        g.draw( shape.addT(xform).getShape() );
        // Gun:
        g.setColor(color);
        g.fill( barrel.addT(turret_xform).addT(xform).getShape() );
        // Turret:
        g.setColor(Color.black);
        g.draw( turret.addT(turret_xform).addT(xform).getShape() );
        g.draw( barrel.addT(turret_xform).addT(xform).getShape() );
        g.translate(-location.x - x_offset, -location.y - y_offset);
    }

    //==[ I/O Routines ]===============================================

    public void read(ByteBuffer bb, ADUFactory factory) {
        // Must mirror write's order; shape is rebuilt rather than read.
        super.read(bb, factory);
        turret_xform             = Transform2D.read(bb, factory);
        turret_direction         = Vector2D.read(bb, factory);
        max_velocity             = bb.getDouble();
        max_reverse_velocity     = bb.getDouble();
        maximum_angle            = bb.getDouble();
        fire_cooldown            = bb.getLong();
        shape                    = getTankShape();
    }

    /**
     * write this object to the buffer and return the number of bytes written.
     *
     * @throws BufferOverflowException if buffer cannot hold object.
     */
    public int write(ByteBuffer bb) {
        int pos = bb.position();
        super.write(bb);
        turret_xform.write(bb);
        turret_direction.write(bb);
        bb.putDouble(max_velocity);
        bb.putDouble(max_reverse_velocity);
        bb.putDouble(maximum_angle);
        bb.putLong(fire_cooldown);
        return bb.position() - pos;
    }

    public int getType() {
	return GameObjectFactory.ADU_TANK;
    }
    
    //=========================================================================

    public void setTo(GameObject obj) {
        // The countdown is not copied, so the target keeps its own cooldown.
        super.setTo(obj);
        if ( ! (obj instanceof TankObject) ) return;
        TankObject tank = (TankObject)obj;
        turret_xform.setTo(tank.turret_xform);
        turret_direction.setTo(tank.turret_direction);
        max_velocity                = tank.max_velocity;
        max_reverse_velocity        = tank.max_reverse_velocity;
        maximum_angle               = tank.maximum_angle;
        fire_cooldown               = tank.fire_cooldown;
    }

    //==========================================================================
    //==[ Event Methods ]======================================================
    //==========================================================================

    public void handleTileCollision(WorldSimulator sim, Polygon2D tile) {

	System.out.println("Handling tile collision in TankObject for "+this);
	// Only forward speeds above 5 cost 10 hitpoints, and only the focused tank gets the warning;
	// the velocity update to zero at the current location is sent in every case.
	if (velocity > 5) {
	    hitpoints -= 10;
            boolean isFocus = this.equals(sim.getFocus());
            if ( isFocus ) sim.printMessage("Ouch!! Watch where you're driving!!");
	    if (hitpoints <= 0) {
                sim.printMessage("Tank destroyed by crashing into wall");
                sim.sendEvent( DestroyObjectEvent.create(serial) );
	    }
	}
	sim.sendEvent( UpdateEvent.createVelocityUpdate(serial, location, 0.0) );

    }

    public void handleCollision(WorldSimulator sim, GameObject obj) {
	System.out.println("Handling collision in TankObject for "+this);

        // Ignore our own projectiles
        if (obj instanceof Projectile) {
            Projectile p = (Projectile)obj;
            // Projectiles from the same owner pass through; every other object goes to
            // MobileObject's inelastic collision logic.
            if ( p.isFirer(this) ) return;
        }

        super.handleCollision(sim, obj);
    }

    //==========================================================================

    public String toString() {
        return super.toString() + 
	" turret_xform:"+turret_xform+" turret_direction:"+turret_direction+
	" max_velocity:"+max_velocity+" max_reverse_velocity:"+max_reverse_velocity+
	" maximum_angle:"+maximum_angle+" fire_cooldown:"+fire_cooldown;
    }

    public String printType() {
        return "TankObject";
    }

    //==========================================================================
}
