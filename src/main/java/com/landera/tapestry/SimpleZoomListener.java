/*
 * Turns touch events on the puzzle view into pan, pinch-zoom, tap and hold updates on a shared
 * ZoomState, and sends HoldHandler messages alongside them. ACTION_DOWN records where a hold
 * starts. ACTION_MOVE then either extends a long-click hold, rescales around the pinch focal
 * point, or pans once the finger passes a small threshold. ACTION_UP turns a plain tap into an
 * undo press, a redo press or a pressed point. Only the first two fingers are tracked for zooming.
 * setZoomState must be called before the first event, because every branch dereferences mState.
 */
package com.landera.tapestry;

import android.view.MotionEvent;
import android.view.View;

public class SimpleZoomListener implements View.OnTouchListener {

	/**
	 * Pointer indices (as passed to MotionEvent.getX(int)) of the two pinch fingers; both are -1
	 * while no pinch is active.
	 */
	private int[]  pids = {-1, -1};
	private float[] zoomX = {-1, -1};
	private float[] zoomY = {-1, -1};
	private boolean moving = false;
	private boolean zooming = false;
	/**
	 * Finger distance at the last zoom step, so each move scales by the ratio to the previous move
	 * and not to the pinch start.
	 */
	private float startDist;
	
	/**
	 * Screen position of the last pan step, used to compute the next delta; -1 marks that a pinch
	 * just ended and the next move must re-anchor here instead of panning.
	 */
	private float mX;
	private float mY;
	
    private ZoomState mState;
    /**
     * Cleared as soon as a drag or pinch starts, so lifting the finger afterwards is not also
     * reported as a tap.
     */
    private boolean allowPress = true;
    /**
     * Screen density, scaling the 6-pixel drag threshold; for example, density 2 needs a 12-pixel
     * move before panning begins.
     */
    private float density = 1;
    

    private LongClickWatcher longClickWatcher = null; 
    
    private HoldHandler handler;   
    
    /**
     * The long-click watcher is created and started here with the same handler, so callers only
     * need to supply the density and the handler.
     */
    public SimpleZoomListener(float pDensity, HoldHandler pHandler) {
    	density = pDensity;
    	handler = pHandler;
    	
    	longClickWatcher = new LongClickWatcher(handler);
    	longClickWatcher.start();
    }

    public void setZoomState(ZoomState state) {
        mState = state;
    }

    public boolean onTouch(View v, MotionEvent event) {
    	
    	// onTouch Threading
    	// 1					(1 - x1,y1)
    	// 1, 2					(2 - x2,y2)
    	// 1, 2					(1 - x1,y1)
    	// 2					(2 - x2,y2)
    	int action = event.getAction();
    	float x = event.getX();
    	float y = event.getY();
    	
    	switch (action & MotionEvent.ACTION_MASK) {
        	case MotionEvent.ACTION_DOWN: {
        		mState.incPressCount();
        		mState.notifyObservers();
        		mX = x;
        		mY = y;
        		moving = false;
        		zooming = false;
        		allowPress = true;
        		
        		// The hold point is kept twice: in screen coordinates, and in content coordinates
        		// (pan offset plus touch point) as both start and end, so a hold with no movement
        		// spans zero distance.
        		mState.setHoldX(mX);
        		mState.setHoldY(mY);
        		
        		float rx = mState.getPanX()+x;
            	float ry = mState.getPanY()+y;
        		
        		mState.setHoldStartX(rx);
        		mState.setHoldStartY(ry);
        		
        		mState.setHoldEndX(rx);
        		mState.setHoldEndY(ry);
        		
        		handler.sendEmptyMessage(HoldHandler.ACTION_CLICK);
        		break;
        	}
        	case MotionEvent.ACTION_POINTER_UP:
               	// For pointer actions, the upper byte of getAction() carries the index of the
               	// finger that changed.
               	int pid = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
               	// This maps the lifted index onto the pinch pair. With pids {0,1}, lifting finger
               	// 0 or 1 ends the pinch, while lifting a third finger (index 2) matches neither,
               	// so only the press count drops.
               	if (pid == pids[0]) {
               		pid = pids[1]; 
               	}
       			if (pid == pids[0] || pid == pids[1] ) {
               		pids[0] = -1;
               		pids[1] = -1;
               		startDist = 0;
               		zooming = false;
               		// Setting mX and mY to -1 with moving true makes the next ACTION_MOVE
               		// re-anchor at the remaining finger, so the view does not jump by the gap
               		// between the two fingers.
               		mX = -1;
               		mY = -1;
               		moving = true;
               	}
       			mState.decPressCount();
       			handler.sendEmptyMessage(HoldHandler.ACTION_RELEASE);
       			mState.notifyObservers();
       			break;
        	case MotionEvent.ACTION_UP: 
        		mState.decPressCount();
        		// A release counts as a tap only if no long click fired and the gesture never
        		// became a drag or pinch.
        		if (!mState.getLongClick() && allowPress) {
                	// The undo and redo rectangles are tested against raw screen coordinates,
                	// while board presses are stored in content coordinates.
                	if (mState.getRectUndo() != null && mState.getRectUndo().contains(x, y)) {
                		mState.setUndoPressed();
                	} else if (mState.getRectRedo() != null && mState.getRectRedo().contains(x, y)) {
                		mState.setRedoPressed();
                	} else {
                		float rx = mState.getPanX()+x;
                		float ry = mState.getPanY()+y;
            			mState.setPressedX(rx);
            			mState.setPressedY(ry);
                	}
        		}
        		
        		handler.sendEmptyMessage(HoldHandler.ACTION_RELEASE);
        		
        		mState.notifyObservers();
        		
        		break;
        	case MotionEvent.ACTION_MOVE:
        		// During a long click, moves only stretch the hold end and never pan or zoom.
        		if (mState.getLongClick()) {
            		float rx = mState.getPanX()+x;
            		float ry = mState.getPanY()+y;
                	
            		mState.setHoldEndX(rx);
            		mState.setHoldEndY(ry);
         			
            		mState.notifyObservers();
            		break;
        		}
        		
        		if (zooming) {
                	for(int i=0; i<pids.length; i++) {
                		zoomX[i] = event.getX(pids[i]);
                		zoomY[i] = event.getY(pids[i]);
                	}
                    float newDist = calcDistance();
                    // ix and iy are the unscaled content coordinates under the focal point; after
                    // rescaling, the pan is set so that the same point stays under it. For
                    // example, with pan 0, focal x 100 and zoom 1, ix is 100; if the finger
                    // distance goes from 200 to 300, the zoom becomes 1.5 and panX becomes 150 -
                    // 100 = 50.
                    float ix = (mState.getPanX() + mState.getZoomX()) / mState.getZoom();
                    float iy = (mState.getPanY() + mState.getZoomY()) / mState.getZoom();
                    mState.setZoom(mState.getZoom()*(newDist/startDist));
                    mState.setPanX(ix * mState.getZoom() - mState.getZoomX());
                    mState.setPanY(iy * mState.getZoom() - mState.getZoomY());
                    
                    startDist = newDist;
           			handler.sendEmptyMessage(HoldHandler.ACTION_RELEASE);

                    mState.notifyObservers();
        		} else if (moving && (mX == -1 || mY == -1)) {
        			// previous touch was canceled
               		mX = x;
               		// This only re-anchors after a pinch ended; no pan is applied on this event.
               		mY = y;
           			handler.sendEmptyMessage(HoldHandler.ACTION_RELEASE);
        		} else if (moving || Math.abs(x - mX) > 6*density || Math.abs(y - mY) > 6*density) {
        			
        			// Once the threshold is passed, moving stays true, so every later move pans by
        			// the full delta. The pan is decreased by the delta so the content follows the
        			// finger.
        			moving = true;
        			allowPress = false;
        			float dx = x - mX;
        			float dy = y - mY;
        			mState.setPanX(mState.getPanX() - dx);
        			mState.setPanY(mState.getPanY() - dy);
        			
        			handler.sendEmptyMessage(HoldHandler.ACTION_RELEASE);

        			mState.notifyObservers();
                	mX = x;
                	mY = y;
        		}        	
        		break;

        	case MotionEvent.ACTION_POINTER_DOWN:
        		mState.incPressCount();
        		if (!zooming) {
        			zooming = true;
        			moving = true;
        			allowPress = false;
                	// The earlier finger is index 0 unless the new finger took index 0, in which
                	// case it is 1. For example, a second finger arriving at index 1 gives pids
                	// {0,1}. Further fingers are ignored while zooming is true.
                	pids[0] = (action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == 0 ? 1 : 0;
                	pids[1] = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                	for(int i=0; i<pids.length; i++) {
                		zoomX[i] = event.getX(pids[i]);
                		zoomY[i] = event.getY(pids[i]);
                	}
            		// The focal point is the first finger's position at pinch start and is not
            		// moved during the pinch.
            		mState.setZoomX(zoomX[0]);
            		mState.setZoomY(zoomY[0]);
                    startDist = calcDistance();
        		}
                handler.sendEmptyMessage(HoldHandler.ACTION_RELEASE);
                mState.notifyObservers();
        		break;
    	}
        // Every event is consumed, so the view receives the whole gesture, including the later
        // pointer events.
        return true;
    }
    
    /**
     * Euclidean distance between the two tracked fingers in zoomX and zoomY.
     */
    private float calcDistance() {
    	float dX = zoomX[0] - zoomX[1];
    	float dY = zoomY[0] - zoomY[1];
    	
    	return (float)Math.sqrt((dX*dX + dY*dY));
   	}

}
