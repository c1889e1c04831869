/*
 * Runs the bidding of a four-player Rikken deal and the choice of trump and asked card that
 * follows it. isTroela looks at the dealt aces first and either settles a Troela at once or gives
 * the first turn to the player after the dealer. Each bid then goes through doBid, which hands the
 * turn in seat order to the next player still bidding, starting a one-shot timer for the local
 * player or asking the table emulator otherwise. getColors and doColors then gather trump and ace,
 * and leave finds the partner and starts play. State is shared through static fields of
 * RikkenGame, Game and the table views.
 */
package cards.cgame;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ScrollView;

import cards.util.Timer;
import cards.util.TimerEvent;
import cards.util.TimerListener;

import java.util.Enumeration;

public class RikkenBidder implements View.OnClickListener, TimerListener {

  /**
   * These static widgets are filled by createBidView, which therefore has to run before the
   * constructor registers itself on pbOK.
   */
  public static Button pbOK;
  /**
   * Index i of rb is the bid value onClick passes to doBid, so enabling rb[i] is what allows bid
   * i.
   */
  public static RadioButton[] rb;
  public static ScrollView scrollView;

  /**
   * ace is the asked suit, with 4 meaning none; getPartner returns -1 for suit 4.
   */
  public static int ace;
  /**
   * bid is the top bid so far, -1 before any. bidding[p] turns false once player p passes, and
   * numBidders counts the players still bidding.
   */
  public int numBidders, cBidder, bid;
  public boolean mustBid, bidding[];
  public String lastBid;

  public RikkenBidder() {

    pbOK.setOnClickListener(this);

    ace = 4; bid = -1; RikkenGame.type = -1; numBidders = 4; bidding = new boolean[4];

    for (int i=0; i<4; i++) {

      RikkenGame.players[i].score = 0;
      RikkenTable.tableView.setName(i, Color.BLACK); RikkenTable.tableView.setText(i, null);
      bidding[i] = true; RikkenGame.pieking[i] = false;

    }

    cBidder = -1; lastBid = null; mustBid = false;
    RikkenGame.trump = -1; RikkenGame.ace = null; RikkenGame.partner = -1;

  }

  public static View createBidView() {

    View view = View.inflate(Main.act, Main.TV ? R.layout.rikken_bidview_tv : R.layout.rikken_bidview, null);
    view.setVisibility(View.INVISIBLE);
    Main.act.setContentView(view);

    scrollView = (ScrollView)Main.act.findViewById(R.id.scroll2);

    rb = new RadioButton[17];
    rb[0] = (RadioButton)Main.act.findViewById(R.id.rb1);
    rb[1] = (RadioButton)Main.act.findViewById(R.id.rb2);
    rb[2] = (RadioButton)Main.act.findViewById(R.id.rb3);
    rb[3] = (RadioButton)Main.act.findViewById(R.id.rb4);
    rb[4] = (RadioButton)Main.act.findViewById(R.id.rb5);
    rb[5] = (RadioButton)Main.act.findViewById(R.id.rb6);
    rb[6] = (RadioButton)Main.act.findViewById(R.id.rb7);
    rb[7] = (RadioButton)Main.act.findViewById(R.id.rb8);
    rb[8] = (RadioButton)Main.act.findViewById(R.id.rb9);
    rb[9] = (RadioButton)Main.act.findViewById(R.id.rb10);
    rb[10] = (RadioButton)Main.act.findViewById(R.id.rb11);
    rb[11] = (RadioButton)Main.act.findViewById(R.id.rb12);
    rb[12] = (RadioButton)Main.act.findViewById(R.id.rb13);
    rb[13] = (RadioButton)Main.act.findViewById(R.id.rb14);
    rb[14] = (RadioButton)Main.act.findViewById(R.id.rb15);
    rb[15] = (RadioButton)Main.act.findViewById(R.id.rb16);
    rb[16] = (RadioButton)Main.act.findViewById(R.id.rb17);

    pbOK = (Button)Main.act.findViewById(R.id.pb_ok);

    return view;

  }

  /**
   * Starts with the 16 ordinary bids enabled, then removes what is not allowed. Bids 3 and 4 are
   * allowed only while the top bid is 2 to 4. Every bid from 2 up to the top bid is closed, and
   * bid 1 is closed once the top bid exceeds 5. With bid 6, buttons 1 to 6 end up disabled; with
   * bid 3, only 4 of the pair stays open.
   */
  public void showBidView() {

    for (int i=0; i<16; i++) rb[i].setEnabled(true);

    rb[3].setEnabled(false); rb[4].setEnabled(false);
    if (Main.isSolitaire() || Game.numEmulated > 1) {rb[12].setEnabled(false); rb[14].setEnabled(false);}
    rb[16].setEnabled(false);

    // A top bid of 16 opens button 16, closes 0 and 1, and is rewritten to 2 in the field itself.
    if (bid == 16) {

      rb[0].setEnabled(false); rb[1].setEnabled(false);
      rb[16].setEnabled(true); bid = 2;

    }
    else {

      if (bid >= 2 && bid < 5) {rb[3].setEnabled(true); rb[4].setEnabled(true);}

      for (int i=2; i<=bid; i++) rb[i].setEnabled(false);
      if (bid > 5) rb[1].setEnabled(false);

    }

    if (mustBid) {

      rb[0].setEnabled(false); rb[1].setEnabled(false);
      rb[2].setChecked(true); rb[2].requestFocus();
      rb[16].setEnabled(true);

    }
    else {rb[0].setChecked(true); rb[0].requestFocus();}

    scrollView.scrollTo(0, 0);
    RikkenTableView.bidView.setVisibility(View.VISIBLE);
    if (Main.TV) {Main.chatAlert.clearAnimation(); RikkenTableView.bidView.requestFocus();}

    Session.lock = false;

  }

  public void onClick(View view) {

    if (view == pbOK) {

      if (Main.leaving || Session.game < 1) return;
      RikkenTableView.bidView.setVisibility(View.INVISIBLE);
      RikkenTable.tableView.requestFocus();

      // Only the first checked button counts, and it is sent as the local player's bid.
      for (int i=0; i<17; i++) if (rb[i].isChecked()) {doBid(Game.id, i, true); return;}

    }

  }

  /**
   * A player holding all four aces leads a Troela at once and must ask a king. A player holding
   * three leads a Troela with the one-ace holder as partner, who must make trump. Otherwise
   * bidding opens and false is returned. colors[p] keeps the suit of the last ace found in p's
   * hand, and partner stays 0 unless a one-ace hand is found.
   */
  public boolean isTroela() {

    // ace color per player, the player holding three aces and the player holding one
    int[] colors = new int[4]; int troela = -1, partner = 0;
    RikkenTableView.ciT.setVisibility(View.INVISIBLE); RikkenTableView.ciA.setVisibility(View.INVISIBLE);

    for (int p=0; p<4; p++) {

      int aces = 0; CardView cv;

      for (Enumeration<CardView> e = RikkenGame.players[p].cards.elements(); e.hasMoreElements();) {

        cv = e.nextElement();

        if (cv.id%13 == RikkenGame.ACE) {aces++; colors[p] = cv.getColor();}

      }

      if (aces == 1) partner = p;
      else if (aces == 3) troela = p;
      else if (aces == 4) {

        RikkenGame.type = RikkenGame.TROELA;
        RikkenGame.leader = p;
        RikkenTable.tableView.setText(RikkenGame.leader, RikkenGame.GAMES[RikkenGame.TROELA]);
        RikkenTable.status.setText("Troela met " + "4 azen! -\n" + RikkenGame.players[p].name + " moet Koning meevragen..");

        if (Game.id == RikkenGame.leader && !Main.isAutoPlay()) {

          RikkenTableView.csT.setColor(ColorSelector.CROSS);
          RikkenTableView.csA.setTitle("Koning");
          RikkenTableView.csA.setColor(ColorSelector.QMARK);
          RikkenTableView.csA.setVisibility(View.VISIBLE);
          RikkenTableView.pbOK.setVisibility(View.VISIBLE);

        }

        // The return inside the loop means later players' hands are not examined.
        Table.emulator.doFunction(RikkenEmulator.ACE, RikkenGame.leader);

        return true;

      }

    }

    if (troela >= 0) {

      RikkenGame.type = RikkenGame.TROELA;
      RikkenGame.leader = troela;
      RikkenGame.partner = partner;
      // Deck index is suit * 13 + rank, the layout that id % 13 reads back. A partner ace of suit
      // 2 sits at 26 + ACE.
      RikkenGame.ace = Table.deck[colors[partner]*13 + RikkenGame.ACE];
      RikkenTable.tableView.setText(RikkenGame.leader, RikkenGame.GAMES[RikkenGame.TROELA]);
      RikkenTable.status.setText("Troela! " + RikkenGame.players[RikkenGame.partner].name + " speelt met " + RikkenGame.players[RikkenGame.leader].name + " en moet Troef maken..");
      RikkenTableView.ciA.setColor(colors[partner]); RikkenTableView.ciA.setVisibility(View.VISIBLE);

      if (Game.id == RikkenGame.partner && !Main.isAutoPlay()) {

        RikkenTableView.csT.setColor(ColorSelector.QMARK);
        RikkenTableView.csA.setTitle("Aas"); RikkenTableView.csA.setColor(colors[partner]);
        RikkenTableView.csT.setVisibility(View.VISIBLE); RikkenTableView.csA.setVisibility(View.VISIBLE);
        RikkenTableView.pbOK.setVisibility(View.VISIBLE);

      }

      Table.emulator.doFunction(RikkenEmulator.TRUMP, RikkenGame.partner);

      return true;

    }
    else {

      // The player after the dealer opens, so dealer 3 gives bidder 0.
      cBidder = (Game.dealer+1)%4;

      if (cBidder == Game.id && !Main.isAutoPlay()) {

        Game.timer = new Timer(Game.wStrike, Timer.ONE_SHOT);
        Game.timer.addTimerListener(this); Game.timer.start();

      }
      else Table.emulator.doFunction(RikkenEmulator.BID, cBidder);

      return false;

    }

  }

  /**
   * Records one bid from player id (send is true for a local click) and then ends bidding or
   * passes the turn. A pass drops the player from bidding. PIEK marks the player as pieking but
   * takes the lead only while the top bid is below PIEK, so the first piek keeps it. Any other bid
   * becomes the top bid with no height check; the buttons closed in showBidView keep it higher.
   */
  public synchronized void doBid(int id, int bid, boolean send) {

    Table.emulator.doFunction(0, 0);
    if (Main.leaving || Session.game < 1) {Session.lock = false; return;}

    if (send) Main.session.sendBid(id, bid);
    RikkenGame.emulator.setBid(id, bid);

    Game.drawTime = System.currentTimeMillis();
    // When a player already pieking passes while PIEK is the top bid, the table shows meePiek
    // instead of the pass label.
    RikkenTable.tableView.setText(id, (bid == RikkenGame.PAS && RikkenGame.pieking[id] && this.bid == RikkenGame.PIEK) ? "meePiek" : RikkenGame.GAMES[bid]);

    switch (bid) {

      case RikkenGame.PAS : bidding[id] = false; numBidders--; break;
      case RikkenGame.PAS_MET_BIJPIEK : bidding[id] = false; numBidders --; RikkenGame.pieking[id] = true; break;
      case RikkenGame.PIEK : RikkenGame.pieking[id] = true; if (this.bid < RikkenGame.PIEK) {this.bid = bid; RikkenGame.leader = id;} break;
      default : this.bid = bid; RikkenGame.leader = id;

    }

    lastBid = RikkenGame.players[id].name + (bid == RikkenGame.PAS ? " past" : " biedt " + RikkenGame.GAMES[bid]);
    if (!(bid == RikkenGame.PAS_MET_BIJPIEK || bid == RikkenGame.PAS)) Main.vwMan.setTitle(ViewManager.TABLE, Table.title = RikkenGame.players[id].name + " biedt " + RikkenGame.GAMES[bid]);

    // Bidding stops when fewer than two players remain or the top bid is DERTIEN_ALLEEN. If nobody
    // bid, the dealer is made to bid. numBidders stays below two, so the dealer's forced bid ends
    // up here again and goes on to getColors.
    if (numBidders < 2 || this.bid == RikkenGame.DERTIEN_ALLEEN) {

      if (this.bid < 0) {

        RikkenTable.status.setText(lastBid +".. - iedereen heeft gepast -\ndeler " + RikkenGame.players[Game.dealer].name + " moet een bod doen..");
        mustBid = true;

        if (Game.dealer == Game.id && !Main.isAutoPlay()) {

          Game.timer = new Timer(Game.wStrike, Timer.ONE_SHOT);
          Game.timer.addTimerListener(this); Game.timer.start();

        }
        else Table.emulator.doFunction(RikkenEmulator.MUST_BID, Game.dealer);

      }

      else {

        RikkenTable.status.setText(lastBid);
        RikkenGame.type = this.bid;
        RikkenTable.tableView.setName(RikkenGame.leader, -1);
        getColors();

      }

    }

    else for (int i=1; i<4; i++) {

      // Searches in seat order from the bidder: for id 3 with player 0 passed, j is 0 and then 1.
      int j = (id + i) % 4;

      if (bidding[j]) {

        cBidder = j;
        RikkenTable.status.setText(lastBid +" -\n" + RikkenGame.players[j].name + " is aan de beurt..");
        mustBid = false;

        if (cBidder == Game.id && !Main.isAutoPlay()) {

          Game.timer = new Timer(Game.wStrike, Timer.ONE_SHOT);
          Game.timer.addTimerListener(this); Game.timer.start();

        }
        else Table.emulator.doFunction(RikkenEmulator.BID, cBidder);

        return;

      }

    }

  }

  public void timerTick(TimerEvent t) {

    if (Main.leaving || Session.game < 1) {Session.lock = false; return;}
    // Only the timer currently held in Game.timer counts, so a timer left from an earlier turn
    // does nothing.
    if (t.getSource() == Game.timer) Main.handle(32, null);

  }

  public void performTick() {

    if (Main.leaving || Session.game < 1) {Session.lock = false; return;}

    Game.drawTime = System.currentTimeMillis();
    showBidView();

  }

  /**
   * Works out from the game type what the leader still has to choose. Piek, misère, their open
   * variants and schoppen mie use no trump and go straight to leave. Betere rik fixes hearts and
   * asks only an ace, the alleen games ask only trump, and all other games ask both. The selectors
   * appear only for a local, non-autoplay leader, but the emulator call is made in every case.
   */
  public void getColors() {

    Game.drawTime = System.currentTimeMillis();

    if (RikkenGame.type == RikkenGame.PIEK || RikkenGame.type == RikkenGame.MISERE || RikkenGame.type == RikkenGame.OPEN_PIEK || RikkenGame.type == RikkenGame.OPEN_MISERE
        || RikkenGame.type == RikkenGame.OPEN_PIEK_MEP || RikkenGame.type == RikkenGame.OPEN_MISERE_MEP || RikkenGame.type == RikkenGame.SCHOPPEN_MIE) {

      RikkenGame.trump = -1;

      leave();

    }

    else {

      RikkenTableView.csA.setTitle("Aas");
      int methode;

      if (RikkenGame.type == RikkenGame.BETERE_RIK) {

        RikkenTable.status.setText(RikkenGame.players[RikkenGame.leader].name + " speelt "+ RikkenGame.GAMES[RikkenGame.type] + " en moet een Aas meevragen..");
        // Rik beter is played in hearts, so only an ace is asked.
        RikkenGame.trump = CardView.HEARTS;
        RikkenTableView.csT.setColor(CardView.HEARTS);
        RikkenTableView.csA.setColor(ColorSelector.QMARK);
        methode = RikkenEmulator.ACE;

      }
      else if (RikkenGame.type == RikkenGame.ACHT_ALLEEN || RikkenGame.type == RikkenGame.NEGEN_ALLEEN || RikkenGame.type == RikkenGame.TIEN_ALLEEN
        || RikkenGame.type == RikkenGame.ELF_ALLEEN || RikkenGame.type == RikkenGame.TWAALF_ALLEEN || RikkenGame.type == RikkenGame.DERTIEN_ALLEEN) {

        RikkenTable.status.setText(RikkenGame.players[RikkenGame.leader].name + " speelt "+ RikkenGame.GAMES[RikkenGame.type] + " en moet Troef maken..");
        RikkenTableView.csT.setColor(ColorSelector.QMARK);
        RikkenTableView.csA.setColor(ColorSelector.CROSS);
        methode = RikkenEmulator.TRUMP;

      }
      else {

        RikkenTable.status.setText(RikkenGame.players[RikkenGame.leader].name + " speelt "+ RikkenGame.GAMES[RikkenGame.type] + " en moet Troef maken en een Aas meevragen..");
        RikkenTableView.csT.setColor(ColorSelector.QMARK);
        RikkenTableView.csA.setColor(ColorSelector.QMARK);
        methode = RikkenEmulator.TRUMP | RikkenEmulator.ACE;

      }

      if (RikkenGame.leader == Game.id && !Main.isAutoPlay()) {

        RikkenTableView.csT.setVisibility(View.VISIBLE);
        RikkenTableView.csA.setVisibility(View.VISIBLE);
        RikkenTableView.pbOK.setVisibility(View.VISIBLE);

        if (RikkenGame.type == RikkenGame.BETERE_RIK) {RikkenTableView.csA.requestFocus(); if (Main.TV) RikkenTableView.csA.startAnimation(Main.animation);}
        else {RikkenTableView.csT.requestFocus(); if (Main.TV) RikkenTableView.csT.startAnimation(Main.animation);}

      }

      // methode tells the emulator what the leader must pick: ACE one card only, TRUMP trump only,
      // or both.
      Table.emulator.doFunction(methode, RikkenGame.leader);

    }

  }

  /**
   * A trump or ace below 4 is a chosen suit; 4 or above means none. A chosen trump, or no ace,
   * goes to leave. Otherwise the holder of the king of the asked suit becomes partner and is asked
   * for trump. The parameter ace hides the static field, hence the class-qualified writes.
   */
  public synchronized void doColors(int trump, int ace, boolean send) {

    Table.emulator.doFunction(0, 0);
    if (Main.leaving || Session.game < 1) {Session.lock = false; return;}

    if (send) Main.session.sendColors(trump, ace);
    Game.drawTime = System.currentTimeMillis();

    if (trump < 4) {

      RikkenGame.trump = trump;
      RikkenTableView.ciT.setColor(trump);
      RikkenTableView.ciT.setVisibility(View.VISIBLE);

    }

    if (ace < 4) {

      RikkenBidder.ace = ace;
      RikkenTableView.ciA.setColor(ace);
      RikkenTableView.ciA.setVisibility(View.VISIBLE);

    }

    if (trump < 4 || ace > 3) leave();
    else {

      RikkenGame.partner = getPartner(RikkenBidder.ace, RikkenGame.KING);
      RikkenTable.status.setText(RikkenGame.players[RikkenGame.leader].name + " speelt " + RikkenGame.GAMES[RikkenGame.type] + " met " + RikkenGame.players[RikkenGame.partner].name + ", "+ RikkenGame.players[RikkenGame.partner].name +" moet Troef maken..");

      if (RikkenGame.partner == Game.id && !Main.isAutoPlay()) {

        RikkenTableView.csT.setColor(ColorSelector.QMARK);
        RikkenTableView.csA.setTitle("Koning"); RikkenTableView.csA.setColor(ace);
        RikkenTableView.csT.setVisibility(View.VISIBLE); RikkenTableView.csA.setVisibility(View.VISIBLE);
        RikkenTableView.pbOK.setVisibility(View.VISIBLE);

      }

      Table.emulator.doFunction(RikkenEmulator.TRUMP, RikkenGame.partner);

    }

  }

  /**
   * Scans hands 0 to 3 for the card of this suit and rank, stores it in RikkenGame.ace and returns
   * its holder. Suit 4 or a card not found gives -1.
   */
  public int getPartner(int color, int rank) {

    if (color == 4) return -1;

    for (int k=0; k<4; k++) for (Enumeration<CardView> e = RikkenGame.players[k].cards.elements(); e.hasMoreElements();) {

      CardView cv = e.nextElement();

      if (cv.id%13 == rank && cv.getColor() == color) {RikkenGame.ace = cv; return k;}

    }

    return -1;

  }

  public void leave() {

    // In a Troela the partner is already set. Otherwise it is whoever holds the ace of the asked
    // suit, and while ace is still 4, as for piek or the alleen games, the partner becomes -1.
    if (RikkenGame.type != RikkenGame.TROELA) RikkenGame.partner = getPartner(ace, RikkenGame.ACE);
    RikkenTable.game.start();

  }

}
