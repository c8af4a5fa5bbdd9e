/*
 * Runs the player's side of a networked tank game: it opens a client proxy, builds the world
 * simulator and display window, binds keys to game actions, and sends local changes to the network
 * as ADUs. The constructor works in a fixed order: the proxy comes first because tick, node id and
 * slice queries go through it, then the world sharing mainQueue, then the window and input
 * manager, then continuations and the key maps that name them, and last a read thread and the
 * connection. A background thread reads incoming ADUs, running client events at once and queuing
 * all others on mainQueue for the world. Input has two layouts: with no tank the arrow keys scroll
 * the view, and with a tank they steer it; initInput and initTankInput switch between them.
 */
package obtabex;

import alf.ADU;
import alf.util.Nid;

import hydra.ClientSideProxy;
import hydra.SynchronizedAgent;
import hydra.adu.SliceID;
import hydra.adu.SliceInfo;
import hydra.event.HydraEvent;
import hydra.event.HydraEventQueue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;

import javax.swing.JColorChooser;
import javax.swing.JOptionPane;

import obtabex.adu.Node;
import obtabex.adu.ObtaBexFactory;
import obtabex.adu.TankPlayer;
import obtabex.applet.TankApplet;
import obtabex.control.GetObjectsEvent;
import obtabex.control.ObtaBexClientEvent;
import obtabex.control.ObtaBexControlFactory;
import obtabex.gui.DisplayFrame;
import obtabex.input.EventContinuation;
import obtabex.input.GameAction;
import obtabex.input.InputManager;
import obtabex.math2D.Vector2D;
import obtabex.object.GameObject;
import obtabex.object.GameObjectFactory;
import obtabex.object.Projectile;
import obtabex.object.TankObject;
import obtabex.simulation.CreateObjectEvent;
import obtabex.simulation.DestroyObjectEvent;
import obtabex.simulation.SimulationEventFactory;
import obtabex.simulation.UpdateEvent;
import obtabex.simulation.WorldSimulator;

/**
 * Registered with its own proxy as the synchronization agent in configureProxy, and it implements
 * the TankNode calls the world and events use to reach the player, the tank and the network.
 */
public class TankClient implements SynchronizedAgent, TankNode {    
    
    /**
     * Built in createWorld around mainQueue, so events queued by readPacket reach this simulator.
     */
    public WorldSimulator world;
    protected DisplayFrame win;
    /**
     * Null while the player has no live tank; every tank continuation checks for null before
     * acting, and tankKilled sets it back to null.
     */
    protected TankObject myTank;
    TankPlayer myPlayer; 
    public InputManager inputManager;
    /**
     * Next id handed out by getSerial for new tanks and projectiles. It starts at a random int
     * halved, so it lies between about -2^30 and 2^30 and at least 2^30 increments fit before it
     * could pass Integer.MAX_VALUE.
     */
    int serial;
    
    public TankPlayer getPlayer() 
    { 
        return myPlayer;  
    }
    public void setPlayer(TankPlayer p)
    {
        myPlayer = p;
    }
    
    public boolean isConnected()
    {
        return proxy.isConnected();
    }


    public enum Mode
    {
        APPLET_MODE,
        STANDALONE_CLIENT_MODE,
        STANDALONE_SERVER_MODE,
    }
    
        
   
    /**
     * Each GameAction is bound to a key by mapToKey and to a continuation by name through
     * mapContinuationToAction; every one here uses DETECT_INITAL_PRESS_ONLY.
     */
    protected GameAction exit = new GameAction("exit",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
    protected GameAction newGame = new GameAction("newGame",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
    protected GameAction endGame = new GameAction("endGame",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
    protected GameAction showConnections = new GameAction("showConnections",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
    protected GameAction pickTankColor = new GameAction("pickTankColor",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
    
    protected GameAction fire = new GameAction("fire",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
    
    protected GameAction goForward = new GameAction("goForward",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
    protected GameAction goBackward = new GameAction("goBackward",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
    protected GameAction turnLeft = new GameAction("turnLeft",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
    protected GameAction turnRight = new GameAction("turnRight",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
    protected GameAction stopTank = new GameAction("stopTank",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
    
    protected GameAction turretLeft = new GameAction("turretLeft",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
    protected GameAction turretRight = new GameAction("turretRight",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);

    protected GameAction toggleFrameRate = new GameAction("toggleFrameRate",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
    protected GameAction toggleHealthBar = new GameAction("toggleHealthBar",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
    protected GameAction toggleBackground = new GameAction("toggleBackground",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
    protected GameAction toggleDebug = new GameAction("toggleDebug",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);

    protected GameAction showAbout = new GameAction("showAbout",
            GameAction.Behavior.DETECT_INITAL_PRESS_ONLY);
    
    /**
     * Read by startProxy and connect on failure to choose between exiting the JVM and ending the
     * applet game. Those run inside the constructor, so a setMode call made afterwards cannot
     * change how construction failures are handled.
     */
    Mode mode = Mode.STANDALONE_CLIENT_MODE;   
    ReadThread readThread;
    
    public void setMode(Mode mode)
    {
        this.mode = mode;
    }
    public Mode getMode()
    {
        return mode;
    }
    private String gameName = "Multiplayer Tank Combat Simulator v0.1";

    static BufferedReader br =new BufferedReader(new InputStreamReader(System.in));
    ClientSideProxy proxy;
    String nickname;
    /**
     * Counts port retries in startProxy; it is never reset, so the limit of three covers the whole
     * life of the object.
     */
    int num_Tries = 0;
    
    
    /**
     * Shared between the world, which is created with it, and readPacket, which adds every
     * incoming ADU that is not a client event.
     */
    protected HydraEventQueue<HydraEvent> mainQueue = 
            new HydraEventQueue<HydraEvent>();
    
    Date starttime;
    boolean inDebugMode = false;
    /**
     * Builds nothing: proxy, world, window and input manager stay null. getNid, getSliceInfo,
     * getScreenWidth, getScreenHeight and nextTick check for that null; the other methods use the
     * fields directly.
     */
    TankClient()
    {
    }
    public TankClient(InetAddress addr, int port)
    {
        // Uses ObtaBexConfig.DEFAULT_CLIENT_PORT as the first local port to try.
        this(addr, port, ObtaBexConfig.DEFAULT_CLIENT_PORT);
    }
    public TankClient(InetAddress addr, int port, int localPort)
    {
        // Must come first: getCurrentTick below and getNid in init both read from the proxy.
        startProxy(addr, port, localPort);
        // The random halved start keeps ids from different clients apart only by chance; see the
        // serial field for the range.
        serial = ObtaBexConfig.rnd.nextInt()/2;
        createWorld();
        
        win = new DisplayFrame(this);
        inputManager = win.getInputManager();
        // Starts the input manager at the proxy's current tick; nextTick keeps it in step
        // afterwards.
        inputManager.setTimeStep(getCurrentTick());

        // Continuations are registered before initInput maps actions to their names.
        createContinuations();
        initInput();
        
        starttime = new Date();
        init(addr, port);
    }
    void createWorld() 
    {
        // The map file and mainQueue are fixed here; the world is started at once, before the
        // window exists.
        world = WorldSimulator.createWorld(ObtaBexConfig.getMapFile(), mainQueue); 
        world.setClient(this);
        world.start();
    }
    /**
     * Creates the player, starts the read thread, then connects and prints the start hints through
     * printMessage.
     */
    void init(InetAddress addr, int port)
    {
        // The player is named after this node's id, so the proxy must already be open.
        myPlayer= new TankPlayer(getNid().toString());
        readThread = new ReadThread();
        readThread.start();
        // wait until the read thread is up before connecting
        while (!readThread.running)
            Thread.yield();
        connect(addr, port);
        printMessage("Use the arrow keys to scroll around.");
        printMessage("Press 'N' to start a new game.");
    }
    
    public String getName()
    {
        return gameName;
    }
    @Override
    public Nid getNid() 
    {
        // Null when no proxy was created, such as after the no-argument constructor.
        if(proxy!= null)
            return proxy.getNid();
        else
            return null;
    }
    /**
     * Post-increment: if serial is 10 this returns 10 and leaves 11, so each call yields a new id
     * until the int wraps.
     */
    public int getSerial()
    {
        return serial++;
    } 
    public WorldSimulator getWorld() 
    {
        return world;
    }
    public Date getStartTime()
    {
        return starttime;
    }
    public void log(String message) 
    {
        proxy.log(message);
    }
    /**
     * Falls back to standard output whenever the window is missing or not yet visible.
     */
    public void printMessage(String msg)
    {
        if(win != null && win.isVisible())
            win.printMessage(msg);
        else
            System.out.println(msg);
    }
    /**
     * Opens a proxy on the local port and connects it to the server. When the local port is taken,
     * the SocketException branch retries on the next port number. With port 5000 busy and each
     * later port busy too, it tries 5001, 5002 and 5003, counting num_Tries up to 3, and on the
     * fourth failure gives up.
     */
    void startProxy(InetAddress dest, int dport, int port) 
    {   
        try 
        {
            proxy = ClientSideProxy.createProxy(port);
            
            if(!proxy.connect(dest, dport))
            {
                System.out.println("ERROR: Connection failure");
                if(mode != Mode.APPLET_MODE)
                    System.exit(-1);
                else
                    TankApplet.getCurrentInstance().killCurrentGame();
            }           
            // Configured here, once: a retry below configures the proxy it opened itself.
            configureProxy();
        } 
        catch (SocketException e) 
        {
            // Recursion uses the same num_Tries field, so the count carries across nested calls.
            if(num_Tries < 3)
            {
                num_Tries++;
                System.out.println("ERROR: port "+port+" already in use, trying port "+(port+1)+" instead.");
                startProxy(dest, dport, port+1);
            }
            else
            {
                System.out.println("ERROR: Can't find a free port. Giving up......");
                if(mode != Mode.APPLET_MODE)
                    System.exit(-1);
                else
                    TankApplet.getCurrentInstance().killCurrentGame();
            }
        } 
    }
    /**
     * Registers this object as the synchronization agent, starts the proxy's synchronization
     * manager, and registers the four ADU factories whose types this class sends and receives.
     */
    void configureProxy() 
    {
        proxy.registerSyncronizationAgent(this);
        proxy.startSynchronizationManager();                
        
        proxy.registerFactory(ObtaBexFactory.getInstance());    
        proxy.registerFactory(ObtaBexControlFactory.getInstance());
        proxy.registerFactory(GameObjectFactory.getInstance());
        proxy.registerFactory(SimulationEventFactory.getInstance());
                                
    }
    /**
     * Registers one named handler per action. Handlers that drive the tank use an anonymous-class
     * timestamp so that input is acted on only when more than ObtaBexConfig.INPUT_DAMPING
     * milliseconds have passed since the previous call.
     */
    void createContinuations()
    {
        inputManager.addContinuation(new EventContinuation(this, "exit")
        {
            public void called(GameAction action) 
            {
                if(action.isPressed())
                    systemExit();
            }
        });
        inputManager.addContinuation(new EventContinuation(this, "newGame")
        {
            public void called(GameAction action) 
            {
                if(action.isPressed())
                    newGame();
            }
        });
        inputManager.addContinuation(new EventContinuation(this, "showAbout")
        {
            public void called(GameAction action) 
            {
                if(action.isPressed())
                    win.showAbout();
            }
        });
        inputManager.addContinuation(new EventContinuation(this, "pickTankColor")
        {
            public void called(GameAction action) 
            {
                if(action.isPressed())
                {
                    // The dialog returns null on cancel, and then nothing changes.
                    Color newColor = JColorChooser.showDialog(win, "Choose new color for tank", myPlayer.getColor());
                    if(newColor != null)
                    {
                        // With no live tank only the player's color is set; tankCreated copies it
                        // to the next tank.
                        if(myTank != null)
                        {
                            myTank.setColor(newColor);
                            // The new color is applied locally and also sent with the tank's
                            // serial and location so other nodes can match it.
                            send(UpdateEvent.createColorUpdate(myTank.getSerial(), myTank.location, newColor));
                        }
                        myPlayer.setColor(newColor);
                    }
                }
            }
        });        
        inputManager.addContinuation(new EventContinuation(this, "showConnections")
        {
            public void called(GameAction action) 
            {
                if(action.isPressed())
                {
                    // Shows a network view built from this node's id and player only.
                    win.setNetwork(new Node(getNid(), myPlayer));
                    win.showPlayerStats(myPlayer);
                }
            }
        });
        inputManager.addContinuation(new EventContinuation(this, "toggleFrameRate")
        {
            public void called(GameAction action) 
            {
                if(action.isPressed())
                {
                    win.toggleDrawFrameRate();
                }
            }
        });
        inputManager.addContinuation(new EventContinuation(this, "toggleBackground")
        {
            public void called(GameAction action) 
            {
                if(action.isPressed())
                {
                    world.toggleBackground();
                }
            }
        });
        inputManager.addContinuation(new EventContinuation(this, "toggleDebug")
        {
            public void called(GameAction action) 
            {
                if(action.isPressed())
                {
                    toggleDebugMode();
                }
            }
        });
        
        
        // Each scroll passes the current window size, which is 0 by 0 if the window is missing.
        inputManager.addContinuation(new EventContinuation(this, "scrollLeft")
        {
            public void called(GameAction action) 
            {
                if(action.isPressed())
                {
                    world.scroll(WorldSimulator.Scrolling.SCROLL_LEFT,getScreenWidth(), getScreenHeight());
                }
            }
        });
        inputManager.addContinuation(new EventContinuation(this, "scrollRight")
        {
            public void called(GameAction action) 
            {
                if(action.isPressed())
                    world.scroll(WorldSimulator.Scrolling.SCROLL_RIGHT,getScreenWidth(), getScreenHeight());
            }
        });
        inputManager.addContinuation(new EventContinuation(this, "scrollUp")
        {
            public void called(GameAction action) 
            {
                if(action.isPressed())
                    world.scroll(WorldSimulator.Scrolling.SCROLL_UP,getScreenWidth(), getScreenHeight());
            }
        });
        inputManager.addContinuation(new EventContinuation(this, "scrollDown")
        {
            public void called(GameAction action) 
            {
                if(action.isPressed())
                    world.scroll(WorldSimulator.Scrolling.SCROLL_DOWN,getScreenWidth(), getScreenHeight());
            }
        });

        
        inputManager.addContinuation(new EventContinuation(this, "toggleHealthBar")
        {
            public void called(GameAction action) 
            {
                if(action.isPressed())
                    win.toggleHeadsUpDisplay();
            }
        });

        // Runs even without a press check. The order matters: the tank is removed locally, the
        // destroy event is sent while myTank still holds the serial, and the state is set to
        // destroyed so that tankKilled's check passes and it clears the tank.
        inputManager.addContinuation(new EventContinuation(this, "killTank")
        {
            public void called(GameAction action) 
            {
                if(myTank == null)
                    return;
                world.removeObject(myTank);
                send(DestroyObjectEvent.create(myTank.getSerial()));
                myTank.setState(GameObject.State.STATE_DESTROYED);
                tankKilled();
            }
        });

        // old_timestep moves forward on every call, even a skipped one, so calls that keep
        // arriving closer together than the damping gap are all skipped.
        inputManager.addContinuation(new EventContinuation(this, "fire")
        {
            private long old_timestep = System.currentTimeMillis();

            public void called(GameAction action) 
            {
                long new_timestep = System.currentTimeMillis();
                if((new_timestep - old_timestep) > ObtaBexConfig.INPUT_DAMPING)
                {
                    if(myTank != null && action.isPressed())
                    {
                        // A serial is used up even when fire returns null and no projectile is
                        // created.
                        Projectile p = myTank.fire(getSerial());
                        if(p!=null)
                        {
                            world.addObject(p);
                            send(CreateObjectEvent.create(p));
                        }
                    }
                }
                old_timestep = new_timestep;
            }
        });

        inputManager.addContinuation(new EventContinuation(this, "stopTank")
        {
            private long old_timestep = System.currentTimeMillis();

            public void called(GameAction action) 
            {
                long new_timestep = System.currentTimeMillis();
                if((new_timestep - old_timestep) > ObtaBexConfig.INPUT_DAMPING)
                {
                    if(myTank != null && action.isPressed())
                    {
                        // Only the zero velocity is sent; myTank's own velocity is not changed
                        // here.
                        send(UpdateEvent.createVelocityUpdate(myTank.getSerial(), myTank.location, 0.0));
                    }
                }
                old_timestep = new_timestep;
            }
        });

        inputManager.addContinuation(new EventContinuation(this, "turnLeft")
        {
            private long old_timestep = System.currentTimeMillis();

            public void called(GameAction action) 
            {
                long new_timestep = System.currentTimeMillis();
                if((new_timestep - old_timestep) > ObtaBexConfig.INPUT_DAMPING)
                {
                    if(myTank != null && action.isPressed())
                    {
                        // The new angle is only sent; myTank's angle is not changed here. An angle
                        // of 1.0 sends 0.9, and turnRight below sends 1.1.
                        double new_angle = myTank.getAngle() - 0.1;
                        send(UpdateEvent.createAngleUpdate(myTank.getSerial(), myTank.location, new_angle));
                    }
                }
                old_timestep = new_timestep;
            }
        });
        inputManager.addContinuation(new EventContinuation(this, "turnRight")
        {
            private long old_timestep = System.currentTimeMillis();

            public void called(GameAction action) 
            {
                long new_timestep = System.currentTimeMillis();
                if((new_timestep - old_timestep) > ObtaBexConfig.INPUT_DAMPING)
                {
                    if(myTank != null && action.isPressed())
                    {
                        double new_angle = myTank.getAngle() + 0.1;
                        send(UpdateEvent.createAngleUpdate(myTank.getSerial(), myTank.location, new_angle));
                    }
                }
                old_timestep = new_timestep;
            }
        });
        inputManager.addContinuation(new EventContinuation(this, "turretLeft")
        {
            private long old_timestep = System.currentTimeMillis();

            public void called(GameAction action) 
            {
                long new_timestep = System.currentTimeMillis();
                if((new_timestep - old_timestep) > ObtaBexConfig.INPUT_DAMPING)
                {
                    if(myTank != null && action.isPressed())
                    {
                        double old_angle = myTank.getTurretAngle();
                        // turnTurretAngle changes the turret and returns the resulting angle. When
                        // it returns the old value, no update is sent.
                        double new_angle = myTank.turnTurretAngle(-0.05);
                        if(old_angle != new_angle)
                            send(UpdateEvent.createTurretAngleUpdate(myTank.getSerial(), myTank.location, new_angle));
                    }
                }
                old_timestep = new_timestep;
            }
        });
        inputManager.addContinuation(new EventContinuation(this, "turretRight")
        {
            private long old_timestep = System.currentTimeMillis();

            public void called(GameAction action) 
            {
                long new_timestep = System.currentTimeMillis();
                if((new_timestep - old_timestep) > ObtaBexConfig.INPUT_DAMPING)
                {
                    if(myTank != null && action.isPressed())
                    {
                        double old_angle = myTank.getTurretAngle();
                        double new_angle = myTank.turnTurretAngle(0.05);
                        if(old_angle != new_angle)
                            send(UpdateEvent.createTurretAngleUpdate(myTank.getSerial(), myTank.location, new_angle));        
                    }
                }
                old_timestep = new_timestep;
            }
        });

        inputManager.addContinuation(new EventContinuation(this, "goForward")
        {
            private long old_timestep = System.currentTimeMillis();

            public void called(GameAction action) 
            {
                long new_timestep = System.currentTimeMillis();
                if((new_timestep - old_timestep) > ObtaBexConfig.INPUT_DAMPING)
                {
                    if(myTank != null && action.isPressed())
                    {
                        double old_vel = myTank.getVelocity();
                        // addVelocity applies the change locally and returns the resulting
                        // velocity. An update is sent only when that differs from the old one, so
                        // a press that leaves the speed unchanged sends nothing.
                        double vel = myTank.addVelocity(2);
                        if(vel != old_vel)
                            send(UpdateEvent.createVelocityUpdate(myTank.getSerial(), myTank.location, vel));
                    }
                }
                old_timestep = new_timestep;
            }
        });
        inputManager.addContinuation(new EventContinuation(this, "goBackward")
        {
            private long old_timestep = System.currentTimeMillis();

            public void called(GameAction action) 
            {
                long new_timestep = System.currentTimeMillis();
                if((new_timestep - old_timestep) > ObtaBexConfig.INPUT_DAMPING)
                {
                    if(myTank != null && action.isPressed())
                    {
                        double old_vel = myTank.getVelocity();
                        // The backward step is -1 against +2 forward. Here old_timestep is updated
                        // only inside the pressed branch, unlike the other damped handlers.
                        double vel = myTank.addVelocity(-1);
                        if(vel != old_vel)
                            send(UpdateEvent.createVelocityUpdate(myTank.getSerial(), myTank.location, vel));
                        old_timestep = new_timestep;
                    }
                }
            }
        });
    }
    /**
     * Only flips the flag and reports the new state; the flag is not read anywhere else in this
     * class.
     */
    private void toggleDebugMode()
    {
        if(inDebugMode)
            printMessage("Exiting DEBUG MODE");
        else
            printMessage("Entering DEBUG MODE");
        inDebugMode = !inDebugMode;
    }

    /**
     * Key layout for when there is no tank. The map is cleared first so no tank bindings remain
     * after tankKilled. The arrow-key actions are routed to the scroll continuations instead of
     * tank motion.
     */
    void initInput()
    {
        inputManager.clearMap();
        inputManager.mapToKey(exit, KeyEvent.VK_ESCAPE);
        inputManager.mapToKey(newGame, KeyEvent.VK_N);
        
        inputManager.mapToKey(goForward, KeyEvent.VK_UP);
        inputManager.mapToKey(goBackward, KeyEvent.VK_DOWN);
        inputManager.mapToKey(turnLeft, KeyEvent.VK_LEFT);
        inputManager.mapToKey(turnRight, KeyEvent.VK_RIGHT);
        inputManager.mapToKey(toggleFrameRate, KeyEvent.VK_R);
        inputManager.mapToKey(toggleBackground, KeyEvent.VK_B);
        inputManager.mapToKey(toggleDebug, KeyEvent.VK_M);
        inputManager.mapToKey(showConnections, KeyEvent.VK_P);
        inputManager.mapToKey(showAbout, KeyEvent.VK_H);
        inputManager.mapToKey(pickTankColor, KeyEvent.VK_O);
        inputManager.mapContinuationToAction(exit, "exit");
        inputManager.mapContinuationToAction(newGame, "newGame");
        inputManager.mapContinuationToAction(showConnections, "showConnections");
        inputManager.mapContinuationToAction(toggleFrameRate, "toggleFrameRate");
        inputManager.mapContinuationToAction(toggleBackground, "toggleBackground");
        inputManager.mapContinuationToAction(toggleDebug, "toggleDebug");
        // The same GameAction objects as the tank layout, but pointed at scrolling; initTankInput
        // points them back at the tank continuations.
        inputManager.mapContinuationToAction(turnLeft, "scrollLeft");
        inputManager.mapContinuationToAction(turnRight, "scrollRight");
        inputManager.mapContinuationToAction(goForward, "scrollUp");
        inputManager.mapContinuationToAction(goBackward, "scrollDown");
        inputManager.mapContinuationToAction(showAbout, "showAbout");
        inputManager.mapContinuationToAction(pickTankColor, "pickTankColor");
    }

    /**
     * Does nothing unless myTank is already marked destroyed, so callers must set that state
     * first, as the killTank handler does. It then drops the tank, clears it from the window and
     * the world focus, and restores the scrolling layout. It assumes myTank is not null.
     */
    public void tankKilled()
    {
        if(myTank.getState() != GameObject.State.STATE_DESTROYED)
            return;
        printMessage("Your tank has been destroyed.");
        myTank = null;
        win.setTank(null);
        world.setFocus(null);
        initInput();
    }
    /**
     * Refuses while a tank is alive. A destroyed or absent tank lets a new one spawn. If the world
     * finds no spawn location for the current screen size, nothing happens.
     */
    public void newGame()
    {
        if((myTank != null) && (myTank.getState() != GameObject.State.STATE_DESTROYED))
            return;        
        Vector2D new_loc = world.getSpawnLocation(win.getScreenWidth(), win.getScreenHeight());
        if(new_loc!= null)
        {
            // tankCreated sets myTank, so the create event sent next describes the new tank.
            tankCreated(new TankObject(new_loc, getNid(), getSerial()));
            send(CreateObjectEvent.create(myTank));
        }
    }
    /**
     * Also reachable from outside the class. It takes the player's color, adds the tank to the
     * world, focuses the view on it, and switches to the tank key layout before updating the
     * window.
     */
    public void tankCreated(TankObject tank)
    {
        myTank = tank;
        myTank.setColor(myPlayer.getColor());
        world.addObject(myTank);
        world.setFocus(myTank);
        initTankInput();
        win.setTank(myTank);
        printMessage("New game started");
    }
    /**
     * Key layout for a live tank. It clears the map, binds movement, turret, fire, stop, end-game
     * and display toggles, and routes each action to its tank continuation by name.
     */
    private void initTankInput()
    {
        inputManager.clearMap();
        inputManager.mapToKey(exit, KeyEvent.VK_ESCAPE);
        inputManager.mapToKey(endGame, KeyEvent.VK_Q);
        inputManager.mapToKey(showConnections, KeyEvent.VK_P);
        
        inputManager.mapToKey(goForward, KeyEvent.VK_UP);
        inputManager.mapToKey(goBackward, KeyEvent.VK_DOWN);
        inputManager.mapToKey(turnLeft, KeyEvent.VK_LEFT);
        inputManager.mapToKey(turnRight, KeyEvent.VK_RIGHT);
        inputManager.mapToKey(stopTank, KeyEvent.VK_SPACE);
        inputManager.mapToKey(showAbout, KeyEvent.VK_H);
        inputManager.mapToKey(pickTankColor, KeyEvent.VK_O);
        
        inputManager.mapToKey(turretLeft, KeyEvent.VK_A);
        inputManager.mapToKey(turretRight, KeyEvent.VK_D);
        inputManager.mapToKey(fire, KeyEvent.VK_S);

        inputManager.mapToKey(toggleFrameRate, KeyEvent.VK_R);
        inputManager.mapToKey(toggleBackground, KeyEvent.VK_B);
        inputManager.mapToKey(toggleHealthBar, KeyEvent.VK_V);
        inputManager.mapToKey(toggleDebug, KeyEvent.VK_M);


        inputManager.mapContinuationToAction(exit, "exit");
        inputManager.mapContinuationToAction(toggleFrameRate, "toggleFrameRate");
        inputManager.mapContinuationToAction(toggleBackground, "toggleBackground");
        inputManager.mapContinuationToAction(toggleDebug, "toggleDebug");
        inputManager.mapContinuationToAction(showConnections, "showConnections");
        inputManager.mapContinuationToAction(showAbout, "showAbout");
        inputManager.mapContinuationToAction(pickTankColor, "pickTankColor");
        // Q ends the game through the killTank continuation.
        inputManager.mapContinuationToAction(endGame, "killTank");
        inputManager.mapContinuationToAction(toggleHealthBar, "toggleHealthBar");
        inputManager.mapContinuationToAction(stopTank, "stopTank");


        inputManager.mapContinuationToAction(turnLeft, "turnLeft");
        inputManager.mapContinuationToAction(turretLeft, "turretLeft");
        inputManager.mapContinuationToAction(turretRight, "turretRight");
        inputManager.mapContinuationToAction(turnRight, "turnRight");
        inputManager.mapContinuationToAction(goForward, "goForward");
        inputManager.mapContinuationToAction(goBackward, "goBackward");
        inputManager.mapContinuationToAction(fire, "fire");

    }
    /**
     * Takes a server host and an optional server port; with one argument the port is
     * ObtaBexConfig.DEFAULT_SERVER_PORT. An unresolvable host exits with -1.
     */
    public static void main(String[] args)
    {
        TankClient client = null;
        if((args.length < 1)||(args.length > 2))
        {
            System.out.println("Usage: TankClient server <port>");
            System.exit(-1);
        }
        
        InetAddress dest = null;
        try 
        {
            dest = InetAddress.getByName(args[0]);
        } catch (UnknownHostException e) {
            System.err.println("Hostname "+args[0]+" could not be resolved");
            System.exit(-1);
        }        
        int port = ObtaBexConfig.DEFAULT_SERVER_PORT;
        if(args.length == 2)
        {
            // A non-numeric port makes parseInt throw NumberFormatException.
            port = Integer.parseInt(args[1]);
        }
        client = new TankClient(dest, port);
        // Shows the window; the constructor has already connected and started the read thread.
        client.start();
    }

    /**
     * Resolves the host name first, so an unknown host surfaces as UnknownHostException to the
     * caller.
     */
    public boolean connect(String addr, int port) throws UnknownHostException 
    {
        return connect(InetAddress.getByName(addr), port);
    }

    
    /**
     * Connects the proxy if it is not already connected, then asks the server for its objects with
     * a reliable GetObjectsEvent. If that send fails it returns false at once. Otherwise it polls
     * isConnected once a second up to ObtaBexConfig.CONNECTION_WAIT times, returning true on the
     * first success and false after the last try.
     */
    public boolean connect(InetAddress addr, int port) 
    {

        if (!proxy.isConnected()) 
        {
            if(!proxy.connect(addr, port))
            {
                System.out.println("ERROR: Connection failure");
                if(mode != Mode.APPLET_MODE)
                    System.exit(-1);
                else
                    TankApplet.getCurrentInstance().killCurrentGame();
            }
        }
        
        // In applet mode a failed connect above does not stop the method, and it still reaches
        // this send.
        if(!proxy.sendReliableADU(addr, port, GetObjectsEvent.create()))
            return false;
        
        
        for (int i = 0; i < ObtaBexConfig.CONNECTION_WAIT; i++) 
        {
            if (proxy.isConnected()) 
                return true;
            
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        
        return false;
    }


    @Override
    public SliceInfo getSliceInfo() 
    {
        if(proxy != null)
            return proxy.getSliceInfo();
        else
            return null;
    }

    @Override
    public SliceID getSliceID() {
        return proxy.getSliceID();
    }
    /**
     * Every local change in this class reaches other nodes through this single call.
     */
    @Override
    public void send(ADU adu) 
    {
        proxy.send(adu);
    }
    /**
     * Starts the window and then shows it; called after construction, as main does.
     */
    @Override
    public void start(){ 
        win.start();
        win.setVisible(true);
    }
    

    /**
     * Kills the proxy, then the read thread, then the window; systemExit calls it before exiting
     * outside applet mode.
     */
    @Override
    public void stop() 
    {
        proxy.kill();
        readThread.kill();
        win.stop();
    }
    /**
     * Per tick it syncs the input manager to the proxy tick, advances the world, then redraws with
     * the same elapsed time. inputManager is null until the constructor has built the window, so
     * any tick arriving before then is ignored.
     */
    @Override
    public void nextTick(long elapsed) 
    {
        if(inputManager == null)
            return;
        
        inputManager.setTimeStep(getCurrentTick());
        world.nextTick(elapsed);
        win.updateWorld(elapsed);
    }
    
    
    
    @Override
    public long getCurrentTick() 
    {
        return proxy.getCurrentTick();
    }
    @Override
    public void sendEvent(HydraEvent evt) 
    {
    }
    public void setTank(TankObject tank)
    {
        myTank = tank;
    }
    public TankObject getTank()
    {
        return myTank;
    }
    public int getScreenWidth()
    {
        if(win != null)
            return win.getWidth();
        else
            return 0;
    }
    public int getScreenHeight()
    {
        if(win != null)
            return win.getHeight();
        else
            return 0;
    }
    public void setDrawFrameRate(boolean on)
    {
        if(win != null)
            win.setDrawFrameRate(on);
    }
    public void setDrawBackground(boolean on)
    {
        if(world != null)
            world.setDrawBackground(on);
    }
    public void show()
    {
        win.setVisible(true);
    }
    
    
    
    
    /**
     * Shows an error dialog, logs the event through the proxy, prints the same text, and leaves
     * through systemExit.
     */
    protected void expiredExit() 
    {
        JOptionPane.showMessageDialog(win, "An internal error has been discovered.\n"+
                " Please download the latest version from http://downloads.example/obtabex/", "Failure: Internal Error", JOptionPane.ERROR_MESSAGE);
        log("Running expired version v0.1");
        System.out.println("An internal error has been discovered.\n" +
                " Please download the latest version from http://downloads.example/obtabex/");
        systemExit();
    }

    
    /**
     * Logs the minutes since the start time, then waits ObtaBexConfig.EXIT_DELAY milliseconds. In
     * applet mode it only ends the applet game and returns without calling stop; otherwise it
     * stops everything and exits the JVM with status 0.
     */
    public void systemExit() 
    {
        Date now = new Date();
        long min = ObtaBexConfig.getMinutesBetween(starttime, now);
        log("Quitting program, total time (mins):"+min);

        try {
            Thread.sleep(ObtaBexConfig.EXIT_DELAY);
        } catch (InterruptedException e) {
        }

        if(mode == Mode.APPLET_MODE)
        {
            TankApplet.getCurrentInstance().killCurrentGame();
            return;
        }

        stop();
        System.exit(0);
    }
    
    
    /**
     * Blocks on proxy.read for one ADU. Client events run right away on the read thread; every
     * other ADU is cast to HydraEvent and queued, so it must be one or the cast throws. An
     * interrupt from kill is swallowed, and the loop then rechecks running.
     */
    private void readPacket()
    {
        try 
        {
            ADU adu = proxy.read();
            
            if(adu instanceof ObtaBexClientEvent)
            {
                ((ObtaBexClientEvent)adu).execute(this);
            }
            else
                mainQueue.add((HydraEvent)adu);

        } catch (InterruptedException e) {}
    }
    
    
    
    /**
     * Loops on readPacket until kill is called. init spins until running turns true before it
     * connects.
     */
    class ReadThread extends Thread
    {
        /**
         * Volatile so that init's spin and kill, which run on other threads, see changes made by
         * this thread.
         */
        volatile boolean running = false;

        ReadThread()
        {
            super("Tank Client Read Thread");
        }
        public void run() {
            running = true;
            // Checked once per ADU read; after kill clears it, the loop ends when the current read
            // returns or is interrupted.
            while (running) 
            {
                readPacket();
            }
        }
        public void kill() 
        {
            running = false;
            // ends a read that waits for the next ADU
            interrupt();
        }
    }   

    
}
