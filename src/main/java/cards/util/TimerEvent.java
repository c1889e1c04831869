/*
 * A fresh event is built for each listener on every tick, with the firing Timer as its source.
 */
package cards.util;

import java.util.EventObject;

public class TimerEvent extends EventObject {

    /**
     * Construct the event
     */
    public TimerEvent(Timer timer) {
		super(timer);
    }
}
