/*
 * Runs four computer seats for a trump card game, each backed by its own TroevenEmulatorImpl
 * instance loaded by class name. The set methods push seat, leader, partner and trump into every
 * instance before forwarding the hand, a played card or the scores. doFunction records the
 * function and seat, raises Session.lock, and either answers at once or starts run on a new thread
 * to deal, ask the selected instance for a trump colour, or ask it for a card. Answers are checked
 * before they go to Main.handle after a wait, and bad answers or exceptions become
 * EmulatorException.
 */
package cards.cgame;

public class TroevenEmulator extends Emulator {
	public static final int
		TRUMP   = 17,
		IS_DONE = 18;
	
	/**
	 * emulators is indexed by seat 0 to 3; emulator is the instance the do methods call, so
	 * doFunction selects it before starting the thread.
	 */
	public TroevenEmulatorImpl emulator, emulators[];
	
////
	public TroevenEmulator () {
		emulators = new TroevenEmulatorImpl [4];
		for (int i = 0; i < 4; i++) {
			suffix[i] = alt[0][5];
			// The class name is the base name plus the seat's suffix, which error messages also
			// show.
			Class <?> implClass = loadImpl("cards.cgame.TroevenEmulatorImpl" +suffix[i]);
			emulators[i] = createImpl(implClass);
		}
	}
	
	@Override
	public boolean doFunction (int func, int id) {
		function = func;
		player = id;
		Session.lock = true;
		if (function == 0) {
			return true;
		}
		if (function == IS_DONE) {
			return isDone();
		}
		// An emulated seat is handled here only when this emulator's id equals Game.id; for a
		// human seat only HAND for seat Game.id runs here, and the two refusal branches lower the
		// lock again.
		if (TroevenGame.players[player].emulated) {
			if (this.id != Game.id) {
				Session.lock = false;
				return false;
			}
		} else if (function != HAND || player != Game.id) {
			Session.lock = false;
			return false;
		}
		emulator = emulators[id];
		thread = new Thread(this);
		thread.start();
		return true;
	}
	
	@Override
	public void run () {
		// Does nothing and releases the lock when Main.leaving is set or Session.game is below 1.
		if (Main.leaving || Session.game < 1) {
			Session.lock = false;
			return;
		}
		switch (function) {
			case HAND:
				TroevenTable.dealer = new TroevenDealer();
				doWait(Game.wStrike);
				Main.handle(24, TroevenTable.dealer.sendHand());
				break;
			case TRUMP:
				doTrump();
				break;
			case DRAW:
				doDraw();
				break;
		}
	}
	
	public TroevenEmulatorImpl createImpl (Class<?> implClass) {
		try {
			return (TroevenEmulatorImpl) implClass.newInstance();
		} catch (Exception e) {
			throw new EmulatorException(e.toString());
		}
	}
	
	@Override
	public void setDraw (int id, int card) {
		// Every instance sees every played card so it can track what is gone; the four fields are
		// refreshed first because the instance's setDraw reads them.
		for (int i = 0; i < 4; i++) {
			emulator = emulators[i];
			emulators[i].player = i;
			emulators[i].leader = TroevenGame.leader;
			// The partner is the opposite seat: seat 1 gets 3, seat 3 gets 1.
			emulators[i].partner = (i +2) %4;
			emulators[i].trump = TroevenGame.trump;
			emulators[i].setDraw(id, card);
		}
	}
	
	public void setHand (int hand []) {
		int [] h;
		for (int i = 0; i < 4; i++) {
			h = new int [8];
			// hand holds eight cards per seat in seat order, so seat 2 gets indices 16 to 23,
			// sorted before handing over.
			System.arraycopy(hand, i*8, h, 0, 8);
			Dealer.bubbleSort(h, 0, 8);
			emulator = emulators[i];
			emulators[i].player = i;
			emulators[i].leader = TroevenGame.leader;
			emulators[i].partner = (i +2) %4;
			emulators[i].trump = TroevenGame.trump;
			
			try {
				emulators[i].setHand(h);
			} catch (Exception e) {
				throw new EmulatorException("["+suffix[i]+"]["+i+"]-> setHand() " +e.toString());
			}
		}
	}
	
	@Override
	public void setScore () {
		for (int i = 0; i < 4; i++) {
			emulator = emulators[i];
			emulators[i].player = i;
			emulators[i].leader = TroevenGame.leader;
			emulators[i].partner = (i +2) %4;
			emulators[i].trump = TroevenGame.trump;
			
			for (int j = 0; j < 4; j++) {
				try {
					emulators[i].setScore(j, TroevenGame.players[j].score);
				} catch (Exception e) {
					throw new EmulatorException("["+suffix[i]+"]["+i+"]-> setScore("+j+", "+TroevenGame.players[j].score+") " +e.toString());
				}
			}
		}
	}
	
	/**
	 * Resets function to 0; returns false while Game.draw is positive or more than six strikes are
	 * counted, else true when one team has over 20 points and the other at least one strike, or
	 * both have exactly 20.
	 */
	public boolean isDone () {
		boolean done = false;
		function = 0;
		if (Game.draw > 0) {
			return done;
		}
		if (Game.numStrikes > 6)  {
			return done;
		}
		
		if (TroevenGame.t1Points > 20 && TroevenGame.t2Strikes > 0 ||
			TroevenGame.t2Points > 20 && TroevenGame.t1Strikes > 0 ||
			TroevenGame.t1Points == 20 && TroevenGame.t2Points == 20) {
			done = true;
		}
		return done;
	}
	
	public void doTrump () {
		emulator.player = player;
		emulator.leader = TroevenGame.leader;
		emulator.partner = TroevenGame.partner;
		emulator.trump = -1;
		int trump;
		int h [] = new int [4];
		// Only the first four cards of the leader's hand are offered for choosing trump.
		System.arraycopy(Table.hand, TroevenGame.leader*8, h, 0, 4);
		Dealer.bubbleSort(h, 0, 4);
		try {
			trump = emulator.getTrump(h);
		} catch (Exception e) {
			throw new EmulatorException("["+suffix[player]+"]["+player+"]-> getTrump(int[]) " +e.toString());
		}
		if (trump < 0 || trump >= 4) {
			throw new EmulatorException("["+suffix[player]+"]["+player+"]-> getTrump(int[]) kleur["+trump+"] ongeldig");
		}
		doWait(Game.wStrike);
		Main.handle(42, new ArgList(trump, true));
	}
	
	public void doDraw () {
		boolean valid = false;
		emulator.player = player;
		emulator.leader = TroevenGame.leader;
		emulator.partner = (player +2)%4;
		emulator.trump = TroevenGame.trump;
		// pick keeps a copy of the sorted cards to check the answer against and to build the
		// message, which expects at least one card.
		int curCard, h [] = TroevenGame.players[player].getPick();
		Dealer.bubbleSort(h, 0, h.length);
		int [] pick = new int [h.length];
		System.arraycopy(h, 0, pick, 0, h.length);
		StringBuilder chk = new StringBuilder();
		chk.append("["+suffix[player]+"]["+player+"]-> getDraw(["+pick[0]);
		for (int i = 1; i < pick.length; i++) {
			chk.append(","+pick[i]);
		}
		chk.append("]): ");
		
		try {
			curCard = emulator.getDraw(h);
		} catch (Exception e) {
			throw new EmulatorException(chk.toString() +e.toString());
		}
		
		// The answer must equal an offered card; offering 3, 12 and 20 and getting 13 throws.
		for (int i = 0; i < h.length; i++) {
			if (curCard == pick[i]) {
				valid = true;
				break;
			}
		}
		
		if (!valid) {
			throw new EmulatorException(chk.toString() +"kaart["+curCard+"] ongeldig");
		}
		doWait(Game.wDraw);
		Main.handle(40, new ArgList(player, curCard, true));
	}
}
