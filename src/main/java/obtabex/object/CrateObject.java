package obtabex.object;

import alf.util.Nid;

import java.awt.Color;
import java.awt.Graphics2D;

import obtabex.ObtaBexConfig;
import obtabex.math2D.Polygon2D;
import obtabex.math2D.Vector2D;

/**
 * CrateObjects are a unique type of StaticObjects that can be destroyed.
 */

public class CrateObject extends StaticObject {

	//Crate shape of the bounding box
	private static Polygon2D getCrateShape() {
		// A 30 by 30 square centered on the location.
		Vector2D v1=new Vector2D(15,15);
		Vector2D v2=new Vector2D(15,-15);
		Vector2D v3=new Vector2D(-15,-15);
		Vector2D v4=new Vector2D(-15,15);

		return new Polygon2D(v1,v2,v3,v4);
	}

	//Crate shape drawn on top of the bounding box
	private static Polygon2D createDrawShape() {
		// A 10-wide vertical stripe spanning the crate's full height.
		Vector2D v1=new Vector2D(5,15);
		Vector2D v2=new Vector2D(5,-15);
		Vector2D v3=new Vector2D(-5,-15);
		Vector2D v4=new Vector2D(-5,15);

		return new Polygon2D(v1,v2,v3,v4);
	}

	private Polygon2D drawShape;

	/**
	 * Factory-made crates still get a shape, from initObject.
	 */
	CrateObject() {
		drawShape=createDrawShape();
	}

	public CrateObject(Vector2D location, Nid owner, int serial) {
		super(getCrateShape(),owner,serial);
		drawShape=createDrawShape();
		this.location.setTo(location);
		dest_location.setTo(location);
	}

	protected void initObject() {
		super.initObject();
		color=ObtaBexConfig.DEFAULT_CRATE_COLOR;
		hitpoints=ObtaBexConfig.CRATEOBJECT_FULL_HITPOINTS;
		// Set here because read does not restore shape; the full constructor then overwrites it
		// with an equal shape.
		shape=getCrateShape();
	}

	//Draws the bounding rectangle with the stripe on top of the shape
	public void draw(Graphics2D g, int x_offset, int y_offset) {
		if(state==State.STATE_DESTROYED)
			return;
		g.translate(location.x+x_offset,location.y+y_offset);
		g.setColor(color);
		g.fill(shape.getShape());
		g.setColor(Color.black);
		g.draw(shape.getShape());
		g.draw(drawShape.getShape());
		// Restore g's origin for whatever draws next.
		g.translate(-location.x-x_offset,-location.y-y_offset);
	}

	public int getType() {
		return GameObjectFactory.ADU_CRATE;
	}

	public String printType() {
		return "CrateObject";
	}

}
