/*
 * Runs the MIDlet's full-screen canvas and a game loop on its own thread. Each frame hands the
 * current Screen the keys gathered since the last frame, updates it, paints it and sleeps out the
 * rest of frameTime. Key events, update and paint all lock the engine, so a screen never sees keys
 * change, or is painted, in the middle of an update. Static and instance helpers wrap Mobile Media
 * players, record-store saves and big-endian int packing for other code.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import app.App;

public class Engine extends Canvas implements Runnable {
	public static Engine instance;

	public Thread thread;
	public long frameTime;

	// keys pressed since the last frame, one bit a key
	public short keys;
	public boolean paused;

	private MIDlet midlet;
	Screen screen;
	/**
	 * Cleared by setActive(false) from another thread; volatile so the loop sees the change at its
	 * next check.
	 */
	private volatile boolean active = true;
	private short pressed; // keys pressed since keys was last handed on

	public static void create(MIDlet midlet) {
		instance = new Engine();
		instance.midlet = midlet;
		instance.setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(instance);

		instance.thread = new Thread(instance);
		instance.thread.start();
	}

	public void run() {
		while (active) {
			final long start = System.currentTimeMillis();

			synchronized (this) {
				// Pressed is taken and cleared under the same lock keyPressed uses, so a key
				// pressed during one frame shows in keys for exactly the next frame.
				keys = pressed;
				pressed = 0;
				if (screen != null)
					screen.update();
			}
			if (!active) // the screen ended the MIDlet, whose display no longer paints
				break;
			repaint();
			// serviceRepaints blocks until paint has run, so each frame is drawn before the sleep
			// starts.
			serviceRepaints();

			// Sleeps only what is left of the frame: with frameTime 40 and 15 ms spent it waits
			// 25; when the frame overran or frameTime is zero, wait is not positive and the next
			// frame starts at once.
			final long wait = frameTime - (System.currentTimeMillis() - start);
			try {
				if (wait > 0)
					Thread.sleep(wait);
			} catch (InterruptedException e) {
			}
		}
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setScreen(Screen screen) {
		this.screen = screen;
	}

	protected synchronized void paint(Graphics g) {
		if (screen != null)
			screen.paint(g);
	}

	protected synchronized void keyPressed(int keyCode) {
		if (keyCode == -6) // left soft key
			pressed |= 0x1000;
		else if (keyCode == -7) // right soft key
			pressed |= 0x2000;
		else
			switch (getGameAction(keyCode)) {
			case UP:
				pressed |= 0x0001;
				break;
			case DOWN:
				pressed |= 0x0002;
				break;
			case LEFT:
				pressed |= 0x0004;
				break;
			case RIGHT:
				pressed |= 0x0008;
				break;
			case FIRE:
				pressed |= 0x0010;
				break;
			}
	}

	protected synchronized void hideNotify() {
		App.pauseMusic(false);
	}

	protected void sizeChanged(int w, int h) {
		App.pauseMusic(true);
	}

	public void vibrate(int ms) {
		Display.getDisplay(midlet).vibrate(ms);
	}

	/**
	 * Any failure, a missing resource included, gives null, which startPlayer, setVolume and
	 * closePlayer accept and ignore.
	 */
	public Object createPlayer(String name, String type) {
		try {
			return Manager.createPlayer(openResource(name), type);
		} catch (Exception e) {
			return null;
		}
	}

	public void startPlayer(Object player, int loopCount, int mediaTime) {
		if (player != null) {
			final Player p = (Player) player;
			// setLoopCount has to come before start, since a started player rejects it; the media
			// time is in microseconds, and any failure here is swallowed.
			try {
				p.realize();
				p.prefetch();
				p.setLoopCount(loopCount);
				p.setMediaTime(mediaTime);
				p.start();
			} catch (Exception e) {
			}
		}
	}

	public static void setVolume(Object player, int level) {
		if (player != null) {
			final VolumeControl control = (VolumeControl) ((Player) player).getControl("VolumeControl");
			if (control != null)
				control.setLevel(level);
		}
	}

	public void closePlayer(Object player) {
		if (player != null)
			((Player) player).close();
	}

	public InputStream openResource(String path) {
		return getClass().getResourceAsStream(path);
	}

	public static byte[][] loadRecords(String store) {
		try {
			final RecordStore rs = RecordStore.openRecordStore(store, false);
			try {
				final int count = rs.getNumRecords();
				if (count == 0)
					return null;

				// saveRecords makes the store anew, so its record ids run from 1 to count
				final byte[][] records = new byte[count][];
				for (int i = 0; i < count; i++)
					records[i] = rs.getRecord(i + 1);
				return records;
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) { // no such store
			return null;
		}
	}

	/**
	 * The store is deleted first, so it holds only this call's records, with ids from 1 in array
	 * order, which loadRecords relies on; failures are swallowed.
	 */
	public static void saveRecords(String store, byte[][] records) {
		try {
			RecordStore.deleteRecordStore(store);
		} catch (Exception e) { // none yet
		}

		try {
			final RecordStore rs = RecordStore.openRecordStore(store, true);
			for (int i = 0; i < records.length; i++)
				rs.addRecord(records[i], 0, records[i].length);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Big-endian: the bytes 00 00 04 D2 give 1234. Masking with 0xFF stops a byte such as FB from
	 * sign-extending into the higher bits.
	 */
	public static int readInt(byte[] buffer, int offset) {
		return ((buffer[offset] & 0xFF) << 24) | ((buffer[offset + 1] & 0xFF) << 16)
				| ((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF);
	}

	/**
	 * Inverse of readInt: -5 is written as FF FF FF FB, each cast keeping the low eight bits of
	 * its shift.
	 */
	public static void writeInt(int value, byte[] buffer, int offset) {
		buffer[offset] = (byte) (value >> 24);
		buffer[offset + 1] = (byte) (value >> 16);
		buffer[offset + 2] = (byte) (value >> 8);
		buffer[offset + 3] = (byte) value;
	}
}
