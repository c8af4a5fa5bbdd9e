/*
 * A Swing window that shows one player's name, kill count and death count, and lets the player set
 * a new password by typing it twice. The constructor builds every component through initComponents
 * and only then stores the client reference that the handlers use. The owner fills the stats by
 * passing a TankPlayer to update. A password click compares the two fields, writes the new value
 * into the password field of the player the client returns from getPlayer, and reports through the
 * client's printMessage. Both the Close button and the window's close box only hide the frame, so
 * the same instance can be shown again.
 */
package obtabex.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.TitledBorder;

import obtabex.TankClient;
import obtabex.adu.TankPlayer;

public class PlayerForm extends JFrame {
	private static final long serialVersionUID = -9215431859109978727L;
	/**
	 * Supplies the current player and the message output for the password handler. It is assigned
	 * after initComponents, and nothing in the layout code reads it.
	 */
	private TankClient parent;
	// Variables declaration - do not modify
	private JPasswordField Password;
	private JPasswordField Password2;
	private JLabel PlayerDeaths;
	private JLabel PlayerKills;
	private JLabel PlayerName;
	private JPanel buttonsPanel;
	private JPanel changePanel;
	private JButton closeButton;
	private JLabel deathLabel;
	private JPanel displayPanel;
	private JLabel killLabel;
	private JLabel nameLabel;
	private JButton passwordButton;
	private JLabel passwordLabel;
	private JLabel passwordLabel2;
	private JPanel passwordPanel;
	private JPanel statsPanel;
	// End of variables declaration

	public PlayerForm(TankClient parent) {
		initComponents();
		this.parent = parent;
	}

	private void initComponents() {// GEN-BEGIN:initComponents
		displayPanel = new JPanel();
		statsPanel = new JPanel();
		nameLabel = new JLabel();
		PlayerName = new JLabel();
		killLabel = new JLabel();
		PlayerKills = new JLabel();
		deathLabel = new JLabel();
		PlayerDeaths = new JLabel();
		passwordPanel = new JPanel();
		passwordLabel = new JLabel();
		Password = new JPasswordField();
		passwordLabel2 = new JLabel();
		Password2 = new JPasswordField();
		changePanel = new JPanel();
		passwordButton = new JButton();
		buttonsPanel = new JPanel();
		closeButton = new JButton();
		// Sends the window's close box to exitForm, so closing hides the frame the same way the
		// Close button does.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});

		displayPanel.setLayout(new BorderLayout());

		// The same pale RGB colour is set separately on every panel, label and button, so changing
		// the look means editing each call.
		displayPanel.setBackground(new Color(255, 255, 204));
		statsPanel.setLayout(new GridBagLayout());

		statsPanel.setBackground(new Color(255, 255, 204));
		statsPanel.setBorder(new TitledBorder("Stats"));
		nameLabel.setBackground(new Color(255, 255, 204));
		nameLabel.setText("Name:  ");
		// Every label sits in column 1 anchored EAST, and its value sits in column 2 anchored
		// WEST, so the two texts meet at the column boundary. GridBagLayout gives the unused rows
		// between 1, 3 and 5 no height, so the three rows sit directly on top of each other.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		statsPanel.add(nameLabel, gridBagConstraints1);

		PlayerName.setBackground(new Color(255, 255, 204));
		// The value labels hold only text snapshots. Their sizes are set here instead of coming
		// from text that update changes later.
		PlayerName.setMaximumSize(new Dimension(200, 15));
		PlayerName.setMinimumSize(new Dimension(100, 15));
		PlayerName.setText("Player");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		statsPanel.add(PlayerName, gridBagConstraints1);

		killLabel.setBackground(new Color(255, 255, 204));
		killLabel.setText("Kills:  ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		statsPanel.add(killLabel, gridBagConstraints1);

		PlayerKills.setBackground(new Color(255, 255, 204));
		PlayerKills.setMaximumSize(new Dimension(200, 15));
		PlayerKills.setMinimumSize(new Dimension(100, 15));
		PlayerKills.setText("0");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		statsPanel.add(PlayerKills, gridBagConstraints1);

		deathLabel.setBackground(new Color(255, 255, 204));
		deathLabel.setRequestFocusEnabled(false);
		deathLabel.setText("Deaths:  ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		statsPanel.add(deathLabel, gridBagConstraints1);

		PlayerDeaths.setBackground(new Color(255, 255, 204));
		PlayerDeaths.setMaximumSize(new Dimension(200, 15));
		PlayerDeaths.setMinimumSize(new Dimension(100, 15));
		PlayerDeaths.setText("0");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 5;
		// Only the deaths value has HORIZONTAL fill, so it stretches across its cell while the
		// name and kills values keep their own width.
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		statsPanel.add(PlayerDeaths, gridBagConstraints1);

		displayPanel.add(statsPanel, BorderLayout.CENTER);

		// The content pane uses BorderLayout: stats go NORTH, the password panel CENTER and the
		// Close button SOUTH.
		getContentPane().add(displayPanel, BorderLayout.NORTH);

		passwordPanel.setLayout(new GridBagLayout());

		passwordPanel.setBackground(new Color(255, 255, 204));
		passwordPanel.setBorder(new TitledBorder("Change Password"));
		passwordLabel.setBackground(new Color(255, 255, 204));
		passwordLabel.setText("New Password:  ");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		passwordPanel.add(passwordLabel, gridBagConstraints);

		// Fixes the field at 150 by 19 pixels so an empty password field is not drawn narrow.
		Password.setPreferredSize(new Dimension(150, 19));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		passwordPanel.add(Password, gridBagConstraints);

		passwordLabel2.setBackground(new Color(255, 255, 204));
		passwordLabel2.setText("Confirm Password:  ");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		passwordPanel.add(passwordLabel2, gridBagConstraints);

		Password2.setPreferredSize(new Dimension(150, 19));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		passwordPanel.add(Password2, gridBagConstraints);

		changePanel.setAutoscrolls(true);
		changePanel.setBackground(new Color(255, 255, 204));
		passwordButton.setBackground(new Color(255, 255, 204));
		passwordButton.setLabel("Change Password");
		passwordButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				passwordButtonActionPerformed(evt);
			}
		});

		changePanel.add(passwordButton);

		// Row 10 is below both password rows, and gridwidth 2 makes the button panel span the
		// label and field columns. Rows 4 to 9 are empty and take no space.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = 2;
		passwordPanel.add(changePanel, gridBagConstraints);

		getContentPane().add(passwordPanel, BorderLayout.CENTER);

		buttonsPanel.setAutoscrolls(true);
		buttonsPanel.setBackground(new Color(255, 255, 204));
		closeButton.setBackground(new Color(255, 255, 204));
		closeButton.setLabel("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeButtonActionPerformed(evt);
			}
		});

		buttonsPanel.add(closeButton);

		getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

		// Sizes the frame to its components' preferred sizes. Any component added after this call
		// would need another pack to get room.
		pack();
	}// GEN-END:initComponents

	private void passwordButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_passwordButtonActionPerformed
		// The comparison is an exact, case-sensitive String.equals of both fields. On a mismatch
		// the player is left unchanged and only a message is printed. The fields are not cleared
		// in either case.
		String password = new String(Password.getPassword());
		if (password.equals(new String(Password2.getPassword()))) {
			// Writes straight into the password field of the player object that the client
			// returns, so any copy the client keeps sees the change at once.
			parent.getPlayer().password = password;
			parent.printMessage("Password changed.");
		} else
			parent.printMessage("The two passwords do not match.");
	}// GEN-LAST:event_passwordButtonActionPerformed

	private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_closeButtonActionPerformed
		// Hides the frame rather than disposing it, so its components and parent reference stay
		// ready for the next time it is shown.
		this.setVisible(false);
	}// GEN-LAST:event_closeButtonActionPerformed

	/** Hides the form when its window is closed */
	private void exitForm(WindowEvent evt) {// GEN-FIRST:event_exitForm
		setVisible(false);
	}// GEN-LAST:event_exitForm

	/**
	 * Copies the name, kills and death values into the labels once. The labels do not follow later
	 * changes to the player, so this must be called again whenever the stats change.
	 */
	public void update(TankPlayer p) {
		PlayerName.setText(p.getName());
		PlayerKills.setText(Integer.toString(p.kills));
		PlayerDeaths.setText(Integer.toString(p.death));
	}
}
