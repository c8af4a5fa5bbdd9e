/*
 * Changes one property of one game object, named by GameObjectID, and moves that object to a given
 * location. The four static constructors fill the same fields and differ only in the Type tag and
 * how val is derived. processEvent switches on that tag and applies val if the object has the
 * right subclass. It then copies location onto any object found. After the base header, the wire
 * form is the type ordinal, val as a double, location, then serial, and read decodes in that same
 * order.
 */
package obtabex.simulation;

import alf.ADU.ADUReadException;
import alf.ADUFactory;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.EnumSet;

import obtabex.math2D.Vector2D;
import obtabex.object.GameObject;
import obtabex.object.GameObjectID;
import obtabex.object.MobileObject;
import obtabex.object.TankObject;

/**
 * Issues change of a specific property on a specific game object.
 * 
 */
public class UpdateEvent extends SimulationEvent {

    /**
     * The ordinals are the wire encoding: TOTAL is 0, UPDATE_VELOCITY 1, UPDATE_ANGLE 2,
     * UPDATE_COLOR 3 and UPDATE_TURRET_ANGLE 4. Reordering or inserting constants therefore
     * changes the meaning of already-encoded data. TOTAL has no case in processEvent and falls to
     * the default branch.
     */
    public enum Type {

                TOTAL, UPDATE_VELOCITY, UPDATE_ANGLE,
                UPDATE_COLOR, UPDATE_TURRET_ANGLE;

        /**
         * Lookup table indexed by ordinal, filled once from EnumSet.allOf so that index i holds
         * the constant whose ordinal is i.
         */
        static Type[] typeArray;
        static {
            EnumSet<Type> typeSet = EnumSet.allOf( Type.class );
            typeArray = new Type[ typeSet.size() ];
            for ( Type type : typeSet ) typeArray[ type.ordinal() ] = type;
        }
        
        public static Type read( DataInputStream in ) throws IOException {
            return fromOrdinal( in.readInt() ); 
        }

        private static Type fromOrdinal( int ordinal ) {
            // Out-of-range values give null instead of throwing, e.g. 5 or -1 with five constants.
            // processEvent then logs the event and ignores it.
            if ( ordinal < 0 || ordinal >= typeArray.length ) return null;
            return typeArray[ ordinal ];
        }
        
        public void write( DataOutputStream out ) throws IOException {
            out.writeInt( ordinal() );
        }
        
        public static Type read( ByteBuffer bb ) {
            return fromOrdinal( bb.getInt() );
        }
        
        public void write( ByteBuffer bb ) {
            bb.putInt( ordinal() );
        }
    }

    public GameObjectID serial;
    public Vector2D location;
    public double val;
    public Type type;

    /** create a new empty event */
    UpdateEvent() {
        // location starts as a fresh Vector2D, so the factories and read fill it with setTo
        // instead of replacing the reference.
        location = new Vector2D();
        val = 0;
    }

    public static UpdateEvent createVelocityUpdate(GameObjectID serial, Vector2D location, double velocity) {
        UpdateEvent event = new UpdateEvent();
        event.type = Type.UPDATE_VELOCITY;
        event.serial = serial;
        event.location.setTo(location);
        event.val = velocity;
        return event;
    }

    public static UpdateEvent createAngleUpdate(GameObjectID serial, Vector2D location, double angle) {
        UpdateEvent event = new UpdateEvent();
        event.type = Type.UPDATE_ANGLE;
        event.serial = serial;
        event.location.setTo(location);
        event.val = angle;
        return event;
    }

    public static UpdateEvent createTurretAngleUpdate(GameObjectID serial, Vector2D location, double angle) {
        UpdateEvent event = new UpdateEvent();
        event.type = Type.UPDATE_TURRET_ANGLE;
        event.serial = serial;
        event.location.setTo(location);
        event.val = angle;
        return event;
    }

    public static UpdateEvent createColorUpdate(GameObjectID serial, Vector2D location, Color color) {
        UpdateEvent event = new UpdateEvent();
        event.type = Type.UPDATE_COLOR;
        event.serial = serial;
        event.location.setTo(location);
        // A Color travels as its packed ARGB int stored in the double. For example, opaque red
        // gives getRGB() -65536, which is sent as -65536.0. processEvent casts it back to int and
        // builds a Color with alpha enabled, restoring alpha 255.
        event.val = color.getRGB();
        return event;
    }

    @Override
    public void read(ByteBuffer bb, ADUFactory factory) throws ADUReadException {
        super.read(bb, factory);
        type = Type.read(bb);
        val = bb.getDouble();
        location.setTo(Vector2D.read(bb, factory));
        serial = GameObjectID.read(bb, factory);
    }

    @Override
    public int write(ByteBuffer bb) {
        int start = bb.position();
        super.write(bb);

        type.write(bb);
        bb.putDouble(val);


        location.write(bb);
        serial.write(bb);
        
        return bb.position() - start;
    }

    @Override
    public int getType() {
        return SimulationEventFactory.ADU_UPDATE;
    }

    @Override
    public void processEvent(long timestamp, WorldSimulator ws) {
        if (type == null) {
            System.err.println("Uknown event:" + this);
            return;
        }
        // A missing serial yields null here; the instanceof checks below then skip the property
        // change, and only the log at the end reports it.
        GameObject object = ws.getObject(serial);

        switch (type) {
            case UPDATE_VELOCITY:
                if (object instanceof MobileObject) {
                    ((MobileObject) object).setVelocity(val);
                }
                break;
            case UPDATE_ANGLE:
                if (object instanceof MobileObject) {
                    ((MobileObject) object).setAngle(val);
                }
                break;
            case UPDATE_COLOR:
                if (object != null) {
                    object.setColor(new Color((int) val, true));
                }
                break;
            case UPDATE_TURRET_ANGLE:
                if (object instanceof TankObject) {
                    ((TankObject) object).setTurretAngle(val);
                }
                break;
            default:
                System.err.println("Uknown event:" + this);
        }
        // The location is applied to every object found, even when the property branch did nothing
        // because of a subclass mismatch or TOTAL.
        if (object != null) {
            object.location.setTo(location);
        }
        if (object == null) {
            System.err.println("Cannot find object to update!");
        }
    }

    @Override
    public String toString() {
        return "UpdateEvent  - source: " + source + " sliceID: " + sliceID + " tick: " + tick
                + " seq: " + seq + " type : " + type + " serial: " + serial + " val: " + val;

    }
}
