/*
 * Declares in-place operations that shift a value by a vector, or rotate and move it by a
 * transform's angle and location.
 */
package obtabex.math2D;

public interface Transformable2D {

	// basic transformations
	public void add(Vector2D v);

	public void subtract(Vector2D v);

	public void add(Transform2D xform);

	public void subtract(Transform2D xform);

	public void addRotation(Transform2D xform);

	public void subtractRotation(Transform2D xform);
}
