/*
 * Keeps one seat's view of a round of a 32-card trick game and picks that seat's replies. A card
 * is an int 0–31: card / 8 gives its suit and card % 8 its rank within that suit. The set* methods
 * take events (deal, scores, knocks, cards played, washes, whistles) and update the shared arrays
 * and the strike and draw counters. getKnock, getDraw and getWash read that state and return a
 * card, a seat or a numeric code. setHand counts the pelt flags that setScore sets, so the
 * setScore calls for a round must come before setHand.
 */
package cards.cgame;

import java.util.Random;

/**
 * Per-seat arrays hold five entries, and loops bounded by maxPlayers touch only the first
 * maxPlayers of them.
 */
public class ToepenEmulatorImplXX extends ToepenEmulatorImpl {

    /**
     * Per seat, the running knock total copied from knocked whenever setKnock records a non-exit
     * code for that seat; setScore resets it to 0.
     */
    public int[] knocks = new int[5];

    /**
     * Per-seat score from setScore; setKnock lowers it by 2 for code 70 and by 1 for code 72, and
     * getKnock compares it with knock totals.
     */
    public int[] score = new int[5];

    public boolean[] bonus = new boolean[5];

    /**
     * Whether a seat is still in the round: setScore sets it, and pass and exit codes or a refused
     * wash clear it.
     */
    public boolean[] playing = new boolean[5];

    /**
     * Whether a seat has put a card on the current trick; setDraw clears every entry once all
     * playing seats have played.
     */
    public boolean[] played = new boolean[5];

    public boolean[] whistle = new boolean[5];

    /**
     * True for a seat whose score was set to exactly 1; setHand counts these into numPelt.
     */
    public boolean[] pelt = new boolean[5];

    /**
     * This seat's remaining cards; setDraw drops each played card except on the last trick, so
     * hand[0] still names the final card there.
     */
    public int[] hand;

    /**
     * Number of hand cards per suit, indexed by card / 8 and lowered as own cards are played.
     */
    public int[] colors;

    /**
     * inPlay[seat][card] is true while that seat may still hold the card; this seat's own row
     * holds exactly its hand after setHand.
     */
    public boolean[][] inPlay = new boolean[5][32];

    public boolean[] washed;

    /**
     * Number of tricks in the round, taken from the dealt hand size.
     */
    public int maxStrikes;

    /**
     * Current trick, counted from 1.
     */
    public int numStrike;

    /**
     * Cards played so far on the current trick; 0 means the next card leads.
     */
    public int draw;

    /**
     * Highest card of the led suit on the current trick, with highPlayer its seat; highPlayer is
     * -1 until the first card of the round and keeps the previous trick's winner after a trick
     * ends.
     */
    public int highCard;

    public int highPlayer;

    /**
     * True when the latest recorded knock amount was above 1.
     */
    public boolean blindKnock;

    /**
     * True from setScore until setKnock records a knock amount from 1 to 14.
     */
    public boolean firstKnock;

    public Random rand;

    /**
     * Rank-7 cards in the hand at deal; not lowered when cards are played.
     */
    public int numTens;

    /**
     * Suits present in the hand, lowered in setDraw when a suit runs out.
     */
    public int numColors;

    public int numPelt;

    public int numPlaying;

    /**
     * How many setKnock records left that seat's score minus its knock total below 1.
     */
    public int onLimit;

    /**
     * Sum of knock amounts recorded this round; reset by setScore.
     */
    public int knocked;

    public int lastKnocked;

    /**
     * Set by getDraw when it judges its remaining cards cannot be beaten; getKnock then asks
     * doKnockReply.
     */
    public boolean won;

    public boolean peltTaken;

    public ToepenEmulatorImplXX() {
        rand = new Random();
    }

    /**
     * Deal setup: rebuilds inPlay, suit counts and per-hand counters from the dealt cards, and
     * resets trick state to strike 1 with no cards drawn.
     */
    public void setHand(int[] ha) {
        washed = new boolean[maxPlayers];
        hand = ha;
        maxStrikes = hand.length;
        draw = 0;
        highPlayer = -1;
        numStrike = 1;
        // First every other seat may hold every card and this seat none; the next loop flips the
        // dealt cards, so no card is marked for two seats.
        for (int t = 0; t < maxPlayers; t++) {
            for (int r = 0; r < 32; r++) {
                inPlay[t][r] = true;
                if (t == player) {
                    inPlay[t][r] = false;
                }
            }
        }
        colors = new int[4];
        numTens = 0;
        for (int r = 0; r < maxStrikes; r++) {
            for (int t = 0; t < maxPlayers; t++) {
                inPlay[t][hand[r]] = false;
                if (t == player) {
                    inPlay[t][hand[r]] = true;
                }
            }
            // Example: hand {3, 15, 23} gives numTens 2 (ranks 7 at 15 and 23) and one card in
            // each of suits 0, 1 and 2, so numColors becomes 3.
            if (hand[r] % 8 == 7) {
                numTens++;
            }
            colors[hand[r] / 8]++;
        }
        numColors = 0;
        numPelt = 0;
        numPlaying = maxPlayers;
        peltTaken = false;
        for (int r = 0; r < 4; r++) {
            if (colors[r] > 0) {
                numColors++;
            }
            if (pelt[r] == true) {
                numPelt++;
            }
        }
        // The loop above covers four seats; a fifth seat on pelt counts too.
        if (maxPlayers == 5 && pelt[4]) {
            numPelt++;
        }
        // onLimit and won describe the previous round and must start again at their initial
        // values.
        onLimit = 0;
        won = false;
    }

    /**
     * Records a card or a pass from a seat, keeps inPlay and the trick leader up to date, and
     * advances numStrike once every playing seat has played.
     */
    public void setDraw(int player, int card) {
        if (card == 60)  // pass
        {
            // A passing seat can hold nothing that matters, so its whole row is cleared and it
            // leaves the playing count.
            for (int r = 0; r < 32; r++) {
                inPlay[player][r] = false;
            }
            playing[player] = false;
            numPlaying--;
        } else {
            if (player == this.player) {
                // The new array is one card shorter than the current trick would leave: with 5
                // tricks on trick 1 it holds 4 cards, and the played card is dropped by value.
                if (numStrike < maxStrikes) {
                    int newH[] = new int[maxStrikes - numStrike];
                    for (int k = 0, l = 0; k < hand.length; k++) {
                        if (hand[k] != card) {
                            newH[l++] = hand[k];
                        }
                    }
                    hand = newH;
                }
                colors[card / 8]--;
                if (colors[card / 8] == 0) {
                    numColors--;
                }
            }
            // A played card is in nobody's hand any more, including this seat's row.
            for (int t = 0; t < maxPlayers; t++) {
                inPlay[t][card] = false;
            }
            if (draw == 0) {
                highCard = card;
                highPlayer = player;
            } else {
                // Not following the led suit shows the seat has none of it, so its whole row for
                // that suit is cleared; a lead of 10 clears cards 8 to 15.
                if (card / 8 != highCard / 8) {
                    for (int r = 0; r < 8; r++) {
                        inPlay[player][highCard / 8 * 8 + r] = false;
                    }
                }
                // Only a higher rank in the led suit takes the lead; an off-suit card never does.
                if (card / 8 == highCard / 8) {
                    if (card % 8 > highCard % 8) {
                        highCard = card;
                        highPlayer = player;
                    }
                }
            }
        }
        played[player] = true;
        // Only a card counts as drawn, so a player passing before the lead leaves draw at 0.
        if (playing[player]) {
            draw++;
        }
        // A passed seat is no longer playing, so it does not hold up the end of the trick.
        boolean away = false;
        for (int r = 0; r < maxPlayers; r++) {
            if (playing[r] == true && played[r] == false) {
                away = true;
            }
        }
        if (!away) {
            for (int r = 0; r < maxPlayers; r++) {
                played[r] = false;
            }
            numStrike++;
            draw = 0;
        }
    }

    /**
     * Applies a knock answer from a seat: exit codes remove it, other codes keep it playing, and
     * amounts from 1 to 14 add to the shared total.
     */
    public void setKnock(int player, int knock) {
        if (knock == 0) {
            return;
        }
        // 60, 70 and 72 drop the player out of the round, 70 and 72 at a cost
        if (knock == 60 || knock == 70 || knock == 72) {
            if (knock == 70) {
                score[player]--;
                score[player]--;
            } else if (knock == 72) {
                score[player]--;
            }
            for (int r = 0; r < 32; r++) {
                inPlay[player][r] = false;
            }
            playing[player] = false;
            numPlaying--;
            return;
        }
        if (knock == 73)  // bonus
        {
            bonus[player] = true;
            playing[player] = true;
        } else if (knock == 61 || knock == 71) {
            playing[player] = true;
        }
        if (knock > 0 && knock < 15) {
            lastKnocked = player;
            knocked += knock;
            blindKnock = false;
            if (knock > 1) blindKnock = true;
            firstKnock = false;
        }
        // Even codes 61, 71 and 73 store the current shared total for the seat, which getKnock
        // later subtracts from its score.
        knocks[player] = knocked;
        if (numPelt > 0) {
            peltTaken = true;
        }
        // Example: score 3 against a knock total of 3 gives 0, so the seat counts toward onLimit.
        if (score[player] - knocks[player] < 1) {
            onLimit++;
        }

    }

    /**
     * Resets one seat for a new round; the shared knock fields are reset on each call, so calling
     * it for every seat leaves them in the same state.
     */
    public void setScore(int player, int score) {
        this.score[player] = score;
        pelt[player] = false;
        if (score == 1) {
            pelt[player] = true;
        }
        playing[player] = true;
        knocks[player] = 0;
        bonus[player] = false;
        played[player] = false;
        whistle[player] = false;
        knocked = 0;
        lastKnocked = -1;
        firstKnock = true;
        blindKnock = false;
    }

    /**
     * A reply of 1 marks the seat as having washed; any other reply takes it out of the round.
     */
    public void setWash(int player, int reply) {
        if (reply == 1) {
            washed[player] = true;
        } else {
            playing[player] = false;
            numPlaying--;
        }
    }

    /**
     * Cards in deck are held by no seat, so they are removed from every row, this seat's included,
     * and the seat's washed flag is cleared.
     */
    public void setWash(int player, int[] deck) {
        washed[player] = false;
        for (int r = 0; r < maxPlayers; r++) {
            for (int t = 0; t < deck.length; t++) {
                inPlay[r][deck[t]] = false;
            }
        }
    }

    public void setWhistle(int player) {
        whistle[player] = true;
    }

    /**
     * The parameter shadows the field, so this.knocked is the shared knock total inside this
     * method.
     */
    public int getKnock(boolean knocked) {
        if (knocked) {
            // With no knock yet, an opening of 2 or 3 is chosen only with own score 4 to 7 and the
            // lowest other score (capped at 15) more than 3 above it; own 5 against others 10 and
            // 12 gives 10 - 5 = 5, so it returns 2, and own 6 would return 3.
            if (this.knocked == 0) {
                if (score[player] > 3 && score[player] < 8) {
                    int max = 15;
                    for (int p = 0; p < maxPlayers; p++) {
                        if (p != player) {
                            if (score[p] < max) {
                                max = score[p];
                            }
                        }
                    }
                    if (max - score[player] > 3) {
                        if (score[player] >= 6) {
                            return 3;
                        }
                        return 2;
                    }
                }
                return (0);
            }

            // After knocks, a margin above 12 yields 73 and one below 3 yields 72.
            if (score[player] - this.knocked > 12) return (73);
            if (score[player] - this.knocked < 3) return (72);
            return (0);
        }

        // After a knock above 1 the answer depends only on whether the hand held a rank-7 card at
        // deal.
        if (blindKnock) {
            if (numTens > 0) {
                return 71;
            }
            return 70;
        }

        if (firstKnock) {
            if (numPelt > 0) {
                if (peltTaken && (score[player] < 8 || numTens < 1)) {
                    return 60;
                } else {
                    int numPlay = 0;
                    for (int r = 0; r < maxPlayers; r++) {
                        if (playing[r]) {
                            numPlay++;
                        }
                    }
                    // Example: 3 seats playing with 2 on pelt gives 1, so this stays in with 61.
                    if (numPlay - numPelt < 2) {
                        return (61);
                    } else if (score[player] >= 8 && numTens >= 1) {
                        return (61);
                    } else return (60);
                }
            } else
                return 61;
        }

        if (score[player] - this.knocks[player] < 2) {
            return 61;
        }
        if (won) {
            if (doKnockReply()) {
                return (1);
            }
            return (61);
        }

        if (highPlayer >= 0 && whistle[highPlayer]) {
            return 60;
        }

        // On the last trick the single remaining card hand[0] decides the answer.
        if (numStrike == maxStrikes) {
            if (draw == 0) {
                if (player == highPlayer) {
                    if (hand[0] % 8 != 7) {                // zie of alle hogere kaarten weg zijn
                        // Example: hand[0] 19 (suit 2, rank 3) checks cards 20 to 23 in the other
                        // seats.
                        if (isInPlay(-1, hand[0] + 1, (hand[0] / 8 + 1) * 8)) {
                            return 61;
                        }
                    }
                    if (doKnockReply()) {
                        return (1);
                    }
                    return (61);
                }
                if (hand[0] % 8 == 7) {
                    return (61);
                }
                // On the last trick, before anyone has played, this knocks half the time with rank
                // 5 to 7 and one time in five with rank 2 to 4.
                int rn = Math.abs(rand.nextInt());
                if (hand[0] % 8 > 4) {
                    if (rn % 10 < 5) {
                        return (61);
                    }
                } else if (hand[0] % 8 > 1) {
                    if (rn % 10 < 2) {
                        return (61);
                    }
                }
                return (60);

            } else {
                // A non-leading seat whose card cannot beat highCard in its suit answers 60.
                if (player != highPlayer) {
                    if (!(hand[0] / 8 == highCard / 8 && hand[0] % 8 > highCard % 8)) {
                        return (60);
                    }
                }

                if (hand[0] % 8 != 7) {                // zie of alle hogere kaarten weg zijn
                    if (isInPlay(-1, hand[0] + 1, (hand[0] / 8 + 1) * 8)) {
                        return 61;
                    }
                }
                if (doKnockReply()) {
                    return (1);
                }
                return (61);
            }
        }

        // Before the last trick: stay in as the leader, with any card of rank 6 or 7, or at the
        // start of the third-last trick; otherwise 60.
        if (player == highPlayer) {
            return (61);
        }

        for (int r = 0; r < hand.length; r++) {
            if (hand[r] % 8 > 5) {
                return (61);
            }
        }
        if (numStrike == maxStrikes - 3 && draw == 0) {
            return (61);
        }
        return (60);
    }

    /**
     * Returns a card from possible or code 61 (or 60 on the last trick), choosing by trick number,
     * position in the trick, suits held and whether other seats may hold higher cards.
     */
    public int getDraw(int[] possible, boolean mayPass, boolean mayKnock) {

        int highC = possible[0];
        // With more than 4 tricks, each of the first four plays the lowest-ranked allowed card:
        // from {12, 17, 30} with ranks 4, 1 and 6 it plays 17.
        if (maxStrikes > 4 && numStrike < 5) {
            for (int s = 1; s < possible.length; s++) {
                if (possible[s] % 8 < highC % 8) {
                    highC = possible[s];
                }
            }
            return highC;
        }

        // Counts seats still to play on this trick, this seat included, so 1 means this seat plays
        // last.
        int numPlay = 0;
        for (int r = 0; r < maxPlayers; r++) {
            if (playing[r] && !played[r]) {
                numPlay++;
            }
        }

        if (numStrike == maxStrikes) {
            if (draw > 0) {
                // A card that cannot beat highCard on the last trick passes only when a knock is
                // on and passing is allowed.
                if (possible[0] / 8 != highCard / 8 || possible[0] % 8 < highCard % 8) {
                    if (knocked > 0 && mayPass) {
                        return 60;
                    }
                    return (highC);
                }
            }
            if (mayKnock) {
                return 61;
            }

            return (highC);
        }

        if (draw > 0) {
            if (possible[0] / 8 != highCard / 8) {
                // Cannot follow suit: picks the lowest card under rank 7 among suits holding 1 to
                // 3 cards; -7 makes the first bound rank 7. With possible {2, 13}, colors[0] 3 and
                // colors[1] 1, 13 is taken first and then 2 with its lower rank.
                int minCol = -7;
                for (int r = 1; r < 4; r++) {
                    for (int s = 0; s < possible.length; s++) {
                        if (colors[possible[s] / 8] == r) {
                            if (possible[s] % 8 < Math.abs(minCol % 8)) {
                                minCol = possible[s];
                            }
                        }
                    }
                }
                if (minCol < 0) {
                    return possible[0];
                }
                return minCol;
            }
            // Only the last entry of possible is tested for beating highCard.
            if (possible[possible.length - 1] % 8 > highCard % 8) {
                if (numStrike == maxStrikes - 1) {
                    // On the second-last trick, holding two cards that no other seat can top means
                    // the rest is won.
                    if (!isLower(hand[0]) && !isLower(hand[1])) {
                        won = true;
                        return (mayKnock ? 61 : possible[possible.length - 1]);
                    }
                    if (numPlay == 1) {
                        if (possible[possible.length - 1] == hand[0] && !isLower(hand[1])) {
                            won = true;
                            return (mayKnock ? 61 : possible[possible.length - 1]);
                        } else if (possible[possible.length - 1] == hand[1] && !isLower(hand[0])) {
                            won = true;
                            return (mayKnock ? 61 : possible[possible.length - 1]);
                        }
                    }
                }
                if (numStrike == maxStrikes && (numPlay == 1 || !isLower(possible[possible.length - 1]))) {
                    won = true;
                    return (mayKnock ? 61 : possible[possible.length - 1]);
                }
                // When this seat plays last, the first card in possible that outranks highCard is
                // enough.
                if (numPlay == 1) {
                    for (int s = 0; s < possible.length; s++) {
                        if (possible[s] % 8 > highCard % 8) {
                            return possible[s];
                        }
                    }
                }
                return possible[possible.length - 1];
            }
            return highC;
        }

        if (hand.length == 1) {
            if (!isLower(hand[0])) {
                won = true;
                return (mayKnock ? 61 : hand[0]);
            }
            // A lone lead card that may be beaten still asks for 61 two times in three when
            // knocking is allowed.
            if (Math.abs(rand.nextInt()) % 3 < 2) {
                return (mayKnock ? 61 : hand[0]);
            }
            return hand[0];
        }

        if (numStrike > 0) {
            // The winner of the previous trick plays the last allowed card of that trick's suit;
            // the loop runs to hand.length, so possible must list the whole hand here.
            if (player == highPlayer) {
                if (colors[highCard / 8] > 0) {
                    int maxSameCol = possible[0];
                    for (int t = 0; t < hand.length; t++) {
                        if (possible[t] / 8 == highCard / 8) {
                            maxSameCol = possible[t];
                        }
                    }
                    return maxSameCol;
                }
            }
        }
        if (numColors == 1) {
            if (!isLower(possible[possible.length - 1])) {
                return (mayKnock ? 61 : possible[possible.length - 1]);
            }
            return possible[possible.length - 1];
        }

        int minCard = possible[0];
        for (int r = 1; r < possible.length; r++) {
            if (possible[r] % 8 < minCard % 8) {
                minCard = possible[r];
            }
        }
        // Four cards remain here; with 3 suits it dumps the lowest singleton under rank 6, else
        // the lowest card.
        if (numStrike == maxStrikes - 3) {
            if (numColors == 4) {
                return minCard;
            }
            if (numColors == 3) {
                int coSi = -1;
                for (int r = 0; r < 4; r++) {
                    if (colors[possible[r] / 8] == 1) {
                        if (possible[r] % 8 < 6) {
                            if (coSi < 0 || possible[r] % 8 < coSi % 8) {
                                coSi = possible[r];
                            }
                        }
                    }
                }
                if (coSi >= 0) {
                    return coSi;
                }
                return (minCard);
            }
            // With 2 suits and more than one rank-7 card at deal it leads the first rank-7 card,
            // otherwise the first singleton under rank 6, else the lowest rank seen.
            if (numColors == 2) {
                if (numTens > 1) {
                    for (int r = 0; r < 4; r++) {
                        if (possible[r] % 8 == 7) {
                            return (possible[r]);
                        }
                    }
                }
                int minSi = possible[0];
                for (int r = 0; r < 4; r++) {
                    if (colors[possible[r] / 8] == 1 && possible[r] % 8 < 6) {
                        return possible[r];
                    } else {
                        if (possible[r] % 8 < minSi % 8) {
                            minSi = possible[r];
                        }
                    }
                }
                return minSi;
            }
        }
        if (numStrike == maxStrikes - 2) {
            if (numColors == 3) {
                return (minCard);
            }
            // Three cards remain; a singleton under rank 6 goes first, else the highest-ranked
            // card outside singletons.
            if (numColors == 2) {
                int coSi = minCard;
                for (int r = 0; r < 3; r++) {
                    if (colors[possible[r] / 8] == 1) {
                        if (possible[r] % 8 < 6) {
                            return (possible[r]);
                        }
                    } else {
                        if (possible[r] % 8 > coSi % 8) {
                            coSi = possible[r];
                        }
                    }
                }
                return coSi;
            }
        }
        // Two cards remain: keep a card no other seat can top and play the other one.
        if (numStrike == maxStrikes - 1) {
            if (!isLower(possible[0]) && !isLower(possible[1])) {
                won = true;
                return (mayKnock ? 61 : possible[0]);
            }
            if (!isLower(possible[0])) {
                return possible[1];
            }
            if (!isLower(possible[1])) {
                return possible[0];
            }
        }
        // Otherwise lead the first card no other seat can top, falling back to the lowest rank.
        for (int r = 0; r < possible.length; r++)
            if (!isLower(possible[r])) return possible[r];

        return minCard;
    }

    /**
     * True only when this seat did not knock last, is not on pelt, fewer than maxPlayers - 1 seats
     * are on the limit, and its score minus the knock total is below 1; score 2 against a total of
     * 2 qualifies.
     */
    public boolean doKnockReply() {
        if (player != lastKnocked && !pelt[player]) {
            if (onLimit < maxPlayers - 1 && score[player] - knocked < 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any other seat may still hold a higher card of the same suit: card 12 (suit 1,
     * rank 4) checks 13 to 15.
     */
    public boolean isLower(int card) {
        return isInPlay(-1, card + 1, (card / 8 + 1) * 8);
    }

    /**
     * A negative plt scans every seat, otherwise just seat plt; this seat's row is skipped and max
     * is exclusive.
     */
    public boolean isInPlay(int plt, int min, int max) {
        int pt = plt;
        if (plt < 0) {
            pt = 0;
        }
        int pend = plt < 0 ? maxPlayers : plt + 1;
        for (; pt < pend; pt++) {
            for (int a = min; a < max; a++) {
                if (pt != player && inPlay[pt][a]) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getWash(int minimum) {
        if (minimum == 3) {
            return 0;
        }
        // Minimum 1 rates the hand: four cards under rank 4, or three with a rank 4, return 1, as
        // do three low with a rank 5 whose suit holds fewer than 2 cards, half the time.
        rand = new Random();
        if (minimum == 1) {
            int numLow = 0;
            int numFour = 0;
            int numFive = 0;
            int FiveColor = 0;
            int colors[] = new int[4];
            for (int r = 0; r < hand.length; r++) {
                if (hand[r] % 8 < 4) {
                    numLow++;
                } else if (hand[r] % 8 == 4) {
                    numFour++;
                } else if (hand[r] % 8 == 5) {
                    numFive++;
                    FiveColor = hand[r] / 8;
                }
                colors[hand[r] / 8]++;
            }
            if (numLow == 4) {
                return 1;
            }
            if (numLow == 3 && numFour == 1) {
                return 1;
            }
            if (numLow == 3 && numFive == 1 && (colors[FiveColor] < 2) && (Math.abs(rand.nextInt()) % 100 < 50)) {
                return 1;
            }
            return (0);
        }

        // Otherwise walks the washed flags, clearing each one it visits, and returns another seat
        // that wins a 20 percent draw; flags after that seat stay set, and 9 means no seat was
        // picked.
        for (int r = 0; r < maxPlayers; r++) {
            if (washed[r]) {
                washed[r] = false;
                if (player != r) {
                    if (Math.abs(rand.nextInt()) % 100 < 20) {
                        return (r);
                    }
                }
            }
        }
        return 9;
    }

}
