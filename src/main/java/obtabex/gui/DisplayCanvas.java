/*
 * Draws the game world onto a double-buffered AWT canvas, with a Swing Timer driving the redraws.
 * The required order is: construct it, call setWorld (which also sets the frame rate the timer
 * uses), add it to a visible window, call setBufferStrategy, then call run. On each tick it draws
 * the world, optionally a frame-rate readout, and then every enabled overlay in the order they
 * were added, before flipping the buffer. stop only clears isRunning, so later ticks still fire
 * but draw nothing.
 */
package obtabex.gui;

import hydra.util.LoadManager;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.image.BufferStrategy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Timer;

import obtabex.ObtaBexConfig;
import obtabex.simulation.WorldSimulator;

/** 
 * A Canvas that draws the screen.
 *
 */
public class DisplayCanvas extends Canvas implements Runnable {

    private static final long serialVersionUID = -8287437397388968385L;
    /**
     * Static, so every canvas shares it; it is assigned in init.
     */
    public static Cursor INVISIBLE_CURSOR;

    private long lastTime = 0;
    /**
     * Exponential moving average of the time between frames, in milliseconds, starting from the
     * configured default.
     */
    private double average = ObtaBexConfig.DEFAULT_FRAMERATE_INTERVAL;

    private boolean drawFrameRate = false;
    private double frameRate;
    private double steadyFrameRate;

    private Timer drawTimer;
    private boolean isRunning = false;
    protected WorldSimulator world;
    private List<Overlay> overlays = new ArrayList<Overlay> ();

    static int DEFAULT_BORDER = 40;

    private int screenWidth;
    private int screenHeight;

    BufferStrategy strategy;

    public final static int TOP_BORDER = 20;
    public final static int BOTTOM_BORDER = 10;
    public final static int LEFT_BORDER = 10;
    public final static int RIGHT_BORDER = 10;

    public int border = DEFAULT_BORDER;

    public DisplayCanvas(int width, int height){
        this(width, height, DEFAULT_BORDER);
    }

    public DisplayCanvas(int width, int height, int border){
        setSize(width, height);
        this.border = border;
    }
    
    public void init() {
        Image img = LoadManager.loadImage (ObtaBexConfig.getImageDirectory(), "invisible.gif");
        INVISIBLE_CURSOR = getToolkit().createCustomCursor(img, new Point(0,0), "invisible");
        setCursor(INVISIBLE_CURSOR);
    }

    public void setSize(int width, int height){
        super.setSize(width, height);

        // Non-positive sizes still reach AWT but leave screenWidth and screenHeight at their last
        // positive values. A buffer strategy is rebuilt only if one already exists, so calls made
        // before setBufferStrategy just record the size.
        if (width > 0 && height > 0){
            screenHeight = height;
            screenWidth = width;
            if (strategy != null)
                setBufferStrategy();
        } 
    }

    public void setBufferStrategy(){
        // Two buffers: frames are drawn on the back buffer and made visible by show. AWT requires
        // the canvas to be displayable here, otherwise it throws IllegalStateException.
        // setIgnoreRepaint stops system paint events from competing with the timer.
        createBufferStrategy(2);
        strategy = getBufferStrategy();
        setIgnoreRepaint(true);
    }

    /**
     * Needs setBufferStrategy to have been called first, since strategy starts out null.
     */
    public void clear(){
        Graphics2D g = (Graphics2D)strategy.getDrawGraphics();
        g.setPaint(Color.black);
        g.fillRect(0,0,screenWidth, screenHeight);

        g.dispose();
        strategy.show();
    }

    public void stop(){
        isRunning = false;
    }

    public void setDrawFrameRate(boolean on){
        drawFrameRate = on;
    }

    public boolean getDrawFrameRate(){
        return drawFrameRate;
    }

    public void toggleDrawFrameRate(){
        if (drawFrameRate){
            drawFrameRate = false;
        } else {
            drawFrameRate = true;
        }
    }

    /**
     * Only creates and starts the timer and then returns. The Swing Timer calls actionPerformed on
     * the event dispatch thread, so the drawing happens there and not on the thread that called
     * run.
     */
    public void run(){
        isRunning = true;

        AbstractAction drawAction = new AbstractAction(){
            private static final long serialVersionUID = -360896821699459557L;

            public void actionPerformed(ActionEvent e){
                if (isRunning()){
                    Graphics2D g = (Graphics2D)strategy.getDrawGraphics();           
                    drawWorld(g);
                    g.dispose();
                    strategy.show();
                }
            }
        };

        // The period is in milliseconds and depends on steadyFrameRate from setWorld: for example,
        // 30 frames per second gives (int)(1000.0/30) = 33 ms.
        drawTimer = new Timer((int)(1000.0/steadyFrameRate), drawAction);
        // Resetting lastTime makes the first measured interval start when the timer starts.
        lastTime = System.currentTimeMillis();
        drawTimer.start();
    }

    public boolean isRunning(){
        return isRunning;
    }

    public void drawWorld(Graphics2D g){
        long currTime = System.currentTimeMillis();
        long interval = currTime - lastTime;
        // Each new interval moves the average by a fraction FRAMERATE_BETA. For example, with a
        // beta of 0.1, an average of 33 and an interval of 43, the new average is 33*0.9 + 43*0.1
        // = 34.
        average = average*(1 - ObtaBexConfig.FRAMERATE_BETA) + interval*ObtaBexConfig.FRAMERATE_BETA;

        lastTime = currTime;
        // The number shown on screen comes from this last interval only, not from the average: 40
        // ms gives 25 frames/sec.
        frameRate = 1000.0 / interval;

        if ( (world != null) && (g != null) ){
            world.draw(g, screenWidth, screenHeight);
        }
        
        if (drawFrameRate && (g != null)){
            g.setColor(Color.WHITE);
            // The text scales with the screen and is at least 9 px tall. On a 600 px-high screen
            // it is 30 px, with its baseline at 30 + TOP_BORDER = 50.
            int fontHeight = Math.max(9, screenHeight/20);
            Font font = new Font ("Dialog", Font.PLAIN, fontHeight);
            g.setFont(font);          

            g.drawString ((int)frameRate + " frames/sec", LEFT_BORDER, fontHeight + TOP_BORDER);
        }

        for (Overlay overlay : overlays){
            if (overlay.isEnabled()){
                // Overlays may change the font or colour, so both are restored after each one and
                // cannot leak into the next overlay. Overlays added later are drawn on top.
                Font prevFont = g.getFont();
                Color prevColor = g.getColor();
                overlay.draw(g, screenWidth, screenHeight);
                g.setColor(prevColor);
                g.setFont(prevFont);
            }
        }
    }

    public void setWorld(WorldSimulator world){
        this.world = world;
        // Also sets the rate that run uses for its timer period, so this must be called before
        // run.
        steadyFrameRate = ObtaBexConfig.DEFAULT_FRAME_RATE;
    }

    public void addOverlay(Overlay overlay){
        overlays.add(overlay);
    }
    
}
