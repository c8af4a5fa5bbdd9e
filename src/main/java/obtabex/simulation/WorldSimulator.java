package obtabex.simulation;

import alf.util.Nid;

import hydra.adu.SliceInfo;
import hydra.event.HydraEvent;
import hydra.event.HydraEventQueue;
import hydra.util.LoadManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obtabex.TankClient;
import obtabex.ObtaBexConfig;
import obtabex.TankNode;
import obtabex.TankSlice;
import obtabex.math2D.Polygon2D;
import obtabex.math2D.Vector2D;
import obtabex.object.CollectibleObject;
import obtabex.object.CrateObject;
import obtabex.object.GameObject;
import obtabex.object.GameObjectID;
import obtabex.object.MobileObject;
import obtabex.object.Projectile;
import obtabex.object.StaticObject;
import obtabex.object.TankObject;

/**
 * Simulate a world with object collisions, etc.
 */
public class WorldSimulator 
{
	/**
	 * These are just basic constants
	 */
	public static enum Scrolling { SCROLL_LEFT, SCROLL_RIGHT, SCROLL_UP, SCROLL_DOWN };

    /**
     * The filename of the background image.
     */
    public static String background_name = "background.gif";
    
    /**
     * The tile prefix and suffix, e.g. "tile_A.gif" 
     */
    private static String tile_prefix = "tile_", tile_suffix = ".gif";

    /**
     * The size of the world(map)
     */
    private int worldWidth;
    private int worldHeight;
    private int tilesize;
    
    private TankSlice parent;
    
    /**
     * The tank client
     */
    private TankClient client;
    
    /**
     * The info we use for hydra
     */
    private SliceInfo sliceinfo;
    
    /**
     * Event Queue
     */
    private HydraEventQueue<HydraEvent> queue;
    
    /**
     * The location of the screen on the map.
     */
    private int x_pos = 0, y_pos = 0;

    /**
     * The currently focused object
     */
    private GameObject focus;
    
    /**
     * The lists of objects to draw
     */
    private Map<GameObjectID, GameObject> objectMap = new HashMap<GameObjectID, GameObject>();
    private List<GameObject> objectList;
    
    /**
     * The array that defines the background image
     */
    private Image[][] tiles;
    
    /**
     * The background image
     */
    private Image background;

    /**
     * Whether to draw background or not
     */
    private boolean drawBackground = true;
    
    /**
     * Thread to run the simulation in
     */
    private SimulationThread simThread;
    
    /**
     * Hold the last simulation time so we can get more consistent elapsedTimes
     */
    private long lastSimulationTime = -1;
    
    public static WorldSimulator createWorld(String mapfile, HydraEventQueue<HydraEvent> queue)
    {
    	return createWorld(mapfile, null, queue, false);
    }
    
    public static WorldSimulator createWorld(String mapfile, TankNode node, HydraEventQueue<HydraEvent> queue, boolean createObjects)
    {
    	char definition = 'A';
    	List<Image> list = new ArrayList<Image>();
    	List<String> lines = new ArrayList<String>();
    	int width = 0;
    	int height = 0;

    	// Tile images are loaded as tile_A.gif, tile_B.gif and so on until the first missing one,
    	// and the list index is the letter minus 'A'. A gap in the letters ends loading there.
    	Image next = null;
    	
    	//Load the images
    	while ((next = LoadManager.loadImage(ObtaBexConfig.getImageDirectory(), tile_prefix + definition + tile_suffix)) != null)
    	{
    		list.add(next);
    		definition++;
    	}
    	
    	WorldSimulator newMap;
    	
    	// this code will parse the file...
	    try 
	    {
	    	BufferedReader reader = LoadManager.createReader(ObtaBexConfig.getMapDirectory(), mapfile);
	    	
	    	// A map file that cannot be opened yields null instead of a world.
	    	if (reader == null)
	    	{
	    		System.out.println("Failure opening map file!");
	    		return null;
	    	}
	    	
	    	String line;

	    	while((line = reader.readLine()) != null)
	    	{
	    		// Lines starting with # are comments and count toward neither width nor height.
	    		if (!line.startsWith("#"))
				{
		    		lines.add(line);
		    		// width is the longest map line, so shorter lines leave their remaining cells
		    		// null, with no tile.
		    		width = Math.max(width, line.length());
				}
	    	}
	    	
	    	reader.close();
	    }
	    catch (IOException e)
	    {
	    	System.out.println(e);
	    	// A read error ends the whole process.
	    	System.exit(-1);
	    }

		height = lines.size();
		
		newMap = new WorldSimulator(width, height, queue);
    	
		// Only a TankSlice supplies sliceinfo here. Otherwise it comes from setClient or is polled
		// by the simulation thread.
		if (node instanceof TankSlice)
		{
			newMap.parent = (TankSlice)node;
			newMap.sliceinfo = newMap.parent.getSliceInfo();
		}

		newMap.loadBackground(background_name);
		
		int tile_size = ObtaBexConfig.TILE_SIZE;
		
		for (int y = 0; y < height; y++)
		{
			String l = lines.get(y);
			
			for (int x = 0; x < l.length(); x++)
			{
				definition = l.charAt(x);
				int image_index = definition - 'A';

				// A letter with a loaded image becomes a tile. Otherwise, only when creating
				// objects for a node, 'h' places a CollectibleObject and 'o' a CrateObject at the
				// tile centre. Every other character leaves the cell empty.
				if (image_index >= 0 && image_index < list.size())
				{
					newMap.setTile(x, y, list.get(image_index));					
				}
				else if (createObjects && node != null)
				{
					if (definition == 'h')
						newMap.addObject(new CollectibleObject(getVectorLocation(x, y, tile_size), node.getNid(), node.getSerial()));
					else if (definition == 'o')
						newMap.addObject(new CrateObject(getVectorLocation(x, y, tile_size), node.getNid(), node.getSerial()));
				}
			}
		}	
    
		//Save these as world heights and widths
    	newMap.setWorldHeight(height*tile_size);
    	// The world pixel width follows the longest map line, as the tile grid does.
    	newMap.setWorldWidth(width*tile_size);
    	newMap.setTileSize(tile_size);

    	return newMap;
    }
    
    /**
     * Construct a tile map of the specified width and height. All the
     * elements in the tile map are set to null.
     */
    private WorldSimulator(int width, int height, HydraEventQueue<HydraEvent> queue)
    {
        // Indexed tiles[x][y], column first, so getTileWidth is the outer length.
        tiles = new Image[width][height];
        this.queue = queue;
    }

    public void setClient(TankClient client)
    {
    	this.client = client;
    	sliceinfo = client.getSliceInfo();
    }

    /**
     * Load the background image from a file.
     */
    private boolean loadBackground(String filename)
    {
        Image backgnd = LoadManager.loadImage(ObtaBexConfig.getImageDirectory(),filename);
        if (backgnd != null) {
            setBackground(backgnd);
            return true;
        }
        return false;
    }

    public long getCurrentTick()
    {
    	// -1 means no tick source is known yet.
    	if (sliceinfo != null)
    		return sliceinfo.getCurrentTick();
    	else
    		return -1;
    }
    
    
    ////////////////////////PUBLIC UTILS FOR DEALING WITH SIZE
    
    /**
     * Gets the width of the tile map in number of tiles.
     */
    public int getTileWidth()
    { return tiles.length; }

    /**
     * Gets the height of the tile map in number of tiles.
     */
    public int getTileHeight()
    { return tiles[0].length; }
    
    public void setWorldWidth(int width)
    { worldWidth = width; }
    
    public void setTileSize(int size)
    { tilesize = size; }
    
    public void setWorldHeight(int height)
    { worldHeight = height; }
    
    public int getWorldWidth()
    { return worldWidth; }
    
    public int getWorldHeight()
    { return worldHeight; }
    
    /**
     * Gets the image at the specified tile in the map.
     * @return The image or null if no tile exists at the
     * specified location.
     */
    private Image getTile(int x, int y)
    {
      if (x >= 0 && x < getTileWidth() &&
          y >= 0 && y < getTileHeight())
      {
          return tiles[x][y];
      }
      return null;
    }
    
    /**
     * Set the background image.
     */
    public void setBackground(Image img)
    { background = img; }

    /**
     * Gets the background image.
     */
    public Image getBackground()
    { return background; }

    /**
     * Sets the tile at the specified location.
     */
    private void setTile(int x, int y, Image tile)
    {
        tiles[x][y] = tile;
    }



    
    ////////////////////////PUBLIC MUTATION OPERATIONS FOR OBJECT MAINTENCE
    
    /**
     * Adds a sprite to this map.
     */
    public void addObject(GameObject obj)
    {
    	synchronized (objectMap)
    	{
    		// An object whose serial is already present is copied into the stored instance with
    		// setTo, so references held elsewhere, such as focus, stay current.
    		GameObject currentObj = objectMap.get(obj.getSerial());
    		
	    	if (currentObj != null)
	    	{
	    		currentObj.setTo(obj);
	    	}
	    	else
	    	{
	    		objectMap.put(obj.getSerial(), obj);
	    	}
	
	    	// Dropping the cached snapshot makes the next getObjectList build a fresh copy, and
	    	// lists already handed out stay unchanged.
	    	objectList = null;
    	}
    }

    /**
     * Removes a sprite from this map.
     */
    public void removeObject(GameObject obj)
    {
    	synchronized (objectMap) 
    	{
    		Object removed = objectMap.remove(obj.getSerial());
    		
    		if (removed != null)
    			objectList = null;
		}
    }

    public GameObject getObject(GameObjectID serial)
    {
    	GameObject object;
    	
    	synchronized (objectMap)
    	{
    		object = objectMap.get(serial);
    	}
    	
    	return object;
    }
    
    /**
     * Gets the list of objects currently in the map.
     */
    public List<GameObject> getObjectList()
    {
    	// Returns a snapshot shared by all callers until the next add or remove. Callers iterate
    	// it without the lock, so updateWorld can remove objects while walking its list.
    	synchronized (objectMap)
    	{
    		if (objectList == null)
    		{
    			objectList = new ArrayList<GameObject>(objectMap.values());
			}
    	
    		return objectList;
    	}
    }

    /**
     * Gets the number of objects currently in the map
     */
    public int numObjects()
    {
    	synchronized (objectMap)
    	{
    		return objectMap.size();
    	}
    }

    /**
     * Remove all objects belonging to this nid
     */
    public void removeObjects(Nid nid)
    {
    	synchronized (objectMap)
    	{
    		// Matching ids are collected first and removed afterwards, because removing from the
    		// map while iterating keySet would throw ConcurrentModificationException.
    		List<GameObjectID> list = new ArrayList<GameObjectID>();
    		
    		for (GameObjectID id : objectMap.keySet())
    		{
    			GameObject obj = objectMap.get(id);
    			if (nid.equals(obj.getSerial().getOwner()))
    				list.add(id);
    		}
    		
    		if (!list.isEmpty())
    		{
	    		for (GameObjectID id : list)
	    			objectMap.remove(id);
	    		objectList = null;
    		}
    	}
    }
    
    ////////////ONLY DRAWING METHODS BELOW :)
    
    /**
     * Draw with the current x_pos and y_pos
     */
    public void draw(Graphics2D g, int screenWidth, int screenHeight)
    {
    	if (focus != null)
    	{
    		// The camera jumps to focus only once focus drifts more than a quarter screen away: on
    		// an 800-pixel-wide screen, more than 200 pixels horizontally.
    		if (Math.abs(focus.location.x-x_pos) > screenWidth/4)
    			x_pos = (int)focus.location.x;
    		if (Math.abs(focus.location.y-y_pos) > screenHeight/4)
    			y_pos = (int)focus.location.y;
    	}
    	
    	draw(g, this, x_pos, y_pos, screenWidth, screenHeight);
    }
    
    
    /**
     * Set the draw background flag...
     */
    public void setDrawBackground(boolean on)
    {
        drawBackground = on;
    }
    
    
    public void toggleBackground()
    {
    	drawBackground = !drawBackground;
    }
    
    
    /**
     * Convert a number of pixels to a number of tiles.
     */
    public int pixelsToTiles(double pixels)
    {
        return pixelsToTiles((int)Math.round(pixels));
    }


    /**
     * Convert a number of pixels to a number of tiles.
     */
    public int pixelsToTiles(int pixels)
    {
        // The arithmetic shift is floor division by 64, also for negatives: 130 gives 2 and -1
        // gives -1. Negative pixels therefore map to negative tile indices, which getTile reports
        // as empty and getTileCollision as solid.
        return pixels >> ObtaBexConfig.TILE_SIZE_BITS;
    }


    /**
     * Converts a number of tiles to a number of pixels.
     */
    public int tilesToPixels(int numTiles)
    {
        return numTiles << ObtaBexConfig.TILE_SIZE_BITS;
    }
    
    /**
     * Gets the vector for the center of the specified tile
     */
    public static Vector2D getVectorLocation(int x, int y, int tileSize)
    {
    	// The tile origin always uses a 64-pixel grid, and tileSize only sets the offset to the
    	// centre. Tile (2,3) with tileSize 64 gives (160, 224).
    	double x1 = (x<<ObtaBexConfig.TILE_SIZE_BITS);
    	double y1 = (y<<ObtaBexConfig.TILE_SIZE_BITS);
    	
    	return new Vector2D(x1+tileSize/2, y1+tileSize/2);
    }

    
    /**
    * Draw the tile map.
    */
    public void draw(Graphics2D g, WorldSimulator map, int x_pos, int y_pos, int screenWidth, int screenHeight)
    {    
        if (g == null)
            return;
    
        // The map is drawn so that the object at x_pos is in the center of the screen.
        // Get the width & height of the world/map (in pixels)
        int mapWidth = tilesToPixels(map.getTileWidth());
        int mapHeight = tilesToPixels(map.getTileHeight());
    
        // Get the pixel location of the center of the map in the game.
        int offsetX = screenWidth/2 - Math.round(x_pos) - ObtaBexConfig.TILE_SIZE;
        // offsetX is clamped to [screenWidth - mapWidth, 0] so the view stops at the map edges.
        // The max is applied last, so a map narrower than the screen gets a positive offset.
        // Example: screen 800, x_pos 1000, 40 tiles (2560 px): 400 - 1000 - 64 = -664, which is
        // inside [-1760, 0].
        offsetX = Math.min(offsetX, 0);
        offsetX = Math.max(offsetX, screenWidth - mapWidth);
        int offsetY = screenHeight/2 - Math.round(y_pos) - ObtaBexConfig.TILE_SIZE;
        offsetY = Math.min(offsetY, 0);
        offsetY = Math.max(offsetY, screenHeight - mapHeight);
    
        // Clear the background (if needed):
        if (!drawBackground) {
            g.setColor(Color.black);
            g.fillRect(0,0,screenWidth,screenHeight);
        }

        // Get the scrolling position of the map
        int firstTileX = pixelsToTiles(-offsetX);
        // One extra tile covers the partial tile at the far edge. With offsetX -664 and an
        // 800-pixel screen, tiles 10 to 23 are drawn.
        int lastTileX = firstTileX + pixelsToTiles(screenWidth) + 1;
        int firstTileY = pixelsToTiles(-offsetY);
        int lastTileY = firstTileY + pixelsToTiles(screenHeight) + 1;

        // Get the background image (if any)
        Image background = map.getBackground();

        // Draw the tiles, or the background where there is no tile
        for (int y=firstTileY; y<=lastTileY; y++)
        {
            for (int x=firstTileX; x<=lastTileX; x++)
            {
            	Image image = map.getTile(x, y);

            	if (image != null)
            	{
                    g.drawImage(image,
                            tilesToPixels(x) + offsetX,
                            tilesToPixels(y) + offsetY, null);
            	}
            	else if (drawBackground && (background != null))
            	{
            		// Draw background
                    g.drawImage(background,
                            tilesToPixels(x) + offsetX,
                            tilesToPixels(y) + offsetY, null);
            	}
            }
        }
        
        Vector2D here = new Vector2D(tilesToPixels(firstTileX) + (screenWidth/2), tilesToPixels(firstTileY) + (screenHeight/2));
        // Objects are culled by distance from the tile-aligned screen centre, using half the
        // screen diagonal plus their own bounding radius. On an 800 by 600 screen the base radius
        // is 500.
        double radius = Math.sqrt(screenWidth*screenWidth + screenHeight*screenHeight)/2f;
        
        for (GameObject obj : map.getObjectList())
        {
        	if (obj.location.subtractV(here).length() < radius + obj.getBoundingRadius())
        	{
        		GameObject.State state = obj.getState();
        		if (state != GameObject.State.STATE_DESTROYED)
        			obj.draw(g, offsetX, offsetY);
        	}
        }
    }
    
    ///////////////////////UT METHODS
    
    public void setFocus(GameObject obj)
    {
    	focus = obj;
    }
    
    public GameObject getFocus()
    {
    	return focus;
    }
    
    /*
     * Move, and bound, the screen location
     */
    public synchronized void scroll(Scrolling mode, int screenWidth, int screenHeight)
    {
    	switch (mode)
    	{
    	case SCROLL_LEFT:
    		x_pos -= screenWidth/2;
    		break;
    	case SCROLL_RIGHT:
    		x_pos += screenWidth/2;
    		break;
    	case SCROLL_UP:
    		y_pos -= screenHeight/2;
    		break;
    	case SCROLL_DOWN:
    		y_pos += screenHeight/2;
    		break;
    	}

        // The screen position is clamped to [0, worldWidth - screenWidth/2]. The upper bound is
        // applied last and wins when the world is narrower than half the screen.
        x_pos = Math.max(0, x_pos);
        x_pos = Math.min(worldWidth - screenWidth/2, x_pos);
        y_pos = Math.max(0, y_pos);
        y_pos = Math.min(worldHeight - screenHeight/2, y_pos);
    }

    ////////////////////////METHODS FOR SIMULATING BEHAVIOR
    
    /**
     * Perform an update of the world 
     */
    public void updateWorld(long elapsed)
    {
    	List<GameObject> list = getObjectList();
    	
    	//First Pass: Figure out destination locations w/tile collisions
        for (GameObject obj : list)
        {
        	if (obj.getState() == GameObject.State.STATE_DESTROYED)
        		continue;
        	
        	if (obj instanceof MobileObject)
        	{
        		MobileObject mob = (MobileObject)obj;
        		double vel = mob.getVelocity();
        		
        		// The plan is one full velocity step along direction. elapsed is not used here, so
        		// the step is per update, not per millisecond.
        		mob.dest_location = mob.direction.multiplyV(vel).addV(mob.location);

        		Polygon2D tile = getTileCollision(mob);
        		
        		if (tile != null)
	        	{
        			//if there is a tile collision, figure out about what point along
        			//direction that collision first occurred.
	        		double multiplier = 1;
	        		double target = 1;
	        		
	        		// Bisection on the fraction of this step, target, starting at the full step.
	        		// Each round halves multiplier, then moves target back if the shape at that
	        		// fraction hits the tile and forward if not. Eight rounds run (0.5 down to
	        		// 1/256), so target settles within about 0.004 of the contact point and always
	        		// lies between 0.004 and 1.996.
	        		while (multiplier > ObtaBexConfig.COLLISION_RATIO)
	        		{
	        			multiplier /= 2;
	        			
	        			Vector2D trans = mob.direction.multiplyV(vel * target);

	        			Polygon2D shape = new Polygon2D(mob.getShape());
	        			shape.add(mob.location);
	        			shape.add(trans);

	        			if (tile.intersects(shape))
	        			{
	        				// move back
	        				target -= multiplier;
	        			}
	        			else
	        			{
	        				// move forward
	        				target += multiplier;
	        			}
	        		}
	        		
	        		Vector2D new_loc = mob.direction.multiplyV(vel * target).addV(mob.location);
	        		
	        		mob.dest_location.setTo(new_loc);
	        		
	        		//And just in case, let's handle this tile collision
	        		mob.handleTileCollision(this, tile);
	        	}
        	}
        	else
        	{
        		// Non-mobile objects plan to stay put, so the collision pass sees them where they
        		// are.
        		obj.dest_location.setTo(obj.location);
        	}
        }
        
        //Second Pass: Figure out collisions between objects (this is O(n^2))
        for (int i = 0; i < list.size(); i++)
        {
        	GameObject obj1 = list.get(i);
        	
        	// Each unordered pair is tested once, since j starts after i. Two static objects are
        	// never tested against each other.
        	if (obj1.getState() == GameObject.State.STATE_DESTROYED)
        		continue;
        	
        	for (int j = i+1; j < list.size(); j++)
        	{
        		GameObject obj2 = list.get(j);
        		
        		//Don't consider destroyed games objects
        		if (obj2.getState() == GameObject.State.STATE_DESTROYED)
        			continue;
        		if (obj1 instanceof StaticObject && obj2 instanceof StaticObject)
        			continue;
        		
        		if (isCollision(obj1, obj2))
        		{
        			handleCollision(obj1, obj2);
        		}
        	}
        }
        
        //Now we have our desired destination, let the objects update themselves
        List<GameObject> toClean = new ArrayList<GameObject>();
        
        for (int i = 0; i < list.size(); i++)
        {
        	GameObject obj = list.get(i);
        	
        	// update runs even for destroyed objects. Only survivors move to dest_location.
        	// Destroyed ones are removed after the loop, which leaves this list untouched because
        	// removal only drops the cached snapshot.
        	obj.update(elapsed, null);
        	
	       	if (obj.getState() == GameObject.State.STATE_DESTROYED)
        	{
	       		toClean.add(obj);
        	}
        	else
        	{
        		obj.location.setTo(obj.dest_location);
        	}
        }
        
        if (!toClean.isEmpty())
        {
        	for (GameObject obj : toClean)
        		removeObject(obj);
        }
    }

    
    /**
     * Returns a blocking tile under the box that spans the bounding rect at both location and
     * dest_location, or null if there is none.
     */
    public Polygon2D getTileCollision(GameObject obj)
    {
    	Polygon2D rect = new Polygon2D(obj.getBoundingRect());
    	rect.add(obj.location);
    	Polygon2D rect2 = new Polygon2D(obj.getBoundingRect());
    	rect2.add(obj.dest_location);
    	
    	double fromX = Math.min(rect.minX(), rect2.minX());
    	double fromY = Math.min(rect.minY(), rect2.minY());
    	double toX = Math.max(rect.maxX(), rect2.maxX());
    	double toY = Math.max(rect.maxY(), rect2.maxY());

    	int fromTileX = pixelsToTiles(fromX);
        int fromTileY = pixelsToTiles(fromY);

        //Subtract one to align with edge
        int toTileX = pixelsToTiles(toX-1); 
        // With the minus one, a right or bottom edge lying exactly on a tile border stays in the
        // tile before it: toX 128 gives tile 1, not 2.
        int toTileY = pixelsToTiles(toY-1);
        
        //scan for all possible tiles we could run into; outside the map counts as a tile
        for (int x = fromTileX; x <= toTileX; x++)
        {
        	for (int y = fromTileY; y <= toTileY; y++)
        	{
        		// Any cell outside the grid counts as solid, so objects cannot leave the map. The
        		// first blocking cell found is returned as a tilesize square, scanning columns
        		// left to right and each column top to bottom; other blocking cells are ignored.
        		if (!(x >= 0 && x < getTileWidth() && y >= 0 && y < getTileHeight()) || getTile(x, y) != null)
        		{
	        		int x1 = tilesToPixels(x);
	        		int y1 = tilesToPixels(y);
	        		
	        		Vector2D v1 = new Vector2D(x1, y1), 
	        			v2 = new Vector2D(x1+tilesize, y1), 
	        			v3 = new Vector2D(x1+tilesize, y1+tilesize), 
	        			v4 = new Vector2D(x1, y1+tilesize);
	        		
	        		System.out.println("Tile collision at " + "(" + x + "," + y + ")");
	
	        		return new Polygon2D(v1, v2, v3, v4);
        		}
        	}
        }
        
    	return null;
    }
    
    public void handleCollision(GameObject obj1, GameObject obj2)
    {
    	// Pairs of stationary objects are ignored. Otherwise both sides are notified, obj1 first.
    	if (obj1.isStationary() && obj2.isStationary())
    		return;
    	
    	System.out.println("Handling collision between " + obj1 + " and " + obj2);
    	obj1.handleCollision(this, obj2);
    	obj2.handleCollision(this, obj1);
    }
    
    public boolean isCollision(GameObject s1, GameObject s2)
    {
    	// An object never collides with itself, so getGameObjectCollision skips its own argument.
    	if (s1 == s2)
    		return false;

    	if (s1 instanceof Projectile)
    	{
    		Projectile projectile = (Projectile)s1;
    		Polygon2D target = new Polygon2D(s2.getShape());
    		target.add(s2.location);
    		
    		// For the first two steps after firing, the whole path from starting_location to
    		// dest_location is tested, so a target right at the start is not skipped. Later, only
    		// the segment from location to one velocity step ahead is tested. A miss falls through
    		// to the general check below.
    		if (projectile.location.getDistance(projectile.starting_location) < projectile.getVelocity() * 2)
    		{
    			if (target.intersectsLine(projectile.starting_location, projectile.dest_location))
    				return true;
    		}
    		else
    		{
	    		Vector2D oneEnd = projectile.location.addV(projectile.direction.multiplyV(projectile.getVelocity()));
	    		
	    		if (target.intersectsLine(projectile.location, oneEnd))
	    			return true;
    		}
    	}
    	else if (s2 instanceof Projectile)
    	{
    		Projectile projectile = (Projectile)s2;
    		Polygon2D target = new Polygon2D(s1.getShape());
    		target.add(s1.location);
    		
    		if (projectile.location.getDistance(projectile.starting_location) < projectile.getVelocity() * 2)
    		{
	    		if (target.intersectsLine(projectile.starting_location, projectile.dest_location))
	    			return true;
    		}
    		else
    		{
	    		Vector2D oneEnd = projectile.location.addV(projectile.direction.multiplyV(projectile.getVelocity()));
	    		
	    		if (target.intersectsLine(projectile.location, oneEnd))
	    			return true;
    		}
    	}
    	
    	// Coarse check on planned positions: centres farther apart than the sum of the bounding
    	// radii cannot touch, so the polygon test runs only for close pairs.
    	double dist = s1.dest_location.subtractV(s2.dest_location).length();
    	
    	if (dist > s1.getBoundingRadius() + s2.getBoundingRadius())
    		return false;
    	
    	Polygon2D p1 = new Polygon2D(s1.getShape());
    	p1.add(s1.dest_location);

    	Polygon2D p2 = new Polygon2D(s2.getShape());
    	p2.add(s2.dest_location);

    	return p1.intersects(p2);
    }
    
    public Vector2D getSpawnLocation(int panelWidth, int panelHeight)
    {
    	// The map is drawn so that the object at x_pos is in the center of the screen.
        // Get the pixel location of the center of the map in the game.
        int offsetX = panelWidth/2 - Math.round(x_pos) - (tilesize);
        offsetX = Math.min(offsetX, 0);
        offsetX = Math.max(offsetX, panelWidth - worldWidth);
        int offsetY = panelHeight/2 - Math.round(y_pos) - (tilesize);
        offsetY = Math.min(offsetY, 0);
        offsetY = Math.max(offsetY, panelHeight - worldHeight);
    
        int tileX = pixelsToTiles(-offsetX + (panelWidth/2));
        int tileY = pixelsToTiles(-offsetY + (panelHeight/2));
        
        Vector2D try_loc = null;
        
        int x = 0, y = 0;
        
        // Spawn at the tile under the screen centre. If that tile is taken, the first free
        // diagonal neighbour is used, tried in the order (-1,-1), (-1,+1), (+1,-1), (+1,+1).
        // Orthogonal neighbours are never used.
        if (getTile(tileX, tileY) != null)
        {
        	// look for a free diagonal neighbour
        	for (int i = -1; i < 2; i++)
	        {
	        	for (int j = -1; j < 2; j++)
	        	{
	        		if ((i == 0) || (j == 0))
	        			continue;
	        		
	        		if (getTile(tileX+i, tileY+j) == null)
	        		{
	        			x = tileX+i;
	        			y = tileY+j;
	        			
	        			try_loc = getVectorLocation(x, y, tilesize);
	        			
	        			break;
	        		}
	        	}
	        	
	        	if (try_loc != null)
	        		break;
	        }
        }
        else
        {
        	try_loc = getVectorLocation(tileX, tileY, tilesize);
        }
        
        if (try_loc == null)
        {
        	printMessage("Cannot spawn tank here.");
    		printMessage("Find another spot and try again.");

    		return null;
        }
        
        synchronized (objectMap)
        {
	        for (GameObject obj : objectMap.values())
	        {
	        	double dist = obj.dest_location.subtractV(try_loc).length();
	        	
	        	// Any TankObject closer than its bounding radius plus three tiles (192 px at
	        	// 64-pixel tiles) blocks the spawn. Other objects do not, and without a client
	        	// nothing blocks.
	        	if (dist < obj.getBoundingRadius() + 3 * tilesize)
	        	{
	        		if (obj instanceof TankObject && client != null)
	        		{
	        			client.printMessage("You cannot spawn so close to your enemy.");
	        			client.printMessage("Find another spot and try again.");
	        			return null;
	        		}
	        	}
	        }
        }
        
        return try_loc;
    }
    
    /**
     * Get any collision with this object
     */
    public GameObject getGameObjectCollision(GameObject GameObject1)
	{
    	synchronized (objectMap)
    	{
	        for (GameObject otherGameObject : objectMap.values())
	        {
	        	if (isCollision(GameObject1, otherGameObject))
	        	{
	        		return otherGameObject;
	        	}
	        }
	        
	        return null;
    	}
	}
    
    
    class SimulationThread extends Thread
    {
    	volatile boolean running = true;
    	
    	SimulationThread()
    	{
    		super("Simulation Thread");
    	}
    	
    	public void run()
    	{
    		// Ticks cannot be read until sliceinfo exists, so the thread spins and fetches it from
    		// client once one is set.
    		while (sliceinfo == null)
    		{
    			System.out.println("Sliceinfo null, yielding.....");
    			Thread.yield();
    			
    			if (client != null)
    				sliceinfo = client.getSliceInfo();
    		}
    		
    		System.out.println("WorldSimulator starting simulation...");

    		while(running)
    		{
    			// The clock is set once before the loop, and runSimulation carries it forward
    			// after that.
    			lastSimulationTime = System.currentTimeMillis();
    			
    			while(running)
    			{
    				runSimulation();
    			}
    		}
    	}
    	
    	public void kill()
    	{
    		running = false;
    	}
    }
    
    public void nextTick(long elapsed)
    {
    	// Interrupts only while the thread is in a timed wait, which cuts short the sleep in
    	// runSimulation.
    	if (simThread != null && simThread.getState() == Thread.State.TIMED_WAITING)
    		simThread.interrupt();
    }
    
    public void tankKilled(TankObject tank)
    {
    	// Only tanks whose owner is this client's nid are reported to it.
    	if (client != null && tank.getSerial().getOwner().equals(client.getNid()))
    	{
    		client.tankKilled();
    	}
    }
    
    
	public void start()
    {
    	simThread = new SimulationThread();
    	// As a daemon thread, it does not keep the JVM alive on exit.
    	simThread.setDaemon(true);	// daemon threads are not user threads
    	simThread.start();
    }
    
    public void terminate()
    {
    	simThread.kill();
    }
    
    
    public void runSimulation()
    {
    	long currentTick = sliceinfo.getCurrentTick();
    	
    	// Only events stamped before the current tick are handled, and an event at the current
    	// tick waits for a later run. The check peeks queue, but when a parent is set the event is
    	// taken through parent.poll().
    	while (!queue.isEmpty() && queue.peek().getTick() < currentTick)
    	{
    		HydraEvent evt = null;
    		
    		if (parent != null)
 		    	evt = parent.poll();
    		else
    			evt = queue.poll();
    		
	    	System.out.println("Processing " + evt);

	    	if (evt instanceof SimulationEvent)
	    		((SimulationEvent)evt).processEvent(currentTick, this);
	    	else
	    		System.err.println("Unexpected event:" + evt);
    	}
    	
    	/* DO NOT PROCESS EVENTS IN THE FUTURE */

    	long now = System.currentTimeMillis();
    	
    	// elapsed is wall-clock time since the previous run, so it includes the sleep below as
    	// well as processing time.
    	updateWorld(now - lastSimulationTime);
    	
    	lastSimulationTime = now;
    	
		// nextTick interrupts this sleep to start the next run early, and the interrupt is
		// swallowed.
		try
		{
			Thread.sleep(ObtaBexConfig.getTickInterval());
		} 
		catch (InterruptedException e) 
		{ }
    }
    
    public void sendEvent(HydraEvent evt)
    {
    	// A parent slice takes precedence. With neither a parent nor a client set, the event is
    	// dropped.
    	if (parent != null)
    		parent.sendEvent(evt);
    	else if (client != null)
    		client.sendEvent(evt);
    }
    
    public void printMessage(String msg)
    {
    	// Unlike sendEvent, the client is preferred here. With neither set, the message goes to
    	// standard output.
    	if (client != null)
    		client.printMessage(msg);
    	else if (parent != null)
    		parent.printMessage(msg);
    	else
    		System.out.println(msg);
    }
}
