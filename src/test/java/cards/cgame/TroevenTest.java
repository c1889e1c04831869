/*
 * Runs the Troeven card game under Robolectric. Each test starts a session through Play and waits
 * with Play.until until a condition holds. It then clicks the table's buttons or plays a card, and
 * checks the game's static state, such as TroevenGame.players, trump and the points. That state is
 * static and shared between tests, so stop ends the session after each test. The last test skips
 * the table and drives the computer player's implementation directly through setDraw.
 */
package cards.cgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TroevenTest {

    @After
    public void stop() {
        // Runs after every test, so the next test does not find a session left over from this one.
        Play.stop();
    }

    private static boolean payDialog() {
        // True only while dlgFrag4 exists, has a dialog and that dialog is showing; each check
        // guards the next call against null.
        return Main.dlgFrag4 != null && Main.dlgFrag4.getDialog() != null && Main.dlgFrag4.getDialog().isShowing();
    }

    private static boolean userTurn() {
        // The user may act in three ways: the pay dialog is open, the OK button is shown, or at
        // least one card in seat 0's hand is enabled.
        return payDialog() || Play.shown(TroevenTableView.pbOK)
                || TroevenGame.players[0].cards.stream().anyMatch(CardView::isEnabled);
    }

    @Test
    public void solitaireRoundWithTheUsersTrumpAndCards() {
        Play.start("Piet", R.id.logon_troeven, R.id.logon_solitaire);
        Play.options();
        assertEquals("Piet", TroevenGame.players[0].name);
        assertTrue(TroevenGame.players[1].emulated && TroevenGame.players[3].emulated);

        boolean trump = false;
        int cards = 0, rounds = 0;
        int[] hand = null;
        // Ends once trump was chosen and more than one hand was seen; the cap of 2000 steps lets a
        // stuck game fail on the asserts instead of looping forever.
        for (int step = 0; step < 2000 && !(trump && rounds > 1); step++) {
            Play.until("de beurt van Piet", TroevenTest::userTurn);
            // A new hand is detected by reference, not by content, so the first hand seen already
            // makes rounds 1.
            if (Table.hand != hand) {
                hand = Table.hand;
                rounds++;
            }
            if (payDialog()) {
                Game.pd_pbOK.performClick();
            } else if (Play.shown(TroevenTableView.cs)) {
                // When the trump choice is offered, the user picks clubs and confirms, so trump
                // must then equal CLUBS.
                TroevenTableView.cs.performClick();
                TroevenTableView.pbOK.performClick();
                assertEquals(CardView.CLUBS, TroevenGame.trump);
                assertTrue(Play.shown(TroevenTableView.ci));
                trump = true;
            } else if (Play.shown(TroevenTableView.pbOK)) {
                TroevenTableView.pbOK.performClick();
            } else if (Play.playCard(TroevenGame.players[0])) {
                cards++;
            }
        }
        assertTrue("troef gekozen", trump);
        assertTrue(cards >= 8);
        assertTrue(rounds > 1);
    }

    @Test
    public void autoplayRunsAGameToThePayDialog() {
        Play.start("Piet", R.id.logon_troeven, R.id.logon_autoplay);
        Play.options();
        // With autoplay the whole game runs without the user until the pay overview shows.
        Play.until("het betaaloverzicht", TroevenTest::payDialog);
        assertTrue(TroevenTable.game.payTxtView.getText().toString().contains(" betaalt "));
        // The pay overview cannot be cancelled, so the test closes it with its OK button below.
        assertFalse(Main.dlgFrag4.isCancelable());
        assertTrue(java.util.Arrays.stream(TroevenGame.players).anyMatch(p -> p.score < 1));
        Game.pd_pbOK.performClick();
        // Confirming the payment must lead to the next game, seen as Game.played reaching 2.
        Play.until("het volgende spel", () -> Game.played == 2);
    }

    @Test
    public void aTiedRoundScoresNothingAndKeepsTheDrawForTheNextRound() {
        Play.start("Piet", R.id.logon_troeven, R.id.logon_solitaire);
        Play.options();
        Play.until("de beurt van Piet", TroevenTest::userTurn);
        int[] scores = new int[4], won = new int[4];
        for (int i = 0; i < 4; i++) {
            scores[i] = TroevenGame.players[i].score;
            won[i] = TroevenGame.players[i].won;
        }
        // Equal points for both teams force a tie, and clearing wasDraw first proves that getScore
        // sets it.
        TroevenGame.t1Points = TroevenGame.t2Points = 20;
        TroevenGame.wasDraw = false;
        TroevenTable.game.getScore();
        assertTrue(TroevenGame.wasDraw);
        TroevenTable.game.getScore(); // a second tie keeps it
        assertTrue(TroevenGame.wasDraw);
        assertTrue(TroevenTable.status.getText().toString().startsWith("Gelijkspel!"));
        // A tie changes neither score nor won for any of the four players.
        for (int i = 0; i < 4; i++) {
            assertEquals(scores[i], TroevenGame.players[i].score);
            assertEquals(won[i], TroevenGame.players[i].won);
        }
    }

    @Test
    public void aComputerPlayerCountsItsSidesTricksAndWhatADiscardShows() {
        // The player sits in seat 0 with its partner in seat 2 and trump set to 3; setHand gives
        // it eight cards.
        TroevenEmulatorImplXX impl = new TroevenEmulatorImplXX();
        impl.player = 0;
        impl.partner = 2;
        impl.trump = 3;
        impl.setHand(new int[] {0, 1, 2, 3, 8, 9, 10, 11});
        // the partner takes the trick, another seat plays its fourth card
        impl.setDraw(0, 0);
        impl.setDraw(1, 4);
        impl.setDraw(2, 7);
        impl.setDraw(3, 5);
        assertEquals(7, impl.ourPoints);
        assertEquals(0, impl.strikes);
        // a trumped trick, then seat 3 throws a third colour: it lacks the led colour, not trump
        impl.setDraw(1, 12);
        impl.setDraw(2, 24);
        impl.setDraw(3, 16);
        assertFalse(impl.inPlay[3][13]);
        assertTrue(impl.inPlay[3][25]);
    }
}
