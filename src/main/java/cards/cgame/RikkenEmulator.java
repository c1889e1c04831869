/*
 * Drives four pluggable computer players, one per seat, each an instance of a class loaded by
 * name. doFunction decides on the calling thread whether to act, holding Session.lock and
 * releasing it when it declines, then starts run on a new thread. run dispatches to bidding, card
 * play, sending the hand or choosing trump and ace. Each answer is checked before it goes to
 * Main.handle, and bad answers or player exceptions become an EmulatorException naming the seat.
 * The set methods broadcast game events to all four players after refreshing their view of bid,
 * leader, partner, trump and ace.
 */
package cards.cgame;

import java.util.Enumeration;
import java.util.Vector;

//######################
//#### Computerspeler ####
//######################

public class RikkenEmulator extends Emulator {
	/**
	 * Functie: meldt een uitkomst.
	 */
	static public final int IS_DONE = 33;

	/**
	 * Functie: doet een bod
	 */
	static public final int BID = 17;

	/**
	 * Functie: moet een bod doen
	 */
	static public final int MUST_BID = 18;

	/**
	 * Functie: kiest een troef.
	 */
	static public final int TRUMP = 24;

	/**
	 * Functie: kiest een aas.
	 */
	static public final int ACE = 20;

	/**
	 * De emulatoren
	 */
	public RikkenEmulatorImpl[]	emulators = new RikkenEmulatorImpl[4];
								
	/**
	 * De emulator
	 */
	public RikkenEmulatorImpl		emulator;

	public RikkenEmulator() {
		super();
		for (int i = 0; i < 4; i++) {
			// Every seat takes the same alt entry, so all four load the same player class.
			suffix[i] = alt[0][5];
			Class clazz = loadImpl("cards.cgame.RikkenEmulatorImpl" + suffix[i]);
			emulators[i] = createImpl(clazz);
		}
		emulator = null;
	}
	public boolean doFunction(int function, int player) {
		this.function = function;
		this.player = player;
		Session.lock = true;
		// Function 0 and IS_DONE are answered at once, without a thread.
		if (this.function == 0) //Sluiten..
			return true;
		if (this.function == IS_DONE)
			return this.isDone();
		// An emulated seat is played only when id equals Game.id; for any other seat only a HAND
		// request for the local player goes ahead.
		if (RikkenGame.players[player].emulated) {
			if (id != Game.id) {
				Session.lock = false;
				return false;
			}
		}
		else {
			if ((this.function != HAND)
			||	(this.player != Game.id)) {
				Session.lock = false;
				return false;
			}
		}
		// run reads function, player and emulator, so all three are set before the thread starts.
		emulator = emulators[player];
		thread = new Thread(this);
		thread.start();
		return true;
	}
	public void run() {
		// Stops and releases the lock when leaving or when no game is running.
		if (Main.leaving || (Session.game < 1)) {
			Session.lock = false;
			return;
		}
		switch (this.function) {
		case BID:
		case MUST_BID:
			doBid();
			break;
		case DRAW:
			// Kaart spelen
			doDraw();
			break;
		case HAND:
			// Hand versturen
			doWait(Game.wStrike);
			Main.handle(24, RikkenTable.dealer.sendHand());
			break;
		default:
			doColors();
			break;
		}
	}
	public RikkenEmulatorImpl createImpl(Class clazz) {
		RikkenEmulatorImpl local;

		try {
			// Any failure to instantiate the class is rethrown as an EmulatorException.
			local = (RikkenEmulatorImpl)clazz.newInstance();
		}
		catch (Exception e) {
			throw new EmulatorException(e.toString());
		}
		return local;
	}
	public void setBid(int id, int bid) {
		// Each player gets the current bid and leader before it is told that seat id bid bid.
		for (int i = 0; i < 4; i++) {
			emulator = emulators[i];
			emulator.player = i;
			emulator.bid = RikkenGame.bidder.bid;
			emulator.leader = RikkenGame.leader;
			try {
				emulator.setBid(id, bid);
			}
			catch (Exception e) {
				throw new EmulatorException("[" + suffix[i] + "][" + i + "]-> setBid("
					+ id + ", " + bid + ") " + e.toString());
			}
		}
	}

	public void setDraw(int id, int card) {
		for (int i = 0; i < 4; i++) {
			emulator = emulators[i];
			emulator.player = i;
			// Every player gets the full play state from iniDraw before hearing which card was
			// played.
			iniDraw();
			emulator.setDraw(id, card);
		}
	}
	public void setHand(int hand[]) {
		for (int i = 0; i < 4; i++) {
			// Gives each seat a sorted copy of its own 13-card block of the deal.
			int[] temp = new int[13];
			System.arraycopy(hand, i * 13, temp, 0, 13);
			Dealer.bubbleSort(temp, 0, 13);
			emulator = emulators[i];
			emulator.player = i;
			// A new hand clears partner, leader, bid, ace and trump to -1 for each player.
			emulator.partner = -1;
			emulator.leader = -1;
			emulator.bid = -1;
			emulator.ace = -1;
			emulator.trump = -1;
			try {
				emulator.setHand(temp);
			}
			catch (Exception e) {
				throw new EmulatorException("[" + suffix[i] + "][" + i + "]-> setHand() "
					+ e.toString());
			}
		}
	}
	public void setOpen() {
		Vector<CardView> vector = RikkenGame.players[RikkenGame.leader].cards;
		int i = 0;
		int hand[] = new int[vector.size()];
		for (Enumeration<CardView> e = vector.elements(); e.hasMoreElements();)
			hand[i++] = e.nextElement().id;
		// Only the three players other than the leader see the leader's cards.
		for (i = 0; i < 4; i++)
			if (i != RikkenGame.leader) {
				emulator = emulators[i];
				emulator.player = i;
				emulator.bid = RikkenGame.type;
				emulator.leader = RikkenGame.leader;
				emulator.partner = -1;
				emulator.trump = -1;
				emulator.ace = -1;
				try {
					emulator.setOpen(hand);
				}
				catch (Exception e) {
					StringBuilder temp = new StringBuilder("[" + suffix[i] + "][" + i + "]-> setOpen(["
						+ hand[0]);
					for (int j = 1; j < hand.length; j++)
						temp.append("," + hand[j]);
					throw new EmulatorException(temp.toString() + "]): " + e.toString());
				}
			}
	}
	public boolean isDone() {
		boolean call = false;
		this.function = 0;
		// A claim is asked only with no draw pending, the partner known or no ace asked, 5 to 11
		// strikes, and not in SCHOPPEN_MIE; otherwise false is returned.
		if ((Game.draw <= 0)
		&&	((RikkenGame.partner >= 0)
			|| (RikkenGame.ace == null))
		&&	(Game.numStrikes >= 5)
		&&	(Game.numStrikes <= 11)
		&&	(RikkenGame.type != RikkenGame.SCHOPPEN_MIE)) {
			emulator = emulators[player];
			emulator.player = player;
			iniDraw();
			int hand[] = RikkenGame.players[player].getPick();
			Dealer.bubbleSort(hand, 0, hand.length);
			call = emulator.isDone(hand);
		}
		return call;
	}
	public void iniDraw() {
		emulator.bid = RikkenGame.type;
		emulator.leader = RikkenGame.leader;
		// The partner is shown only once showPartner is set, or to the partner itself; other
		// players see -1.
		emulator.partner = (RikkenGame.showPartner || (emulator.player == RikkenGame.partner)) ?
			RikkenGame.partner : -1;
		emulator.trump = RikkenGame.trump;
		emulator.ace = (RikkenGame.ace != null) ? RikkenGame.ace.id : -1;
	}
	public void doBid() {
		emulator.player = player;
		emulator.bid = RikkenGame.bidder.bid;
		emulator.leader = RikkenGame.leader;

		int call;
		try {
			call = emulator.getBid(function == MUST_BID);
		}
		catch (Exception e) {
			throw new EmulatorException("[" + suffix[player] + "][" + player + "]-> getBid("
				+ (function != MUST_BID ? "false" : "true") + ") " + e.toString());
		}
		if (!isValidBid(call))
			throw new EmulatorException("[" + suffix[player] + "][" + player + "]-> getBid("
				+ (function != MUST_BID ? "false" : "true") + "): bod[" + call + "] ongeldig");
		doWait(Game.wStrike);
		Main.handle(43, new ArgList(player, call, true));
	}
	public boolean isValidBid(int call) {
		if ((call < 0) || (call > RikkenGame.SCHOPPEN_MIE))
			return false;
		if ((call == RikkenGame.OPEN_PIEK_MEP) || (call == RikkenGame.OPEN_MISERE_MEP))
			return false;
		// A forced bid must be at least RIK, while an unforced one may go no higher than
		// DERTIEN_ALLEEN.
		if ((function == MUST_BID) && (call < RikkenGame.RIK))
			return false;
		if ((function != MUST_BID) && (call > RikkenGame.DERTIEN_ALLEEN))
			return false;
		// BETERE_RIK and ACHT_ALLEEN need an earlier bid.
		if (((call == RikkenGame.BETERE_RIK) || (call == RikkenGame.ACHT_ALLEEN))
		&&	(RikkenGame.bidder.bid < 0))
			return false;
		// PAS_MET_BIJPIEK is allowed only while the current bid is below PIEK.
		if ((call == RikkenGame.PAS_MET_BIJPIEK) && (RikkenGame.bidder.bid >= RikkenGame.PIEK))
			return false;
		// PIEK may equal the current bid, not just exceed it, as long as the bid is at most PIEK
		// and pieking is not set for this seat.
		if ((call == RikkenGame.PIEK)
		&&	(RikkenGame.bidder.bid <= RikkenGame.PIEK)
		&&	!RikkenGame.pieking[player])
			return true;
		// Bids below RIK pass here; any other bid must be higher than the current bid.
		return ((call < RikkenGame.RIK) || (call > RikkenGame.bidder.bid));
	}
	public void doColors() {
		int color;
		// Colour 4 is sent when no trump is known or chosen, and aceColor 4 when no ace is asked.
		int aceColor = 4;
		if (RikkenGame.trump < 0)
			color = 4;
		else
			color = RikkenGame.trump;
		emulator.player = player;
		emulator.bid = RikkenGame.type;
		emulator.leader = RikkenGame.leader;
		emulator.trump = RikkenGame.trump;
		emulator.ace = (RikkenGame.ace == null) ? -1 : RikkenGame.ace.id;
		emulator.partner = RikkenGame.partner;
		// TRUMP (24) and ACE (20) are tested as bit masks: function 28 holds both and asks for
		// both, 24 asks only for trump, 20 only for an ace.
		if ((function & TRUMP) == TRUMP) {
			try {
				color = emulator.getTrump();
			}
			catch (Exception e) {
				throw new EmulatorException("[" + suffix[player] + "][" + player + "]-> getTrump() "
					+ e.toString());
			}
			// A trump must be a suit from 0 to 3 and not the suit of an ace already asked.
			if ((color < 0) || (color > 3) || (((RikkenGame.ace != null) && (color == RikkenGame.ace.getColor()))))
				throw new EmulatorException("[" + suffix[player] + "][" + player + "]-> getTrump(): kleur[" + color
					+ "] ongeldig");
			// Storing the chosen trump lets getAce see it; the check below uses color.
			emulator.trump = color;
		}
		if ((function & ACE) == ACE) {
			int id;
			try {
				id = emulator.getAce();
			}
			catch (Exception e) {
				throw new EmulatorException("[" + suffix[player] + "][" + player + "]-> getAce() "
					+ e.toString());
			}
			if (!isValidAce(id, color))
				throw new EmulatorException("[" + suffix[player] + "][" + player + "]-> getAce(): kleur[" + id
					+ "] ongeldig");
			// Only the asked card's suit, id / 13, is sent; for id 38 that is suit 2.
			aceColor = id / 13;
		}
		doWait(Game.wStrike);
		Main.handle(44, new ArgList(color, aceColor, true));
	}
	public boolean isValidAce(int id, int trump) {
		// A card id holds its suit as id / 13 and its rank as id % 13, so trump 4 excludes no
		// suit.
		if ((id / 13) == trump)
			return false;
		int value;
		// In TROELA with no partner yet, the asked card must be a king instead of an ace.
		if ((RikkenGame.type == RikkenGame.TROELA) && (RikkenGame.partner == -1))
			value = RikkenGame.KING;
		else
			value = RikkenGame.ACE;
		if ((id % 13) != value)
			return false;
		// De gevraagde kaart mag niet in de eigen hand zitten
		for (Enumeration<CardView> e = RikkenGame.players[player].cards.elements(); e.hasMoreElements();)
			if (e.nextElement().id == id)
				return false;
		return true;
	}
	public void doDraw() {
		emulator.player = player;
		iniDraw();
		int draw;
		int[] draws = RikkenGame.players[player].getPick();
		Dealer.bubbleSort(draws, 0, draws.length);
		// A copy of the sorted pick is kept, so the answer is checked against the cards offered
		// even if getDraw changes draws.
		int[] hand = new int[draws.length];
		System.arraycopy(draws, 0, hand, 0, draws.length);
		StringBuilder error = new StringBuilder("[" + suffix[player] + "][" + player + "]-> getDraw(["
			+ hand[0]);
		for (int i = 1; i < hand.length; i++)
			error.append("," + hand[i]);
		error.append("]): ");
		try {
			draw = emulator.getDraw(draws);
		}
		catch (Exception e) {
			throw new EmulatorException(error.toString() + e.toString());
		}
		// Only a card from the offered pick is played, sent as event 40 after the draw delay.
		for (int i = 0; i < draws.length; i++)
			if (draw == hand[i]) {
				doWait(Game.wDraw);
				Main.handle(40, new ArgList(player, draw, true));
				return;
			}
		throw new EmulatorException(error.toString() + "kaart[" + draw + "] ongeldig");
	}
	public void setScore() {
		//do nothing
	}
}
