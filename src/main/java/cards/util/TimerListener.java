/*
 * Receives each Timer tick, called on the timer thread while the Timer's lock is held.
 */
package cards.util;

import java.util.EventListener;

public interface TimerListener extends EventListener {

  public void timerTick(TimerEvent event);
}
