/*
 * Runs a four-seat, 32-card trump game table by turning comma-separated session messages into game
 * actions. doPlayer and doReplace seat, remove or swap players and choose which emulator
 * implementation plays each seat. doPlay names the dealer, and doHand lays four cards per seat
 * onto the view. doColors and doDraw forward trump choices and played cards to the static
 * TroevenGame. Shared state lives in static fields here and in Game, TableView and Main, and the
 * constructor must run before init, since init relies on Game.maxPlayers and game. doLeft and
 * reset clear the table so it can join again.
 */
package cards.cgame;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class TroevenTable extends Table {

	public static TroevenGame game;
	public static TroevenDealer dealer;
	
	public static TroevenTableView tableView;
	public static TextView status;
	
	public TroevenTable () {
		game = new TroevenGame ();
		Game.maxPlayers = 4;
		// All 32 cards are built once. Id s*8+i gives suit s and rank i, and the third argument
		// s*13+i+5 takes positions 5 to 12 of a 13-per-suit numbering, so suit 2 rank 3 gets 19
		// and 34.
		deck = new CardView [32];
		for (int s = 0; s < 4; ++s) {
			for (int i = 0; i < 8; ++i) {
				deck [s*8+i] = new CardView (Main.act, (s*8+i), s*13+i+5);
			}
		}
		title = Main.gts + " " + Main.sts;
	}
  
	public void init () {

		TableView.draw = new CardView [4];

		tableView.requestLayout();

		if (!Main.isOnline()) { // TODO Solitaire...
			// Offline, all four seats are filled locally through doPlayer in its
			// id,name,suffix,played,won,money,tPlayed,tWon,tMoney,score,misc format. In solitaire,
			// id 0 is the user, with stats from preferences. Otherwise seat 0 gets id 4, and the
			// other seats always get ids 5 to 7, which makes those seats emulated.
			int index = Game.maxPlayers;
			if (Main.isSolitaire()) {
				doPlayer ("0," + Main.etUser.getText() + "," + emulator.suffix [0] + ",0,0,0," + Main.pref.getInt("TroevenPlayed",0) + "," + Main.pref.getInt("TroevenWon", 0) + "," + Main.pref.getInt("TroevenMoney",0) + ",-1,0");
			} else {
				doPlayer (index + "," + emulator.alt [emulator.suffixX[0]][0] + "," + emulator.suffix [0] + ",0,0,0,0,0,0,-1,0");
			}
			doPlayer (++index + "," + emulator.alt [emulator.suffixX[1]][1] + "," + emulator.suffix [1] + ",0,0,0,0,0,0,-1,0");
			doPlayer (++index + "," + emulator.alt [emulator.suffixX[2]][2] + "," + emulator.suffix [2] + ",0,0,0,0,0,0,-1,0");
			doPlayer (++index + "," + emulator.alt [emulator.suffixX[3]][3] + "," + emulator.suffix [3] + ",0,0,0,0,0,0,-1,0");
    }
    else {
    	// Online, the table joins the session with the seat count, '#' and the emulator
    	// description.
    	Main.session.join (Game.maxPlayers + ",#;" + emulator.toString());
			Main.status.setText (Main.gts + " sessie is aktief..");
    }

	}

	@Override
	public void doColors (String info) {
		// The first character of info is the trump suit digit.
		game.doTrump (Integer.parseInt(info.substring(0,1)), false);
	}

	@Override
	public void doDraw (String info) {
		// info is 'player,card': for example '2,17' plays card 17 (suit 2, rank 1) for seat 2, the
		// same call onClick makes with true.
		game.doDraw (Integer.parseInt(info.substring(0,1)), Integer.parseInt(info.substring(2)), false);
	}
	
	@Override
	public void doHand (String info) {

		emulator.doFunction (0, 0);

		// When the user is leaving or there is no session game, the hand is ignored and
		// Session.lock is released before returning.
		if (Main.leaving || Session.game < 1) {
			Session.lock  = false;
			return;
  	}
		
		Game.drawTime = System.currentTimeMillis();
		game.removeCards();
		TableView.strikeView.reset();

		// TODO selectedCard?
		Player.selectedCard = null;

		TableView.draw = new CardView [Game.maxPlayers];

		// The hand keeps eight slots per player, but only the first four of each are laid out.
		// Only the local player's four are sorted; for example, Game.id 1 sorts hand[8..11].
		hand = dealer.getHand (info);
		Dealer.bubbleSort (hand, Game.id*8, 4);
		
		int jc;
		int np;
		CardView cv;
		for (int p = 0; p < Game.maxPlayers; ++p) {
			np = Game.getPos(p);
			// Each card is inserted at the player box's child index, which pushes the box forward,
			// so the cards end up before the box in child order and draw beneath it.
			jc = tableView.indexOfChild (TableView.pb[np]);
			for (int c = 0; c < 4; ++c) {
				cv = deck [hand [p*8+c]];
				cv.setEnabled (false);
				cv.facedown = true;
				// Screen positions 0 and 2 get portrait cards, positions 1 and 3 do not.
				cv.setPortrait (np == 0 || np == 2);
				cv.setSelected (false);
				TroevenGame.players [p].addCard (cv);
				try {
					tableView.addView (cv, jc++);
				}
				catch (Exception e) {
					Main.closeOnUnidentifiedException ();
				}
			}
			if (p == Game.id) {
				TroevenGame.players [p].show(); // turn own cards face up
			}
		}
		// An unfinished game goes on with a new round, and an ended one starts afresh.
		if (!Game.ended) {
			game.initRound();
		}
		else { 
			game.start();
		}
	}

	@Override
	public void doPlay (String info) {

		int id = Integer.parseInt(info);
		// info is the dealer's id; values of maxPlayers and up leave the current dealer unchanged.
		if (id < Game.maxPlayers) {
			Game.dealer = id;
		}

		// With fewer than two emulated seats, the local player drops its bounce claim (see
		// doReplace).
		if (Game.numEmulated < 2) {
			TroevenGame.players[Game.id].bounce = -1;
		}
		
		// While a pay dialog is open or pending, the dealer's OK button is labelled 'Delen' and
		// the method stops with the lock released, so dealing waits for that button; other players
		// fall through.
		if (Main.dlgFrag4 != null || Main.pendingPayDialog) {

			if (Main.isOnline() && game.players [Game.id].name.startsWith("$")) {
				Game.pd_pbStop.setEnabled (true);
			}

			Game.pd_pbOK.setEnabled (true);
			if (Game.id == Game.dealer) {

				Game.pd_pbOK.setText ("Delen");
				Session.lock = false;

				return;
			}

		}
		// Non-dealers with an empty status line are told who deals, and then the emulator runs
		// function 1 for the dealer.
		if (Game.id != Game.dealer && status.getText().length() == 0) { // no text
			Main.handle (12, TroevenGame.players[Game.dealer].name + " gaat delen..");
		}
		emulator.doFunction (1, Game.dealer);
	}
	
	@Override
	public void doPlayer (String info) {
  			
		int id;
		TroevenPlayer player = null;
		
		if (dealer == null) {
			dealer = new TroevenDealer();
		}

		// '?' and '#' describe the local user before seating. '?' means a round is running, so a
		// non-cancelable progress dialog with 8 steps and a leave button is shown, while '#' sends
		// the user to game selection.
		if (info.charAt(0) == '?' || info.charAt(0) == '#') {

			Game.id = 0;
			tableView.setName (0, info.substring(2)); 

			if (info.charAt(0) == '?') {
				status.setText ("Je doet mee als de lopende spelronde is beeindigd..");
				pd = new ProgressDialog (Main.act);
				pd.setProgressStyle (ProgressDialog.STYLE_HORIZONTAL);
				pd.setMessage ("Voortgang spelronde..");
				pd.setCancelable (false);
				pd.setMax (8);
				pd.setButton (DialogInterface.BUTTON_POSITIVE, "Weggaan", new DialogInterface.OnClickListener() {
					@Override
					public void onClick (DialogInterface dialog, int whichButton) {
						Main.leaving = true;
						Main.session.doCommand2 ("LEAVE 0");
						status.setText ("Bezig het spel te verlaten..");
					} });
				pd.show();
				
			}
			else {
				status.setText ("Kies een spel.. (Menu/Spelkeuze)");

				Main.vwMan.setView (ViewManager.SELECT);
				Main.vwMan.setTitle (ViewManager.SELECT, SelectAdapter.title);
			}
			return;
			
		}
		else {

			// '-' followed by one digit removes that seat.
			if (info.charAt(0) == '-') { // request to remove player
				
				id = Integer.parseInt (info.substring(1,2));
				
				game.removePlayer (id); 
				tableView.setName (id, "");
			}
			else {
			
				id = Integer.parseInt (info.substring(0,1));
		
				// handle player : id,name,suffix,played,won,money,tPlayed,tWon,tMoney,score,misc
				String played = null;
				String name = null;
				String suffix = null;
				String won = null;
				String money = null;
				String tPlayed = null;
				String tWon = null;
				String tMoney = null;
				String score = null;
				String misc = null;
			
				// Fields after the id are read in order, and any missing trailing fields stay
				// null.
				StringTokenizer st = new StringTokenizer (info.substring(2), ",");
				try {
					name = st.nextToken();
					suffix = st.nextToken();
					played = st.nextToken();
					won = st.nextToken();
					money = st.nextToken();
					tPlayed = st.nextToken();
					tWon = st.nextToken();
					tMoney = st.nextToken();
					score = st.nextToken();
					misc = st.nextToken();
				}
				catch (NoSuchElementException ignored) {}
				// Ids 4 and up are emulated, and id modulo 4 gives the seat, so ids 1 and 5 both
				// land on seat 1.
				player = new TroevenPlayer (name, id > Game.maxPlayers-1);
				int pos = id%Game.maxPlayers;
				emulator.suffixX [pos] = 0;
				// This finds the alt row whose column 5 matches the suffix. If the suffix is new
				// for this seat, TroevenEmulatorImpl plus the suffix is loaded by name and
				// installed at that row. With no match, suffixX stays 0 and the seat falls back to
				// row 0's suffix.
				for (int e = 0; e < emulator.alt.length; ++e) {
					if (suffix.equals(emulator.alt[e][5])) {
						if (!suffix.equals(emulator.suffix[pos])) {
							Class c = emulator.loadImpl ("cards.cgame.TroevenEmulatorImpl" + suffix);
							game.emulator.emulators [e] = game.emulator.createImpl (c);
							emulator.suffix[pos] = suffix;
						}
						emulator.suffixX [pos] = e;
						break;
					}
				}
				emulator.suffix[pos] = emulator.alt[emulator.suffixX[pos]][5];
				// The first player seated fixes Game.id, and a table bounce of 9 is replaced by
				// that seat number.
				if (Game.numPlayers == 0) {
					Game.id = pos; // id = 0,1,2,3
					player.bounce = bounce==9 ? pos : bounce;
				}
				player.played = Integer.parseInt (played);
				player.won = Integer.parseInt (won);
				player.money = Integer.parseInt (money);
				player.tPlayed = Integer.parseInt (tPlayed);
				player.tWon = Integer.parseInt (tWon);
				player.tMoney = Integer.parseInt (tMoney);
				player.score = Integer.parseInt (score);
				player.misc = Integer.parseInt (misc);
		    game.addPlayer (pos, player);
		    tableView.setName (pos, player.name);
		    tableView.setScore (pos, player.score, true);
			}
	    game.setScore (false);
	    // emulator.id becomes the lowest seat held by a human; for example, humans at seats 1 and
	    // 3 give 1.
	    for (int p = 0; p < Game.maxPlayers;++p) {
	    	if (TroevenGame.players[p] != null) {
	    		if (!TroevenGame.players[p].emulated) {
	    			emulator.id = p;
	    			break;
	    		}
	    	}
	    }
		}

		// While seats are free, only the user at emulator.id sees 'Start' in the menu, and
		// everyone else sees 'Praatje'.
		if (Game.numPlayers < Game.maxPlayers) {

			Main.startChat = Game.id == emulator.id ? "Start" : "Praatje";
			Main.enableStartChat = true;
			if (Main.miStartChat != null) {
				Main.miStartChat.setTitle (Main.startChat);
				Main.miStartChat.setEnabled (true);
			}

			String s = "Ik wacht nog op " + (Game.maxPlayers-Game.numPlayers) + " speler" + ((Game.maxPlayers-Game.numPlayers) > 1 ? "s.." : "..");
	    if (Main.startChat.equals("Start")) {
	    	// Start is offered when online with empty cug text, or when more than one player is
	    	// seated; otherwise it is disabled. For example, 2 seated players give 'Ik wacht nog
	    	// op 2 spelers..' plus the start hint.
	    	if (Main.isOnline() && Main.cug.length() == 0 || Game.numPlayers > 1) {
	    		s += "\n..of kies Menu/Start om te beginnen..";
	    	}
	    	else {
	    		Main.enableStartChat = false;
	    		if (Main.miStartChat != null) {
	    			Main.miStartChat.setEnabled(false);
	    		}
	    	}
	    }
		status.setText (s);
		}
		else {
			status.setText ("");
			
			if (Main.isOnline()) {
				Main.startChat = "Praatje";
				Main.enableStartChat = true;
				if (Main.miStartChat != null) {
					Main.miStartChat.setTitle (Main.startChat);
					Main.miStartChat.setEnabled (true);
				}
			}

			// A non-negative score on the player just parsed means a game is under way. The played
			// count rises, misc 1 sets wasDraw, and the scores of the local seat and the next seat
			// are shown.
			if (player.score >= 0) {
				
				++Game.played;
				Game.ended = false;
					
				TroevenGame.wasDraw = player.misc == 1;

				tableView.setGameScore (TroevenGame.players[Game.id].score, TroevenGame.players[(Game.id+1)%4].score, TroevenGame.wasDraw);
				TroevenTableView.tvScore.setVisibility (View.VISIBLE);
			}
			// This closes the progress dialog opened for a '?' message.
			if (pd != null) {
				pd.dismiss();
			}
		}
	}

	@Override
	public void doReplace (String info) {

		// info is id,name,played,won,money. Ids 4 and up hand seat id modulo 4 to the emulator,
		// and lower ids give it back to a human.
		int id = Integer.parseInt (info.substring(0,1));

		// handle player : id,name,played,won,money

		String name = null;
		String played = null;
		String won = null;
		String money = null;

		StringTokenizer st = new StringTokenizer (info.substring(2), ",");
		try {
			name = st.nextToken();
			played = st.nextToken();
			won = st.nextToken();
			money = st.nextToken();
		}
		catch (NoSuchElementException ignored) {}
		
		int p = id%Game.maxPlayers;
		TroevenPlayer player = TroevenGame.players [p];
		if (id > Game.maxPlayers - 1) { // TODO if all at table.. convertTable also?
			player.emulated = true;
			++Game.numEmulated;
			player.name = name;
			player.bounce = -1;
			// When a second seat becomes emulated, the local player claims bounce for itself;
			// otherwise a claim pointing at this seat is dropped.
			if (Game.numEmulated == 2) {
				TroevenGame.players[Game.id].bounce = Game.id; // claim
			}
			else if (p == TroevenGame.players[Game.id].bounce) {
				TroevenGame.players[Game.id].bounce = -1;
			}

		}
		else {
			player.emulated = false;
			--Game.numEmulated;
			player.name = name;
			// A returning human cancels the local claim once fewer than two seats are emulated, or
			// when the claim is the local player's own.
			if (Game.numEmulated < 2 || TroevenGame.players[Game.id].bounce == Game.id) {
				TroevenGame.players[Game.id].bounce = -1;
			}
		}
		player.played = 0; // current
		player.won = 0;
		player.money = 0;
		player.tPlayed = Integer.parseInt (played); // history
		player.tWon = Integer.parseInt (won);
		player.tMoney = Integer.parseInt (money);
	  tableView.setName (p, player.name);
	  game.setScore (false);
    // emulator.id is recomputed as the lowest human seat, as in doPlayer.
    for (id = 0; id < Game.maxPlayers;++id) {
    	if (TroevenGame.players[id] != null) {
    		if (!TroevenGame.players[id].emulated) {
    			emulator.id = id;
    			break;
    		}
    	}
    }

    // If the swapped seat is now emulated and the emulator has a pending function for some player,
    // that function runs again so the newly emulated seat acts.
    if (TroevenGame.players [p].emulated && emulator.function > 0 && emulator.player >= 0) {
    	emulator.doFunction (emulator.function, emulator.player);
    }
	}

	@Override
	public void doLeft () {
		// The table and seat count are cleared, the end of the game is posted to chat, every
		// seat's emulator choice goes back to row 0, and the table rejoins with '*' in place of
		// init's '#'.
		reset();
		Game.numPlayers = 0;
		Main.chatList.doChat (">== Spel #" + Session.game + " beeindigd ==<\n", false);
		Session.game = -1;
		tableView.requestLayout();

	  for (int i = 0; i < Game.maxPlayers; ++i) {
	  	emulator.suffixX [i] = 0;
	  }

		Main.leaving = false;

		Main.session.join (Game.maxPlayers + ",*;" + Table.emulator.toString());
	}
	
	public void reset() { // game ended
		
		game.reset();

		// A fresh dealer replaces the old one, and the table controls, score and indicators are
		// hidden until the next game.
		dealer = new TroevenDealer(); // new pack
		for (int p = 0; p < Game.maxPlayers; ++p) {
			TableView.pb[p].reset();
		}
		tableView.resetLastStrike();
		TroevenTableView.cs.setVisibility (View.INVISIBLE);
		TroevenTableView.pbOK.setVisibility (View.INVISIBLE);
		TroevenTableView.tvScore.setVisibility (View.INVISIBLE);
		TroevenTableView.ci.setVisibility (View.INVISIBLE);
		TableView.draw = new CardView [Game.maxPlayers];
		
		title = Main.gts + " " + Main.sts;

	}
}
