/*
 * Turns a hand of card numbers into a comma-separated string, which is sent to the session when
 * online and parsed back into an array by getHand on the receiving side. bubbleSort orders a slice
 * of a hand in place.
 */
package cards.cgame;

import java.util.StringTokenizer;

public abstract class Dealer {

public int[] hand;

public Dealer() {
    super();
    return;
}
public String sendHand() {
    StringBuilder text = new StringBuilder();
    // hand needs at least one card, or this index fails.
    text.append(hand[0]);
    for (int i = 1; i < hand.length; i++) {
        text.append(",");
        text.append(hand[i]);
    }
    String toSend = text.toString();
    if (Main.isOnline())
        Main.session.sendHand(toSend);
    return toSend;
}
public int[] getHand(String received) {
    // Always 52 slots: "3,17" gives 3, then 17, then zeros.
    int[] newHand = new int[52];
    StringTokenizer st = new StringTokenizer(received, ",");
    int i = 0;
    while (st.hasMoreTokens())
        newHand[i++] =  Integer.parseInt(st.nextToken());
    return newHand;
}
/**
 * Sorts num entries starting at offset in ascending order; a pass with no swap ends the sort
 * early, and offset 13 with num 13 sorts indices 13 to 25.
 */
public static void bubbleSort(final int[] toBeSorted, final int offset, final int num) {
    boolean swapped;
    for (int i = 0; i < num - 1; i++) {
        swapped = false;
        for (int j = 0; j < num - 1; j++)
            if (toBeSorted[offset + j + 1] < toBeSorted[offset + j]) {
                int temp = toBeSorted[offset + j + 1];
                toBeSorted[offset + j + 1] = toBeSorted[offset + j];
                toBeSorted[offset + j] = temp;
                swapped = true;
            }
            if (!swapped)
                break;
    } // for
    return;
}
}
