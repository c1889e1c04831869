package cards.cgame;

/**
 * Computer rikken player that picks its bids and cards with hand-written rules.
 * It keeps track of which cards each player may still hold.
 */
public class RikkenEmulatorImplXX extends RikkenEmulatorImpl {

    // inPlay[p][i] is true while player p may still hold card i
    public boolean inPlay[][] = new boolean[4][52];

    // hand holds the dealt cards, cards the cards that may be played now
    public int[] hand, cards;
    /**
     * draw counts the cards played in the current trick, 0 to 3. highCard and highPlayer hold the
     * card winning so far and its player.
     */
    public int draw, colorLeft[] = new int[4], highCard, highPlayer;
    /**
     * piekLeft counts the piek callers still to play in the current trick.
     */
    public int firstCard, firstPlayer, trumpLeft, bidTrump, piekLeft;
    public int numPiek;      // total players calling piek
    public int longColor; // long color in hand
    // hasColor[p][c] is true while player p may still hold a card of color c
    public boolean hasColor[][] = new boolean[4][4];
    // colors[c][0]: cards of color c in hand, colors[c][1]: pictures of color c in hand
    public int colors[][];
    public int numAces;
    public int numColors;
    /**
     * numStrike counts finished tricks. strike[p] is p's card in the current trick or -1, and
     * strikes[p] counts the tricks p has taken.
     */
    public int numStrike, strike[] = new int[4], strikes[] = new int[4];
    // true if player still counts for piek
    public boolean piek[] = new boolean[4];
    /** True if player has mie. */
    public boolean mie;
    public boolean miePlayed;

    public RikkenEmulatorImplXX() {}

    /**
     * Sets the card hand to the new card hand.
     * Initializes the card hand.
     */
    @Override
    public void setHand(int[] c_hand) {
        hand = c_hand;
        draw = numStrike = 0;
        for (int p = 0; p < 4; p++) {
            // Other players may hold any card except ours. Our own row ends up true only for the
            // 13 dealt cards, which the loop below sets.
            for (int i = 0; i < 52; i++)
                inPlay[p][i] = (p != player);

            for (int c = 0; c < 4; c++)
                hasColor[p][c] = true;
        }
        // count length of color and number of pictures
        colors = new int[4][2];
        mie = false;
        miePlayed = false;
        for (int i = 0; i < 13; i++) {
            // init the card hand
            for(int p = 0; p < 4; p++)
                inPlay[p][hand[i]] = (p == player);

            ++colors[hand[i] / 13][0]; // count per color
            // Heights 8 to 12 count as pictures, five per color.
            if (hand[i]%13 >= 8)
                ++colors[hand[i] / 13][1]; // count pictures per color
            // Card 36 is color 2 (36 / 13 = 2) at height 10.
            if (hand[i] == 36)
               mie = true;
        }
        numAces = 0;
        numColors = 0;
        numPiek = 0;
        int high = 0;
        for(int c = 0; c < 4; c++)
        {
            // Height 12 is the ace; our row of inPlay holds only our hand at this point.
            if(inPlay[player][c * 13 + 12])
                ++numAces;
            if(colors[c][0] > 0)
                ++numColors;
            else
                hasColor[player][c] = false;
            // Strict > keeps the lowest color on a tie.
            if(colors[c][0] > high)
            {
                longColor = c;
                high = colors[c][0];
            }
            colorLeft[c] = 13;
            piek[c] = false;
            strike[c] = -1;
            strikes[c] = 0;
        }
        // -1 marks that no trump has been chosen and that initGame has not run.
        bidTrump = trumpLeft = -1;
    }

    @Override
    public void setBid(int c_player, int bid) {
        if (bid == 3)
            bidTrump = 3;
        // Each piek caller adds one, and piekLeft starts equal to the caller count.
        if (bid == 1 || bid == 5) {
            piek[c_player] = true;
            piekLeft = ++numPiek;
        }
        if (bid == 7 || bid == 11 || bid == 14
            || bid == 9 || bid == 12) {
            // A new array replaces the old one, so afterwards only this bidder counts for piek.
            piek = new boolean[4];
            for (int c = 0; c < 4; c++)
                piek[c] = (c == c_player);
            piekLeft = 1;
        }
    }

    @Override
    public void setDraw(int c_player, int card) {
        strike[c_player] = card;
        int c;

        //first card in draw
        if (draw == 0) {
            // trumpLeft stays -1 from setHand until initGame runs, so this guard keeps initGame
            // from running a second time when getDraw already ran it for our own opening lead.
            if (numStrike == 0 && trumpLeft < 0)
                initGame();
            firstPlayer = (highPlayer = c_player);
            firstCard = (highCard = card);
        }

        // take card out of the game
        for (c = 0; c < 4; c++)
            inPlay[c][card] = false;

        // This reads firstCard after the branch above, so on the first card of a trick the led
        // color is that card's own color.
        int fcolor = firstCard / 13, color = card / 13, height = card % 13;

        // take color out of game; if color is not the same as first card's
        // color assume these players do not have that color in their hand
        if (--colorLeft[color] == 0)
            for (int p = 0; p < 4; p++) {
                for (c = 0; c < 13; c++)
                    inPlay[p][color * 13 + c] = false;
                hasColor[p][color] = false;
            }

        // A player who does not follow the led color is taken to hold none of it.
        if (color != fcolor) {
            // these players do not have a card in color
            for (c = 0; c < 13; c++)
                inPlay[c_player][fcolor * 13 + c] = false;
            hasColor[c_player][fcolor] = false;
        }

        // update table to keep track of how many cards in various colors
        // are in my hand and how many pictures
        if (c_player == player) {
            // When a color runs out, our own hasColor flag follows. Once the hand is empty,
            // longColor keeps its old value.
            if (--colors[color][0] == 0)
                hasColor[player][color] = false;
            if (height >= 8)
                --colors[color][1];
            int high = 0;
            numColors = 0;
            for (c = 0; c < 4; c++) {
                if (colors[c][0] > 0)
                    ++numColors;
                if (colors[c][0] > high) {
                    longColor = c;
                    high = colors[c][0];
                }
            }
        }
        else if (color == trump)
            --trumpLeft;
        if (card == 36)
           miePlayed = true;

        // finished drawing?
        if (++draw > 3) {
            // count one strike for this player
            card = firstCard;
            c = -1;
            for (int p = 0; p < 4; p++) {
                // Players are scanned by seat, not in playing order. card starts as the led card,
                // so its player matches itself through >=; a higher card of the led color, or a
                // trump over a non-trump, takes over.
                if ((strike[p] / 13 == card / 13 && strike[p] % 13 >= card % 13)
                    || strike[p] / 13 == trump && card / 13 != trump)
                { // a higher card of the same color or the first trump takes over
                    card = strike[p];
                    c = p;
                }
                strike[p] = -1;
            }
            if (c < 0)
                return;
            // A piek caller drops out of numPiek on taking a second trick.
            if (++strikes[c] > 1 && piek[c]) {
                // more than one strike, no longer counts for piek
                piek[c] = false;
                --numPiek;
            }
            // piekLeft is reset each trick to the piek callers still counting and lowered as each
            // of them plays. During a trick it counts the piek callers yet to play.
            piekLeft = numPiek;
            ++numStrike;
            draw = 0;
            return;
        }

        // figure out who has higest card
        if (color == highCard / 13 && height > highCard % 13
            || color == trump && highCard / 13 != trump)
        {
            highCard = card;
            highPlayer = c_player;
        }
        if (piek[c_player])
            --piekLeft;
    }

    public void initGame() {
        // when playing alone, only the leader and partner can hold aces
        if (bid == 17)
            for (int p = 0; p < 4; p++)
                for (int c = 0; c < 4; c++)
                    if (p != leader && p != partner)
                        inPlay[p][c * 13 + 12] = false;
        // as partner we hold the called ace, nobody else can have it
        if (player == partner && (bid == 2 || bid == 3))
            for (int p = 0; p < 4; p++)
                if (p != leader && p != partner)
                    inPlay[p][ace] = false;
        // Counts the trump cards not in our hand: holding 5 trumps gives 13 - 5 = 8. With no trump
        // it stays 0, which isDone and isTrumpLeft read as no trump left.
        trumpLeft = 0;
        if(trump >= 0)
            trumpLeft = 13 - colors[trump][0];
    }

    /**
     * Test state of play for an early finish.
     * If nobody else can beat the remaining cards, there is no use in playing
     * on.
     */
    @Override
    public boolean isDone(int[] l) {
        if (bid == 5 || bid == 7 || bid == 9 || bid == 11
            || bid == 12 || bid == 14) {

            // if there is more than one piek caller or we are leading
            // we play on
            if (numPiek > 1 || player == leader)
                return false;

            return isFree(l);
        }
        else {
            // if trump cards are left play on
            if (trumpLeft != 0)
                return false;

            return isFree(l);
        }
    }

    /**
     * Returns true if none of the other players can hold a higher card of the
     * same color as any of the given cards.
     * @param l this hand
     */
    public boolean isFree(int[] l) {
        for (int h = 0; h < l.length; h++) {
            // check if some one still has a higher card of this color
            for(int card = l[h] + 1, end = l[h] / 13 * 13 + 13; card < end; card++)
                for(int p = 0; p < 4; p++)
                    if (p != player && inPlay[p][card])
                       return false;
        }
        // apparently, we have the rest
        return true;
    }

    /**
     * Generates a bid for this player.
     * @param toBid are we allowed to bid something?
     * @return the bid, or 0 to pass
     */
    @Override
    public int getBid(boolean toBid) {
        // long color of 6 or more cards in hand
        for(int c = 0; c < 4; c++){
            int  colcount = colors[c][0], colpicts = colors[c][1];
            if (colcount >= 6) {
            	bidTrump = c;
            	if (colpicts >= 3) { // at least three pictures
	                if ((bid == 2 || bid == 3) && ((colcount == 8 && numAces >= 2) || (colcount == 9 && numAces == 1)) )
	                    return 4;
                    else if (bid < 6 && colcount == 9 && numAces > 1)
                        return 6;
                    else if (colcount == 10 && numAces == 1 && bid < 6)
                        return 6;
                    else if (colcount == 10 && numAces > 1 && bid < 8)
                        return 8;
                    else if (colcount == 11 && numAces == 1 && bid < 8)
                        return 8;
                    else if (colcount == 11 && numAces > 1 && bid < 10)
                        return 10;
                    else if (colcount > 11 && numAces == 1 && bid < 10)
                        return 10;
                    else if (colcount > 11 && numAces > 1 && bid < 13)
                        return 13;
                }

                // bidTrump was just set to c, so only color 3 can raise a bid of 2 to 3.
                if (bidTrump == 3 && bid == 2)
                {
                    if ((colcount == 6 && colpicts >= 3) || (colcount == 7 && colpicts >= 2) || (colcount == 8 && colpicts >= 1) || (colcount > 8))
                    	return 3;
                }
                else if (bid < 2 && ((colcount == 6 && colpicts >= 2) || (colcount == 7 && colpicts >= 1) || (colcount > 7)))
                    return 2;
            }
        }
        // Without an early return, the long color replaces any color picked in the loop.
        bidTrump = longColor;

        // toBid true means a pass is not allowed.
        if (toBid)
            // with mie and fewer than four cards of its color bid 16
            return (mie && colors[2][0] < 4) ? 16 : 2;
        else
            return 0;
    }

    /**
     * Determines which card to call.
     * @return the called card
     */
    @Override
    public int getAce() {
        if (bidTrump < 0)
            // call the first card below the ace that we do not hold
            for (int c = 0; c < 4; c++)
                if (!(inPlay[player][c*13 + 11]))
                    return c * 13 + 11;

        int c, short_color = 0;
        for (c = 0; c < 4; c++)
            if (c != bidTrump // not trump-color
                && !inPlay[player][c*13 + 12] // no ace ourselves
                && (colors[c][0] != 0 // have the color
                || short_color == bidTrump
                || inPlay[player][short_color*13 + 12]))
                if (inPlay[player][c*13 + 11]
                    && colors[c][0] == 2) // with only two of that color in your hand
                    break;
                else if (colors[c][0] == 1 || colors[c][0] >= 4)
                    break;
                else
                    short_color = c;
        // no color found, fall back to the last suitable one
        if (c >= 4)
            c = short_color;

        return c*13 + 12;
    }

    /**
     * Determine which trump to call.
     * @return the trump suit the computer would call (as a number)
     */
    @Override
    public int getTrump() {
        // choose the longest color that is not the color of the called ace
        if (bidTrump < 0) {
            bidTrump = 0;
            int high = 0;
            for (int i = 0; i < 4; i++)
                if(colors[i][0] > high && i != (ace / 13))
                {
                    bidTrump = i;
                    high = colors[i][0];
                }
        }
        return bidTrump;
    }

    /**
     * Do a drawing turn.
     * Picks the way of playing that fits the current bid.
     */
    @Override
    public int getDraw(int[] choice) {

        // On the first card of the first trick initGame runs before choosing, since setDraw has
        // not yet run for this hand.
        if (numStrike == 0 && draw == 0)
            initGame();
        cards = choice;

        // These bids are played down, taking as few tricks as possible.
        if (bid == 5 || bid == 7 || bid == 9 || bid == 11 || bid == 12 || bid == 14)
        	return playReversed();

        if (bid == 16)
        	return playMie();
        return playNormal();
    }

    /*
      Play for piek and the other games that are played down.
      Always want to get the lowest card possible.
    */
    public int playReversed() {
        // Compares heights only, across colors. The play methods treat cards as ascending, so the
        // last entry is the highest.
        int result = cards[0];
        for (int m = 0; m < cards.length; m++) {
            if (draw == 0) {
                // playing first, always play lowest
                if ((cards[m] % 13) < (result % 13))
                    result = cards[m];
            }
            // follow suit
            else if (cards[m] / 13 == firstCard / 13)
                if (bid == 5) // piek
                    return playPiek();
                // the leader without a strike after three strikes plays highest
                else if ((bid == 9 || bid == 12) && player == leader
                         && numStrike > 2
                         && strikes[player] == 0)
                    return cards[cards.length - 1];
                // the leader has played; if somebody else is higher, play
                // highest card
                else if (strike[leader] >= 0) {
                    if (highPlayer != leader)
                        return cards[cards.length - 1];
                    else if (cards[m] % 13 < highCard % 13)
                        result = cards[m];
                    else if (result % 13 > highCard % 13)
                        return cards[cards.length - 1];
                }
                else if (cards[m] % 13 < highCard % 13)
                    result = cards[m];
                // if higher found and we have no lower, play highest
                else if (result % 13 > highCard % 13
                         && draw == 3)
                    return cards[cards.length - 1];
                else
                    ;
            // cannot follow suit
            else
            {
                // throw away the highest card
                if (cards[m] % 13 > result % 13)
                    result = cards[m];
            }
        }
        return result;
    }

    /**
     * Figure out when to play high and when to play low in a piek game.
     * Called from playReversed.
     */
    public int playPiek() {
        // ok, last single card, bring it in when we have a piek left
        if (piek[player] && numStrike > 2
            && strikes[player] == 0)
            return cards[cards.length - 1];

        // cards is taken as ascending, so the loop leaves result at the highest card below
        // highCard's height. If cards[0] already reaches it, m is 0 and result stays cards[0].
        int result = cards[0];
        int m;

        for (m = 0; m < cards.length; m++)
        {
            // stop at the first card that wins
            if (cards[m] % 13 >= highCard % 13)
                break;
            // set lowest card to get away with
            result = cards[m];
        }

        // no card wins
        if (m >= cards.length)
            return result;

        // This holds only when cards[0] already beats the trick, since every card before the first
        // winner lies below highCard.
        if (result % 13 > highCard % 13)
        {
            // we better finish it of on the last card
            if (draw == 3)
                return cards[cards.length - 1];
            // no piek left, play highest
            else if (piekLeft <= 0)
                return cards[cards.length-1];
        }
        else if (piekLeft <= 0 && !piek[highPlayer])
            result = cards[cards.length - 1];

        return result;
    }

    /*
      Play for the normal games, following suit when possible.
    */
    public int playNormal() {
        int i, result;
        if (draw == 0)
            return playFirst();
        else
        {
            result = cards[0];
            for (i = 0; i < cards.length; i++)
                // follow suit
                if (cards[i] / 13 == firstCard / 13)
                    // trick is trumped or left to the partner: play the card found so far
                    if (highCard/13 != firstCard / 13 || toPartner())
                        return result;
                    else if (firstCard / 13 == ace / 13 && player == partner && inPlay[player][ace])
                        return ace;
                    else if (cards[i] % 13 > highCard % 13)
                        switch (draw) {
                        // Third to play takes the trick with the highest card. Last to play wins
                        // with the lowest card that beats. Second to play uses the highest card if
                        // nobody can beat it, else the lowest winner.
                        case 2:
                            return cards[cards.length - 1];

                        case 3:
                            return cards[i];

                        default:
                            if (isLower(cards[cards.length - 1]))
                                return cards[i];
                            else
                                return cards[cards.length - 1];
                        }
                    else
                        ;
                // leave the trick to the partner, throw away a low card
                else if (toPartner())
                {
                    // While leaving the trick to the partner, keep the lowest non-trump, and
                    // replace a trump kept as result even when it is lower.
                    if (cards[i] / 13 != trump
                        && (result / 13 == trump
                            || cards[i] % 13 < result % 13))
                        result = cards[i];
                }
                else if (colors[trump][0] > 0)
                    if (cards[i] / 13 == trump)
                        if (highCard / 13 != trump)
                            return cards[i];
                        else if (cards[i] % 13 > highCard % 13)
                            return cards[i];
                        else
                            ;
                    else if (cards[i] % 13 < result % 13)
                        result = cards[i];
                    else
                        ;
                else if (cards[i] % 13 < result % 13)
                    result = cards[i];
        }
        return result;
    }

    /** Play a first card in trick */
    public int playFirst() {
        int result;

        // the leader without a known partner plays the color of the called
        // ace; the partner plays the called ace
        if (bid == 2 || bid == 3)
        {
            if (player == leader && partner < 0)
                for (int i = 0; i < cards.length; i++)
                    if (cards[i] / 13 == ace / 13)
                        return cards[i];
            if (player == partner && inPlay[player][ace])
                return ace;
        }

        // with trump left elsewhere play our highest trump if nobody can
        // beat it, otherwise our lowest trump
        if (isTrumpLeft() && colors[trump][0] > 2)
            for (int i = cards.length - 1; i >= 0; i--)
                if (cards[i] / 13 == trump)
                    if (!isLower(cards[i]))
                        return cards[i];
                    else
                        return cards[i - colors[trump][0] + 1];

        // play a card nobody can beat, trump only when we hold only trump
        for (int i = cards.length - 1; i >= 0; i--)
           if (!isLower(cards[i])
               && (colors[trump][0] >= cards.length
                   || cards[i] / 13 != trump))
                return cards[i];

        result = cards[0];

        for(int i = 0; i < cards.length; i++)
            // choose highest non-trump card below rank 10
            if (cards[i] / 13 != trump && cards[i] % 13 < 10
                && (result / 13 == trump || cards[i] % 13 > result % 13))
                result = cards[i];
            else
                ;
        return result;
    }


    /**
     * Check if any card with higher value is still around.
     * This is used by playNormal and playFirst.
     */
    public boolean isLower(int following) {
        // Only higher cards of the same color are checked. For an ace (height 12) the range is
        // empty, e.g. 25 gives 26 up to 26, so the result is false.
        return isInPlay(following + 1, following / 13 * 13 + 13);
    }

    /**
     * Check if a trump card is still in play with the other side.
     */
    public boolean isTrumpLeft() {
        // With trumpLeft at 0, isInPlay is not scanned.
        return (trumpLeft != 0)
            && isInPlay(trump * 13, trump * 13 + 13);
    }

    /**
     * Check if any of the cards in this range (normally the trump or some
     * color) may still be held by the other side.
     */
    public boolean isInPlay(int start_card, int end_card) {
        for (int p = 0; p < 4; p++)
            for (int i = start_card; i < end_card; i++)
                if (bid == 17 || bid == 2 || bid == 3)
                {
                    // With these bids the sides are leader plus partner against the other two; in
                    // other bids the leader stands alone against everyone else.
                    if (player != leader && player != partner)
                    {
                        if ((p == leader || p == partner) && inPlay[p][i])
                            return true;
                    }
                    else
                    {
                        if (p != leader && p != partner && inPlay[p][i])
                            return true;
                    }
                }
                else if (player == leader)
                {
                    if (p != leader && inPlay[p][i])
                        return true;
                }
                else if (p == leader && inPlay[p][i])
                    return true;
        return false;
    }

    /**
     * Test if I should let the partner win this.
     */
    public boolean toPartner() {

        // partner below 0 means the partner is not yet known.
        if (partner < 0 && (player == leader || bid == 2 || bid == 3))
            return false; // no known partner


        // our partner holds the trick with a card that cannot be beaten
        if (((player == leader && partner == highPlayer)
            || (player == partner && leader == highPlayer))
            && (!isLower(highCard)
                    // high played must have been trump
                    // and this wasn't at first place
                || (highCard / 13 == trump && (firstCard / 13) != trump)
                || (highCard % 13 == 11 && inPlay[player][highCard / 13 * 13 + 12])))
            return true;

        // on the last card, leave it if our side holds the trick
        if (draw == 3)
            if ((player == leader && partner == highPlayer)
                || (player == partner && leader == highPlayer))
                return true;
            else
                return (player != leader && player != partner
                        && leader != highPlayer && partner != highPlayer);

        // Third to play in the trick.
        if (draw == 2)
            if (bid == 17 || bid == 2 || bid == 3)
            {
                // our partner still has to play
                if ((player == leader && strike[partner] < 0)
                    || (player == partner && strike[leader] < 0))
                    return false;
                else if ((player != leader && player != partner
                          && strike[leader] >= 0 && strike[partner] >= 0))
                    return false;
                else
                    return ((!isLower(highCard)
                             || (highCard / 13 == trump
                                 && (firstCard / 13) != trump))
                            && ((player == leader && partner == highPlayer)
                                || (player == partner && leader == highPlayer)
                                || (player != leader
                                    && player != partner
                                    && leader != highPlayer
                                    && partner != highPlayer)));
            }
            else
                if (strike[leader] >= 0)
                    return (leader != highPlayer ? true : false);
                else
                    return !isLower(highCard);

        // Second to play in the trick.
        if (bid == 17 || bid == 2 || bid == 3)
            if ((player == leader && partner == highPlayer) ||
                (player == partner && leader == highPlayer) ||
                (player != leader && player != partner &&
                 leader != highPlayer & partner != highPlayer))
                return !isLower(highCard);
            else
                return false;
        else
            if (trumpLeft == 0 && highPlayer != leader)
                return !isLower(highCard);
        else
            return false;
    }

 /*
   Play for mie:
   - play the highest card, but keep the mie back while we hold
     other cards of its color
 */
   public int playMie()
    {
    	int i, result;
        result = cards[0];
        
        for (i = 0; i < cards.length; i++)
        {
        	// the mie itself is held back
        	if(mie && !miePlayed && cards[i] == 36 && colors[2][0] > 1)
            {
            	// When following and the best card so far stays below the trick's high card, that
            	// card is played at once.
            	if(draw>0 && (result % 13) < (highCard % 13))
            		return result; 
            }
            else if (cards[i] % 13 > result % 13)
            {
                result = cards[i];
            }
            else ;

        }
        return result;
    }

}
