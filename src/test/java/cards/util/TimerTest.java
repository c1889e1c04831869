/*
 * Tests how Timer handles its listeners and how it stops. In a one-shot tick, the first listener
 * removes itself and the second listener must still run. A free-running timer with period 0 must
 * be inactive after stop, once its thread has ended.
 */
package cards.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TimerTest {

    @Test
    public void aListenerThatLeavesDuringATickAndStoppingAFreeRunningTimer() throws Exception {
        Timer timer = new Timer(10, Timer.ONE_SHOT);
        AtomicInteger second = new AtomicInteger();
        timer.addTimerListener(new TimerListener() {
            public void timerTick(TimerEvent e) {
                // Removing this listener during the tick must not skip the second listener's call.
                timer.removeTimerListener(this);
            }
        });
        timer.addTimerListener(e -> second.incrementAndGet());
        timer.start();
        timer.join();
        assertEquals(1, second.get());

        Timer running = new Timer(0, Timer.FREE_RUNNING);
        running.addTimerListener(e -> second.incrementAndGet());
        running.start();
        Thread.sleep(50);
        running.stop();
        running.thread.join(2000);
        assertFalse(running.isActive());
    }
}
