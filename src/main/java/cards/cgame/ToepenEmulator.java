/*
 * Runs the computer players of a card game, one ToepenEmulatorImpl per seat, loaded by class name.
 * The set methods pass each game event to every seat's implementation, first giving it its own
 * seat number and the player count. doFunction records a request, takes Session.lock and starts a
 * thread whose run dispatches to a do method. Each do method asks the seat's implementation for a
 * choice, checks it, waits and hands it to Main.handle with a numeric code. Failures become
 * EmulatorException messages naming the seat.
 */
package cards.cgame;

public class ToepenEmulator extends Emulator {
public ToepenEmulatorImpl emulator;
/**
 * Holds one implementation per seat, up to five. hands[i] records whether seat i has been given
 * its cards this round.
 */
public ToepenEmulatorImpl[] emulators = new ToepenEmulatorImpl[5];
public boolean hands[] = new boolean[5];
public static final int KNOCK = 17;
public static final int KNOCK_BLIND = 18;
public static final int DRAW_PASS = 19;
public static final int WASH_NEW = 20;
public static final int WASH_SHOW = 21;
public static final int WASH_OK = 22;

/**
 * All five seats use the same suffix, alt[0][5], so each seat gets its own instance of the same
 * class.
 */
public ToepenEmulator()
{
int i;
Class c;
String impl = "cards.cgame.ToepenEmulatorImpl";
for (i=0; i<5; ++i) {
  suffix[i] = alt[0][5];
  c = loadImpl(impl + suffix[i]);
  emulators[i] = createImpl(c);
  }
}

/**
 * Function 0 returns true at once, with the lock still held and no thread started. For a seat that
 * is not emulated, only HAND for the local seat (Game.id) runs. Any refusal frees the lock and
 * returns false.
 */
@Override
public boolean doFunction(int fun, int emu)
{
function = fun;
player = emu;
Session.lock = true;
if (function == 0)
  return true;
if (ToepenGame.players[player].emulated) {
  // An emulated seat is played only when this emulator's id matches Game.id.
  if (id != Game.id) {
    Session.lock = false;
    return false;
    }
  }
else if (function != HAND || player != Game.id) {
  Session.lock = false;
  return false;
  }
emulator = emulators[player];
thread = new Thread(this);
thread.start();
return true;
}

@Override
public void run()
{
// If the player is leaving or no game is running, the thread frees the lock and ends without
// acting.
if (Main.leaving || Session.game < 1) {
  Session.lock = false;
  return;
  }
try {
  switch (function) {
    case HAND:
      ToepenTable.dealer = new ToepenDealer();
      doWait(Game.wStrike);
      Main.handle(24, ToepenTable.dealer.sendHand());
      break;
    case DRAW:
      doDraw(false);
      break;
    case KNOCK:
      doKnock();
      break;
    case KNOCK_BLIND:
      doBlind();
      break;
    case DRAW_PASS:
      doDraw(true);
      break;
    case WASH_NEW:
      doWash(1);
      break;
    case WASH_SHOW:
      doWash(2);
      break;
    case WASH_OK:
      doWash(3);
      break;
    }
  }
catch (Exception e) {
  // Any failure, including an EmulatorException thrown by the do methods, ends in
  // Main.closeOnUnidentifiedException.
  Main.closeOnUnidentifiedException();
  }
}

/**
 * Instantiates the loaded class through its no-argument constructor; any failure, including a
 * class that is not a ToepenEmulatorImpl, is rethrown as EmulatorException.
 */
public ToepenEmulatorImpl createImpl(Class c)
{
try {
  return (ToepenEmulatorImpl) c.newInstance();
  }
catch (Exception e) {
  throw new EmulatorException(e.toString());
  }
}

/**
 * The shared emulator field is left pointing at the last seat, as in the other broadcast methods.
 */
@Override
public void setDraw(int player, int draw)
{
int i;
for (i = 0; i < Game.maxPlayers; ++i) {
  emulator = emulators[i];
  emulator.player = i;
  emulator.maxPlayers = Game.maxPlayers;
  emulator.setDraw(player, draw);
  }
}

public void setKnock(int player, int knock)
{
int i;
for (i = 0; i < Game.maxPlayers; ++i) {
  emulator = emulators[i];
  emulator.player = i;
  emulator.maxPlayers = Game.maxPlayers;
  try {
    emulator.setKnock(player, knock);
    }
  catch (Exception e) {
    throw new EmulatorException("[" + suffix[i] + "][" + i
      + "]-> setKnock(" + player + ", " + knock + ") " + e);
    }
  // A knock of 0 deals the four-card hand to each seat that has none yet.
  if (!hands[i]) {
    if (knock == 0)
      setHand(i, 4);
    }
  }
if (player < 0)
  return;
// Since && binds tighter than ||, knocks 71 and 73 give the knocker its hand even if it already
// has one. Knocks 2 to 14 do so only for a seat without a hand, and a negative player skips this
// step.
if (!hands[player] && knock > 1 && knock < 15 || knock == 71 || knock == 73)
  setHand(player, 4);
}

/**
 * Gives seat player its n cards from Table.hand, sorted, then tells it about every other seat that
 * has whistled.
 */
public void setHand(int player, int n)
{
int i, k[];
k = new int[n];
i = ToepenGame.players[player].washX;
// For eight-card hands the block index is the number of pelt seats before player. With pelt seats
// 0 and 2 and player 2, i is 1 and cards 8 to 15 are copied. Otherwise the seat's washX picks the
// block of n.
if (n == 8) {
  i = 0;
  for (int x = 0; x < Game.maxPlayers; ++x) {
    if (ToepenGame.pelt[x]) {
      if (x == player)
        break;
      ++i;
      }
    }
  }
System.arraycopy(Table.hand, i * n, k, 0, n);
ToepenDealer.bubbleSort(k, 0, n);
emulator = emulators[player];
emulator.player = player;
emulator.maxPlayers = Game.maxPlayers;
try {
  emulator.setHand(k);
  hands[player] = true;
  }
catch (Exception e) {
  throw new EmulatorException("[" + suffix[player] + "][" + player
    + "]-> setHand() " + e);
  }
try {
  for (i = 0; i < Game.maxPlayers; ++i) {
    if (ToepenGame.whistle[i]) {
      // A seat is not told of its own whistle.
      if (i == player)
        continue;
      emulator.setWhistle(i);
      }
    }
  }
catch (Exception e) {
  throw new EmulatorException("[" + suffix[player] + "][" + player
    + "]-> setWhistle(" + player + ") " + e);
  }
}

/**
 * Clears every hands flag, so the next knock or wash deals again, then sends all scores to every
 * seat; four players make sixteen setScore calls.
 */
@Override
public void setScore()
{
int i, x;
for (x = 0; x < Game.maxPlayers; ++x) {
  hands[x] = false;
  emulator = emulators[x];
  emulator.player = x;
  emulator.maxPlayers = Game.maxPlayers;
  for (i = 0; i < Game.maxPlayers; ++i) {
    try {
      emulator.setScore(i, ToepenGame.players[i].score);
      }
    catch (Exception e) {
      throw new EmulatorException("[" + suffix[x] + "][" + x + "]-> setScore("
        + i + ", " + ToepenGame.players[i].score + ") " + e);
      }
    }
  }
}

public void setWash(int player, int wash)
{
int i, k[];
// Each computer player hears each wash reply once.
for (i = 0; i < Game.maxPlayers; ++i) {
  emulator = emulators[i];
  emulator.player = i;
  emulator.maxPlayers = Game.maxPlayers;
    // Reply 2 sends the washer's four cards from Table.hand instead of the reply value.
    if (wash == 2) {
      k = new int[4];
      try {
        System.arraycopy(Table.hand, player * 4, k, 0, 4);
        emulator.setWash(player, k);
        }
      catch (Exception e) {
        throw new EmulatorException("[" + suffix[i] + "][" + i
          + "]-> setWash(" + player + ", " + k.toString() + ") " + e);
        }
      }
    else {
      try {
        emulator.setWash(player, wash);
        }
      catch (Exception e) {
        throw new EmulatorException("[" + suffix[i] + "][" + i
          + "]-> setWash(" + player + "," + wash + ") " + e);
        }
      }
  }
}

/**
 * Asks for a blind knock before the seat is dealt, then deals its hand. A blind 0 from any seat
 * other than bPlayer is followed by a second, sighted ask.
 */
public void doBlind()
{
int knock;
boolean blind = true;
emulator.player = player;
emulator.maxPlayers = Game.maxPlayers;
try {
  knock = emulator.getKnock(true);
  setHand(player, 4);
  hands[player] = true;
  if (knock == 0 && player != ToepenGame.bPlayer) {
    blind = false;
    knock = emulator.getKnock(false);
    }
  }
catch (Exception e) {
  throw new EmulatorException("[" + suffix[player] + "][" + player
    + "]-> getKnock(" + blind + ") " + e);
  }
if (!isValidKnock(knock))
  throw new EmulatorException("[" + suffix[player] + "][" + player
    + "]-> getKnock(" + blind + "): klop[" + knock + "] ongeldig");
doWait(Game.wDraw);
Main.handle(41, new ArgList(player, knock, true));
}

public void doKnock()
{
int knock;
emulator.player = player;
emulator.maxPlayers = Game.maxPlayers;
try {
  knock = emulator.getKnock(false);
  // A 60 from a seat with more than one pass is sent as 61.
  if (knock == 60) {
    if (ToepenTable.game.passes[player] > 1)
      knock = 61;
    }
  }
catch (Exception e) {
  throw new EmulatorException("[" + suffix[player] + "][" + player
    + "]-> getKnock(false) " + e);
  }
if (!isValidKnock(knock))
  throw new EmulatorException("[" + suffix[player] + "][" + player
    + "]-> getKnock(false): klop[" + knock + "] ongeldig");
doWait(Game.wDraw);
Main.handle(41, new ArgList(player, knock, true));
}

/**
 * For a blind knock, 0 and 70 to 73 pass, and 2 to 14 pass only while the seat's score stays above
 * the knock: a score of 3 allows 2 but not 3. Every other blind value fails. For any other
 * function, only values up to 1, or 60 to 62, pass.
 */
public boolean isValidKnock(int knock)
{
if (function == KNOCK_BLIND) {
  if (knock == 0 || knock > 69 && knock < 74)
    return true;
  if (knock < 2 || knock > 73)
    return false;
  if (knock > 14 && knock < 70)
    return false;
  if (ToepenGame.players[player].score - knock < 1)
    return false;
  }
else if (knock > 1 && knock < 60 || knock > 62)
  return false;
return true;
}

/**
 * An empty pick sends nothing. 61 is accepted only when knockOnDraw is set, and goes to code 41
 * with value 1. 60 is accepted only when pass is set. Any other answer must be one of the picked
 * cards and goes to code 40.
 */
public void doDraw(boolean pass)
{
int cd, k[], i, n;
emulator.player = player;
emulator.maxPlayers = Game.maxPlayers;
k = ToepenGame.players[player].getPick();
if (k.length < 1)
  return;
n = k.length;
ToepenDealer.bubbleSort(k, 0, n);
n = k.length;
int[] j = new int[n];
System.arraycopy(k, 0, j, 0, k.length);
StringBuilder s = new StringBuilder();
// The message prefix is built before the call so every rejection names the offered cards.
// Exceptions from getDraw itself are not wrapped and reach the catch in run.
s.append("[" + suffix[player] + "][" + player + "]-> getDraw([" + j[0]);
for (i = 1; i < n; ++i)
  s.append("," + j[i]);
s.append("]): ");
cd = emulator.getDraw(k, pass, ToepenTable.game.knockOnDraw);
if (cd == 60 && !pass)
  throw new EmulatorException(s + "pas ongeldig");
if (cd == 61) {
  if (ToepenTable.game.knockOnDraw) {
    doWait(Game.wDraw);
    Main.handle(41, new ArgList(player, 1, true));
    return;
    }
  throw new EmulatorException(s + "klop ongeldig");
  }
for (i = 0; i < k.length; ++i) {
  if (cd == j[i]
   || cd == 60) {
    doWait(Game.wDraw);
    Main.handle(40, new ArgList(player, cd, true));
    return;
    }
  }
throw new EmulatorException(s + "kaart[" + cd + "] ongeldig");
}

/**
 * Passes the seat's answer to prompt 1, 2 or 3 on to code 45 without checking it, after the wDraw
 * wait.
 */
public void doWash(int prompt)
{
int cd;
emulator.player = player;
emulator.maxPlayers = Game.maxPlayers;
try {
  cd = emulator.getWash(prompt);
  }
catch (Exception e) {
  throw new EmulatorException("getWash(" + prompt + ") " + e);
  }
doWait(Game.wDraw);
Main.handle(45, new ArgList(player, prompt, cd, true));
}

}
