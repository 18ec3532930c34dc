/*
 * Holds the zoom and pan values for a view, along with pending touch input (taps, long-press
 * points, undo and redo hits), an error-display flag, ad counters and an animation frame counter.
 * Setters that affect what is drawn call setChanged, but observers are only told once someone
 * calls notifyObservers. Tapped coordinates, the hold release and the undo and redo flags are
 * read-once: their getters return the pending value and then clear it. The allowPress flag gates
 * every press, hold and long-click setter.
 */
package com.landera.tapestry;

import android.graphics.RectF;

import java.util.Observable;

public class ZoomState extends Observable {
    private float mZoom;
    private float mZoomX;
    private float mZoomY;
    private float mPanX;
    private float mPanY;
    /**
     * Upper bounds for setPanX and setPanY. They default to 0, so pan stays clamped to 0 until
     * these are set.
     */
    private float maxPanX;
    private float maxPanY;

    private float density = 1.0f;

    // this will be x or y coordinates on button click
    private float pressedX = -1.0f;
    private float pressedY = -1.0f;

    // this will be x or y coordinates on long button click
    private float holdX = -1.0f;
    private float holdY = -1.0f;
    private float holdStartX = -1.0f;
    private float holdStartY = -1.0f;
    private float holdEndX = -1.0f;
    private float holdEndY = -1.0f;
    private int pressCount = 0;

    private boolean holdRelease = false;

    // We will need to distinguish user clicks from onTouch events
    private boolean allowPress = true;

    // We will need to distinguish if an error message is shown
    private boolean showErrors = false;

    // counts of failed and received ads
    private int[] adState = new int[2];

    private boolean longClick = false;

    private RectF rectUndo = null;
    private RectF rectRedo = null;

    // UNDO pressed flag
    private boolean undoPressed = false;
    private boolean redoPressed = false;

    private int animCount = 0;
    /**
     * Frame count after which incAnimCount wraps back to 0, so animCount stays within 0 to 24.
     */
    private final int ANIM_SIZE = 25;

    public float getZoom() {
        return mZoom;
    }

    public float getZoomX() {
        return mZoomX;
    }

    public float getZoomY() {
        return mZoomY;
    }

    public float getPanX() {
        return mPanX;
    }

    public float getPanY() {
        return mPanY;
    }

    public void setZoom(float zoom) {
        if (zoom != mZoom) {
            mZoom = zoom;
            setChanged();
        }
    }

    /**
     * Unlike setZoom and the pan setters, this does not call setChanged. Moving only the zoom
     * centre does not mark the state as changed.
     */
    public void setZoomX(float zoomX) {
        if (zoomX != mZoomX) {
            mZoomX = zoomX;
        }
    }

    public void setZoomY(float zoomY) {
        if (zoomY != mZoomY) {
            mZoomY = zoomY;
        }
    }

    public void setMaxPanX(float max) {
        maxPanX = max;
    }

    public void setMaxPanY(float max) {
        maxPanY = max;
    }

    /**
     * Clamps to the range 0 to maxPanX. For example, with maxPanX 0.5, an input of 0.8 stores 0.5
     * and an input of -0.2 stores 0. The inequality test uses the raw input, so repeating the same
     * out-of-range value still calls setChanged.
     */
    public void setPanX(float panX) {
        if (panX != mPanX) {
            mPanX = Math.min(maxPanX, Math.max(0f, panX));
            setChanged();
        }
    }

    public void setPanY(float panY) {
        if (panY != mPanY) {
            mPanY = Math.min(maxPanY, Math.max(0f,panY));
            setChanged();
        }
    }

    /**
     * Does nothing while allowPress is false. An accepted tap also hides any error message.
     */
    public void setPressedX(float pressedX) {
        if (allowPress) {
            this.pressedX = pressedX;
            showErrors = false;
            setChanged();
        }
    }

    /**
     * Returns the pending tap coordinate and resets it to -1, so a second read returns -1 until
     * the next tap. X and Y are cleared separately, so each must be read once per tap.
     */
    public float getPressedX() {
        float px = pressedX;
        pressedX = -1.0f;
        return px;
    }

    public void setPressedY(float pressedY) {
        if (allowPress) {
            this.pressedY = pressedY;
            showErrors = false;
            setChanged();
        }
    }

    public float getPressedY() {
        float py = pressedY;
        pressedY = -1.0f;
        return py;
    }

    public void setHoldX(float holdX) {
        if (allowPress) {
            this.holdX = holdX;
            showErrors = false;
            setChanged();
        }
    }

    public float getHoldX() {
        return holdX;
    }

    public void setHoldY(float holdY) {
        if (allowPress) {
            this.holdY = holdY;
            showErrors = false;
            setChanged();
        }
    }

    public float getHoldY() {
        return holdY;
    }

    public void setHoldStartX(float startX) {
        if (allowPress) {
            this.holdStartX = startX;
            showErrors = false;
            setChanged();
        }
    }

    public float getHoldStartX() {
        return holdStartX;
    }

    public void setHoldStartY(float startY) {
        if (allowPress) {
            this.holdStartY = startY;
            showErrors = false;
            setChanged();
        }
    }

    public float getHoldStartY() {
        return holdStartY;
    }

    public void setHoldEndX(float endX) {
        if (allowPress) {
            this.holdEndX = endX;
            showErrors = false;
            setChanged();
        }
    }

    public float getHoldEndX() {
        return holdEndX;
    }

    public void setHoldEndY(float endY) {
        if (allowPress) {
            this.holdEndY = endY;
            showErrors = false;
            setChanged();
        }
    }

    public float getHoldEndY() {
        return holdEndY;
    }

    /**
     * The count has no bounds, so decPressCount can take it below zero.
     */
    public void incPressCount() {
        pressCount++;
        setChanged();
    }

    public void decPressCount() {
        pressCount--;
        setChanged();
    }

    public int getPressCount() {
        return pressCount;
    }

    public boolean getAllowPress() {
        return allowPress;
    }

    public void setAllowPress(boolean ap) {
        allowPress = ap;
    }

    public boolean getShowErrors() {
        return showErrors;
    }

    public void setShowErrors(boolean show) {
        showErrors = show;
        setChanged();
    }

    /**
     * Adds to the running totals rather than replacing them.
     */
    public void addAdState(int failed, int recieved) {
        adState[0] += failed;
        adState[1] += recieved;
    }

    /**
     * Returns the internal array itself, so any writes by the caller change this state.
     */
    public int[] getAdState() {
        return adState;
    }

    /**
     * Switching from true to false records a hold release for getHoldRelease. Setting false when
     * already false does not.
     */
    public void setLongClick(boolean longClick) {
        if (allowPress) {
            if (this.longClick && !longClick) {
                holdRelease = true;
            }
            this.longClick = longClick;
            showErrors = false;
            setChanged();
        }
    }

    public boolean getLongClick() {
        return longClick;
    }

    /**
     * Read-once: the first call after a release returns true, and later calls return false.
     */
    public boolean getHoldRelease() {
        boolean hr = holdRelease;
        holdRelease = false;
        return hr;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public float getDensity() {
        return density;
    }

    /**
     * Creates the rectangle on first use and reuses it afterwards. getRectUndo returns null until
     * this has been called.
     */
    public void setRectUndo(float left, float top, float right, float bottom) {
        if (rectUndo == null) {
            rectUndo = new RectF();
        }
        rectUndo.left = left;
        rectUndo.top = top;
        rectUndo.right = right;
        rectUndo.bottom = bottom;
    }

    public RectF getRectUndo() {
        return rectUndo;
    }

    public void setRectRedo(float left, float top, float right, float bottom) {
        if (rectRedo == null) {
            rectRedo = new RectF();
        }
        rectRedo.left = left;
        rectRedo.top = top;
        rectRedo.right = right;
        rectRedo.bottom = bottom;
    }

    public RectF getRectRedo() {
        return rectRedo;
    }

    public void setUndoPressed() {
        undoPressed = true;
    }

    /**
     * Read-once: returns true once after setUndoPressed, then false.
     */
    public boolean isUndoPressed() {
        boolean ret = undoPressed;
        undoPressed = false;
        return ret;
    }

    public void setRedoPressed() {
        redoPressed = true;
    }

    /**
     * Read-once, like isUndoPressed.
     */
    public boolean isRedoPressed() {
        boolean ret = redoPressed;
        redoPressed = false;
        return ret;
    }

    public void resetAnimCount() {
        animCount = 0;
        setChanged();
    }

    /**
     * Wraps at ANIM_SIZE, so a count of 24 becomes (24 + 1) % 25 = 0.
     */
    public void incAnimCount() {
        animCount = (animCount+1)%ANIM_SIZE;
        setChanged();
    }

    public int getAnimCount() {
        return animCount;
    }
}
