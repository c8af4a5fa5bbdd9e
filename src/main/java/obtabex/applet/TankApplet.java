/*
 * Swing applet front end that collects a player name, a tank color and network settings, then
 * builds and starts either a networked TankClient or a standalone TankClientLB. Both start paths
 * read applet parameters into ObtaBexConfig, copy the chosen color and name onto the game's
 * player, apply the optional frame-rate and background flags, and then call start. Later clicks
 * only recolor the player and show the existing game. The game stays in one field until
 * killCurrentGame stops and clears it, which lets the next click build a fresh game from the
 * current form.
 */
package obtabex.applet;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

import obtabex.TankClient;
import obtabex.TankClientLB;
import obtabex.ObtaBexConfig;
import obtabex.adu.TankPlayer;

/**
 * The main applet for the Tank Combat Game.
 *
 */
public class TankApplet extends JApplet {

  private static final long serialVersionUID = 8498993474206026936L;

  /**
   * getParameters reuses this for each lookup, so afterwards it holds only the last parameter
   * read.
   */
  private String tmp;      // temp. variable for getting user parameters

  /**
   * Set in init from getCodeBase and shared statically; url below holds its string form.
   */
  public static URL codebase;    // URL of this applet

  public static String url;

  /**
   * The constructor sets this, so it points to the most recently constructed applet and is null
   * before any exists.
   */
  private static TankApplet instance;

// global const.
  private static final int DEFAULT_WIDTH = 600;
  /**
   * Used by getParameters when the page gives no windowheight; DEFAULT_WIDTH plays the same role
   * for windowwidth.
   */
  private static final int DEFAULT_HEIGHT = 800;
// the main tank game
  private TankClient game;
// display variables
  private String drawFrameRate;
  /**
   * This field and drawFrameRate hold only "true", "false" or null. While null, neither branch in
   * the start methods runs, so the game keeps its own setting.
   */
  private String drawBackground;
// GUI elements below

  private javax.swing.JLabel ServerLabel;
  private javax.swing.JLabel ServerPortLabel;
  private javax.swing.JPanel chooserPanel;
  private javax.swing.JButton connectButton;
  private javax.swing.JPanel entryPanel;
  private javax.swing.JLabel hostIP;
  private javax.swing.JLabel hostLabel;
  private javax.swing.JTextField hostPort;
  private javax.swing.JLabel hostPortLabel;
  private javax.swing.JLabel nameLabel;
  private javax.swing.JTextField playerName;
  private javax.swing.JPanel playerPanel;
  private javax.swing.JTextField serverIP;
  private javax.swing.JTextField serverPort;
  private javax.swing.JButton standaloneButton;
  /**
   * The start methods read this on the first click and on every later click, so changing it
   * between clicks recolors the existing player.
   */
  private javax.swing.JColorChooser tankColor;

// the address of the host this applet is running on
  private static String hostName;

  /**
   * Returns null until a TankApplet has been constructed.
   */
  public static TankApplet getCurrentInstance() {
    return instance;
  }

  /**
   * initComponents has to run first because it creates tankColor; setting the color before that
   * would throw a NullPointerException.
   */
  public TankApplet() {
    initComponents();

    tankColor.setColor(ObtaBexConfig.DEFAULT_TANK_COLOR);
    instance = this;
  }

  /**
   * Lays out three panels in the content pane's BorderLayout: player name north, color chooser
   * center, network settings south. The network panel uses GridBag rows 2, 4 and 6 across columns
   * 1 to 4, and each button spans two columns. hostIP is a label, so the local address is shown
   * but cannot be edited.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    playerPanel = new javax.swing.JPanel();
    nameLabel = new javax.swing.JLabel();
    playerName = new javax.swing.JTextField();
    chooserPanel = new javax.swing.JPanel();
    tankColor = new javax.swing.JColorChooser();
    entryPanel = new javax.swing.JPanel();
    ServerLabel = new javax.swing.JLabel();
    serverIP = new javax.swing.JTextField();
    ServerPortLabel = new javax.swing.JLabel();
    serverPort = new javax.swing.JTextField();
    hostLabel = new javax.swing.JLabel();
    hostIP = new javax.swing.JLabel();
    hostPortLabel = new javax.swing.JLabel();
    hostPort = new javax.swing.JTextField();
    connectButton = new javax.swing.JButton();
    standaloneButton = new javax.swing.JButton();

    // The same pale yellow (255, 255, 204) is set on each panel and widget so the whole form
    // matches.
    setBackground(new java.awt.Color(255, 255, 204));
    playerPanel.setLayout(new java.awt.GridBagLayout());

    playerPanel.setBackground(new java.awt.Color(255, 255, 204));
    playerPanel.setBorder(new javax.swing.border.TitledBorder(" Player Settings"));
    nameLabel.setText("Enter your name here: ");
    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 2;
    playerPanel.add(nameLabel, gridBagConstraints1);

    playerName.setMinimumSize(new java.awt.Dimension(140, 19));
    playerName.setPreferredSize(new java.awt.Dimension(200, 19));
    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 2;
    gridBagConstraints1.gridy = 2;
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
    playerPanel.add(playerName, gridBagConstraints1);

    getContentPane().add(playerPanel, java.awt.BorderLayout.NORTH);

    chooserPanel.setLayout(new java.awt.BorderLayout());

    chooserPanel.setBackground(new java.awt.Color(255, 255, 204));
    tankColor.setBackground(new java.awt.Color(255, 255, 204));
    tankColor.setBorder(new javax.swing.border.TitledBorder("Choose your tank color"));
    chooserPanel.add(tankColor, java.awt.BorderLayout.SOUTH);

    getContentPane().add(chooserPanel, java.awt.BorderLayout.CENTER);

    entryPanel.setLayout(new java.awt.GridBagLayout());

    entryPanel.setBackground(new java.awt.Color(255, 255, 204));
    entryPanel.setBorder(new javax.swing.border.TitledBorder("Network Settings"));
    ServerLabel.setBackground(new java.awt.Color(255, 255, 204));
    ServerLabel.setMaximumSize(new java.awt.Dimension(200, 15));
    ServerLabel.setPreferredSize(new java.awt.Dimension(140, 15));
    ServerLabel.setRequestFocusEnabled(false);
    ServerLabel.setText("  Server IP/Hostname: ");
    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 2;
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
    entryPanel.add(ServerLabel, gridBagConstraints1);

    serverIP.setMinimumSize(new java.awt.Dimension(100, 19));
    serverIP.setPreferredSize(new java.awt.Dimension(100, 19));
    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 2;
    gridBagConstraints1.gridy = 2;
    entryPanel.add(serverIP, gridBagConstraints1);

    ServerPortLabel.setBackground(new java.awt.Color(255, 255, 204));
    ServerPortLabel.setText("  Port: ");
    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 3;
    gridBagConstraints1.gridy = 2;
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
    entryPanel.add(ServerPortLabel, gridBagConstraints1);

    serverPort.setMinimumSize(new java.awt.Dimension(50, 19));
    serverPort.setPreferredSize(new java.awt.Dimension(50, 19));
    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 4;
    gridBagConstraints1.gridy = 2;
    entryPanel.add(serverPort, gridBagConstraints1);

    hostLabel.setBackground(new java.awt.Color(255, 255, 204));
    hostLabel.setText("Host IP: ");
    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 4;
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
    entryPanel.add(hostLabel, gridBagConstraints1);

    hostIP.setBackground(new java.awt.Color(255, 255, 204));
    hostIP.setMaximumSize(new java.awt.Dimension(120, 19));
    hostIP.setMinimumSize(new java.awt.Dimension(100, 19));
    hostIP.setPreferredSize(new java.awt.Dimension(100, 19));
    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 2;
    gridBagConstraints1.gridy = 4;
    entryPanel.add(hostIP, gridBagConstraints1);

    hostPortLabel.setBackground(new java.awt.Color(255, 255, 204));
    hostPortLabel.setText("  Port: ");
    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 3;
    gridBagConstraints1.gridy = 4;
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
    entryPanel.add(hostPortLabel, gridBagConstraints1);

    hostPort.setMinimumSize(new java.awt.Dimension(50, 19));
    hostPort.setPreferredSize(new java.awt.Dimension(50, 19));
    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 4;
    gridBagConstraints1.gridy = 4;
    entryPanel.add(hostPort, gridBagConstraints1);

    connectButton.setBackground(new java.awt.Color(255, 255, 204));
    connectButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    connectButton.setText("Connect to Server");
    // Each button's listener only forwards to its handler method below.
    connectButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        connectButtonActionPerformed(evt);
      }
    });

    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 6;
    gridBagConstraints1.gridwidth = 2;
    entryPanel.add(connectButton, gridBagConstraints1);

    standaloneButton.setBackground(new java.awt.Color(255, 255, 204));
    standaloneButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    standaloneButton.setText("Standalone Server");
    standaloneButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        standaloneButtonActionPerformed(evt);
      }
    });

    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 3;
    gridBagConstraints1.gridy = 6;
    gridBagConstraints1.gridwidth = 2;
    entryPanel.add(standaloneButton, gridBagConstraints1);

    getContentPane().add(entryPanel, java.awt.BorderLayout.SOUTH);

  }//GEN-END:initComponents

  private void standaloneButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_standaloneButtonActionPerformed
    startStandaloneGame();
  }//GEN-LAST:event_standaloneButtonActionPerformed

  /**
   * Only UnknownHostException from resolving the server name is caught here; it is printed and
   * shown to the user.
   */
  private void connectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_connectButtonActionPerformed
    try {
      startGame();
    } catch (java.net.UnknownHostException e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, "Hostname " + serverIP.getText() + " could not be resolved",
          "Connect to Server", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * The first call builds the game; any later call reuses it until killCurrentGame clears the
   * field.
   */
  private void startStandaloneGame() {
    if (game == null) {
      // Runs before the game is constructed so ObtaBexConfig already holds the display size and
      // paths.
      getParameters();
      // The standalone client is built with no server address or ports, so the network fields are
      // ignored on this path.
      game = new TankClientLB();
      game.setMode(TankClient.Mode.APPLET_MODE);
      TankPlayer player = game.getPlayer();
      player.setColor(tankColor.getColor());
      player.setName(playerName.getText());
      // The literal comes first so a null flag fails both equals tests and leaves the game's
      // setting unchanged.
      if ( "true".equals(drawFrameRate) ){
        game.setDrawFrameRate(true);
      }
      else if ( "false".equals(drawFrameRate) ){
        game.setDrawFrameRate(false);
      }
      if ( "true".equals(drawBackground)) {
        game.setDrawBackground(true);
      }
      else if ("false".equals(drawBackground)) {
        game.setDrawBackground(false);
      }
      // start runs only after mode, player and flags are set, so the game begins with the chosen
      // settings.
      game.start();
    } else {
      // Only the color is reapplied here; a name typed after the first start does not reach the
      // existing player.
      TankPlayer player = game.getPlayer();
      player.setColor(tankColor.getColor());
      // show the game
      game.show();
    }
  }

  /**
   * Mirrors startStandaloneGame but builds a networked TankClient from the server host, server
   * port and local port fields.
   */
  private void startGame() throws java.net.UnknownHostException {
    if (game == null) {
      getParameters();
      // Resolution happens before any game is assigned, so an UnknownHostException leaves game
      // null and the next click starts over. For example, a server port field of "4000" gives port
      // 4000 just below.
      InetAddress dest = InetAddress.getByName(serverIP.getText());
      int port = Integer.parseInt( serverPort.getText() );
      int localPort = Integer.parseInt( hostPort.getText() );
      System.out.println("dest = " + dest + " port = " + port + " local port = " + localPort );
      // The field is assigned here, so from now on clicks take the else branch until
      // killCurrentGame runs.
      game = new TankClient(dest,port, localPort);
      game.setMode(TankClient.Mode.APPLET_MODE);
      TankPlayer player = game.getPlayer();
      player.setColor(tankColor.getColor());
      player.setName(playerName.getText());
      if ( "true".equals(drawFrameRate) ){
        game.setDrawFrameRate(true);
      }
      else if ( "false".equals(drawFrameRate) ){
        game.setDrawFrameRate(false);
      }
      if ( "true".equals(drawBackground)) {
        game.setDrawBackground(true);
      }
      else if ("false".equals(drawBackground)) {
        game.setDrawBackground(false);
      }
      game.start();
    } else {
      TankPlayer player = game.getPlayer();
      player.setColor(tankColor.getColor());
      // show the game
      game.show();
    }
  }

  /**
   * init calls this before any game exists, so the startup message shows the fixed string rather
   * than a game name.
   */
  public String getAppletInfo() {
    if (game != null) {
      return game.getName();
    }
    return "Multiplayer Tank Combat Simulator v0.1";
  }

  /**
   * Only logs the minutes since the game started; the game keeps running, and only killCurrentGame
   * stops it.
   */
  public void stop() {
    if (game != null) {
      Date now = new Date();
      long min = ObtaBexConfig.getMinutesBetween(game.getStartTime(), now);
      game.log("Stopping applet, total time (mins):" + min);
    }
  }

  /**
   * Fills the form with defaults; it does not start a game, which waits for a button click.
   */
  public void init() {
// setup other web sites related parameters
    codebase = getCodeBase();
    url = codebase.toString();

    String javaVendor = System.getProperty("java.vendor");
    String javaVersion = System.getProperty("java.version");
    System.out.println(getAppletInfo() + "\non " + javaVendor + "\nversion " + javaVersion);

    serverIP.setText("tankserver.example");
    // getLocalHost caches its result, so this call and the one two lines down resolve the address
    // only once.
    hostIP.setText(getLocalHost());
    serverPort.setText(Integer.toString(ObtaBexConfig.DEFAULT_SERVER_PORT));
    hostPort.setText(Integer.toString(ObtaBexConfig.DEFAULT_CLIENT_PORT));
    playerName.setText("Player " + getLocalHost() + "/" + ObtaBexConfig.DEFAULT_SERVER_PORT);
  }

  /**
   * Stops the game and clears the field so the next button click builds a new game from the
   * current form values.
   */
  public void killCurrentGame() {
    if (game != null) {
      game.stop();
      game = null;
    }
  }

  /**
   * A missing width or height falls back to 600 or 800, and a non-numeric one throws
   * NumberFormatException. Other missing parameters leave ObtaBexConfig unchanged.
   */
  public void getParameters() {
    // Width and height are always written to ObtaBexConfig, so a page without them resets any
    // earlier size to the defaults.
    tmp = getParameter("windowwidth");
    if (tmp != null) {
      ObtaBexConfig.setDisplayWidth(Integer.parseInt(tmp));
    } else {
      ObtaBexConfig.setDisplayWidth(DEFAULT_WIDTH);
    }

    tmp = getParameter("windowheight");
    if (tmp != null) {
      ObtaBexConfig.setDisplayheight(Integer.parseInt(tmp));
    } else {
      ObtaBexConfig.setDisplayheight(DEFAULT_HEIGHT);
    }

    tmp = getParameter("resourcedir");
    if (tmp != null) {
      ObtaBexConfig.setResourceDir(tmp);
    }

    tmp = getParameter("mapfile");
    if (tmp != null) {
      ObtaBexConfig.setMapFile(tmp);
    }

    tmp = getParameter("imagedir");
    if (tmp != null) {
      ObtaBexConfig.setImageDirectory(tmp);
    }
    tmp = getParameter("mapdir");
    if (tmp != null) {
      ObtaBexConfig.setMapDirectory(tmp);
    }
    // Only the exact strings "true" and "false" are kept. Any other value, such as "TRUE" or
    // "yes", leaves the earlier value in place.
    tmp = getParameter("drawbackground");
    if ( tmp != null) {
      if ( tmp.equals("true")){
        this.drawBackground = tmp;
      }
      else if ( tmp.equals("false")){
        this.drawBackground = tmp;
      }
    }

    tmp = getParameter("drawFrameRate");
    if ( tmp != null) {
      if (tmp.equals("true")){
        this.drawFrameRate = tmp;
      }
      else if ( tmp.equals("false")) {
        this.drawFrameRate = tmp;
      }
    }
  }

  /**
   * Caches the first result in the static hostName; if lookup fails, "localhost" is cached instead
   * and no retry follows.
   */
  public static String getLocalHost(){
    if ( hostName == null){
      try {
        InetAddress addr = InetAddress.getLocalHost();
        // Get IP Address
        hostName = addr.getHostAddress();
      } catch (UnknownHostException e){
        hostName = "localhost";
      }
    }
    return hostName;
  }
}
