/*
 * Covers the screens and device forms beyond plain play: rules, the info dialog, the close and
 * error dialogs, ads between deals, the chosen card back, TV dpad control and the tablet two-pane
 * layout. Most tests start a game through Play and poll for each state with Play.until, and
 * dealToPayDialog plays the user's part of a solitaire Rikken deal through Play.rikken. The TV and
 * tablet tests pick a device through Config qualifiers and check Main's TV and TABLET flags.
 */
package cards.cgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void stop() {
        Play.stop();
    }

    /** Plays the user's part of a solitaire Rikken deal until the pay dialog shows. */
    private static void dealToPayDialog() {
        // Play.rikken returns false while the others are busy, so until keeps idling. After each
        // user action the outer loop checks the pay dialog again.
        while (!Play.showing(Main.dlgFrag4))
            Play.until("de beurt of het betaaloverzicht", () -> Play.showing(Main.dlgFrag4) || Play.rikken());
    }

    @Test
    public void rulesOfTheChosenGame() {
        // Toepen is only selected on the logon view, and no game is started; the rules shown
        // follow that choice.
        Main main = Play.logon("Piet", "", "", R.id.logon_toepen, R.id.logon_solitaire);
        // Menu item 4 opens the rules view for the game selected on the logon view.
        shadowOf(main).clickMenuItem(4);
        assertEquals(ViewManager.RULES, Main.vwMan.getCurrentView());
        assertEquals(main.getString(R.string.rules_toepen), ((android.widget.TextView) main.findViewById(R.id.rules_text)).getText().toString());
        // Back from the rules returns to the logon view.
        main.onBackPressed();
        assertEquals(ViewManager.LOGON, Main.vwMan.getCurrentView());
    }

    @Test
    public void infoDialogWithAndWithoutTheGuldenApp() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Menu item 6 opens the info dialog dlgFrag3.
        shadowOf(main).clickMenuItem(6);
        Play.until("de info", () -> Play.showing(Main.dlgFrag3));
        assertTrue(Main.infoView.isShown());
        // With no wallet app installed, the button is disabled and shows the inf13 text.
        assertFalse(Main.id_pbGulden.isEnabled());
        assertEquals(main.getString(R.string.inf13), Main.id_pbGulden.getText().toString());
        // Dismissing the dialog lets the second open below rebuild it with the app present.
        Main.dlgFrag3.dismiss();

        ComponentName gulden = new ComponentName("com.gulden.wallet", "com.gulden.wallet.Start");
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        // Registering the activity with a MAIN/LAUNCHER filter makes the app look installed, with
        // a start activity that can be launched.
        pm.addActivityIfNotPresent(gulden);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(gulden, launcher);
        shadowOf(main).clickMenuItem(6);
        // The test also waits for the button to become enabled, which happens only now that the
        // app is found.
        Play.until("de info", () -> Play.showing(Main.dlgFrag3) && Main.id_pbGulden.isEnabled());
        assertEquals(main.getString(R.string.inf12), Main.id_pbGulden.getText().toString());
        Main.id_pbGulden.performClick();
        // Robolectric records the started intent instead of launching it, so its package can be
        // checked.
        assertEquals("com.gulden.wallet", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void closeDialogEndsTheGameWhileADealIsOnItsWayAndTheErrorDialogClosesTheApp() {
        Main main = Play.start("Piet", R.id.logon_rikken, R.id.logon_autoplay);
        Play.options();
        Play.until("het betaaloverzicht", () -> Play.showing(Main.dlgFrag4));
        // the next hand comes at the app's own pace, after the close
        Game.wStrike = 1600;
        Game.pd_pbOK.performClick();
        shadowOf(main).clickMenuItem(7);
        Play.until("de vraag", () -> Play.showing(Main.dlgFrag5));
        Main.closeView.findViewById(R.id.close_yes).performClick();
        // The close takes effect synchronously: the logon view, the app title, game -1 and no
        // table are all set at once.
        assertEquals(ViewManager.LOGON, Main.vwMan.getCurrentView());
        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
        assertEquals(-1, Session.game);
        assertNull(Main.vwMan.tableView);
        // A 2500 ms wait, longer than the 1600 ms pause, lets the pending deal's time pass before
        // the error dialog part starts.
        long end = System.currentTimeMillis() + 2500;
        Play.until("de late deal", () -> System.currentTimeMillis() > end);

        // The error dialog is tagged "dlg1"; its positive button must finish the activity.
        Main.closeOnUnidentifiedException();
        Play.until("de fout", () -> main.getSupportFragmentManager().findFragmentByTag("dlg1") != null);
        AlertDialog error = (AlertDialog) ((AlertDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dlg1")).getDialog();
        assertTrue(error.isShowing());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Play.until("het einde", main::isFinishing);
    }

    @Test
    public void anAdBetweenSolitaireDealsAndInTheNextGame() {
        Main main = Play.start("Piet", R.id.logon_rikken, R.id.logon_solitaire);
        Play.options();
        // An interval of 1 makes an ad due after the first solitaire deal.
        Main.AD_IVAL = 1;
        dealToPayDialog();
        Game.pd_pbOK.performClick();
        // A non-null Main.ad means an ad has been loaded and is waiting to be shown.
        Play.until("de advertentie", () -> Main.ad != null);

        // a second game in the same run: its first showAd finds the ad loaded and no timer yet
        shadowOf(main).clickMenuItem(7);
        Play.until("de vraag", () -> Play.showing(Main.dlgFrag5));
        Main.closeView.findViewById(R.id.close_yes).performClick();
        // The logon fields are still filled from the first game, so Start leads straight to the
        // options view again.
        Main.pbStart.performClick();
        Play.options();
        dealToPayDialog();
        Game.pd_pbOK.performClick();
        // Main.ad turns null once the loaded ad has been shown.
        Play.until("de getoonde advertentie", () -> Main.ad == null);
        // After the showing, AD_IVAL holds 60001, no longer the 1 set by the test.
        assertEquals(60001, Main.AD_IVAL);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCardBackChosenInOptionsIsDrawnAndKept() {
        Play.start("Piet", R.id.logon_troeven, R.id.logon_solitaire);
        ((ViewGroup) Main.act.findViewById(R.id.opt_backs)).getChildAt(2).performClick();
        Play.options();
        // a card that Maud has not played yet: she may lead before the main looper is looked at
        Play.until("de kaarten", () -> TroevenGame.players[1].cards.stream()
                .anyMatch(c -> c.facedown && c.getParent() == TroevenTable.tableView));
        CardView card = TroevenGame.players[1].cards.stream().filter(c -> c.facedown).findFirst().get();
        // The NATIVE graphics mode lets the card draw into a real bitmap, so the centre pixel
        // reflects the chosen back.
        Bitmap drawn = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(drawn));
        // the third back of the placeholder art is teal
        assertEquals(Color.rgb(0, 110, 110), drawn.getPixel(card.getWidth() / 2, card.getHeight() / 2));
        // a text in the box that shows the paired trick score
        TroevenTable.tableView.setScore(0, 7, 1);
        // Setting a score and a text and then drawing the box runs that drawing path. There is no
        // assertion; the test only requires that no exception is thrown.
        TroevenTable.tableView.setText(0, "Pas");
        PlayerBox box = TableView.pb[Game.getPos(0)];
        box.draw(new Canvas(Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888)));

        CardView.cBack = 0; // as in a new process
        // A new activity must read the stored choice back into CardView.cBack, so the value
        // becomes 2 again.
        Robolectric.buildActivity(Main.class).setup();
        assertEquals(2, CardView.cBack);
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void mainTvPlaysARikkenCardWithTheDpad() {
        // The television qualifiers with MainTV set both Main.TV and Main.TABLET.
        Main main = Robolectric.buildActivity(MainTV.class).setup().get();
        assertTrue(Main.TV && Main.TABLET);
        ((android.widget.EditText) main.findViewById(R.id.logon_user)).setText("Piet");
        Main.pbStart.performClick();
        Play.options();
        // While a bid, a colour choice or an OK is pending, Play.rikken answers it and the lambda
        // returns false to keep waiting. The wait ends only when a playable card is selected.
        Play.until("de eerste kaart van Piet", () -> {
            if (Play.shown(RikkenTableView.bidView) || Play.shown(RikkenTableView.csA) || Play.shown(RikkenTableView.pbOK))
                return !Play.rikken();
            return Player.selectedCard != null && Player.selectedCard.isEnabled();
        });
        CardView first = Player.selectedCard;
        // The selected card holds the focus, so dpad key events go to it.
        assertTrue(first.isFocused());
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        CardView card = Player.selectedCard;
        // DPAD_RIGHT must move the selection to another card, unless only one card can be played.
        assertTrue(RikkenGame.players[0].pickList.length == 1 || card != first);
        RikkenGame.players[0].focusedCard = -1; // as before any card had the focus
        // With focusedCard reset to -1, DPAD_LEFT must select the last card in pickList.
        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        int[] pick = RikkenGame.players[0].pickList;
        card = Player.selectedCard;
        assertTrue(card == Table.deck[pick[pick.length - 1]]);
        // A center press, down then up, plays the card: it lands in draw slot 0, and none of the
        // user's cards stay enabled.
        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(TableView.draw[0] == card);
        assertFalse(RikkenGame.players[0].cards.stream().anyMatch(CardView::isEnabled));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void mainTvShowsTheLastTroevenTrickWithTheDpad() {
        Main main = Robolectric.buildActivity(MainTV.class).setup().get();
        ((android.widget.EditText) main.findViewById(R.id.logon_user)).setText("Piet");
        main.findViewById(R.id.logon_troeven).performClick();
        Main.pbStart.performClick();
        Play.options();
        // Answers the trump choice and any OK, then plays the selected card. The wait ends only
        // when a card has just been played and at least one trick is complete.
        Play.until("een slag en de beurt van Piet", () -> {
            if (Play.shown(TroevenTableView.cs)) {
                TroevenTableView.cs.performClick();
                TroevenTableView.pbOK.performClick();
            } else if (Play.shown(TroevenTableView.pbOK))
                TroevenTableView.pbOK.performClick();
            else if (Player.selectedCard != null && Player.selectedCard.isEnabled()) {
                Player.selectedCard.performClick(); // the card goes, the table gets the focus
                return Game.numStrikes > 0;
            }
            return false;
        });
        // After the play the table view holds the focus, so the next key goes to it.
        assertTrue(TroevenTable.tableView.isFocused());
        // DPAD_UP on the table must show the last trick through strikeView.
        TroevenTable.tableView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(TableView.strikeView.showing);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletShowsTwoPanesAndTogglesFullScreen() {
        // These qualifiers, a smallest width of 800dp, make Main.TABLET true.
        Main main = Play.start("Piet", R.id.logon_rikken, R.id.logon_autoplay);
        assertTrue(Main.TABLET);
        Play.options();
        View table = Main.vwMan.tableView, rules = main.findViewById(R.id.rules_text);
        // The table and the rules text are both shown side by side inside a TabletView.
        assertTrue(table.isShown() && rules.isShown());
        assertTrue(table.getParent() instanceof TabletView);
        int width = CardView.WIDTH;
        // A click on chatAlert switches to full screen: cards grow to WIDTH2 and the rules pane is
        // hidden. A second click restores both.
        Main.chatAlert.performClick();
        assertTrue(Main.fullScreen);
        assertEquals(CardView.WIDTH2, CardView.WIDTH);
        assertTrue(CardView.WIDTH > width);
        assertFalse(rules.isShown());
        Main.chatAlert.performClick();
        assertFalse(Main.fullScreen);
        assertEquals(width, CardView.WIDTH);
        assertTrue(rules.isShown());
        // A fresh TabletView with no right pane is measured and laid out at 1280 by 800. There is
        // no assertion; the test only requires that this case runs without an exception.
        TabletView panes = new TabletView(main, Main.vwMan); // no right pane yet
        panes.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panes.layout(0, 0, 1280, 800);
    }
}
