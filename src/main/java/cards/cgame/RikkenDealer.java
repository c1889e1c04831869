/*
 * Shuffles, cuts and deals a 52-card deck into four 13-card blocks, one per player, and deals
 * again while a block holds more than two aces. addCard refills the array from index onward, and
 * addCardsLeft appends the players' remaining cards, cuts twice and deals again. isTroela leaves
 * its last block's counts in numAces and numKings for addCardsLeft to read.
 */
package cards.cgame;

import java.util.Enumeration;
import java.util.Random;

//##################
//#### Dealer ####
//##################

public class RikkenDealer extends Dealer {
	/**
	 * <b>true</b>: uitdelen zonder troelas.
	 */
	static public boolean notroelas;

	/**
	 * Aantal azen en heren in de laatst gecontroleerde hand.
	 */
	private int numAces;
	private int numKings;
	private int index;
	
	public RikkenDealer() {
		int[] card = new int[52];
		do {
			//Schud de stapel
			for (int i = 0; i < 52; i++)
				card[i] = i;
			hand = new int[52];
			Random rand = new Random();
			int j = 52;
			// Each pass picks one of the j cards still left, then shifts the tail down over it so
			// the picked card is removed.
			for (int i = 0; i < 52; i++, j--) {
				int k = Math.abs(rand.nextInt()) % j;
				hand[i] = card[k];
				System.arraycopy(card, k + 1, card, k, (j - 1) - k);
			}
		} while (this.isTroela());
		this.index = 0;
	}

	/**
	 * Checks each 13-card block, which is one player's hand, for more than two aces. numAces and
	 * numKings keep the counts of the block that ended the scan.
	 */
	public boolean isTroela() {
		int player, count;

		for (player = 0; player < 4; player++) {
			this.numAces = 0;
			this.numKings = 0;
			for (count = 0; count < 13; count++) {
				int id = hand[player * 13 + count];
				// The id modulo 13 is the rank within a suit.
				id %= 13;
				if (id == RikkenGame.ACE)
					this.numAces++;
				if (id == RikkenGame.KING)
					this.numKings++;
			}
			if (this.numAces > 2)
				return true;
		}
		return false;
	}
	public void addCard(int id) {
		this.hand[this.index++] = id;
	}
	public void addCardsLeft() {
		int nrCut;
		int cnt;
		int cut;

		if (this.index < hand.length) {
			for (nrCut = 0; nrCut < 4; nrCut++) {
				int idx = this.index;
				for (Enumeration<CardView> e = RikkenGame.players[nrCut].cards.elements(); e.hasMoreElements();) {
					CardView card = e.nextElement();

					this.hand[this.index++] = card.id;
				}
				bubbleSort(this.hand, idx, RikkenGame.players[nrCut].cards.size());
			}
		}
		Random rand = new Random();
		while (true) {
			// Eerste keer snijden
			cnt = Math.abs(rand.nextInt()) % 42;
			// Cut sizes below 10 are rejected and drawn again; an accepted cnt, say 20, moves the
			// last 20 cards to the front.
			if (cnt >= 5 * 2) {
				int[] card1 = new int[hand.length];
				System.arraycopy(hand, 0, card1, cnt, hand.length - cnt);
				System.arraycopy(hand, hand.length - cnt, card1, 0, cnt);

				// Snijden
				do
					cut = Math.abs(rand.nextInt()) % 42;
				while ((cut < 5 * 2) || (cut == hand.length - cnt));

				int[] card2 = new int[hand.length];
				System.arraycopy(card1, 0, card2, cut, hand.length - cut);
				System.arraycopy(card1, hand.length - cut, card2, 0, cut);

				// Uitdelen
				cnt = hand.length;
				// Deals from the end of card2, starting with the player after the dealer: 6 cards
				// to each, then 7 to each, so cnt goes 52, 28, 0.
				for (nrCut = 1; nrCut < 5; nrCut++) {
					cnt -= 6;
					System.arraycopy(card2, cnt, hand, ((RikkenGame.dealer + nrCut) % 4) * 13, 6);
				}
				for (nrCut = 1; nrCut < 5; nrCut++) {
					cnt -= 7;
					System.arraycopy(card2, cnt, hand, ((RikkenGame.dealer + nrCut) % 4) * 13 + 6, 7);
				}
				// Cuts and deals again only when a block has more than two aces and either
				// notroelas is set or that block holds all four aces and all four kings.
				if (!this.isTroela() || (!RikkenDealer.notroelas && (this.numAces != 4 || this.numKings != 4)))
					break;
			}
		}
		this.index = 0;
	}
}
