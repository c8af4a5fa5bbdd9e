/*
 * Draws immovable scenery: unless destroyed, it fills its shape in its colour at its location plus
 * the pan offset and outlines it in black, using the stored vertices with no rotation transform.
 */
package obtabex.object;

import alf.util.Nid;

import java.awt.Color;
import java.awt.Graphics2D;

import obtabex.math2D.Polygon2D;

public class StaticObject extends GameObject {

    StaticObject() {                    // Default for Factory
    }

    public StaticObject(Polygon2D shape, Nid owner, int serial) {
        super(shape, owner, serial);
    }
    
    /** draw this object, with an x,y offset to allow for panning */
    public void draw(Graphics2D g, int x_offset, int y_offset) {
        if ( state == State.STATE_DESTROYED ) return;

        g.translate( location.x + x_offset, location.y + y_offset );
        g.setColor(color);
        g.fill( shape.getShape() );
        g.setColor(Color.black);
        g.draw( shape.getShape() );
        g.translate(-location.x - x_offset, -location.y - y_offset);
    }

}
