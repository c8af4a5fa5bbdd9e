package obtabex.adu;

import alf.ADU;
import alf.ADUFactory;
import alf.util.NIOUtils;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import obtabex.ObtaBexConfig;

/**
 *
 * Implements TankPlayer as an ADU
 *
 */
public class TankPlayer implements ADU {
  /**
   * This is a date-only format in the default locale. The time of day in created does not survive
   * a write/read round trip, and the reader's locale must parse the writer's text.
   */
  private static final DateFormat dateFormat = DateFormat.getDateInstance();

  /**
   * The name of the player
   */
  String name;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Player's preference for tank color
   */
  Color color = ObtaBexConfig.DEFAULT_TANK_COLOR;

  /**
   * User's password
   */
  public String password;

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  /**
   * Player total kills made
   */
  public int kills = 0;

  /**
   * Player total death so far
   */
  public int death = 0;
  /**
   * User creation time
   */
  public Date created = new Date();

  TankPlayer() {

  }

  public TankPlayer(String name) {
    this();
    this.name = name;
  }

  /**
   * Read method to initialize the tankPlayer from the bytebuffer.
   */
  public static TankPlayer readPlayer(ByteBuffer bb, ADUFactory factory) throws ADUReadException {
    TankPlayer player = new TankPlayer();
    player.read(bb, factory);
    return player;
  }

  /**
   * Implementation of read abstract method. A static method is
   * provided for convenience.
   */
  public void read(ByteBuffer bb, ADUFactory factory) throws ADUReadException {
    name = NIOUtils.getStr(bb);
    // A false flag marks a missing color and leaves the default tank color in place.
    if (NIOUtils.getBoolean(bb)) {
      color = new Color(bb.getInt(), true);
    }
    kills = bb.getInt();
    death = bb.getInt();
    try {
      String dateString = NIOUtils.getStr(bb);
      // A null date string keeps the creation time stamped when this object was constructed.
      if (dateString != null) {
        created = dateFormat.parse(dateString);
      }
    } catch (ParseException e) {
      System.out.println("Cannot parse date: " + e);
      // An unparsable date leaves created null, which write then sends as a null string.
      created = null;
    }
  }

  public int write(ByteBuffer bb) {
    int pos = bb.position();

    // password is not written, so a read player never carries one.
    NIOUtils.putStr(bb, name);
    if (color == null) {
      NIOUtils.putBoolean(bb, false);
    } else {
      NIOUtils.putBoolean(bb, true);
      bb.putInt(color.getRGB());
    }
    bb.putInt(kills);
    bb.putInt(death);
    if (created == null) {
      NIOUtils.putStr(bb, null);
    } else {
      NIOUtils.putStr(bb, dateFormat.format(created));
    }

    return bb.position() - pos;
  }

  public int getType() {
    return ObtaBexFactory.ADU_TANKPLAYER;
  }

  @Override
  public String toString() {
    String description = "Tank Player " + name;
    description += " color: " + color + " created: " + created + " kills: " + kills + " death: " + death;
    return description;
  }
}
