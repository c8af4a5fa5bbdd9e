package obtabex.math2D;

import java.awt.Polygon;
import java.awt.Shape;

/** A simple class that keeps an array of Vector2Ds to represent a polygon.
*/
public class Polygon2D implements Transformable2D {

	/**
	 * Only the first numVertices entries are vertices. Any later entries are spare vectors kept
	 * for reuse.
	 */
	private Vector2D v[]; // array of vectors/vertices
	private int numVertices; // number of vertices
	private Polygon2D boundingRect = null; // the bounding rectangle
	/**
	 * Any negative value means "not computed yet"; every change to the vertex list resets it to
	 * -99.
	 */
	private double boundingRadius = -99;
	private Shape shape; // for drawing (cache of the shape) to make it fast

	// create an empty polygon
	public Polygon2D () {
		numVertices = 0;
		v = new Vector2D[0];
	}
	public Polygon2D (Vector2D vert1, Vector2D vert2, Vector2D vert3) {
		this(new Vector2D[] {vert1, vert2, vert3});
	}

	public Polygon2D (Vector2D vert1, Vector2D vert2, Vector2D vert3, Vector2D vert4) {
		this(new Vector2D[] {vert1, vert2, vert3, vert4});
	}
	
	 /**
	  * Keeps the caller's array itself, so later changes to that array or its vectors also change
	  * this polygon.
	  */
	 public Polygon2D (Vector2D[] vertices) {
    	v = vertices;
    	numVertices = v.length;
    }
	
	// quick copy
	public Polygon2D (Polygon2D p) {
		numVertices = 0;
		v = new Vector2D[0];
		setTo(p);
	}
	
	// quick copy (may cause garbage...)
	public void setTo (Polygon2D p) {
        // Copies coordinates into this polygon's own vectors rather than sharing p's.
        // ensureCapacity must run first so v[i] exists. The caches are dropped, not copied.
        numVertices = p.numVertices;
        ensureCapacity(numVertices);
    
        for (int i = 0; i < numVertices; i++) {
            v[i].setTo(p.v[i]);
        }
        
        boundingRect = null; // no copy man
        shape = null;
        boundingRadius = -99;
    }
    
	// works like ensureCapacity in ArrayLists
	protected void ensureCapacity(int n) {
    	// Grows only. New slots get fresh vectors so setTo can write into them.
    	if (v.length < n) {
    		Vector2D v2[] = new Vector2D[n];
    		System.arraycopy(v, 0, v2, 0, v.length);
    		
    		for (int i = v.length; i < v2.length; i++) {
    			v2[i] = new Vector2D();
    		}
    		v = v2;
    	}
    }
	
	public int getNumVertices () {
		return numVertices;
	}
	public Vector2D getVertex (int i) {
		return v[i];
	}
	public Shape getShape () {
		if (shape != null) return shape;
		else {
			int[] xpoints = new int[numVertices];
        	int[] ypoints = new int[numVertices];

			for (int i=0; i<numVertices; i++) {
				// Casting truncates toward zero, e.g. 2.9 becomes 2 and -2.9 becomes -2.
				xpoints[i] = (int)v[i].x;
				ypoints[i] = (int)v[i].y;
			}
			
			shape = new Polygon(xpoints, ypoints, numVertices);
			return shape;
		}
	}
	
	
	// adds a vector to each vertex (translation)
	public void add (Vector2D vec) {
		for (int i=0; i<numVertices; i++) {
			v[i].add(vec);
		}
		// The cached rectangle is moved along with the vertices so it stays valid; only the shape
		// cache is dropped.
		if (boundingRect != null) boundingRect.add(vec);
		shape = null;
	}
	// subtracts a vector from each vertex (translation)
	public void subtract (Vector2D vec) {
		for(int i=0; i<numVertices; i++) {
			v[i].subtract(vec);
		}
		if (boundingRect != null) boundingRect.subtract(vec);
		shape = null;
	}
	
	// adds the translation vector and rotation vector to the vertices
	public void add (Transform2D trans) {
		// Rotates first, then translates. subtract applies the same two steps in reverse order, so
		// subtract(t) undoes add(t).
		addRotation(trans);
		
		// addRotation and add(Vector2D) already carry the cached rectangle along.
		add(trans.getLocation());
		
		shape = null;
	}
	
	public Polygon2D addT(Transform2D trans) {
		Polygon2D p = new Polygon2D(this);
		p.add(trans);
		return p;
	}
	// subtracts the translation vector and rotation vector to the vertices
	public void subtract (Transform2D trans) {
		subtract(trans.getLocation());
		
		// As in add, the nested calls already carry the cached rectangle along.
		subtractRotation(trans);
		
		shape = null;
	}
	
	/** adds rotation from transform to vertices
	*/
	public void addRotation (Transform2D trans) {
		for (int i=0; i<numVertices; i++) {
			v[i].addRotation(trans);
		}
		if (boundingRect != null) boundingRect.addRotation(trans);
		shape = null;
	}
	
	/** subtracts the rotation vector fro the vertices
	*/
	public void subtractRotation (Transform2D trans) {
		for (int i=0; i<numVertices; i++) {
			v[i].subtractRotation(trans);
		}
		if (boundingRect != null) boundingRect.subtractRotation(trans);
		shape = null;
	}
	
	/** delete a vertex
	*/
	protected void deleteVertex (int vertex) {
		// The removed vector is parked in the last array slot for reuse. The shift runs over the
		// whole array, not just numVertices.
		Vector2D v2 = v[vertex]; // recycle
		for (int i=vertex; i<v.length-1; i++) {
			v[i] = v[i+1];
		}
		v[v.length-1] = v2;
		numVertices--;
		boundingRect = null;
		shape = null;
		boundingRadius = -99;
	}
	
	// insert a vertex at a new place
	protected void insertVertex(int vertex, double x, double y) {
		// Requires v.length > numVertices, because the vector in the last array slot is reused for
		// the new point.
		Vector2D v2 = v[v.length-1]; // re-using vector
		v2.x = x;
		v2.y = y;
		for (int i=v.length-1; i>vertex; i--) v[i] = v[i-1]; // move them right
		v[vertex] = v2;
		numVertices++;
		boundingRect = null;
		shape = null;
		boundingRadius = -99;
	}
	
	/** returns true if point is inside the polygon
	*/
	public boolean containsPoint(Vector2D p) {
		// Splits the polygon into fan triangles (0, i-1, i). p is inside a triangle when it lies
		// on the same side of each edge as the opposite vertex; a point on an edge counts as
		// inside. The local v hides the field.
		Vector2D u = new Vector2D();
		Vector2D v = new Vector2D();
		Vector2D d = new Vector2D();
		u.setTo(getVertex(0));
		v.setTo(getVertex(1));
		
		for (int i=2; i<numVertices; i++) {
			d.setTo(getVertex(i));
			boolean ok1 = false, ok2 = false, ok3 = false;
            double grad1 = Double.POSITIVE_INFINITY, grad2 = Double.POSITIVE_INFINITY, grad3 = Double.POSITIVE_INFINITY;
            double c1 = 0; double c2 = 0; double c3 = 0;
                    
            // A vertical edge has no slope, so the sides are compared by x instead.
            if(u.x != v.x) {
                grad1 = (u.y - v.y)/(u.x - v.x);
                c1 = u.y - grad1*u.x;
                ok1 = (d.y - grad1*d.x - c1)*(p.y - grad1*p.x - c1) >= 0;
            }
            else ok1 = (d.x - u.x)*(p.x - u.x) >= 0;
                    
            if(v.x != d.x) {
                grad2 = (v.y - d.y)/(v.x - d.x);
                c2 = v.y - grad2*v.x;
                ok2 = (u.y - grad2*u.x - c2)*(p.y - grad2*p.x - c2) >= 0;
            }
            else ok2 = (u.x - v.x)*(p.x - v.x) >= 0;
                    
            if(d.x != u.x) {
                grad3 = (d.y - u.y)/(d.x - u.x);
                c3 = d.y - grad3*d.x;
                ok3 = (v.y - grad3*v.x - c3)*(p.y - grad3*p.x - c3) >= 0;
            }
            else ok3 = (v.x - d.x)*(p.x - d.x) >= 0;
                    
            if(ok1 && ok2 && ok3) return true;

			v.setTo(d);
		}
		return false;
	}
	
	/** returns true if this polygon intersects with another
	*/
	public boolean intersects (Polygon2D p) {
		for (int i=0; i<p.getNumVertices(); i++) {
			if (containsPoint(p.getVertex(i))) return true; // they intersect
		}
		
		// The reverse call tests this polygon's vertices against p.
		return p.revIntersects(this);
		
	}
	
	private boolean revIntersects (Polygon2D p) {
		for (int i=0; i<p.getNumVertices(); i++) {
			if (containsPoint(p.getVertex(i))) return true;
		}
		return false;
	}
	
	public boolean intersectsLine(Vector2D s, Vector2D t) {
		Vector2D u = new Vector2D();
		Vector2D v = new Vector2D();
		for (int i=0; i<numVertices; i++) {
			u.setTo(getVertex(i));
			// The modulo wraps the last edge back to vertex 0.
			v.setTo(getVertex((i+1)%getNumVertices()));
			if (linesIntersect(s, t, u, v)) return true; 
		}
		return false;
	}
	
	/** returns true if the line segments a to b and the line segment s to t intersect */
	public static boolean linesIntersect (Vector2D a, Vector2D b, Vector2D s, Vector2D t) {
		Vector2D v1 = s.subtractV(a);
		Vector2D v2 = b.subtractV(a);
		Vector2D v3 = t.subtractV(s);
		
		// Example: a=(0,0), b=(2,0), s=(1,-1), t=(1,1) gives p1=2, p2=4, p3=2, so lambda=0.5 and
		// mu=0.5, which is a hit. When p2 is 0 the lines are parallel and the result is false.
		double p1 = v1.x * v2.y - v2.x * v1.y;
		double p2 = v2.x * v3.y - v3.x * v2.y;
		double p3 = v1.x * v3.y - v3.x * v1.y;
    
		if (p2 != 0) { // avoid division by zero
			double lambda = p1 / p2;
			double mu = p3 / p2;
			if ((0 <= lambda) && (lambda <= 1) && (0 <= mu) && (mu <= 1)) return true;
		}
		return false;
	}
	
	public void insertVertex(int i, Vector2D vec) {
		// Builds an array of exactly numVertices+1 entries and stores vec itself. i must be
		// between 0 and numVertices.
		Vector2D dup[] = new Vector2D[numVertices+1];
		System.arraycopy(v, 0, dup, 0, i); //move old ones over
		dup[i] = vec; // add new one
		System.arraycopy(v, i, dup, i+1, numVertices-i); // shift the rest right by one
		v = dup;
		numVertices++;
		boundingRect = null;
		shape = null;
		boundingRadius = -99;
	}
	
	/** Returns the bounding radius, which is half the diagonal of the polygon's bounding rectangle
	*/
	public double getBoundingRadius () {
		// Example: a 4x3 rectangle has a diagonal of 5 from corner 0 to corner 2, giving a radius
		// of 2.5.
		if (boundingRadius < 0) {
			if (boundingRect == null) calcBoundingRectangle();
			Vector2D v1 = boundingRect.getVertex(0);
			Vector2D v2 = boundingRect.getVertex(2);
			boundingRadius = v1.subtractV(v2).length()/2;
		}
		
		return boundingRadius;
		
	}
	
	/** Calculates the object's minimum-area bounding rectangle. */
	public Polygon2D calcBoundingRectangle () {
		// For each edge, projects the other vertices onto the edge line to find the rectangle's
		// length, and uses the farthest vertex for its height. The rectangle with the smallest
		// area is kept.
		if (boundingRect != null) return boundingRect; // it must have been calculated already
		double minimumArea = Double.MAX_VALUE;
		
		Vector2D u = new Vector2D();
		Vector2D v = new Vector2D();
		Vector2D d = new Vector2D();
		for (int i=0; i<numVertices; i++) {
			u.setTo(getVertex(i)); // choose vertex i  as the starting point
			v.setTo(getVertex((i+1)%getNumVertices()));
			
			double lamba_min = 0.0;
            double lamba_max = 1.0;
            double max_height = 0.0;
            Vector2D vh = new Vector2D(); // vertex farthest from the edge
            Vector2D vh_normal = new Vector2D();
            
            Vector2D v21 = v.subtractV(u); // direction of egde u->v, will be used to find angle of rectangle
            
            Vector2D v31 = new Vector2D();
            Vector2D vtmp = new Vector2D();
			Vector2D v1 = new Vector2D(); // default values of the 1, 2, 3, and 4 rectangle coners
			v1.setTo(u);
			Vector2D v2 = new Vector2D();
			v2.setTo(v);
			Vector2D v3 = new Vector2D();
			Vector2D v4 = new Vector2D();
			
			
			for (int j=0; j<getNumVertices(); j++) {
				if (j == i || j == (i+1)%getNumVertices()) continue; // ignore the edge's own vertices
				d.setTo(getVertex(j)); // choose vertex j (not i or i+1!)
				
				v31 = d.subtractV(u); // vector from u to d
				
				// lambda is 0 at u and 1 at v. Example: u=(0,0), v=(2,0), d=(3,1) gives 6/4 = 1.5,
				// so the foot of d is (3,0).
				double lambda = v31.getDotProduct(v21) / v21.getDotProduct(v21);
				vtmp = v21.multiplyV(lambda);
				vtmp.add(u); // to point
				
				if (lambda < lamba_min) {
					lamba_min = lambda;
					v1.setTo(vtmp);
				}
				if (lambda > lamba_max) {
					lamba_max = lambda;
					v2.setTo(vtmp);
				}
				
				// now test all the heights
				vtmp.subtract(d);
				if (vtmp.length2() > max_height) {
					vh.setTo(d);
					vh_normal.setTo(vtmp);
					// Squared lengths give the same ordering as real lengths, so no sqrt is
					// needed.
					max_height = vtmp.length2(); // save time by just using norm (no sqrt so no deviation)
				}
			}
			
			v3.setTo(v2);
            v3.subtract(vh_normal);
            v4.setTo(v1);
            v4.subtract(vh_normal); 
			
			// area
			
			d.setTo(v1);
			d.subtract(v2);
			double area = d.length() * vh_normal.length();
			
			if (area < minimumArea) {
				boundingRect = new Polygon2D(v1, v2, v3, v4);
				minimumArea = area;
			}
		}
		return boundingRect;
	}
	
	/**
	 * With no vertices this returns positive infinity; the other three methods behave the same way
	 * with their own infinity.
	 */
	public double minX() {
        double minX = Double.POSITIVE_INFINITY;
        for (int i = 0; i < numVertices; i++) {
            if (v[i].x < minX) minX = v[i].x;
        }
        
        return minX;
    }
	public double minY() {
        double minY = Double.POSITIVE_INFINITY;
        for (int i = 0; i < numVertices; i++) {
            if (v[i].y < minY) minY = v[i].y;
        }
        
        return minY;
    }
	
	public double maxX() {
        double maxX = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < numVertices; i++) {
            if (v[i].x > maxX) maxX = v[i].x;
        }
        
        return maxX;
    }
	public double maxY() {
        double maxY = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < numVertices; i++) {
            if (v[i].y > maxY) maxY = v[i].y;
        }
        
        return maxY;
    }
	
	
	public String toString() {
		StringBuilder sb = new StringBuilder("Polygon2D with " + numVertices + " vertices:");
		
		for (int i=0; i<numVertices; i++) {
			sb.append("\n" + i + ". " + v[i]);
		}
		
		return sb.toString();
	}

}
