package obtabex.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import obtabex.object.TankObject;

/**
 * An Overlay that shows the health of the player's tank as a bar at the top right of the screen.
 * The bar drains towards the tank's hitpoints rather than jumping.
 */
public class HeadsUpDisplay implements Overlay {

	private static final int BAR_WIDTH = 200;
	private static final int BAR_HEIGHT = 12;
	/**
	 * Hitpoints the bar moves per second.
	 */
	private static final double DRAIN_RATE = 100;

	public boolean isVisible = true;
	private TankObject tank;
	private double shownHitpoints;

	public synchronized void setTank(TankObject tank) {
		this.tank = tank;
	}

	/**
	 * Shows the tank's hitpoints at once.
	 */
	public synchronized void reset() {
		if (tank != null)
			shownHitpoints = tank.getHitpoints();
	}

	public synchronized void update(long elapsed) {
		if (tank == null)
			return;
		double step = DRAIN_RATE * elapsed / 1000.0;
		double diff = tank.getHitpoints() - shownHitpoints;
		shownHitpoints += Math.max(-step, Math.min(step, diff));
	}

	/**
	 * x is the width of the screen.
	 */
	public synchronized void draw(Graphics2D g, int x, int y) {
		if (tank == null)
			return;
		int left = x - DisplayCanvas.RIGHT_BORDER - BAR_WIDTH;
		int top = DisplayCanvas.TOP_BORDER;
		g.setColor(Color.RED);
		g.fillRect(left, top, BAR_WIDTH, BAR_HEIGHT);
		g.setColor(Color.GREEN);
		g.fillRect(left, top, (int)(BAR_WIDTH * shownHitpoints / tank.getMaxHitpoints()), BAR_HEIGHT);
		g.setColor(Color.WHITE);
		g.setFont(new Font("Dialog", Font.PLAIN, BAR_HEIGHT));
		g.drawRect(left, top, BAR_WIDTH, BAR_HEIGHT);
		g.drawString("Health " + tank.getHitpoints() + "/" + tank.getMaxHitpoints(), left, top + BAR_HEIGHT * 2 + 2);
	}

	public synchronized boolean isEnabled() {
		return isVisible && tank != null;
	}
}
