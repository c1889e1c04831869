/*
 * Plays one seat by tracking the deal: a card's colour is card/8, its rank card%8, and ranks above
 * 3 score rank minus 3. setHand resets per-deal state from the seat's eight cards, and setDraw,
 * called for every card any seat plays, updates which cards and colours each seat may still hold,
 * the trick's high card and points, and the team's won points and lost strikes. getTrump picks a
 * colour from four cards by count, rank sum and top rank. getDraw walks the offered cards, returns
 * early on a strong choice, and otherwise returns a kept fallback, using the helper queries on the
 * tracked state.
 */
package cards.cgame;

import java.util.Random;

public final class TroevenEmulatorImplXX extends TroevenEmulatorImpl {
	public Random
		rand;
	/**
	 * draw counts cards already in the current trick, numStrike numbers tricks from 1, points
	 * holds the trick's points, ourPoints the team's won points, strikes the tricks the team lost,
	 * and trumpsLeft the trumps not yet seen from other seats.
	 */
	public int
		hand [],
		colors [],
		highCard,
		draw,
		points,
		ourPoints,
		strikes,
		firstCard,
		highPlayer,
		trumpsLeft,
		numStrike,
		numFree,
		score [];
	public boolean
		inPlay [][] = new boolean [4][32],
		hasColor [][] = new boolean [4][4];//per player, which cards may still be in hand and which colors may still be held
	
	public TroevenEmulatorImplXX () {
		score = new int [4];
		rand = new Random();
	}
	
	/**
	 * Reads player and trump, so both must be set before the call.
	 */
	public void setHand (int newHand []) {
		hand = newHand;
		draw = 0;
		numStrike = 1;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 32; j++) {
				inPlay[i][j] = i != player;
			}
		}
		colors = new int [4];
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 4; j++) {
				inPlay[j][hand[i]] = j == player;
			}
			colors[hand[i]/8] += 1;
		}
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				hasColor[i][j] = true;
			}
		}
		for (int i = 0; i < 4; i++) {
			hasColor[player][i] = colors[i] > 0;
		}
		highPlayer = -1;
		// Holding three trumps leaves 5 still out.
		trumpsLeft = 8 - colors[trump];
		strikes = 0;
		ourPoints = 0;
		points = 0;
	}
	
	public void setDraw (int id, int curCard) {
		int color = curCard/8, num = curCard%8;
		// Own cards lower the colour count; another seat's trump lowers trumpsLeft, and at 0 every
		// other seat is marked as having no trump.
		if (id == player) {
			colors[color]--;
			if (colors[color] == 0) {
				hasColor[player][color] = false;
			}
		} else if (color == trump) {
			trumpsLeft--;
			if (trumpsLeft == 0) {
				for (int i = 0; i < 4; i++) {
					if (i != player) {
						hasColor[i][trump] = false;
					}
				}
			}
		}
		
		for (int i = 0; i < 4; i++) {
			inPlay[i][curCard] = false;
		}
		if (draw == 0) {
			firstCard = curCard;
			highCard = curCard;
			highPlayer = id;
		} else {
			// The player had the played colour and played it, but it is neither the led colour nor
			// trump. That seat is then marked as lacking the led colour, and its cards of the led
			// colour are cleared.
			if (hasColor[id][color] && color != (firstCard/8) && color != trump) {
				for (int i = 0; i < 8; i++) {
					inPlay[id][(firstCard/8)*8 + i] = false;
				}
				hasColor[id][firstCard/8] = false;
				// An opponent lacking trump whose opposite seat also lacks it sets trumpsLeft to
				// 0.
				if (id != player && id != partner && !hasColor[id][trump] && !hasColor[(id+2)%4][trump]) {
					trumpsLeft = 0;
				}
			}
			// A card takes the trick with a higher rank in the high card's colour, or as the first
			// trump over a non-trump; with high card 10 (colour 1, rank 2), card 13 takes over.
			if (color == (highCard/8) && num > highCard%8 || color == trump && highCard/8 != trump) {
				highCard = curCard;
				highPlayer = id;
			}
		}
		// Card 22 has rank 6 and adds 3 points.
		if (num > 3) {
			points+=(num-3);
		}
		draw++;
		// After the fourth card the trick closes: the team banks the points if this seat or the
		// partner won, otherwise a lost strike is counted.
		if (draw == 4) {
			draw = 0;
			numStrike++;
			if (highPlayer == player || highPlayer == partner) {
				ourPoints += points;
			} else {
				strikes++;
			}
			points = 0;
		}
	}
	
	public void setScore (int id, int value) {
		score[id] = value;
	}
	
	public int getTrump (int hand []) {
		int color, num, high = -1, perColor [][] = new int [4][3];
		// per color: [0] count, [1] sum of values, [2] highest value
		
		for (int i = 0; i < 4; i++) {
			color = hand[i]/8;
			perColor[color][0]++;
			num = hand[i]%8;
			perColor[color][1]+=num;
			if (perColor[color][2] < num) {
				perColor[color][2] = num;
			}
		}
		// The first non-empty colour is taken; after that, three or more cards win outright, a
		// pair against a pair wins on rank sum then top rank, and a single beats only a lower sum.
		// Cards 7, 9, 10 and 20 keep colour 0, because its rank 7 outweighs colour 1's pair with
		// sum 3.
		int trump = -1, valid;
		for (int i = 0; i < 4; i++) {
			if (perColor[i][0] == 0) {
				continue;
			}
			if (perColor[i][0] > 2) {
				trump = i;
				break;
			} else if ((valid = trump) >= 0) {
				if (perColor[i][0] == 2) {
					if (perColor[i][0] <= perColor[valid][0]) {
						if (perColor[i][1] > perColor[valid][1]) {
							trump = i;
							break;
						} else if (perColor[i][1] == perColor[valid][1]) {
							if (perColor[i][2] > perColor[valid][2]) {
								trump = i;
								break;
							}
						}
						break;
					}
					if (perColor[i][1] > 8 || perColor[i][2] == 7) {
						trump = i;
						break;
					}
					if (perColor[valid][2] >= 7) {
						continue;
					}
				} else if (perColor[i][1] <= perColor[valid][1]) {
					continue;
				}
			}
			trump = i;
		}
		return trump;
	}
	
	public int getDraw (int pick []) {
		int color, num, best = pick[0];
		if (pick.length == 1) {
			return best;
		}
		// firstCard and highCard describe the current trick only when draw is above 0.
		int oColor = firstCard/8, oNum = firstCard%8;
		int bColor = highCard/8, bNum = highCard%8;
		boolean [] trumpLock = new boolean [pick.length];
		numFree = 0;
		int trumpTopLet = 0;
		// trumpLock marks offered cards no opponent can beat in their colour; trumpTopLet counts
		// those of rank 7.
		for (int i = 0; i < pick.length; i++) {
			if (isFree(pick[i])) {
				trumpLock[i] = true;
				numFree+=1;
				if (pick[i] %8 == 7) {
					trumpTopLet++;
				}
			}
		}
		
		for (int i = 0; i < pick.length; i++) {
			color = pick[i]/8;
			num = pick[i]%8;
			// When leading the first trick, trump rank 7 goes out at once if held; later tricks
			// lead an unbeatable trump while trumps are still out, otherwise an unbeatable
			// non-trump.
			if (draw == 0) {
				if (numStrike == 1) {//first strike
					if (inPlay[player][trump*8+7]) {
						return trump*8+7;
					}
					if (color == trump) {
						if (inPlay[player][trump*8+6] || inPlay[player][trump*8+5]) {//holding trump 6 or 5
							if (colors[trump] > 1 || trumpTopLet > 1) {
								return pick[i];
							}
						}
						else {
							if (colors[trump] == 1) {
								return pick[i];
							} else if (best/8 != trump || best%8 > num && num < 4) {
								best = pick[i];
							}
						}
					}
				} else {
					if (colors[trump] > 0 && trumpsLeft > 0 && (trumpsLeft >= colors[trump] || colors[trump] > trumpsLeft)) {
						if (color == trump) {
							if (trumpLock[i]) {
								return pick[i];
							}
							if (best/8 == trump && best%8 <= num) {
								continue;
							}
							best = pick[i];
						}
					} else if (color != trump) {
						if (trumpLock[i]) {
							return pick[i];
						}
						if (best/8 != trump && (!hasColor[partner][color] && !hasColor[partner][trump] || best%8 <= num || num >= 4)) {
							continue;
						}
						best = pick[i];
					}
				}
				continue;
			}
			
			//not first card
			if (color == oColor) {
				if (oColor == trump) {
					switch (draw) {
					case 1:
						if (num > oNum) {
							if (trumpLock[i]) {
								return pick[i];
							}
						}
						break;
					case 2: //third card
						if (!toPartner()) {
							if (trumpLock[i]) {
								return pick[i];
							}
						}
						break;
					case 3:
						if (!toPartner()) {
							if (num > bNum) {
								return pick[i];
							}
						} else if (num > 0 && inPlay[player][pick[i]-1]) {
							best = pick[i];
						}
						break;
					}
					continue;
					
				} else {
					switch (draw) {
					default: break;
					case 1:
						if (num > oNum) {
							if (trumpLock[i]) {
								return pick[i];
							}
						}
						break;
					case 2:
						if (toPartner()) {
							if (hasColor[(player+1)%4][trump]) {
								return pick[i];
							} else if (isNeeded(num)) {
								return pick[i];
							}
						} else {
							if (color == bColor && num > bNum) {
								if (trumpLock[i]) {
									return pick[i];
								}
							} else if (color == trump && tryTrump()) {
								return pick[i];
							}
						}
						break;
					case 3:
						if (toPartner()) {
							if (isNeeded(num)) {
								return pick[i];
							} else if (best/8 == trump) {
								best = pick[i];
							}
							if (num > 0 && inPlay[player][pick[i]-1]) {//draaien onder eigen maat
								best = pick[i];
							}
						} else {
							if (color == bColor && num > bNum) {
								return pick[i];
							} else if (color == trump && tryTrump()) {
								return pick[i];
							}
						}
						break;
					}
				}
			} else if (color == trump) {
				switch (draw) {
				case 1: //2nd moves
					if (colors[trump] > 1) {
						if (isFree(highCard)) {
							return pick[i];
						}
					}
					break;
				case 2:  //3rd moves
					if (!toPartner()) {
						if (colors[trump] >= 1) {
							if (trumpsLeft <= 1) {
								if (points >= 5) {
									return pick[i];
								}
							}
						}
					}
					break;
				case 3: //4th
					if (colors[oColor] == 0 || !isHigh(oColor)) {
						if (!toPartner() && points > 3 || isNeeded(num)) {
							return pick[i];
						}
					}
					break;
				}
				continue;
			} else {
				switch (draw) {
				case 2:
					if (toPartner()) {
						if (!hasColor[(player+1)%4][trump] && isNeeded(num)) {
							return pick[i];
						}
					}
					break;
				case 3:
					if (toPartner() && isNeeded(num)) {
						return pick[i];
					}
				}
			}
			// Fallback: a lower rank replaces the kept card, and any non-trump replaces a kept
			// trump.
			if ((best/8 != trump || color == trump) && num >= best%8) {
				continue;
			}
			best = pick[i];
		}
		return best;
	}
	
	/**
	 * Checks higher ranks of the same colour in both opponents only: card 13 checks 14 and 15, and
	 * a rank 7 card is always free.
	 */
	public boolean isFree (int curCard) {
		for (int i = curCard%8+1; i < 8; i++) {
			for (int j = 0; j < 4; j++) {
				if (j == player || j == partner) {
					continue;
				}
				if (inPlay[j][curCard/8*8 +i]) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * With ourPoints 15, points 4 and rank 5, the total is 2 + 15 + 4 = 21, so it is true once a
	 * strike is lost.
	 */
	public boolean isNeeded (int num) {
		if (strikes > 0 && num-3 +ourPoints +points > 20) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only if color is the high card's colour and this seat holds a higher card of it.
	 */
	public boolean isHigh (int color) {
		if (color == highCard/8) {
			for (int i = 7; i >= 0; i--) {
				if (inPlay[player][color*8+i] && i > highCard%8) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * On the third card the partner must lead with a card the last opponent cannot beat; on the
	 * fourth the partner leading is enough.
	 */
	public boolean toPartner () {
		switch (draw) {
		case 2:
			if (partner == highPlayer && isFree(highCard)) {
				return true;
			} break;
		case 3:
			if (partner == highPlayer) {
				return true;
			} break;
		}
		return false;
	}
	
	/**
	 * Relies on numFree set by the current getDraw call; the high card being unbeatable also
	 * allows trumping.
	 */
	public boolean tryTrump () {
		if (colors[trump] > 0) {
			// numStrike starts at 1, so 8-numStrike is the number of strikes still to come after
			// this one.
			if (8 -numStrike <= numFree) {
				return true;
			}
		}
		if (isFree(highCard)) {
			return true;
		}
		return false;
	}
}
