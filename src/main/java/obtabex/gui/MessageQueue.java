package obtabex.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * An Overlay that shows the latest messages at the bottom left of the screen, each one for a few
 * seconds.
 */
public class MessageQueue implements Overlay {

	private static final long MESSAGE_TIME = 5000;
	private static final int MAX_MESSAGES = 5;

	private static class Message {
		final String text;
		long remaining = MESSAGE_TIME;

		Message(String text) {
			this.text = text;
		}
	}

	private final LinkedList<Message> messages = new LinkedList<Message>();

	/**
	 * The oldest message makes room once MAX_MESSAGES are shown.
	 */
	public synchronized void add(String msg) {
		messages.add(new Message(msg));
		if (messages.size() > MAX_MESSAGES)
			messages.removeFirst();
	}

	public synchronized void update(long elapsed) {
		for (Iterator<Message> it = messages.iterator(); it.hasNext();) {
			Message message = it.next();
			message.remaining -= elapsed;
			if (message.remaining <= 0)
				it.remove();
		}
	}

	/**
	 * x and y are the width and height of the screen.
	 */
	public synchronized void draw(Graphics2D g, int x, int y) {
		int fontHeight = Math.max(9, y / 40);
		g.setFont(new Font("Dialog", Font.PLAIN, fontHeight));
		g.setColor(Color.WHITE);
		int line = y - DisplayCanvas.BOTTOM_BORDER - (messages.size() - 1) * (fontHeight + 4);
		for (Message message : messages) {
			g.drawString(message.text, DisplayCanvas.LEFT_BORDER, line);
			line += fontHeight + 4;
		}
	}

	public synchronized boolean isEnabled() {
		return !messages.isEmpty();
	}
}
