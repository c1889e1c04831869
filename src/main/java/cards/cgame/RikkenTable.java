/*
 * Runs the table for a four-seat card game. The constructor builds a 52-card deck of views, and
 * static fields share the game, dealer, view and status line with the rest of the program. Seats
 * are filled by doPlayer from comma-separated command strings, either locally from init or from an
 * online session. doPlay then fixes the dealer and asks the emulator to deal, and doHand lays the
 * dealt cards out and starts the bidding. doReplace swaps a human and an emulated player in place,
 * and doLeft clears the table and rejoins the session.
 */
package cards.cgame;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class RikkenTable extends Table {
	/**
	 * Static, so other classes reach the current game, dealer, view and status line through
	 * RikkenTable without holding an instance.
	 */
	public static RikkenGame game;
	public static RikkenDealer dealer;
	public static RikkenTableView tableView;
	public static TextView status;

	public RikkenTable() {
		// Game.maxPlayers is set here, before any loop below sizes arrays or counts seats with it.
		game = new RikkenGame(); Game.maxPlayers = 4; dealer = new RikkenDealer();
		deck = new CardView[52];
		for (int i = 0; i < 52; i++)
			deck[i] = new CardView(Main.act, i, i);
		title = Main.gts + " " + Main.sts;
	}

	public void init() {
		// One slot per seat for the cards played in the current trick.
		TableView.draw = new CardView[4];
		tableView.requestLayout();
		// Online, seats arrive later as player commands from the session, so no local players are
		// seated.
		if (Main.isOnline()) {
			Main.session.join(Game.maxPlayers + ",#;" + emulator.toString());
			Main.status.setText(Main.gts + " sessie is aktief..");
			return;
		}

		int cP = Game.maxPlayers;

		// In solitaire, seat 0 is the user with stored totals; otherwise every seat number from 4
		// up exceeds the last seat index, so doPlayer marks it emulated and reduces it modulo 4,
		// e.g. 5 becomes seat 1.
		if (Main.isSolitaire())
			doPlayer("0," + Main.etUser.getText() + "," + emulator.suffix[0] + ",0,0,0," + Main.pref.getInt("RikkenPlayed", 0) + "," + Main.pref.getInt("RikkenWon", 0)  + "," + Main.pref.getInt("RikkenMoney", 0) + ",-1,0");
		else
			doPlayer((cP) + "," + emulator.alt[emulator.suffixX[0]][0] + "," + emulator.suffix[0] + ",0,0,0,0,0,0,-1,0");

		cP++; doPlayer((cP) + "," + emulator.alt[emulator.suffixX[1]][1] + "," + emulator.suffix[1] + ",0,0,0,0,0,0,-1,0");
		cP++; doPlayer((cP) + "," + emulator.alt[emulator.suffixX[2]][2] + "," + emulator.suffix[2] + ",0,0,0,0,0,0,-1,0");
		cP++; doPlayer((cP) + "," + emulator.alt[emulator.suffixX[3]][3] + "," + emulator.suffix[3] + ",0,0,0,0,0,0,-1,0");
	}

	/**
	 * Command form "p,v": the single digit before the comma is the seat and the rest is the value,
	 * e.g. "2,15" gives seat 2 and value 15.
	 */
	public void doBid(String cmd) { RikkenGame.bidder.doBid(Integer.parseInt(cmd.substring(0, 1)), Integer.parseInt(cmd.substring(2)), false); }

	public void doColors(String cmd) { RikkenGame.bidder.doColors(Integer.parseInt(cmd.substring(0, 1)), Integer.parseInt(cmd.substring(2)), false); }

	public void doDraw(String cmd) { game.doDraw(Integer.parseInt(cmd.substring(0, 1)), Integer.parseInt(cmd.substring(2)), false); }

	public void doHand(String cmd) {
		emulator.doFunction(0, 0);
		// No deal while leaving or without an active session game; the session lock is released so
		// later commands are not blocked.
		if (Main.leaving || Session.game < 1) {
			Session.lock = false;
			return;
		}
		Game.drawTime = System.currentTimeMillis();
		game.removeCards();
		TableView.strikeView.reset();
		Player.selectedCard = null;
		TableView.draw = new CardView[Game.maxPlayers];
		setTitle();

		hand = dealer.getHand(cmd);

		// Only the local player's 13 cards, starting at Game.id * 13, are sorted.
		Dealer.bubbleSort(hand, Game.id * 13, 13);
		for (int i = 0; i < Game.maxPlayers; i++) {
			int pos = Game.getPos(i);
			// Cards are inserted just after the seat's view and index advances per card, so the 13
			// cards keep their dealt order in the child list.
			int index = tableView.indexOfChild(TableView.pb[pos]);
			for (int j = 0; j < 13; j++) {
				// Seats at positions 0 and 2 show cards upright, and the other two show them
				// sideways.
				boolean portrait = 0 == pos || 2 == pos;
				CardView card = deck[hand[i * 13 + j]];

				card.setEnabled(false);
				card.facedown = true;
				card.setPortrait(portrait);
				card.setSelected(false);
				RikkenGame.players[i].addCard(card);

				// An Android View can have only one parent, so the card is detached from its last
				// layout before addView.
				ViewParent parent = card.getParent();
				if (null != parent) {
					((ViewGroup) parent).removeView(card);
				}

				try {
					tableView.addView(card, index++);
				} catch (Exception e2) {
					Main.closeOnUnidentifiedException();
				}
			}
			// Only the local seat's hand gets show().
			if (i == Game.id) RikkenGame.players[i].show();
		}
		RikkenGame.emulator.setHand(hand);
		RikkenGame.bidder = new RikkenBidder();
		// No bidding prompt is written when the bidder reports troela.
		if (!RikkenGame.bidder.isTroela())
			status.setText("Het bieden is begonnen -\n" + RikkenGame.players[RikkenGame.bidder.cBidder].name + " is aan de beurt..");
	}

	public void doPlay(String cmd) {
		final int d = Integer.parseInt(cmd);
		// A value of maxPlayers or more leaves the current dealer unchanged.
		if (d < Game.maxPlayers) Game.dealer = d;
		if (Game.numEmulated < 2) RikkenGame.players[Game.id].bounce = -1;
		// While the pay dialog is up, its buttons are enabled; if this device deals, the button
		// reads "Delen" and dealing waits for it.
		if (Main.dlgFrag4 != null || Main.pendingPayDialog) {
			if (Main.isOnline() && RikkenGame.players[Game.id].name.startsWith("$"))
				Game.pd_pbStop.setEnabled(true);
			Game.pd_pbOK.setEnabled(true);
			if (Game.id == Game.dealer) {
				Game.pd_pbOK.setText("Delen");
				Session.lock = false;
				return;
			}
		}

		if (Game.id != Game.dealer && status.getText().length() == 0) Main.handle(12, RikkenGame.players[Game.dealer].name + " gaat delen..");

		emulator.doFunction(Emulator.HAND, Game.dealer);
	}

	public void doPlayer(String cmd) {
		// "?" joins during a running game and waits on a progress dialog; "#" seats the user at 0
		// and opens game selection.
		if (cmd.charAt(0) == '?' || cmd.charAt(0) == '#') {
			Game.id = 0; tableView.setName(0, cmd.substring(2));
			if (cmd.charAt(0) == '?') {
				status.setText("Je doet mee als het lopende spel is beeindigd..");
				pd = new ProgressDialog(Main.act);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setMessage("Voortgang spel..");
				pd.setCancelable(false);
				// The dialog's maximum is 13.
				pd.setMax(13);
				pd.setButton(DialogInterface.BUTTON_POSITIVE, "Weggaan", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Main.leaving = true;
						Main.session.doCommand2("LEAVE 0");
						status.setText("Bezig het spel te verlaten..");
					}
				});
				pd.show();
			} else {
				status.setText("Kies een spel.. (Menu/Spelkeuze)");
				Main.vwMan.setView(ViewManager.SELECT);
				Main.vwMan.setTitle(ViewManager.SELECT, SelectAdapter.title);
			}
			return;
		} else if (cmd.charAt(0) == '-') {
			// Removal form "-s", e.g. "-2" clears seat 2.
			int index = Integer.parseInt(cmd.substring(1, 2));
			game.removePlayer(index); tableView.setName(index, "");
		} else {
			// Form "seat,name,alias,played,won,money,tPlayed,tWon,tMoney"; the nested tries stop
			// at the first missing token and leave every later field null.
			int i = Integer.parseInt(cmd.substring(0, 1)), j = 2;
			String next = cmd.substring(j);

			StringTokenizer tokens = new StringTokenizer(next, ",");
			String name = null, alias = null, played = null, won = null, money = null, tPlayed = null, tWon = null, tMoney = null;
			try {
				name = tokens.nextToken();
				try {
					alias = tokens.nextToken();
					try {
						played = tokens.nextToken();
						try {
							won = tokens.nextToken();
							try {
								money = tokens.nextToken();
								try {
									tPlayed = tokens.nextToken();
									try {
										tWon = tokens.nextToken();
										try {
											tMoney = tokens.nextToken();
										} catch (NoSuchElementException e) {}
									} catch (NoSuchElementException e) {}
								} catch (NoSuchElementException e) {}
							} catch (NoSuchElementException e) {}
						} catch (NoSuchElementException e) {}
					} catch (NoSuchElementException e) {}
				} catch (NoSuchElementException e) {}
			} catch (NoSuchElementException e) {}
			// player numbers above the last seat denote emulated players
			RikkenPlayer player = new RikkenPlayer(name, i > (Game.maxPlayers - 1));
			// Maps an emulated number back to its seat, e.g. 6 % 4 = 2.
			i %= Game.maxPlayers;
			// Finds the row of alt whose column 5 matches the alias, loading its implementation
			// class only when the seat's alias changes; with no match suffixX stays 0 and the next
			// line takes row 0's alias.
			for (emulator.suffixX[i] = 0, j = 0; j < emulator.alt.length; j++) {
				if (!alias.equals(emulator.alt[j][5])) continue;
				if (!alias.equals(emulator.suffix[i])) {
					Class emu = emulator.loadImpl("cards.cgame.RikkenEmulatorImpl" + alias);
					RikkenGame.emulator.emulators[j] = RikkenGame.emulator.createImpl(emu);
					emulator.suffix[i] = alias;
				}
				emulator.suffixX[i] = j;
				break;
			}
			emulator.suffix[i] = emulator.alt[emulator.suffixX[i]][5];
			// The first player seated becomes the local player; a bounce of 9 is replaced by that
			// seat.
			if (0 == Game.numPlayers) {
				Game.id = i; player.bounce = bounce == 9 ? i : bounce;
			}
			player.played = Integer.parseInt(played); player.won = Integer.parseInt(won); player.money = Integer.parseInt(money);
			player.tPlayed = Integer.parseInt(tPlayed); player.tWon = Integer.parseInt(tWon); player.tMoney = Integer.parseInt(tMoney);
			game.addPlayer(i, player);
			tableView.setName(i, player.name);
		}

		game.setScore(false);

		// emulator.id becomes the lowest seat held by a human.
		for (int i = 0; i < Game.maxPlayers; i++) {
			if (null != RikkenGame.players[i] && !RikkenGame.players[i].emulated) {
				emulator.id = i;
				break;
			}
		}

		if (Game.numPlayers < Game.maxPlayers) {
			// The human at emulator.id gets "Start"; everyone else gets "Praatje".
			Main.startChat = (Game.id == emulator.id ? "Start" : "Praatje");
			Main.enableStartChat = true; if (null != Main.miStartChat) { Main.miStartChat.setTitle(Main.startChat); Main.miStartChat.setEnabled(true); }

			String msg = "Ik wacht nog op " + (Game.maxPlayers - Game.numPlayers) + " speler" + (Game.maxPlayers - Game.numPlayers > 1 ? "s.." : "..");
			if (Main.startChat.equals("Start")) {
				// Start stays enabled only online with an empty cug or once more than one player
				// is seated.
				if ((Main.isOnline() && Main.cug.length() == 0) || Game.numPlayers > 1) msg += "\n..of kies Menu/Start om te beginnen..";
				else { Main.enableStartChat = false; if (null != Main.miStartChat) Main.miStartChat.setEnabled(false); }
			}
			status.setText(msg);
		} else {
			status.setText("");
			if (Main.isOnline()) { Main.startChat = "Praatje"; Main.enableStartChat = true; if (null != Main.miStartChat) { Main.miStartChat.setTitle(Main.startChat); Main.miStartChat.setEnabled(true); } }

			// The table is full, so a waiting progress dialog is closed.
			if (pd != null) pd.dismiss();
		}

	}

	public void doReplace(String cmd) {
		// Form "index,name,tPlayed,tWon,tMoney"; an index above the last seat means an emulator
		// takes seat index % 4, otherwise a human takes it back.
		int index = Integer.parseInt(cmd.substring(0, 1)), j = 2;
		String
		next = cmd.substring(j),
		name = null, tPlayed = null, tWon = null, tMoney = null;

		StringTokenizer tokens = new StringTokenizer(next, ",");
		try {
			name = tokens.nextToken();
			try {
				tPlayed = tokens.nextToken();
				try {
					tWon = tokens.nextToken();
					try {
						tMoney = tokens.nextToken();
					} catch (NoSuchElementException e) {}
				} catch (NoSuchElementException e) {}
			} catch (NoSuchElementException e) {}
		} catch (NoSuchElementException e) {}

		int i = index % Game.maxPlayers;

		RikkenPlayer player = RikkenGame.players[i];
		if (index > (Game.maxPlayers - 1)) {
			player.emulated = true; Game.numEmulated++;
			player.name = name;
			player.bounce = -1;
			// With exactly two emulated seats the local bounce points at its own seat; otherwise
			// it is cleared when it pointed at the seat just replaced.
			if (Game.numEmulated == 2) RikkenGame.players[Game.id].bounce = Game.id;
			else if (i == RikkenGame.players[Game.id].bounce) RikkenGame.players[Game.id].bounce = -1;

			// The title up to and including "(" is passed to setGame, e.g. "X (y)" gives "X (".
			String title = Table.title; int p = title.indexOf("(");
			if (p > 0)
				game.setGame(title.substring(0, p + 1));
		} else {
			player.emulated = false; Game.numEmulated--;
			player.name = name;
			if (Game.numEmulated < 2 || RikkenGame.players[Game.id].bounce == Game.id) RikkenGame.players[Game.id].bounce = -1;
		}
		// The new occupant starts at zero for the session but keeps the totals sent in the
		// command.
		player.played = 0; player.won = 0; player.money = 0;
		player.tPlayed = Integer.parseInt(tPlayed); player.tWon = Integer.parseInt(tWon); player.tMoney = Integer.parseInt(tMoney);

		tableView.setName(i, player.name);

		game.setScore(false);

		for (i = 0; i < Game.maxPlayers; i++) {
			if (null != RikkenGame.players[i] && !RikkenGame.players[i].emulated) {
				emulator.id = i;
				break;
			}
		}

		// A pending emulator function is run again so an emulator that took a seat mid-action
		// carries on.
		if (player.emulated && emulator.function > 0 && emulator.player >= 0) emulator.doFunction(emulator.function, emulator.player);
	}

	public void doLeft() {
		reset();
		Game.numPlayers = 0;
		// Logs the end of the session game before Session.game is set to -1.
		Main.chatList.doChat(">== Spel #" + Session.game + " beëindigd ==<\n", false);
		Session.game = -1;
		tableView.requestLayout();
		// Clearing suffixX before join means emulator.toString() describes every seat with alt row
		// 0.
		for (int i = 0; i < Game.maxPlayers; i++) emulator.suffixX[i] = 0;
		Main.leaving = false;
		Main.session.join(Game.maxPlayers + ",*;" + emulator.toString());
	}

	public void setTitle() {
		title = Main.gts + " " + Main.sts;
		// Appends the hand count, e.g. 3 played with autoplay gives " [3/" then game.autoplay then
		// "]".
		if (Game.played > 0) title += " [" + Game.played + (Main.isAutoPlay() ? "/" + game.autoplay : "") + "]";
		Main.vwMan.setTitle(ViewManager.TABLE, title);
	}

	public void reset() {
		game.reset();
		dealer = new RikkenDealer();
		// Clears each seat's view, the last trick, and hides the bidding and colour controls
		// before a new game.
		for (int i = 0; i < Game.maxPlayers; i++) TableView.pb[i].reset();
		tableView.resetLastStrike();
		RikkenTableView.bidView.setVisibility(View.INVISIBLE);
		RikkenTableView.csT.setVisibility(View.INVISIBLE);
		RikkenTableView.csA.setVisibility(View.INVISIBLE);
		RikkenTableView.pbOK.setVisibility(View.INVISIBLE);

		RikkenTableView.ciT.setVisibility(View.INVISIBLE);
		RikkenTableView.ciA.setVisibility(View.INVISIBLE);
		TableView.draw = new CardView[Game.maxPlayers];
		setTitle();
	}
}
