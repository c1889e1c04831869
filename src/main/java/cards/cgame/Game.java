/*
 * Base for a card game. Static fields hold the table state shared across classes, and each new
 * Game resets them, puts the pay dialog on screen and wires its OK and Stop buttons back to this
 * object. getId and getPos convert between local seat positions and player ids, and showAd paces
 * full-screen ads with timer3. Subclasses supply drawing, timer ticks and card removal.
 */
package cards.cgame;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cards.util.Timer;
import cards.util.TimerEvent;
import cards.util.TimerListener;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class Game implements TimerListener, View.OnClickListener {

public static int maxPlayers;
public static int numPlayers;
public static int numEmulated;
public static boolean ended;
public static int dealer;
public static int id;
public static int numStrikes;
public static int wDraw;
public static int wStrike;
public static int draw;
public static int played;
public static CardView first;
public static long drawTime;
public static Timer timer;
public static Timer timer2;
public static Timer timer3;

public int cPlayer = -1;
public int pPlayer = -1;
public CardView[] strike = null;
public int[][] pay = null;
public int autoplay = 10;
public static View payView;
public TextView payTxtView;
public static Button pd_pbOK;
public static Button pd_pbStop;
public static Button score_pbReset;
public String payText;

public Game() {
    maxPlayers = -1;
    numPlayers = 0;
    numEmulated = 0;
    ended = true;
    dealer = 0;
    id = 0;
    numStrikes = 0;
    wDraw = 0;
    wStrike = 0;
    draw = 0;
    played = 0;
    first = null;
    drawTime = 0;
    timer = null;
    timer2 = null;
    timer3 = null;
    payText = null;
    // Replaces the activity's content view, using the TV layout on TV.
    payView = View.inflate(Main.act, Main.TV? R.layout.pay_dialog_tv : R.layout.pay_dialog, null);
    Main.act.setContentView(payView);
    payTxtView = (TextView) payView.findViewById(R.id.pd_text);
    pd_pbOK = (Button) payView.findViewById(R.id.pd_ok);
    pd_pbStop = (Button) payView.findViewById(R.id.pd_stop);
    pd_pbOK.setOnClickListener(this);
    pd_pbStop.setOnClickListener(this);
    return;
}
/**
 * Rotates by Game.id: with 4 players and id 1, position 0 is player 1, and getPos(0) gives 3,
 * which undoes getId.
 */
public static int getId(int pos) {
    return (pos + Game.id) % maxPlayers;
}
/**
 * Adding maxPlayers keeps the sum non-negative before the modulo.
 */
public static int getPos(int pid) {
    return (pid + maxPlayers - Game.id) % maxPlayers;
}
public void reset() {
    removeCards();
    Game.id = 0;
    numPlayers = -1;
    numEmulated = 0;
    played = 0;
    // The start menu item, if it exists yet, is reset to Start and disabled.
    Main.startChat = "Start";
    Main.enableStartChat = false;
    if (Main.miStartChat != null) {
        Main.miStartChat.setTitle(Main.startChat);
        Main.miStartChat.setEnabled(false);
    }
    return;
}
public void start() {
    return;
}
public void doKnock(int id, int category, boolean alert) {
    return;
}
public abstract void doDraw(int id, int card, boolean alert);
/**
 * Ads show only when every other seat is emulated and timer3 has expired; a new game has no
 * timer3 yet, which counts as expired. Each shown ad adds a minute to the interval until it
 * reaches ten minutes.
 */
public void showAd() {
    if (Main.TV)
        return;
    if (Session.adsOn) {
        if (Main.ad != null) {
            if (numEmulated == maxPlayers-1)
                if (timer3 == null || !timer3.isActive()) {
                    // Every outcome clears Main.ad, so the next call requests a new interstitial.
                    Main.ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Main.ad = null;
                        }
                     
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Main.ad = null;
                        }
                     
                        @Override
                        public void onAdShowedFullScreenContent() {
                            Main.ad = null;
                        }
                    });
                    Main.ad.show(Main.act);
                    if (Main.AD_IVAL < 10*60*1000)
                        Main.AD_IVAL += 60*1000;
                } else
                    return;
        } else
            Main.act.requestNewInterstitial();
        // Also reached after requesting a new ad, so the next ad waits a full interval.
        timer3 = new Timer(Main.AD_IVAL, Timer.ONE_SHOT);
        timer3.start();
    }
    return;
}
     
public void initRound() {
    return;
}
public abstract void timerTick(TimerEvent event);
public abstract void removeCards();
}
