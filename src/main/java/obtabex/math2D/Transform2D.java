package obtabex.math2D;

import alf.ADUFactory;

import java.nio.ByteBuffer;

/**
 * Encapsulates a position and rotation.
 */

public class Transform2D {
	/**
	 * Angles are in multiples of pi, so 0.5 is a quarter turn and 2 is a full turn.
	 */
	private static final double SMALL_VALUE = 0.0001;
	//position
	protected Vector2D    location;

	//orientation
	protected double      angle;
	private double cosAngle; //cos(angle)
	private double sinAngle; //sin(angle)

	public Transform2D() {
		this(0.0,0.0);
	}

	public Transform2D(double x,double y) {
		location = new Vector2D(x,y);
		setAngle(0.0);
	}

	/**
	 * The fresh vector makes setTo copy into our own location instead of sharing xform's.
	 */
	public Transform2D(Transform2D xform) {
		location = new Vector2D();
		setTo(xform);
	}

	//create Transform based on a rotation amount
	public static Transform2D getRotationalTransform(double angle) {
		Transform2D xform = new Transform2D();
		xform.setAngle(angle);
		return xform;
	}

	// a transform with another transform by adding the rotational angle and
	// location.
	public void add(Transform2D xform) {
		location.add(xform.location);
		// The sum is neither reduced nor quantized here, so angle may fall anywhere in (-4,4).
		angle += xform.angle%2;
		cosAngle = Math.cos(angle*Math.PI);
		sinAngle = Math.sin(angle*Math.PI);
	}

	//copy another transform to us
	public void setTo(Transform2D xform) {
		location.setTo(xform.location);
		angle    = xform.angle;
		cosAngle = xform.cosAngle;
		sinAngle = xform.sinAngle;
	}

	public Vector2D getLocation() {
		return location;
	}

	public double getCosAngle() {
		return cosAngle;
	}

	public double getSinAngle() {
		return sinAngle;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		// Java's % keeps the sign, so 2.5 becomes 0.5 and -2.5 becomes -0.5.
		this.angle = angle%2;
		cosAngle = Math.cos(angle*Math.PI);
		sinAngle = Math.sin(angle*Math.PI);
		// cos and sin are already computed, so snapping a tiny angle to 0 leaves them unsnapped.
		quantize();
	}

	//rotate by a certain amount
	public void rotateAngle(double angle) {
		if(angle==0.0)
			return;
		setAngle(this.angle+angle);
	}

	public static Transform2D read(ByteBuffer bb, ADUFactory factory) {
		Transform2D transform = new Transform2D();
		transform.myRead(bb,factory);
		return transform;
	}

	private void myRead(ByteBuffer bb, ADUFactory factory) {
		location = Vector2D.read(bb,factory);
		setAngle(bb.getDouble());
	}

	// write this instance to the buffer
	public int write(ByteBuffer bb) {
		// Writes 24 bytes: x, y, then angle, the order read expects.
		int pos = bb.position();
		location.write(bb);
		bb.putDouble(angle);
		return bb.position() - pos;
	}

	//print out in human-readable form, for debugging
	public String toString() {
		return location+", angle:"+angle;
	}

	//eliminate values too close to 0
	protected void quantize() {
		if(Math.abs(angle)<SMALL_VALUE)
			angle = 0.0;
	}

	public Transform2D clone() {
		return new Transform2D(this);
	}
}
