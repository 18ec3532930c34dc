package com.landera.tapestry;

/** Long click watcher */
public class LongClickWatcher extends Thread {
    
    /** Messenger */
    private HoldHandler handler;
    
    /** Minor counter to count each 100 ms */
    private byte times = 0;
    /** Flag indicating whether the counter should do minor count. */
    private boolean shouldCount = false;
    /** Flag, whether the user wants to animate long click */
    private boolean animate = false;
    
    /** Constructor
     * 
     * @param handler   handler
     */
    public LongClickWatcher(HoldHandler handler) {
        this.handler = handler;
        this.handler.setLongClickWatcher(this);
    }
    
    /** {@inheritDoc} */
    @Override
    public void run() {
        // The loop never exits, and an interrupt only cuts one sleep short. Each pass is one 100
        // ms tick.
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            if (shouldCount) {
                times++;
            }
            // Animation ticks are sent whether or not counting is on.
            if (animate) {
                handler.sendEmptyMessage(HoldHandler.ACTION_ANIMATE);
            }
            // Six counted ticks, about 600 ms, make a hold. It is reported once, then counting
            // stops until the next press.
            if (times == 6) {
                handler.sendEmptyMessage(HoldHandler.ACTION_HOLD_OK);
                shouldCount = false;
                times = 0;
            }
        }
    }
    
    /** Method to set the flag indicating whether the counter should do minor counting.
     * 
     * @param shouldCount   the flag
     */
    public synchronized void shouldCount(boolean shouldCount) {
        this.shouldCount = shouldCount;
        if (this.shouldCount) {
            // A new press always gets the full six ticks, even if an earlier count was cut off.
            times = 0;
        }
        
    }

    /** Method to set whether the long click should be animated.
     * 
     * @param animate   the flag
     */
    public synchronized void animate(boolean animate) {
        this.animate = animate;
    }
}
