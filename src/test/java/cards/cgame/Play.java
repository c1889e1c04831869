package cards.cgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((EditText) main.findViewById(R.id.logon_user)).setText(name);
        main.findViewById(gameButton).performClick();
        main.findViewById(modeButton).performClick();
        Main.pbStart.performClick();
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

    /** After a test: the game's threads stop at their next check instead of running into the next test. */
    static void stop() {
        Session.game = -1;
        Main.leaving = true;
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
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
}
