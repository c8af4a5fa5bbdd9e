/*
 * Shows a read-only, scrollable help text that lists the game's key commands, with a Close button
 * underneath. The constructor first builds the widgets in initComponents and only then fills in
 * the text and title. Escape in the text area, the Close button and the window's close box all
 * call setVisible(false) rather than disposing the frame, so one instance can be shown again and
 * again with setVisible(true).
 */
package obtabex.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** 
 * The "About" message box that is displayed when the user presses the key
 * 'h' in the game.
 */
public class AboutDialog extends JFrame {
  private static final long serialVersionUID = 5070813619358657470L;
  private JTextArea aboutMessage;
  private JButton closeButton;
  private JPanel closePanel;
  private JPanel mainPanel;
  private JScrollPane messagePanel;

    public AboutDialog() {
    // This must run before setText below, because initComponents is what creates aboutMessage;
    // swapping the order would throw a NullPointerException.
    initComponents();
    
    aboutMessage.setText(
    "  *****************************************\n" + 
    "  Multiplayer Tank Combat Simulator v0.1\n" + 
    "  *****************************************\n" + 
    "  Created by " + "\t" + "Sam Porter (author@mail.example)\n" + 
    "  \n" + 
    "  The following are the commands for the game:\n" + 
    "    N - New Game\n" + 
    "    Q - Quit Game\n" + 
    "    UP - Go forward (accelerate)\n" + 
    "    DOWN - Go backward\n" + 
    "    LEFT - Turn left\n" + 
    "    RIGHT - Turn right\n" + 
    "    SPACE - Step on breaks\n" + 
    "    A - Turn Turret Left\n" + 
    "    D - Turn Turret Right\n" + 
    "    S - Fire\n" +
    "    O - Choose a new color for your tank\n" +     
    "    H - Show Help Screen (this screen) \n" + 
    "    V - Toggle Health bar\n" + 
    "    R - Toggle Frame Rate\n" + 
    "    B - Toggle Background\n" +           
    "    M - Toggle debug mode (i.e. prints debugging comments)\n" + 
    "    P - Show Network Control Panel\n" + 
    "  \n\n");

    setTitle("AboutMultiplayer Tank Combat Simulator v0.1");
    setName("AboutMultiplayer Tank Combat Simulator v0.1");

  }

  /** Builds and lays out the components of the dialog.
   */
  private void initComponents()
	{
		mainPanel = new JPanel();
		messagePanel = new JScrollPane();
		aboutMessage = new JTextArea();
		closePanel = new JPanel();
		closeButton = new JButton();

		// Closing from the title bar only hides the window, the same as the Close button, so the
		// frame and its text stay alive for the next time it is shown.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				exitForm(evt);
			}
		});

		mainPanel.setLayout(new BorderLayout());

		messagePanel.setPreferredSize(new Dimension(550, 600));
		aboutMessage.setEditable(false);
		aboutMessage.setFont(new Font("Dialog", Font.PLAIN, 18));
		aboutMessage.setMinimumSize(new Dimension(400, 200));
		// A fixed 1000x1000 preferred size makes the scrolled view larger than the 550x600
		// viewport, so the scroll bars are sized by this value rather than by the length of the
		// text.
		aboutMessage.setPreferredSize(new Dimension(1000, 1000));
		// The listener is on the text area, so Escape closes the window only while the text area
		// has keyboard focus.
		aboutMessage.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent evt)
			{
				aboutMessageKeyPressed(evt);
			}
		});

		messagePanel.setViewportView(aboutMessage);

		mainPanel.add(messagePanel, BorderLayout.CENTER);
		// 5 px horizontal and 10 px vertical gaps.
		closePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 10));
		closePanel.setBackground(new Color(255, 255, 204));
		closeButton.setBackground(new Color(204, 255, 204));
		closeButton.setText("Close");
		closeButton.setToolTipText("Close Dialog");
		closeButton.setPreferredSize(new Dimension(150, 30));
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				closeButtonActionPerformed(evt);
			}
		});

		closePanel.add(closeButton);

		mainPanel.add(closePanel, BorderLayout.SOUTH);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		// pack sizes the frame from its preferred sizes: the 550x600 scroll pane plus the close
		// panel, whose 30 px button has 10 px gaps above and below.
		pack();
	}

    private void aboutMessageKeyPressed(KeyEvent evt){
    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)
      setVisible(false);
    
  }

  /**
   * The frame is hidden, not disposed, so it can be reopened without being rebuilt.
   */
  private void closeButtonActionPerformed(ActionEvent evt){
    setVisible(false);
  }

  private void exitForm(WindowEvent evt){
    setVisible(false);
  }

  /**
   * Shows the window on its own, without the rest of the game.
   */
  public static void main(String args[]){
    new AboutDialog().setVisible(true);
  }

}
