/*
 * One-shot timer. start spawns a thread that wakes every 50 ms and, once the deadline passes,
 * calls onTimeoutNotify with the stored id, unless m_cancel was set first. The volatile m_running
 * and m_cancel flags are shared between the caller and that thread, and cancel blocks until the
 * thread clears m_running.
 */
package com.talvirex.kjava.system;

public class ENOTimeout implements Runnable{
	public TimeoutNotify m_notifier;
	public volatile boolean m_cancel;
	public int m_id;
	public long m_timeout;
	public volatile boolean m_running;
	public ENOTimeout(TimeoutNotify notifier, int id){
		m_notifier = notifier;
		m_id = id;
		m_running = false;
		m_cancel = false;
		m_timeout = 0;
	}

	public final static void wakeupAfter(TimeoutNotify notifier, int id, long timeout){
		ENOTimeout to = new ENOTimeout(notifier, id);
		to.start(timeout);
	}
	public void cancel(){
		m_cancel = true;
		// m_running is cleared only after the callback returns, so calling cancel from inside
		// onTimeoutNotify on the timer thread would wait forever.
		while(m_running){
			try{
				Thread.currentThread().sleep(50);
			}catch(Exception e){
			}
		}
	}
	public void run() {
		while(!m_cancel){
			try{
				Thread.currentThread().sleep(50);
			}catch(Exception e){
			}
			if(System.currentTimeMillis()>m_timeout){
				if(m_notifier!=null)
					m_notifier.onTimeoutNotify(m_id);
				break;
			}
		}
		m_running = false;
	}
	public boolean start(long timeout){
		// Rejects a second start while running and any timeout of 0 or less. The timeout is
		// relative: 2000 sets a deadline 2000 ms from now, reported up to about 50 ms late.
		if(!m_running && timeout>0){
			Thread thread = new Thread(this);
			m_running = true;
			m_cancel = false;
			m_timeout = timeout + System.currentTimeMillis();
			thread.start();
			return true;
		}
		return false;
	}
}
