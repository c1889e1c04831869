/*
 * Drives the human Rikken hand: it tracks whether the queen of spades (mie) is held, works out
 * which cards may legally be played, and turns touch, click and D-pad input into a doDraw call on
 * the game. getPick reads static game state (type, trump, draw position, tricks played, led card)
 * to filter the hand. Removing cards also removes their views from the table.
 */
package cards.cgame;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Enumeration;
import java.util.Vector;

public class RikkenPlayer extends Player {
    /**
     * Set by addCard, cleared by removeCard and removeCards.
     */
    public boolean mie = false;

    public RikkenPlayer( String name, boolean emulated ) {
        super( name, emulated );
    }

    @Override
    public void addCard( CardView card ) {
        super.addCard( card );
        // mie tracks the queen of spades, card 36.
        if ( card.id%13 == RikkenGame.QUEEN && card.getColor() == CardView.SPADES )
            mie = true;
    }

    @Override
    public int[] getPick() {
	// Allowed ids are gathered into a hand-sized buffer and then copied into an array of exactly
	// count entries.
	int[] pick = new int[cards.size()];
	int count = 0;
	    for ( Enumeration e = cards.elements();
		  e.hasMoreElements(); ) {
		CardView card = (CardView) e.nextElement();
		// Troela first trick: a leader may only play the ace; a follower never plays trump and
		// must follow the led color when able.
		if ( RikkenGame.type == RikkenGame.TROELA &&
		     Game.numStrikes == 0 ) {
		    // A Troela leader is offered only the ace; if the hand lacks it, the reply is empty.
		    if ( Game.draw <= 0 ) {
			if ( card != RikkenGame.ace )
			    continue;
			pick[count++] = card.id;
			break;
		    }
		    if ( card.getColor() == RikkenGame.trump ||
			 colors[RikkenGame.first.getColor()] > 0 &&
			 card.getColor() != Game.first.getColor() )
			    continue;
		} else if ( Game.draw <= 0 ) {
		    // Schoppen Mie lead: spades are barred while other colors remain and mieStrike < -1.
		    if ( RikkenGame.type == RikkenGame.SCHOPPEN_MIE &&
			 card.getColor() == CardView.SPADES &&
			 colors[CardView.SPADES] < cards.size() &&
			 RikkenGame.mieStrike < -1 )
			continue;
		} else if ( colors[Game.first.getColor()] > 0 ) {
		    if ( card.getColor() != Game.first.getColor() )
			continue;
		} else if ( RikkenGame.type == RikkenGame.SCHOPPEN_MIE ) {
 		    // Void in the led color in Schoppen Mie while holding mie: only card 36 is offered.
 		    if ( this.mie ) {
			// Every card reaches this branch under the same conditions, so the break on the first
			// one makes {36} the whole reply.
			pick[count++] = 36;
 			break;
		    }
		    if ( card.getColor() == CardView.SPADES &&
			 colors[CardView.SPADES] < cards.size() &&
			 RikkenGame.mieStrike < -1 )
			continue;
	 	}
	    pick[count++] = card.id;
	}
	int[] reply = new int[count];
	System.arraycopy( pick, 0, reply, 0, count );
	return reply;
    }

    @Override
    public void removeCard( CardView card ) {
        super.removeCard( card );
        if ( card.id%13 == RikkenGame.QUEEN && card.getColor() == CardView.SPADES )
            mie = false;
        RikkenTable.tableView.removeView( card );
    }

    public void removeCards() {
	for ( Enumeration e = cards.elements();
	      e.hasMoreElements(); ) {
	    CardView card = (CardView) e.nextElement();
	    RikkenTable.tableView.removeView( card );
	}
	// A fresh vector and zeroed color counts leave the hand empty, and mie is reset with them.
	cards = new Vector();
	for ( int i = 0; i < 4; i++ )
	    colors[i] = 0;
        mie = false;
    }

    @Override
    public boolean onTouch( View cardView, MotionEvent event ) {
	// Only ACTION_DOWN is handled; every other event is still consumed.
	if ( Main.leaving ||
	     Session.game < 1 ||
	     event.getAction() != MotionEvent.ACTION_DOWN )
	    return true;
	CardView card = (CardView) cardView;
	if ( !card.isEnabled() )
	    return true;
	// Tapping a face-down card reveals the hand instead of playing it.
	if ( card.facedown ) {
	    show();
	    return true;
	}
        RikkenTable.tableView.removeStrikeView();
	// A second tap on the selected card, above Main.getDDV(40) in y, plays it. Any other tap moves
	// the selection to this card.
	if ( card.isSelected() &&
	     event.getY() < Main.getDDV( 40 ) ) {
	    setEnabled( false );
	    card.setSelected( false );
	    selectedCard = null;
	    RikkenTable.game.doDraw( Game.id, card.id, true );
	} else {
	    if ( selectedCard != null ) {
		selectedCard.setSelected( false );
	    }
	    card.setSelected( true );
	    selectedCard = card;
	    card.requestLayout();
	}
	return true;
    }

    @Override
    public void onClick( View cardView ) {
	if ( Main.leaving || Session.game < 1 )
	    return;
	CardView card = (CardView) cardView;
	if ( card.facedown ) {
	    show();
	    return;
	}
	RikkenTable.tableView.removeStrikeView();
	// A click plays the card at once, with no selection step, and returns focus to the table view.
	setEnabled( false );
	card.setSelected( false );
	selectedCard = null;
	focusedCard = -1;
	RikkenTable.tableView.requestFocus();
	RikkenTable.game.doDraw( Game.id, card.id, true );
    }

    @Override
    public boolean onKey( View cardView, int keyCode,
			  KeyEvent event ) {
	// Keys are handled only on the selected card.
	if ( cardView != selectedCard )
	    return false;
	if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
	     event.getAction() == KeyEvent.ACTION_DOWN ) {
	    focusPrev();
	    return true;
	}
	if ( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
	     event.getAction() == KeyEvent.ACTION_DOWN ) {
	    focusNext();
	    return true;
	}
	if ( keyCode == KeyEvent.KEYCODE_DPAD_UP &&
	     event.getAction() == KeyEvent.ACTION_DOWN ) {
	    // Up toggles the last-trick view; it does nothing during autoplay or before any trick has
	    // been played.
	    if ( Main.isAutoPlay() ||
		 TableView.strikeView.lastStrike == null ||
		 Game.numStrikes <= 0 )
		return true;
	    if ( !TableView.strikeView.showing ) {
		TableView.strikeView.showing = true;
		RikkenTable.tableView.addView( TableView.strikeView );
		return true;
	    }
	    RikkenTable.tableView.removeStrikeView();
	    return true;
	}
	// Other keys are left unconsumed, while down is consumed even when no chat alert is shown.
	if ( keyCode != KeyEvent.KEYCODE_DPAD_DOWN )
	    return false;
	if ( Main.chatAlert.isShown() &&
	     keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
	     event.getAction() == KeyEvent.ACTION_DOWN ) {
	    Main.chatAlert.requestFocus();
	    Main.chatAlert.startAnimation( Main.animation );
	}
	return true;
    }

    public synchronized void show() {
	// Names starting with "$" cannot reveal cards while dlgFrag4 exists or a pay dialog is
	// pending.
	if ( name.startsWith( "$" ) &&
	     ( Main.dlgFrag4 != null ||
	       Main.pendingPayDialog ) ) return;
	for ( Enumeration e = cards.elements();
	      e.hasMoreElements(); ) {
	    CardView cardView = (CardView) e.nextElement();
	    cardView.facedown = false;
	    cardView.requestLayout();
	}
	RikkenTable.tableView.invalidate();
    }
}
