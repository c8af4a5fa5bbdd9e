/*
 * A mutable two-component double vector. In-place methods change the vector itself, and the "V"
 * variants build and return a new one. Rotation takes an angle in multiples of pi, or the cached
 * cosine and sine of a Transform2D. add(Transform2D) rotates and then translates.
 * subtract(Transform2D) translates back and then rotates the other way, so it reverses add up to
 * rounding and quantizing. setTo, add and rotate snap near-zero components to zero, but multiply,
 * divide and read do not.
 */
package obtabex.math2D;

import alf.ADUFactory;

import java.nio.ByteBuffer;

public class Vector2D implements Transformable2D {
	/**
	 * Components whose absolute value is below this become exactly 0 in quantize.
	 */
	private static final double SMALL_VALUE = 0.0001;
	// 2D Vector class
	public double x;
	public double y;

	public Vector2D() {
		this(0.0, 0.0);
	}

	public Vector2D(Vector2D v) {
		this(v.x, v.y);
	}

	public Vector2D(double x, double y) {
		setTo(x, y);
	}

	/**
	 * Uses exact double comparison, so (0.1+0.2, 0) does not equal (0.3, 0).
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof Vector2D))
			return false;
		Vector2D v = (Vector2D) obj;
		return v.x == x && v.y == y;
	}

	public int hashCode() {
		// Casting truncates toward zero, so (1, 0.5) hashes to (int)63.5 = 63; equal vectors
		// always share a hash.
		return (int) (63 * x + y);
	}

	public boolean equals(double x, double y) {
		return this.x == x && this.y == y;
	}

	public void setTo(Vector2D v) {
		setTo(v.x, v.y);
	}

	public void setTo(double x, double y) {
		this.x = x;
		this.y = y;
		quantize();
	}

	public void add(double x, double y) {
		this.x += x;
		this.y += y;
		quantize();
	}

	public void subtract(double x, double y) {
		add(-x, -y);
	}

	public void add(Vector2D v) {
		add(v.x, v.y);
	}

	public Vector2D addV(Vector2D v) {
		return new Vector2D(x+v.x, y+v.y);
	}

	public void subtract(Vector2D v) {
		add(-v.x, -v.y);
	}

	public Vector2D subtractV(Vector2D v) {
		return new Vector2D(x-v.x, y-v.y);
	}

	public void multiply(double s) {
		// No quantize here, so scaling by a tiny factor can leave components below SMALL_VALUE.
		x = x*s;
		y = y*s;
	}

	public Vector2D multiplyV(double s) {
		return new Vector2D(x*s, y*s);
	}

	public void divide(double s) {
		x = x/s;
		y = y/s;
	}

	public Vector2D divideV(double s) {
		return new Vector2D(x/s, y/s);
	}

	public double length() {
		return Math.sqrt(x*x+y*y);
	}

	public double length2() {
		return x*x+y*y;
	}

	public void normalize() {
		// A zero vector gives NaN components, since 0/0 is NaN in double arithmetic.
		divide(length());
	}

	// return unit vector
	public Vector2D getUnitVector() {
		Vector2D v = new Vector2D(this);
		v.normalize();
		return v;
	}

	// normal (rotated 90 degrees counter-clockwise)
	public Vector2D getNormal() {
		// For (3,4) this builds (-4,3), which normalizes to (-0.8,0.6).
		Vector2D v = new Vector2D(-y, x);
		v.normalize();
		return v;
	}

	// rotate by angle (in multiples of pi)
	// multiply as complex number
	public void rotate(double angle) {
		// With angle 0.5, (1,0) becomes (about 6e-17, 1), and quantize snaps it to (0,1).
		rotate(Math.cos(angle*Math.PI), Math.sin(angle*Math.PI));
	}

	// rotate by angle using cos/sin
	private void rotate(double cosAngle, double sinAngle) {
		// Both results are kept in locals so that newY still uses the old x.
		double newX = x*cosAngle-y*sinAngle;
		double newY = x*sinAngle+y*cosAngle;
		x = newX;
		y = newY;
		quantize();
	}

	// add a rotation and translation to ourself
	public void add(Transform2D xform) {
		// Rotation is applied before translation, about the origin; the reverse order would also
		// rotate the transform's location.
		addRotation(xform);
		add(xform.getLocation());
	}

	// return ourself, rotated and translated by the specified transform
	public Vector2D addV(Transform2D xform) {
		Vector2D v = new Vector2D(x, y);
		v.addRotation(xform);
		v.add(xform.getLocation());
		return v;
	}

	// translate by -xform location, then rotate by the inverse of xform
	public void subtract(Transform2D xform) {
		// Undoes add(Transform2D) in reverse order: first remove the translation, then the
		// rotation.
		subtract(xform.getLocation());
		subtractRotation(xform);
	}

	public Vector2D subtractV(Transform2D xform) {
		Vector2D v = new Vector2D(x, y);
		v.subtract(xform.getLocation());
		v.subtractRotation(xform);
		return v;
	}

	public void addRotation(Transform2D xform) {
		rotate(xform.getCosAngle(), xform.getSinAngle());
	}

	public void subtractRotation(Transform2D xform) {
		// Negating only the sine rotates by minus the angle, because cosine is even and sine is
		// odd.
		rotate(xform.getCosAngle(), -xform.getSinAngle());
	}

	public double getDotProduct(Vector2D v) {
		return x*v.x+y*v.y; // sum of per-component products
	}

	public double getDistanceSq(Vector2D v) {
		double dx = v.x-x;
		double dy = v.y-y;
		return (dx*dx+dy*dy);
	}

	public double getDistance(Vector2D v) {
		return Math.sqrt(getDistanceSq(v));
	}

	public void setLength(double newLength) {
		// For example, (3,4) with newLength 10 normalizes to (0.6,0.8) and then scales to (6,8).
		normalize();
		multiply(newLength);
	}

	public static Vector2D read(ByteBuffer bb, ADUFactory factory) {
		Vector2D vec = new Vector2D();
		vec.myRead(bb, factory);
		return vec;
	}

	private void myRead(ByteBuffer bb, ADUFactory factory) {
		// Reads x then y, the same order write uses; the values are assigned directly without
		// quantizing.
		x = bb.getDouble();
		y = bb.getDouble();
	}

	// write this instance to the buffer
	public int write(ByteBuffer bb) {
		// Returns the number of bytes written, which is 16 for the two doubles.
		int pos = bb.position();
		bb.putDouble(x);
		bb.putDouble(y);
		return bb.position() - pos;
	}

	public String toString() {
		return "("+x+","+y+")";
	}

	// eliminate values too close to 0
	protected void quantize() {
		// Each component is snapped on its own, so (0.00005, 2) becomes (0, 2).
		if(Math.abs(x)<SMALL_VALUE)
			x = 0.0;
		if(Math.abs(y)<SMALL_VALUE)
			y = 0.0;
	}

	public Vector2D clone() {
		return new Vector2D(this);
	}
}
