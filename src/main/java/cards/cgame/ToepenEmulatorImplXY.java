/*
 * Plays one seat of a trick-taking card game for the emulator. setHand resets the per-hand state
 * from the dealt cards, setDraw updates it for each card or code a seat plays, and getKnock and
 * getDraw use that state to choose this seat's answer. A card is an int where card / 8 is the
 * color (0–3) and card % 8 the value (0–7); value 7 is counted in numTens. inPlay[seat][card]
 * tracks which cards each seat may still hold, and hasColor[seat][color] drops to false once a
 * seat fails to follow the lead color. setHand must run before the other calls for a hand, and
 * setDraw must see every seat's play so that draw, numStrike and the high-card fields stay in
 * step.
 */
package cards.cgame;

public final
class ToepenEmulatorImplXY extends ToepenEmulatorImplXX {
    public int     highVal;    // val of high card
    public int     highCol;    // color of high card
    /**
     * Indexed by color; setHand sets an entry when the dealt hand holds that color's value-7 card.
     */
    public boolean hasTen[];
    /**
     * Indexed [seat][color]; true until setDraw sees the seat play off the lead color, then false
     * for the rest of the hand.
     */
    public boolean hasColor[][];

    public
    ToepenEmulatorImplXY() {
        // Allocated once with room for five seats; setHand resets the rows of the first maxPlayers
        // seats to true without reallocating.
        hasColor = new boolean[5][4];
    }

    /**
     * The array is kept by reference, not copied, and maxStrikes is taken from its length, so a
     * five-card hand means five strikes, counted from 1.
     */
    public void setHand(int hand[]) {
        washed = new boolean[maxPlayers];
        
        this.hand = hand;
        maxStrikes = this.hand.length;
        draw       = 0;
        highPlayer = -1;
        numStrike  = 1;
        // First mark every card as possibly held by each other seat and not by this one; the next
        // loop then gives the dealt cards to this seat alone.
        for (int i = 0; i < maxPlayers; i++) {
            for (int j = 0; j < 32; j++) {
                inPlay[i][j] = (i != player);
            }
        }
        colors    = new int[4];
        numTens   = 0;
        hasTen    = new boolean[4];
        for (int i = 0; i < maxStrikes; i++) {
            for (int j = 0; j < maxPlayers; j++) {
                inPlay[j][this.hand[i]] = (j == player);
            }
            // Example: card 15 is color 1, value 7, so numTens becomes 1 and hasTen[1] is set.
            if ((this.hand[i] % 8) == 7) {
                numTens++;
                hasTen[this.hand[i] / 8] = true;
            }
            colors[this.hand[i] / 8]++;
        }
        numColors  = 0;
        numPelt    = 0;
        numPlaying = maxPlayers;
        peltTaken  = false;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < maxPlayers; j++) {
                hasColor[j][i] = true;
            }
            if (colors[i] > 0) {
                numColors++;
            }
            // numPelt counts the seats whose pelt flag is set; getKnock reads it.
            if (pelt[i]) {
                numPelt++;
            }
        }
        // The loop above covers four seats; a fifth seat on pelt counts too.
        if (maxPlayers == 5 && pelt[4]) {
            numPelt++;
        }
        onLimit = 0;
        won     = false;
    }

    /**
     * The codes 60, 70 and 72 take the seat out of the hand: its inPlay row is cleared, playing
     * goes false and numPlaying drops. Any other value is treated as a real card.
     */
    public
    void setDraw(int drawPlayer, int card) {
        int col = card / 8;
        int val = card % 8;
        if (card == 60 || card == 70 || card == 72) {
            for (int i = 0; i < 32; i++) {
                inPlay[drawPlayer][i] = false;
            }
            playing[drawPlayer] = false;
            numPlaying--;
        } else {
            if (drawPlayer == player) {
                // hand shrinks only before the last strike, so on the last strike it still holds
                // the final card that getKnock reads as hand[0].
                if (numStrike < maxStrikes) {        // remove card from hand
                    int     length = hand.length - 1;
                    int tmp[] = new int[length];
                    if (length < 1) {
                        return;
                    }
                    // Copies every entry other than card. tmp has one slot fewer, so card must
                    // appear in hand exactly once or the copy overruns tmp.
                    for (int i = 0, j = 0; i < hand.length; i++) {
                        if (hand[i] != card) {
                            tmp[j++] = hand[i];
                        }
                    }
                    hand = tmp;
                }
                colors[col]--;
                if (colors[col] == 0) {
                    numColors--;
                }
                if (val == 7) {
                    numTens--;
                }
            }
            for (int i = 0; i < maxPlayers; i++) {
                inPlay[i][card] = false;
            }
            // draw counts the cards played in the current strike; the first card sets the lead
            // color and the high card.
            if (draw == 0) {        // first card of strike
                highCard   = card;
                highCol    = col;
                highVal    = val;
                highPlayer = drawPlayer;
            } else {
                if (col != highCol) {        // played another color
                    // Not following shows the seat has none of the lead color left. All eight
                    // cards of that color leave its inPlay row; for example, color 2 clears cards
                    // 16 to 23.
                    if (hasColor[drawPlayer][highCol]) {
                        for (int i = 0; i < 8; i++) {
                            inPlay[drawPlayer][highCol * 8 + i] = false;
                        }
                        hasColor[drawPlayer][highCol] = false;
                    }
                } else {        // played highest color
                    // Only a higher value in the lead color takes the strike; an off-color card
                    // never does, whatever its value.
                    if (val > highVal) {
                        highCard   = card;
                        highCol    = col;
                        highVal    = val;
                        highPlayer = drawPlayer;
                    }
                }
            }
        }
        played[drawPlayer] = true;
        // Only a card counts as drawn, so a player passing before the lead leaves draw at 0.
        if (playing[drawPlayer]) {
            draw++;
        }
        // The strike ends once every seat still playing has played. The high-card fields are kept,
        // so the next strike's code knows who took the last one.
        for (int i = 0; i < maxPlayers; i++) {
            if (playing[i] && !played[i]) {
                return;
            }
        }
        for (int i = 0; i < maxPlayers; i++) {
            played[i] = false;
        }
        numStrike++;
        draw = 0;
    }

    /**
     * With first set, returns a knock count of 0, 2 or 3, or 72 or 73 when knocked is nonzero.
     * Otherwise returns one of 60, 61, 70 or 71, chosen from the pelt state, the scores and the
     * cards still held.
     */
    public
    int getKnock(boolean first) {
        int minScore = 15;
        int knock    = 0;
        if (first) {
            if (knocked == 0) {
                // Example: own score 5 and lowest other score 9 give a gap of 4 > 3, so 2 is
                // returned; own score 6 against 10 gives 3.
                if (score[player] > 3 && score[player] < 8) {
                    for (int i = 0; i < maxPlayers; i++) {
                        if (i != player && score[i] < minScore) {
                            minScore = score[i];
                        }
                    }
                    if (minScore - score[player] > 3) {
                        knock = 2;
                        if (score[player] >= 6) {
                            knock++;
                        }
                        return (knock);
                    }
                }
            } else {
                // Compares knocked with this seat's score: more than 12 above it gives 73, less
                // than 3 above gives 72, and anything between returns 0.
                if (score[player] - knocked > 12) {
                    return (73);
                } else if (score[player] - knocked < 3) {
                    return (72);
                }
            }
            return (knock);
        } else if (blindKnock) {
            // With blindKnock set, the result is 71 if a value-7 card is held, else 70.
            return (numTens > 0 ? 71 : 70);
        }
        if (firstKnock) {
            // With any pelt seat, the result is 60 once peltTaken is set and no ten is held; 61
            // with exactly one pelt seat and two seats still playing, or with a score of at least
            // 8 and a ten; otherwise 60. With no pelt seats it is always 61.
            if (numPelt > 0) {
                if (peltTaken && numTens < 1) {
                    return (60);
                }
                int cnt = 0;
                for (int i = 0; i < maxPlayers; i++) {
                    if (playing[i]) {
                        cnt++;
                    }
                }
                if ((numPelt == 1) && (cnt == 2)) {
                    return (61);
                } else if (score[player] >= 8 && numTens >= 1) {
                    return (61);
                } else {
                    return (60);
                }
            } else {
                return (61);
            }
        } else {
            // Within 2 of knocks[player], or once won is set, the answer is 61 without looking at
            // the cards.
            if ((score[player] - knocks[player]) < 2) {
                return (61);
            } else if (won) {
                return (61);
            }
            // The highPlayer >= 0 test guards the -1 that setHand leaves before any card is
            // played.
            if (highPlayer >= 0 && whistle[highPlayer]) {
                return (60);
            }
            if (numStrike == maxStrikes) {
                // On the last strike hand holds one card, since setDraw stops shrinking it there.
                int val0 = hand[0] % 8;
                int col0 = hand[0] / 8;
                if (draw == 0) {                // we pick first
                    // highPlayer still names the taker of the previous strike here; if that seat
                    // is known to lack this card's color, the answer is 60.
                    if (!hasColor[highPlayer][col0]) {
                        return (60);
                    }
                    if (val0 == 7) {
                        return (61);
                    }
                    // Values above 4 give 61 when i % 10 is below 5, half the time; values 2 to 4
                    // give it only when i % 10 is 5, one time in ten.
                    int i = Math.abs(rand.nextInt());
                    if (col0 == highCol && val0 > 0) {
                        return (61);
                    } else if (val0 > 4) {
                        return (i % 10 < 5 ? 61 : 60);
                    } else if (val0 > 1 && i % 10 == 5) {
                        return (61);
                    } else {
                        return (60);
                    }
                } else {
                    // isInPlay gets the range from the next card up to the end of the color, for
                    // example 20 to 24 for card 19 (color 2, value 3).
                    if ((player == highPlayer
                            || (col0 == highCol && val0 > highVal))
                            && (val0 == 7
                                    || !isInPlay(-1, hand[0] + 1,
                                            (col0 + 1) * 8))) {
                        won = true;
                        return (61);
                    } else if (player == highPlayer
                            || (col0 == highCol && val0 >= highVal)) {
                        if (!hasColor[lastKnocked][highCol]) {
                            return (61);
                        }
                        int i = Math.abs(rand.nextInt());
                        // Example: highVal 3 gives a threshold of 4, so i % 15 from 4 to 14
                        // returns 61, 11 chances in 15.
                        return (i % 15 >= 7 - highVal ? 61 : 60);
                    } else {
                        return (60);
                    }
                }
            } else {
                if (player == highPlayer) {
                    return (61);
                } else {
                    // Before the last strike, a non-leading seat answers 61 with more than one
                    // card valued above 4 or any ten.
                    int cnt = 0;
                    for (int i = 0; i < hand.length; i++) {
                        if (hand[i] % 8 > 4) {
                            cnt++;
                        }
                    }
                    return (cnt > 1 || numTens > 0
                        ? 61 : 60);
                }
            }
        }
    }

    /**
     * Returns a card from c, or 60 or 61. Some branches read c[c.length - 1] as the highest-valued
     * card, so c must be in rising value order.
     */
    public
    int getDraw(int c[], boolean mayPass, boolean mayKnock) {
        int card = c[0];
        // In hands of more than four cards, the strikes before the fifth just shed the
        // lowest-valued card; for example, a six-card hand does this on strikes 1 to 4.
        if (((maxStrikes > 4) && (numStrike < 5))) {
            for (int i = 1; i < c.length; i++) {
                if (c[i] % 8 < card % 8) {
                    card = c[i];
                }
            }
            return card;
        }
        // The count includes this seat, which has not played yet, so 1 means it plays last.
        int cnt = 0;
        for (int i = 0; i < maxPlayers; i++) {
            if (playing[i] && !played[i]) {
                cnt++;
            }
        }
        if (numStrike == maxStrikes) {
            if ((draw > 0) && ((card / 8 != highCol) || (card % 8 < highVal))) {
                // This is tried only with two seats left, or with no knock yet and the high card
                // from the next seat. This seat must also still be marked as holding the lead
                // color, and isLower must hold for the high card.
                if (mayKnock && (numPlaying == 2 || (knocked == 0 && highPlayer == (player + 1) % maxPlayers))
                        && hasColor[player][highCol] && isLower(highCard)) {
                    // This gives 61 two times in ten; otherwise 60 when mayPass is set, else the
                    // card itself.
                    if (Math.abs(rand.nextInt()) % 10 < 2) {
                        card = 61;
                    } else if (mayPass) {
                        card = 60;
                    }
                    return (card);
                } else if (mayPass) {
                    card = 60;
                }
            } else if (mayKnock) {
                // Leading on the last strike, or holding a card that beats the high card, gives 61
                // whenever knocking is allowed; otherwise the card itself.
                card = 61;
            }
            return (card);
        }
        if (draw > 0) {
            if (c[0] / 8 != highCol) {        // we don't have highCol
                int col = -1;
                // Picks the lowest-valued card from a color of which one to three cards are held.
                // The k loop only orders the scan: a later count replaces the choice only with a
                // lower value. If every card is from a longer color, c[0] is used.
                for (int k = 1; k < 4; k++) {
                    for (int i = 0; i < c.length; i++) {
                        if (colors[c[i] / 8] == k
                            && (col < 0 || c[i] % 8 < col % 8)) {
                            col = c[i];
                        }
                    }
                }
                return (col < 0 ? c[0] : col);
            } else {
                int max = c[c.length - 1];        // card with highest val

                if (max % 8 > highVal) {
                    if (numStrike == maxStrikes - 1) {        // two cards left
                        // With two cards left, if isLower holds for neither, won is set and the
                        // higher card or 61 is returned.
                        if (!isLower(hand[0]) && !isLower(hand[1])) {
                            won = true;
                            return (!mayKnock ? max : 61);
                        } else if (cnt == 1) {
                            if ((max == hand[0] && !isLower(hand[1]))
                                    || (max == hand[1] && !isLower(hand[0]))) {
                                won = true;
                                return (!mayKnock ? max : 61);
                            }
                        }
                    }
                    if (cnt == 1) {                // we play last
                        // Playing last, it takes the strike with the cheapest winning card, the
                        // first in c whose value beats highVal.
                        for (int i = 0; i < c.length; i++) {
                            if (c[i] % 8 > highVal) {
                                return (c[i]);
                            }
                        }
                    }
                    // With two choices four strikes before the end, a value-7 card is kept back
                    // and the other is played.
                    if (c.length == 2 && numStrike == maxStrikes - 3) {
                        return (c[1] % 8 == 7 ? c[0] : c[1]);
                    }
                    return (c[c.length - 1]);
                } else {
                    // If it cannot beat the high card, it plays the lowest card.
                    return (c[0]);
                }
            }
        } else {
            if (hand.length == 1) {
                boolean see = false;
                // Checks whether any other seat still playing may hold the last card's color; the
                // local player shadows the field, and this.player is this seat.
                for (int i = 1; i < maxPlayers; i++) {
                    int player = (this.player + i) % maxPlayers;
                    if (playing[player] && hasColor[player][hand[0] / 8]) {
                        see = true;
                        break;
                    }
                }
                if (isLower(hand[0]) && see) {
                    // Two times in three this gives 61, or the card when knocking is not allowed;
                    // otherwise it gives the card.
                    if (Math.abs(rand.nextInt()) % 3 < 2) {
                        card = !mayKnock ? hand[0] : 61;
                    } else {
                        card = hand[0];
                    }
                    return (card);
                } else {
                    won = true;
                    return (!mayKnock ? hand[0] : 61);
                }
            }
            // Having taken the last strike, it leads again in that color if it still holds one,
            // using the last such card in c.
            if (numStrike > 0 && player == highPlayer
                && colors[highCol] > 0) {
                int col = -1;
                for (int i = 0; i < c.length; i++) {
                    if (c[i] / 8 == highCol) {
                        col = c[i];
                    }
                }
                return (col);
            }
            if (numColors == 1) {
                int card2 = c[c.length - 1];
                if (isLower(card2)) {
                    return (card2);
                } else {
                    return (!mayKnock ? card2 : 61);
                }
            }
            int highest = c[0];        // card with lowest value

            for (int i = 1; i < c.length; i++) {
                if (c[i] % 8 < highest % 8) {
                    highest = c[i];
                }
            }
            // Four cards remain here, and the fixed loops over c[0] to c[3] rely on that count.
            if (numStrike == maxStrikes - 3) {
                if (numColors == 4) {
                    return (highest);
                } else if (numColors == 3) {
                    // With three colors, it leads the lowest singleton valued below 6, else the
                    // lowest card.
                    int col = -1;
                    for (int i = 0; i < 4; i++) {
                        if (colors[c[i] / 8] == 1 && c[i] % 8 < 6
                            && (col < 0 || c[i] % 8 < col % 8)) {
                            col = c[i];
                        }
                    }
                    return (col < 0 ? highest : col);
                } else if (numColors == 2) {
                    // With two colors and more than one ten, it leads the first value-7 card.
                    // Otherwise it leads the top card of the color other than that of the highest
                    // card.
                    if (numTens > 1) {
                        for (int i = 0; i < 4; i++) {
                            if (c[i] % 8 == 7) {
                                return (c[i]);
                            }
                        }
                    }
                    int highest2 = c[0];
                    for (int i = 0; i < 4; i++) {
                        if (c[i] % 8 > highest2 % 8) {
                            highest2 = c[i];
                        }
                    }
                    int col = -1;
                    for (int i = 0; i < 4; i++) {
                        if (c[i] / 8 != highest2 / 8
                            && (col < 0 || c[i] % 8 > col % 8)) {
                            col = c[i];
                        }
                    }
                    return (col);
                }
            } else if (numStrike == maxStrikes - 2) {
                // Three cards remain, matching the loop bound of 3 below.
                if (numColors == 3) {
                    return (highest);
                } else if (numColors == 2) {
                    // A singleton below value 6 is led as soon as it is found. Cards from the
                    // longer color only raise highest, so the fallback can be that color's top
                    // card.
                    for (int i = 0; i < 3; i++) {
                        if (colors[c[i] / 8] == 1) {
                            if (c[i] % 8 < 6) {
                                return (c[i]);
                            }
                        } else {
                            if (c[i] % 8 > highest % 8) {
                                highest = c[i];
                            }
                        }
                    }
                    return (highest);
                }
            } else if (numStrike == maxStrikes - 1) {
                if (!isLower(c[0]) && !isLower(c[1])) {
                    won = true;
                    return (!mayKnock ? c[0] : 61);
                } else if (!isLower(c[0])) {
                    return (c[1]);
                } else if (!isLower(c[1])) {
                    return (c[0]);
                }
            }
            // Otherwise it leads the first card for which isLower is false, or failing that the
            // lowest card.
            for (int i = 0; i < c.length; i++) {
                if (!isLower(c[i])) {
                    return (c[i]);
                }
            }
            return (highest);
        }
    }
}
