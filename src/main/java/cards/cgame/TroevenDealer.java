/*
 * Deals all 32 cards in random order: each step picks a random index among the remaining cards and
 * shifts the rest left.
 */
package cards.cgame;

import java.util.Random;

public class TroevenDealer extends Dealer {

	public TroevenDealer() {
		int m = 32;
		int[] deck = new int[m];
		for (int i = 0; i < m; ++i)
			deck[i] = i;

		Random r = new Random();
		int idx = -1;
		hand = new int[32];
		for (int i = 0; i < hand.length; ++i) {
			idx = Math.abs(r.nextInt()) % m--;
			hand[i] = deck[idx];
			System.arraycopy(deck, idx + 1, deck, idx,
                    m - idx);
		}
	}
}
