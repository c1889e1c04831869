/*
 * Chooses which card a computer player plays, overriding the parent's reversed-play, normal-play,
 * opening-lead and mie decisions. Each card is an int whose value /13 gives its color and %13 its
 * rank. Every method reads inherited table state (hand, draw position, led card, current high card
 * and player, trump, bid, leader and partner, and per-player color knowledge) and returns one card
 * id. playNormal hands the lead case to playFirst.
 */
package cards.cgame;

public class RikkenEmulatorImplXY extends RikkenEmulatorImplXX {
    @Override
    public int playReversed() {
	int bestCard = cards[0];
	boolean void_ =
	    ( bid == 5 || bid == 9 || bid == 12 );
	// Keeps the highest rank over all colors; because the comparison is strict, a tie keeps the
	// earlier card.
	int highestCard = cards[0];
	for ( int i = 0; i < cards.length; ++i )
	    if ( cards[i]%13 > highestCard%13 ) highestCard = cards[i];
	boolean openTrick = false, lastPosition = false;
	// Walks the seats in order, counting players with piek set and strike not negative. openTrick
	// means highPlayer is reached before the count hits piekLeft, and lastPosition means it does
	// hit it. Example: piekLeft 2 with seats 1 and 3 qualifying stops at seat 3.
	for ( int i = 0, count = 0; i < 4; ++i )
	    if ( piek[i] && strike[i] >= 0 ) {
		if ( i == highPlayer ) openTrick = true;
		if ( ++count >= piekLeft ) {
		    lastPosition = true;
		    break;
		}
	    }

	// colors still held by any piek player
	boolean[] lastColor = new boolean[4];
	for ( int color = 0; color < 4; ++color ) {
	    lastColor[color] = false;
	    for ( int p = 0; p < 4; ++p )
		if ( piek[p] && hasColor[p][color] ) {
		    lastColor[color] = true;
		    break;
		}
	}
	// colorLead is set when some color a piek player still holds has colors[i][0] above
	// colors[i][1].
	boolean colorLead = false;
	for ( int i = 0; i < 4; ++i )
	    if ( lastColor[i] && colors[i][0]-colors[i][1] > 0 )
		{ colorLead = true; break; }

	// offSuit marks a non-led card in a color a piek player still holds; once set, the method ends
	// on highestCard instead of bestCard.
	boolean offSuit = false;
	for ( int i = 0; i < cards.length; ++i )
	    if ( draw == 0 ) {
		// First lead of the game takes a longColor card. A piek player stops at the first one;
		// others keep scanning until its rank is above 3.
		if ( numStrike == 0 ) {
		    if ( cards[i]/13 == longColor ) {
			if ( piek[player] ) {
			    bestCard = cards[i];
			    break;
			}
			if ( ( bestCard = cards[i] )%13 > 3 ) break;
		    }
		} else {
		    // Later leads: a piek player takes the lowest rank, others the lowest card in a color
		    // piek players still hold.
		    if ( piek[player] ) {
			if ( cards[i]%13 < bestCard%13 )
			    bestCard = cards[i];
		    } else if ( lastColor[cards[i]/13] &&
				( !lastColor[bestCard/13] ||
				  cards[i]%13 < bestCard%13 ) )
			bestCard = cards[i];
		}
	    } else if ( cards[i]/13 == firstCard/13 ) {
		if ( void_ && piek[player] && numStrike > 6 &&
		     strikes[player] == 0 )
		    return highestCard;
		// When last and the trick is open, bestCard keeps the lowest card under highCard. It is
		// returned as soon as a card that does not stay under appears.
		if ( lastPosition ) {
		    if ( openTrick ) {
			if ( cards[i]%13 < highCard%13 ) {
			    bestCard = cards[i];
			    continue;
			} else if ( bestCard%13 < highCard%13 )
			    return bestCard;
		    }
		    if ( !void_ || colorLead ) return highestCard;
		}
		if ( cards[i]%13 < highCard%13 ) bestCard = cards[i];
		else if ( draw == 3 && ( bestCard/13 != firstCard/13 || bestCard%13 >= highCard%13 ) ) return highestCard;
		else break;
	    } else if ( !lastColor[cards[i]/13] ) return cards[i];
	    else offSuit = true;
	if ( !offSuit ) return bestCard;
	return highestCard;
    }

    @Override
    public int playNormal() {
	if ( cards.length == 1 ) return cards[0];
	if ( draw == 0 ) return playFirst();

	int lowCard = cards[0];
	if ( lowCard/13 == firstCard/13 ) {
	    // The last card in hand order is taken as highestCard.
	    int highestCard = cards[cards.length-1];
	    for ( int i = 0; i < cards.length; ++i ) {
		if ( draw < 3 && player == partner &&
		     firstCard/13 == ace/13 && inPlay[player][ace] )
		    return ace;
		// Once the lead has gone to another color, or toPartner() holds, the loop stops and
		// lowCard is played.
		if ( highCard/13 != firstCard/13 || toPartner() ) break;
		if ( cards[i]%13 > highCard%13 ) {
		    // don't just overtake the own side with the next card
		    if ( ( player == leader && highPlayer == partner ||
			   player == partner && highPlayer == leader ) &&
			 cards[i]%13 == highCard%13+1 )
			continue;
		    // Second to play wins with this card only when the side's other member has a negative
		    // strike, otherwise with highestCard; last to play wins with this card.
		    switch ( draw ) {
		    case 2: if ( partner >= 0 &&
				 ( player == leader && strike[partner] < 0 ||
				   player == partner && strike[leader] < 0 ) )
			return cards[i];
			return highestCard;
		    case 3: return cards[i];
		    }
		    return ( isLower( highestCard ) ? cards[i] : highestCard );
		}
	    }
	    return lowCard;
	}

	// lowCard becomes the lowest non-trump card; a trump starting value gives way to any
	// non-trump.
	for ( int i = 0; i < cards.length; ++i )
	    if ( cards[i]/13 != trump &&
		 ( lowCard/13 == trump || cards[i]%13 < lowCard%13 ) )
		lowCard = cards[i];

	if ( toPartner() ) return lowCard;

	if ( colors[trump][0] > 0 )
	    for ( int i = 0; i < cards.length; ++i )
		if ( cards[i]/13 == trump ) {
		    // Against a trump high card, the last player returns the first trump above it, while
		    // earlier players only record it in lowCard.
		    if ( highCard/13 == trump ) {
			if ( draw == 3 ) {
			    if ( cards[i]%13 > highCard%13 )
				return cards[i];
			} else if ( cards[i]%13 > highCard%13 )
			    lowCard = cards[i];
		    } else {
			if ( draw == 3 ||
			     numStrike < 3 ||
			     ( draw == 2 && partner >= 0 &&
			       ( player == leader &&
				 strike[partner] < 0 ||
				 player == partner &&
				 strike[leader] < 0 ) ) )
			    return cards[i];
			lowCard = cards[i];
		    }
		}
	return lowCard;
    }

    @Override
    public int playFirst() {
	int lowCard = cards[0];
	// With bid 2 or 3 and no partner known, the leader leads the ace's color unless another player
	// is void there yet holds trump.
	if ( ( bid == 2 || bid == 3 ) ) {
	    if ( player == leader ) {
		if ( partner < 0 ) {
		    boolean passMaybe = false;
		    for ( int p = 0; p < 4; ++p )
			if ( p != player &&
			     !hasColor[p][ace/13] && hasColor[p][trump] ) {
			    passMaybe = true;
			    break;
			}
		    if ( !passMaybe ) {
			for ( int i = 0; i < cards.length; ++i )
			    if ( cards[i]/13 == ace/13 )
				return cards[i];
		    }
		}
	    } else if ( player == partner ) {
		if ( inPlay[player][ace] )
		    return ace;
	    }
	}

	// Trump lead returns the last trump in hand order.
	if ( isTrumpLeft() && hasColor[player][trump] &&
	     ( player == leader || player == partner ||
	       colors[trump][0] >= trumpLeft ) ) {
	    for ( int i = 0; i < cards.length; ++i )
		if ( cards[i]/13 == trump )
		    lowCard = cards[i];
	    return lowCard;
	}

	// Scans from the end for a card isLower rejects, skipping trump unless the hand holds nothing
	// but trump.
	for ( int i = cards.length-1; i >= 0; --i )
	    if ( !isLower(cards[i]) &&
		 ( colors[trump][0] >= cards.length ||
		   cards[i]/13 != trump ) )
		return cards[i];

	int toLead = -1;
	// An outsider's target is the last seat that is neither leader, partner nor itself.
	if ( ( bid == 2 || bid == 3 || bid == 17 ) && partner >= 0 )
	    if ( player == leader ) toLead = partner;
	    else if ( player == partner ) toLead = leader;
	    else for ( int i = 0; i < 4; ++i )
		if ( i != leader && i != partner && i != player )
		    toLead = i;
	if ( toLead >= 0 ) {
	    // Leads a color the target is void in while holding trump.
	    for ( int i = 0; i < 4; ++i )
		if ( !hasColor[toLead][i] && hasColor[player][i] && hasColor[toLead][trump] )
		    for ( int j = 0; j < cards.length; ++j )
			if ( cards[j]/13 == i )
			    return cards[j];
	}

	for ( int i = 0; i < cards.length; ++i )
	    if ( ( ( bid != 2 && bid != 3 ) ||
		   partner >= 0 || player == leader ||
		   cards[i]/13 != ace/13 ) &&
		 cards[i]/13 != trump &&
		 cards[i]%13 < 10 &&
		 ( player == leader || player == partner ||
		   hasColor[leader][cards[i]/13] || !hasColor[leader][trump] ) &&
		 ( lowCard/13 == trump || cards[i]%13 > lowCard%13 ) ) {
		lowCard = cards[i];
	    }
	return lowCard;
    }

    @Override
    public int playMie() {
	int bestCard = cards[0];
	// Takes the highest rank, passing over card 36 while mie is unplayed and more than one card
	// counts in colors[2]. When following, the current bestCard is returned early if it stays
	// under highCard.
	for ( int i = 0; i < cards.length; ++i )
	    if ( mie && !miePlayed &&
		 cards[i] == 36 && colors[2][0] > 1 ) {
		if ( draw > 0 && bestCard%13 < highCard%13 )
		    return bestCard;
	    } else if ( cards[i]%13 > bestCard%13 )
		bestCard = cards[i];
	return bestCard;
    }
}
