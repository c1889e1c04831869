/*
 * Manages one seat's hand in a four-player, 32-card trick game, where a card id divided by 8 is
 * its suit and id modulo 8 its rank. getPick cuts the hand down to the cards allowed against the
 * lead card and the current highest card. The touch, click and key handlers let the local user
 * reveal, select and play a card through TroevenTable.game.doDraw. Player.selectedCard is shared
 * by all three handlers, and the per-suit counters in colors must match the hand, because getPick
 * sizes its trump array from them.
 */
package cards.cgame;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Enumeration;
import java.util.Vector;

public class TroevenPlayer extends Player {

	/**
	 * TroevenTable passes emulated true for seat ids 4 and up.
	 */
	public TroevenPlayer (String name, boolean emulated) {
		super (name, emulated);
	}
	
	@Override
	public int[] getPick () {
		// cp collects the allowed ids in hand order, while trumps are held back in cp2 so they can
		// be tested against the highest card after the loop.
		int [] cp = new int [cards.size()];
		int [] cp2 = new int [colors [TroevenGame.trump]];
		int n2 = 0;
		int n = 0;
		CardView cv2 = Game.first;
		CardView cv;
		for (Enumeration<CardView> enumeration = cards.elements (); enumeration.hasMoreElements (); ) { 
			cv = enumeration.nextElement();
			// With no lead card every card is allowed, trumps included, and n2 stays 0, so the
			// later loop never reads cv2.
			if (cv2 != null) {
				if (cv.id/8 == TroevenGame.trump) {
					cp2 [n2++] = cv.id;
					continue;
				}
				// A card off the lead suit is skipped only while the hand still holds the lead
				// suit.
				if (colors [cv2.id/8] > 0 && cv.id/8 != cv2.id/8) {
					continue;
				}
			}
			cp [n++] = cv.id;
  	}
		// A held-back trump is allowed when trump was led, when the highest card is not a trump,
		// when the hand is all trumps, or when its rank is at least the highest card's. Example:
		// trump suit 1, a non-trump led, highest card id 12 (rank 4), and a hand with other suits:
		// trump 9 (rank 1) is dropped and trump 14 (rank 6) is kept.
		if (n2 > 0) {
			for (int j = 0; j < n2; ++j) {
				if (cv2.id/8 == TroevenGame.trump || TroevenGame.cHigh.id/8 != TroevenGame.trump || colors [TroevenGame.trump] >= cards.size() 
						|| cp2 [j]%8 >= TroevenGame.cHigh.id%8) {
			    cp [n++] = cp2 [j]; 
				}
			}
		}
		int[] tc = new int [n];
  	System.arraycopy (cp, 0, tc, 0, n);
  	return tc;
	}

	@Override
	public void removeCard (CardView cardview) {

		super.removeCard (cardview);

		// The view is also detached from the table so the card leaves the screen.
		TroevenTable.tableView.removeView (cardview);

	}

	public void removeCards () { 

		CardView cv;

		for (Enumeration<CardView> enumeration = cards.elements(); enumeration.hasMoreElements(); ) {
			cv = enumeration.nextElement();

			TroevenTable.tableView.removeView (cv);

		}
  		
		cards = new Vector<CardView>();

		// The suit counters are zeroed together with the new empty hand, so getPick counts from
		// zero for the next deal.
		for (int i = 0; i < 4; ++i) {
			colors[i] = 0;
		}

	}

	@Override
	public boolean onTouch (View w, MotionEvent m) {
		
		int action = m.getAction ();
		
		if (action == MotionEvent.ACTION_DOWN && !Main.leaving && Session.game >= 1) {

			CardView cv = (CardView)w;

			if (cv.isEnabled ()) {

				// Tapping a face-down card reveals the whole hand instead of selecting that card.
				if (cv.facedown) {
					show ();
					return true;
				} 

				TroevenTable.tableView.removeStrikeView();

				// A second tap on the selected card plays it only when the touch lands above
				// Main.getDDV(40) inside the card. Any other tap selects this card and clears the
				// previous selection.
				if (cv.isSelected() && m.getY() < Main.getDDV(40)) {
					setEnabled (false);
					cv.setSelected (false);
					Player.selectedCard = null;
					TroevenTable.game.doDraw (Game.id, cv.id, true);
				}
				else {

						if (Player.selectedCard != null) {
							Player.selectedCard.setSelected (false);
						}
					cv.setSelected(true);
					Player.selectedCard = cv;
					cv.requestLayout();
				}
			}
		}
  		// Every touch is consumed, including those that change nothing.
  		return true;
  }

	@Override
	public void onClick (View w) {

		if (!Main.leaving && Session.game >= 1) {
			
			CardView cv = (CardView)w;
			
			if (cv.facedown) {
				show (); 
				return;
			} 

			TroevenTable.tableView.removeStrikeView();

			// A click plays the card at once, without onTouch's select-then-confirm step, and
			// focusedCard -1 drops the keyboard focus position.
			setEnabled (false);
			cv.setSelected (false);
			Player.selectedCard = null;
			focusedCard = -1;
			TroevenTable.tableView.requestFocus(); // remove focus from card if activated with key
			TroevenTable.game.doDraw (Game.id, cv.id, true);

		}
	}

	@Override
	public boolean onKey (View w, int keyCode, KeyEvent event) {

    // Keys are handled only on the selected card; any other view or key returns false so the
    // system can handle it.
    if (w == selectedCard) {
    	
    	if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
    		focusPrev();
    		return true;
    	}
    	else 
    		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
    		focusNext();
    		return true;
    	}
  		else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {

  			// Up toggles the last-trick view unless autoplay is on or no trick has been played
  			// yet; the key is consumed either way.
  			if (!Main.isAutoPlay()) {
  				if (TableView.strikeView.lastStrike != null && Game.numStrikes > 0) {
  					if (!TableView.strikeView.showing) {
  						TableView.strikeView.showing = true;

  						TroevenTable.tableView.addView (TableView.strikeView); // add

  						return true;
  					}
  					else {

  						TroevenTable.tableView.removeStrikeView();

  					}
  				}
  			}
  			return true;
  		}
  		else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

  			// Down moves focus to the chat alert when it is showing and replays its animation.
  			if (Main.chatAlert.isShown() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
  				Main.chatAlert.requestFocus();
  				Main.chatAlert.startAnimation (Main.animation); // reappear
  			}
  			return true;

  		}
    }

    return false;
  }

	public synchronized void show () {

		// The hand of a player whose name starts with '$' stays hidden while a pay dialog is open
		// or pending.
		if (name.startsWith("$") && (Main.dlgFrag4 != null || Main.pendingPayDialog)) {
			return;
		}
		else {

			CardView cv;

			for (Enumeration<CardView> enumeration = cards.elements(); enumeration.hasMoreElements(); ) {

				cv = enumeration.nextElement();
				cv.facedown = false;

				cv.requestLayout();
			}
			TroevenTable.tableView.invalidate();
		}
  }
}
