package obtabex;

import hydra.HydraConfig;

import java.awt.Color;
import java.io.File;
import java.util.Date;

/**
 * Static settings for the game. Directory and map-file getters fall back to their defaults while
 * nothing has been set.
 */
public class ObtaBexConfig extends HydraConfig{

	/**
	 * When set to true, enables debug prints throughout the program
	 */
	public static final boolean debug_on = true;

	/**
	 * If enabled, prints debugging information for the input manager.
	 */
	public static final boolean debug_InputManager = false;

	/**
	 * If enabled, prints debugging information for the simulator.
	 */
	public static final boolean debug_WorldSimulator = false;

	/**
	 * If enabled, prints debugging information for each of the events. 
	 */
	public static final boolean debug_EventExecution = true;

	/**
	 * If enabled, prints debugging information during the drawing of objects.
	 */
	public static final boolean debug_displayCanvas = false;

	/**
	 * If enabled, prints debugging information about the frame rate.
	 */
	public static final boolean debug_frameRate = false;

	/**
	 * If enabled, prints debug information related to synchronization.
	 */
	public static final boolean debug_Sync = false;

	/**
	 * If true, prints information about the collision events.
	 */
	public static final boolean debug_Collisions = true;

	/**
	 * When set to true, enables assertions throughout the program
	 */
	public static final boolean assert_on = true;

	/**
	 * Current version of the Multiplayer Tank Combat Simulator
	 */
	public static final String VERSIONINFO = "v0.1";

	/**
	 * The email address of the contact person
	 */
	public static final String CONTACT_EMAIL = "contact@obtabex.example";

	/**
	 * The default directory name to where images such as JPG and GIF are stored 
	 */
	public static final String DEFAULT_IMAGE_DIR = "images";

	/**
	 * The default directory name to where maps are stored
	 */
	public static final String DEFAULT_MAP_DIR = "maps";

	/**
	 * The name of the initial map for the game
	 */
	public static final String DEFAULT_MAPFILE = "map1.txt";

	/**
	 * The name of the game
	 */
	public static final String DEFAULT_GAMENAME = "Multiplayer Tank Combat Simulator " + VERSIONINFO;

	/**
	 * These stay null until a setter is called or the matching getter fills in the default.
	 */
	private static String imageDir;
	private static String mapDir;
	private static String mapfile;

	/**
	 * The name of the host where the tank server listens for client TCP connections
	 */
	public static final String DEFAULT_SERVER_NAME = "tankserver.example";

	/**
	 * The port number of the host that listens for TCP connections from clients
	 */
	public static final int DEFAULT_SERVER_PORT = 8398;

	/**
	 * The default port number for the client to attempt to use for providing TCP connection services 
	 */
	public static final int DEFAULT_CLIENT_PORT = 1999;

	/**
	 * The number of ticks the {@link InputManager} should be running ahead of the world state.
	 */
	public static final long INPUTMANAGER_RUN_AHEAD = 1;

	/**
	 * The number of milliseconds to wait for between processing of inputs
	 */
	public static final int INPUT_DAMPING = 200;

	/**
	 * The number of objects to include in the SendObjectsEvent
	 */
	public static final int SEND_OBJECTS_NUM = 10;

	/**
	 * Time in seconds to wait before attempting to sending connection related data
	 */
	public static final int CONNECTION_WAIT = 5;

	/**
	 * This defines how fine the actual collisions should be detected within an angular
	 * estimate. The angular estimate is used to check if there are any collision among
	 * two objects and then the actual collision is calculated based on this ratio.
	 */
	public static final double COLLISION_RATIO = 0.005;

	/**
	 * The default number of hitpoints for a {@link HydraObject}
	 * TODO: To be changed.
	 */
	public static final int OBJECT_FULL_HITPOINTS = 100;

	/**
	 * The default number of hitpoints for a {@link CrateObject}
	 * TODO: To be changed
	 */
	public static final int CRATEOBJECT_FULL_HITPOINTS = 80;

	/**
	 * The default number of hitpoints for a {@link TankObject}
	 * TODO: To be changed.
	 */
	public static final int TANKOBJECT_FULL_HITPOINTS = 200;

	/**
	 * The duration of the cool down after a firing event. Until this period has passed, it is not possible
	 * to initiate another fire. 
	 */
	public static final long DEFAULT_FIRE_COOLDOWN_PERIOD = 1500;

	/**
	 * This is the maximum range of the projectile in pixels. Upon the projectile travelling equal/beyond
	 * its range, it is destroyed.
	 * TODO: To be changed.
	 */
	public static final double PROJECTILE_DEFAULT_RANGE = 300.0;

	/**
	 * The default damage value of the projectile in terms of hitpoints. If the projectile hits another object,
	 * it's hitpoints would be reduced accordingly.
	 * TODO: To be changed.
	 */
	public static final int PROJECTILE_DEFAULT_DAMAGE = 30;

	/**
	 * The velocity of the projectile
	 * TODO: To be changed.
	 */
	public static final double PROJECTILE_DEFAULT_VELOCITY = 30;

	/**
	 * The amount of health points to replenish for the HP pack
	 */
	public static final int HEALTHPACK_HEALING = 100;

	/**
	 * The maximum velocity of the tank.
	 * TODO: To be changed
	 */
	public static final int TANK_MAX_VELOCITY = 10;

	/**
	 * The maximum velocity of the tank when it's reversing.
	 * TODO: To be changed
	 */
	public static final int TANK_MAX_REVERSE_VELOCITY = -5;

	/**
	 * The absolute maximum angle of the turret in the left and right direction.
	 */
	public static final double TANK_MAX_TURRET_ANGLE = 0.35;

	/**
	 * The absolute minimum frame rate that can be achieved. The engine will not simulate frames
	 * while it is less than {@code MINIMUM_FRAME_RATE}
	 */
	public static final int MINIMUM_FRAME_RATE = 10;

	/**
	 * The default number of frames per second to repaint the map
	 */
	public static final int DEFAULT_FRAME_RATE = 25;

	/**
	 * 1000 / 25 = 40 ms per frame. Integer division truncates, so a rate of 30 would give 33 ms.
	 */
	public static final long DEFAULT_FRAMERATE_INTERVAL = 1000 / DEFAULT_FRAME_RATE;

	/**
	 * The beta value as used in beta-filter
	 */
	public static final double FRAMERATE_BETA = 0.10;

	/**
	 * If true, then the tank would always be at the centre of the viewport
	 */
	public static final boolean WORLD_CENTERED = false;

	/**
	 * The default width of the display canvas
	 */
	public static final int DEFAULT_DISPLAY_WIDTH = 800;

	/**
	 * Changed only through setDisplayWidth, which keeps the current value for non-positive input.
	 */
	private static int displaywidth = DEFAULT_DISPLAY_WIDTH;


	/**
	 * The default height of the display canvas
	 */
	public static final int DEFAULT_DISPLAY_HEIGHT = 600;

	/**
	 * Changed only through setDisplayheight, which keeps the current value for non-positive input.
	 */
	private static int displayHeight = DEFAULT_DISPLAY_HEIGHT;

	/**
	 * Setting null restores the default on the next read. The result is getResourceDir(), then
	 * File.separator, then the name, e.g. "<resources>/images".
	 */
	public static String getImageDirectory(){
		if(imageDir == null) imageDir = DEFAULT_IMAGE_DIR;
		return getResourceDir() + File.separator + imageDir;
	}

	public static void setImageDirectory(String dir){
		imageDir = dir;
	}

	/**
	 * Setting null restores the default on the next read. The result is prefixed with the resource
	 * directory like the image directory.
	 */
	public static String getMapDirectory(){
		if(mapDir == null) mapDir = DEFAULT_MAP_DIR;
		return getResourceDir() + File.separator + mapDir;
	}

	public static void setMapDirectory(String dir){
		mapDir = dir;
	}

	/**
	 * Unlike the directories, the map file name is returned without any directory prefix.
	 */
	public static String getMapFile(){
		if(mapfile == null) mapfile = DEFAULT_MAPFILE;
		return mapfile;
	}

	public static void setMapFile(String file){
		mapfile = file;
	}

	public static int getDisplayWidth() {
		return displaywidth;
	}

	public static void setDisplayWidth(int width) {
		// Zero or negative widths are ignored and the previous width stays in effect.
		if(width > 0) displaywidth = width;
	}

	public static int getDisplayHeight() {
		return displayHeight;
	}

	public static void setDisplayheight(int height) {
		// Zero or negative heights are ignored and the previous height stays in effect.
		if(height > 0) displayHeight = height;
	}

	/**
	 * The default background file for the background for the tank. If the file is not found, then
	 * the background would be plain black.
	 */
	public static final String DEFAULT_BACKGROUND_FILE = "background.gif";

	/**
	 * The default suffix for all tiles
	 */
	public static final String DEFAULT_TILE_SUFFIX = ".gif";

	/**
	 * The default prefix for all tiles 
	 */
	public static final String DEFAULT_TILE_PREFIX = "tile_";

	/**
	 * The size of the tiles
	 */
	public static final int TILE_SIZE = 64;

	/**
	 * The number of bits to shift to convert from tile index to pixels
	 */
	public static final int TILE_SIZE_BITS = 6;

	/**
	 * The default color for the default cross HP bar
	 */
	public static final Color DEFAULT_CROSS_COLOR = Color.white;

	/**
	 * The default color when drawing a collectible on the map
	 */
	public static final Color DEFAULT_COLLECTIBLE_COLOR = Color.green;

	/**
	 * The default color when drawing a CrateObject (e.g. inside the circle) 
	 */
	public static final Color DEFAULT_CRATE_COLOR = Color.lightGray;

	/**
	 * The default color when drawing a projectile object
	 * TODO: This is to show up as a bullet.
	 */
	public static final Color DEFAULT_PROJECTILE_COLOR = Color.red;

	/**
	 * The default color when drawing a tank (other than start/end points of the LineObject 
	 * which is the tank's centre line position) 
	 */
	public static final Color DEFAULT_TANK_COLOR = Color.green;

	/**
	 * Default maximum number to display for a list in the popup tree menu.
	 * TODO: To be done in future
	 */
	public static final int DEFAULT_NODE_LIST_SIZE = 10;

	/**
	 * The color of the nodes when displaying the status of the registered group. Indicates that
	 * the node has been successfully connected.
	 */
	public static final Color CONNECTED_NODE_COLOR = Color.black;

	/**
	 * The color of the nodes when displaying the status of the registered group. Indicates that
	 * the node has been disconnected.
	 */
	public static final Color DISCONNECTED_NODE_COLOR = Color.red;

	/**
	 * The color of the nodes when displaying the status of the registered group. Indicates that
	 * the node is still connecting.
	 */
	public static final Color CONNECTING_NODE_COLOR = Color.blue;

	/**
	 * The spacing of the menu items
	 */
	private static final String SPACING = "  ";

	/**
	 * This message displays the about screen for the Multiplayer Tank Combat Simulator v0.1
	 */
	public static final String About_Message = 
		SPACING + "*****************************************\n"+
		SPACING + "Multiplayer Tank Combat Simulator " + VERSIONINFO + "\n"+
		SPACING + "*****************************************\n"+
		SPACING + "Created by \t"+"Game Author (" + CONTACT_EMAIL + ")" +"\n"+
		SPACING + "\n" +
		SPACING + "The following are the commands for the game:\n" +
		SPACING + "  N - New Game\n" +
		SPACING + "  Q - Quit Game\n" +
		SPACING + "  UP - Go forward (accelerate)\n" +
		SPACING + "  DOWN - Go backward\n" +
		SPACING + "  LEFT - Turn left\n" +
		SPACING + "  RIGHT - Turn right\n" +
		SPACING + "  SPACE - Step on breaks\n" +
		SPACING + "  A - Turn Turret Left\n" +
		SPACING + "  D - Turn Turret Right\n" +
		SPACING + "  S - Fire\n" +
		SPACING + "  O - Choose a new color for your tank\n" +
		SPACING + "  H - Show Help Screen (this screen) \n" +
		SPACING + "  V - Toggle Health bar\n" +
		SPACING + "  R - Toggle Frame Rate\n" +
		SPACING + "  B - Toggle Background\n" +
		SPACING + "  M - Toggle debug mode (i.e. prints debugging comments)\n" +
		SPACING + "  P - Show Network Control Panel\n" +		
		SPACING + "\n\n";

	/**
	 * The wait time in between calling exit
	 */
	public static final int EXIT_DELAY = 200; 

	/**
	 * The expiry year
	 */
	public static final int EXPIRY_YEAR = 2007;

	/**
	 * The expiry month (from 0 to 11)
	 */
	public static final int EXPIRY_MONTH = 6;

	/**
	 * The expiry date 
	 */
	public static final int EXPIRY_DATE = 1;

	public static final String HOMEPAGE = "http://obtabex.example/hydra/";
	
	/**
	 * The attempt which the user may try upon the software expired
	 */
	public static final String EXPIRY_MESSAGE = 
		"An internal error has been discovered.\n"+
		" Please download the latest version from " + HOMEPAGE;

	/**
	 * The dialog title when the software has expired
	 */
	public static final String EXPIRY_TITLE = "Failure: Internal Error";

	/**
	 * The probability of causing message to be released upon expired product. 
	 */
	public static final double EXPIRY_PROBABILITY = 0.05;

	/**
	 * Specifies if the product has expired
	 */
	public static boolean expired = false;

	/**
	 * Argument order does not matter. A null date throws NullPointerException.
	 */
	public static long getMinutesBetween(Date dateOne, Date dateTwo){

		long milliseconds = dateTwo.getTime() - dateOne.getTime();

		// Takes the absolute value so that dateOne may be later than dateTwo.
		if ( milliseconds < 0 ) milliseconds = - milliseconds;

		// Both divisions truncate, so 179,999 ms becomes 179 s and then 2 minutes.
		long seconds = milliseconds/1000;

		return seconds/60;

	}
	
}
