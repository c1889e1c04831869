package cards.util;

import java.util.Vector;

/**
 * Ticks run on a thread made in the constructor, so start() works only once per Timer.
 */
public class Timer implements Runnable {
	
	public final static byte ONE_SHOT = 0;
	public final static byte FREE_RUNNING = 1;
	
	protected long interval;
	protected byte mode;
	protected Vector<TimerListener> timerListeners;
	
	protected Thread thread;
	
	public Timer() {
		this.timerListeners = new Vector<TimerListener>();
		this.thread = new Thread(this);
	}

	public Timer(long interval, byte mode) {
		this.setInterval(interval);
		this.setMode(mode);
		this.timerListeners = new Vector<TimerListener>();
		this.thread = new Thread(this);
	}
	
	public long getInterval() {
		return this.interval;
	}

	public void setInterval(long interval) {
		// Negative values become 0, and with 0 the loop never sleeps.
		this.interval = interval < 0 ? 0 : interval;
	}

	public byte getType() {
		return this.mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}
	
	public synchronized void addTimerListener(TimerListener listener) {
		this.timerListeners.addElement(listener);
	}
	
	public synchronized void removeTimerListener(TimerListener listener) {
		this.timerListeners.removeElement(listener);
	}
	
	public void start() {
		this.thread.start();
	}
	
	public void join() {
		try {
			this.thread.join();
		} 
		catch (InterruptedException e) {
			// The caller's interrupt is kept; the timer may still run.
			Thread.currentThread().interrupt();
		}
	}
	
	public void stop() {
		// This ends run() through the sleep, or at the end of a tick when no sleep is due; an
		// interrupt during a tick makes the next sleep throw at once.
		this.thread.interrupt();
	}
	
	public boolean isActive() {
		return this.thread.isAlive();
	}
	
	public void run() {
		long delta = this.interval;
		
		do {
			if(delta > 0) {
				try {
					Thread.sleep(delta);
				} 
				catch (InterruptedException e) {
					// interrupted by stop(): end the thread
					break;
				}
			}
			long t = System.currentTimeMillis();
			
			synchronized(this) {
				// A copy, so a listener that removes itself does not make the next one miss the
				// tick.
				for (Object listener : this.timerListeners.toArray()) {
					((TimerListener) listener).timerTick(new TimerEvent(this));
				}
			}		

			// Checked after notifying, so ONE_SHOT fires exactly once; any other mode repeats.
			if(this.mode == ONE_SHOT) {
				break;
			}
			
			t = System.currentTimeMillis() - t;
	        
			// subtract the time spent notifying listeners from the next wait
			delta = this.interval - t;
		} while (!this.thread.isInterrupted());
	}
	
}
