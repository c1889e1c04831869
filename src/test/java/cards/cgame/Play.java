package cards.cgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What the tests do as a user: start Main, fill in the logon view, wait while the game runs. */
final class Play {

    private Play() {
    }

    /** Main on its logon view, then name, game and mode chosen and Start pressed. */
    static Main start(String name, int gameButton, int modeButton) {
        Main main = logon(name, "", "", gameButton, modeButton);
        Main.pbStart.performClick();
        return main;
    }

    /** Main on its logon view with its fields filled in; the user allows the phone state. */
    static Main logon(String name, String password, String group, int gameButton, int modeButton) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ((EditText) main.findViewById(R.id.logon_user)).setText(name);
        ((EditText) main.findViewById(R.id.logon_password)).setText(password);
        ((EditText) main.findViewById(R.id.logon_cug)).setText(group);
        main.findViewById(gameButton).performClick();
        main.findViewById(modeButton).performClick();
        return main;
    }

    /** OK on the options view builds the table; the pauses are made short for the test. */
    static void options() {
        Main.opt_pbOK.performClick();
        Game.wDraw = 5;
        Game.wStrike = 10;
    }

    /** Runs the main looper while the other threads work, until the condition holds. */
    static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("gewacht op: " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * After a test: the game's threads stop at their next check and the session's reader ends,
     * instead of running into the next test.
     */
    static void stop() {
        Session.game = -1;
        Main.leaving = true;
        Session.lock = false;
        try {
            if (Main.session != null && Main.session.socket != null) {
                Main.session.socket.close();
                Main.session.join(5000);
            }
            Main.session = null;
            // a computer player's wait that is under way ends here, not in the next test
            Thread.sleep(Math.max(Game.wDraw, Game.wStrike) + 500);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static boolean shown(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** A finger on the view, near its top. */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The user's turn: touching a playable card lifts it, a second touch high on it plays it. */
    static boolean playCard(Player player) {
        for (int id : player.getPick()) {
            CardView card = Table.deck[id];
            if (card.isEnabled()) {
                touch(card);
                touch(card);
                return true;
            }
        }
        return false;
    }

    static boolean showing(AlertDialogFragment frag) {
        return frag != null && frag.getDialog() != null && frag.getDialog().isShowing();
    }

    /** Rikken: whatever the user has to do now, or false while the others are busy. */
    static boolean rikken() {
        if (shown(RikkenTableView.bidView)) {
            if (RikkenBidder.rb[RikkenGame.PAS].isEnabled())
                RikkenBidder.rb[RikkenGame.PAS].setChecked(true);
            RikkenBidder.pbOK.performClick();
        } else if (shown(RikkenTableView.csA)) {
            // every trump with every ace until the game accepts one
            for (int t = 0; t < 4 && shown(RikkenTableView.csA); t++) {
                RikkenTableView.csT.performClick();
                for (int a = 0; a < 4 && shown(RikkenTableView.csA); a++) {
                    RikkenTableView.csA.performClick();
                    RikkenTableView.pbOK.performClick();
                }
            }
        } else if (shown(RikkenTableView.pbOK)) {
            RikkenTableView.pbOK.performClick();
        } else
            return playCard(RikkenGame.players[Game.id]);
        return true;
    }
}
