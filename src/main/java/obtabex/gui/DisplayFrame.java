/*
 * The client's main window: a DisplayCanvas in the centre and, at the bottom, a status strip with
 * a message label and a network-id label. The constructor builds the panels, adds the canvas,
 * packs, creates the player form and About dialog, makes the frame visible, and only then creates
 * the canvas buffer strategy, which needs a displayable canvas, before adding the message-queue
 * and heads-up overlays. Most public methods hand work to the canvas, the overlays or those two
 * windows. start launches drawing and stop ends it, while isStable keeps the resize handler from
 * reacting to its own changes.
 */
package obtabex.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import obtabex.TankClient;
import obtabex.ObtaBexConfig;
import obtabex.adu.Node;
import obtabex.adu.TankPlayer;
import obtabex.input.InputManager;
import obtabex.object.TankObject;
import obtabex.simulation.WorldSimulator;

/**
 * The GUI top-level layout that the Tank Combat Simulation is run on.
 */
public class DisplayFrame extends JFrame{

	private static final long serialVersionUID = -4136694783639879725L;
	private TankClient client;
	private DisplayCanvas canvas;
	private PlayerForm pform;
	private AboutDialog ad;
	private MessageQueue queue;
	private HeadsUpDisplay healthbar;
	private InputManager inputManager;
	/**
	 * While this is false, formComponentResized returns at once. It is false during construction
	 * and while the handler is resizing, so the resize events caused by its own pack do not
	 * re-enter it.
	 */
	private boolean isStable = false;

	private JPanel basePanel;
	private JPanel entryPanel;
	private ButtonGroup labelButtonGroup;
	private JLabel message;
	private JLabel networkLabel;
	private JLabel spaceLabel;
	private JPanel toplevelGridPanel;

	public DisplayFrame(TankClient client)
	{
		this.client = client;

		initComponents();

		if (client != null)
		{
			message.setText("Welcome to " + client.getName());
		}
		else
		{
			message.setText("This is a test!");
		}

		// Set before the canvas exists, but the resize handler also requires the frame to be
		// visible, which only happens at setVisible below, after the canvas has been created.
		isStable = true;


		if (client != null)
		{
			setTitle(client.getName());
		}
		else
		{
			setTitle("DisplayFrame Test");
		}

		canvas = new DisplayCanvas(ObtaBexConfig.getDisplayWidth(), 
				ObtaBexConfig.getDisplayHeight());
		if (client != null)
		{
			canvas.setWorld(client.getWorld());
		}

		getContentPane().add(canvas, BorderLayout.CENTER);

		pack();

		// Both windows are built once here and later only shown or hidden.
		pform = new PlayerForm(client);
		ad = new AboutDialog();

		setVisible(true);
		// This must come after setVisible(true), because creating a buffer strategy needs a
		// displayable canvas. After this call, canvas.setSize also rebuilds the buffers when the
		// window is resized.
		canvas.setBufferStrategy();

		// The overlays are drawn in the order they are added, so the health bar is painted over
		// the message queue.
		queue = new MessageQueue();
		canvas.addOverlay(queue);

		healthbar = new HeadsUpDisplay();
		canvas.addOverlay(healthbar);
	}

	public void setWorld(WorldSimulator world)
	{
		canvas.setWorld(world);
	}

	/**
	 * Created on first request and registered once, so repeated calls return the same listener
	 * instead of adding duplicates. It receives keys typed while the frame has focus.
	 */
	public InputManager getInputManager()
	{
		if (inputManager == null)
		{
			inputManager = new InputManager(canvas);
			addKeyListener(inputManager);
		}
		return inputManager;
	}

	public void toggleHeadsUpDisplay()
	{
		healthbar.isVisible = !healthbar.isVisible;
	}

	public void setTank(TankObject tank)
	{
		healthbar.setTank(tank);
		// The display is reset after the new tank is assigned, so it starts from that tank's
		// state.
		healthbar.reset();
	}

	/** Builds and lays out the components of the frame.
	 */
	private void initComponents()
	{
		labelButtonGroup = new ButtonGroup();
		basePanel = new JPanel();
		toplevelGridPanel = new JPanel();
		entryPanel = new JPanel();
		message = new JLabel();
		spaceLabel = new JLabel();
		networkLabel = new JLabel();

		setTitle("Multiplayer Tank Simulation by Sam Porter");
		addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent evt)
			{
				formComponentResized(evt);
			}
		});

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				exitForm(evt);
			}
		});

		basePanel.setLayout(new BorderLayout());

		basePanel.setBackground(new Color(255, 255, 204));
		basePanel.setMinimumSize(new Dimension(400, 35));
		basePanel.setPreferredSize(new Dimension(400, 40));
		toplevelGridPanel.setLayout(new GridLayout(0, 1));

		toplevelGridPanel.setBackground(new Color(255, 255, 204));
		toplevelGridPanel.setMaximumSize(null);
		entryPanel.setLayout(new GridBagLayout());

		entryPanel.setBackground(new Color(255, 255, 204));
		entryPanel.setMaximumSize(new Dimension(1200, 60));
		entryPanel.setMinimumSize(new Dimension(600, 35));
		entryPanel.setPreferredSize(new Dimension(600, 40));
		message.setText("Welcome to Multiplayer Tank Combat Simulation ");
		message.setAlignmentX(0.5F);

		entryPanel.add(message, new GridBagConstraints());

		spaceLabel.setText("     ");
		entryPanel.add(spaceLabel, new GridBagConstraints());
		entryPanel.add(networkLabel, new GridBagConstraints());

		toplevelGridPanel.add(entryPanel);
		basePanel.add(toplevelGridPanel, BorderLayout.CENTER);

		getContentPane().add(basePanel, BorderLayout.SOUTH);
	}

	private void formComponentResized(ComponentEvent evt)
	{
		if ( (! isStable) || (! this.isVisible()))
		{
			return;
		}

		isStable = false;

		// The canvas gets the content area minus the status strip: for example, 700 px of content
		// with a 40 px strip leaves 660 px.
		int height = this.getContentPane().getHeight() - basePanel.getHeight();
		int width = this.getContentPane().getWidth();

		if ( (height > 0) && (width > 0) )
		{
			canvas.setSize(width, height);

			// isStable is still false here, so the resize events that this pack triggers return
			// immediately.
			pack();
		}
		
		isStable = true;

		return;
	}

	/**
	 * Exit the Application
	 */
	private void exitForm(WindowEvent evt)
	{
		// With a null client, as in main, closing does nothing beyond the frame's default close
		// behaviour.
		if (client != null)
		{
			client.systemExit();
		}
	}

	public void showPlayerStats(TankPlayer p)
	{
		pform.update(p);
		pform.setVisible(true);
	}

	public void updatePlayer(TankPlayer p)
	{
		// Uses client.getName(), so it needs a non-null client.
		message.setText("Hello " + p.getName()+ ", welcome to " + client.getName());
	}

	public void showAbout()
	{
		ad.setVisible(true);
	}

	public void setNetwork(Node n)
	{
		networkLabel.setText(n.getNid().toString());
	}

	public void alert(String s)
	{
		message.setText(s);
	}

	//width of the drawing canvas, in pixels
	public int getScreenWidth()
	{
		return canvas.getWidth();
	}

	public void printMessage(String msg)
	{
		queue.add(msg);
	}

	//height of the drawing canvas, in pixels
	public int getScreenHeight()
	{
		return canvas.getHeight();
	}

	public void toggleDrawFrameRate()
	{
		canvas.toggleDrawFrameRate();
	}

	public void setDrawFrameRate(boolean on)
	{
		canvas.setDrawFrameRate(on);
	}

	public void start()
	{
		// canvas.run only starts a Swing Timer, so this thread ends almost at once; the drawing
		// then carries on on the event dispatch thread.
		Thread thread = new Thread(canvas);
		thread.start();
	}

	public void stop()
	{
		// Drawing is stopped before the window is hidden. The timer keeps firing, but each tick
		// now draws nothing.
		canvas.stop();
		setVisible(false);
	}

	public void updateWorld(long elapsed)
	{
		// Advances both overlays by the same elapsed amount.
		queue.update(elapsed);
		healthbar.update(elapsed);
	}

	/**
	 * Opens the frame with no client, which shows the test title and message and has no world to
	 * draw.
	 */
	public static void main(String[] args)
	{
		DisplayFrame frame = new DisplayFrame(null);
		frame.setVisible(true);
	}

}
