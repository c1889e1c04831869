/*
 * Fills hand with a random order of 0 to 31, each drawn once from a shrinking pool of unused
 * numbers.
 */
package cards.cgame;

import java.util.Random;

public class ToepenDealer extends Dealer {

public ToepenDealer()
{
int n, m, i, k[];
k = new int[32];
for (i = 0; i < 32; ++i)
  k[i] = i;
i = 32;
n = 0;
Random rand = new Random();
hand = new int[32];
while (n < 32) {
  m = Math.abs(rand.nextInt()) % i--;
  hand[n++] = k[m];
  System.arraycopy(k, m + 1, k, m, i - m);
  }
}

}
