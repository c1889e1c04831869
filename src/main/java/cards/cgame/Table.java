package cards.cgame;

import android.app.ProgressDialog;
import android.graphics.Color;

/**
 * Shared static state of the current table; subclasses handle the game commands from the server.
 */
public abstract class Table {
	public static CardView[] deck;
	public static int[] hand;
	public static String title;
	public static int bounce;
	/** Reference for adding progress dialog. */
	public static ProgressDialog pd;
	/** Background color of the table. */
	public static final int COLOR = Color.rgb(0, 120, 0);
	public static Emulator emulator;

	public Table() {
		// bounce is static, so each new table clears it for all.
		bounce = -1;
	}

	/** Display info of a player that has joined the game. */
	public abstract void doPlayer(String data);

	/** Respond to Play command from Gameserver. */
	public abstract void doPlay(String data);

	/** Display cards dealt to this player. */
	public abstract void doHand(String data);

	/** Respond to Draw command from Gameserver. */
	public abstract void doDraw(String data);

	/** Respond to Bid command from Gameserver. */
	public void doBid(String data) {
		// Default does nothing; games with bidding override it.
		;
	}

	/** Respond to Colors command from Gameserver. */
	public void doColors(String data) {
		;
	}

	/** Respond to Replace command from Gameserver. */
	public abstract void doReplace(String data);

	/** Respond to Knock command from Gameserver. */
	public void doKnock(String data) {
		;
	}

	/** Finalize and end the game. */
	public abstract void doLeft();
}
