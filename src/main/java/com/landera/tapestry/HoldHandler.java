package com.landera.tapestry;

import android.os.Handler;
import android.os.Message;

/** Message handler */
public class HoldHandler extends Handler {
    /** Action when user clicks on the screen */
    public static final int ACTION_CLICK = 1;
    /** Action when user releases the screen */
    public static final int ACTION_RELEASE = 2;
    /** Action when user holds a click long enough */
    public static final int ACTION_HOLD_OK = 3;
    /** Action to animate an outline for long click */
    public static final int ACTION_ANIMATE = 4;
    
    /** Zoom state. */
    private ZoomState mState;
    
    /** Long click listener */
    private LongClickWatcher lcw;
    
    /** Constructor
     * 
     * @param aState                zoom state
     */
    public HoldHandler(ZoomState aState) {
        super();
        this.mState = aState;
    }
    
    /** Method to set the long click watcher
     * 
     * @param lcw                   long click watcher
     */
    public void setLongClickWatcher(LongClickWatcher lcw) {
        this.lcw = lcw;
    }
    
    /** {@inheritDoc} */
    @Override
    public void handleMessage(Message msg) {
        // get an action
        int action = msg.what;
        // and treat it
        switch (action) {
            case ACTION_CLICK:
                lcw.shouldCount(true);
                mState.setLongClick(false);
                lcw.animate(false);
                break;
            case ACTION_RELEASE:
                // A release stops counting before the hold threshold. Any long click and its
                // animation end here too.
                lcw.shouldCount(false);
                mState.setLongClick(false);
                lcw.animate(false);
                break;
            case ACTION_HOLD_OK:
                // Reached after six counted 100 ms ticks. The animation count starts again from
                // zero and ticks begin arriving as ACTION_ANIMATE.
                mState.setLongClick(true);
                mState.resetAnimCount();
                lcw.animate(true);
                mState.notifyObservers();
                break;
            case ACTION_ANIMATE:
                // Sent once per 100 ms tick while animation is on.
                mState.incAnimCount();
                mState.notifyObservers();
                break;
                
            default:
                break;
        }
        super.handleMessage(msg);
    }
    
}
