/*
 * Draws an interactive grid puzzle in which the player marks each cell as a box or as empty, with
 * lists of clue numbers above and to the left of the grid and number strips along the bottom and
 * right edges. The player's actions are not applied in the input handlers; they are stored in a
 * shared ZoomState. Each change to that ZoomState triggers update(), which calls invalidate(), and
 * onDraw then applies the pending tap, long-press drag, undo or redo before repainting. Every cell
 * change refreshes the per-row and per-column done markers and pushes a text entry onto the undo
 * list. The grid state, undo list and redo list can each be saved to and restored from plain
 * strings. setZoomState has to be called before the view draws and before setPuzzle or resetState,
 * because those read the zoom state directly.
 */
package com.landera.tapestry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

/**
 * Observes the ZoomState given to setZoomState so that every pan, zoom or press it records leads
 * to a redraw.
 */
public class TapestryView extends View implements Observer
{
    /**
     * Cell values cycle 0, 1, 2, 0 through modulo STATE_COUNT, and they are written as single
     * digits in the saved state strings.
     */
    public static final byte STATE_UNTOUCHED = 0;
    public static final byte STATE_BOX = 1;
    public static final byte STATE_EMPTY = 2;
    public static final byte STATE_COUNT = 3;

    /**
     * Indexed as state[row][column], so rows follow the puzzle height and columns follow the
     * puzzle width.
     */
    private byte[][] state;
    /**
     * Labels "1" to "n" for the bottom and right number strips, built by calcRectSize.
     */
    private String[] nums;
    private Puzzle puzzle;
    private Bitmap bmp;
    private Bitmap bmp_ok;
    private Bitmap bmp_cancel;
    private Bitmap bmp_undo_on;
    private Bitmap bmp_undo_off;
    private Bitmap bmp_redo_on;
    private Bitmap bmp_redo_off;
    
    /**
     * Cells that getErrors(true) found to contradict the solution; onDraw outlines them in red
     * while the ZoomState reports showErrors.
     */
    private ArrayList<Point> errList;
    
    /**
     * A value of -1 means the size is not yet computed; onDraw calls calcRectSize whenever this is
     * not positive, and setPuzzle sets it back to -1 to force a new layout.
     */
    private int rectSize = -1;
    private Paint paintClueFill;
    private Paint paintClueStroke;
    private Paint paintClueFillGreen;
    private Paint paintClueFillRed;
    private Paint paintHoldAction;
    private Paint paintHoldSelection;

    /**
     * Copied from the ZoomState on every draw. The offsets are pan divided by zoom, so they are in
     * unzoomed pixels like rectSize.
     */
    private float zoom = 1f;
    private int maxOffsetX = 0;
    private int maxOffsetY = 0;
    private float offsetX = 0;
    private float offsetY = 0;

    /**
     * One entry per column (doneHor) and one per row (doneVert), holding one of the DONE_* values
     * set by checkDoneHor and checkDoneVert.
     */
    private byte[] doneHor;
    private byte[] doneVert;	
    private final byte DONE_NO = 0;
    private final byte DONE_YES_OK = 1;
    private final byte DONE_YES_FALSE = 2;
    
    private ZoomState mState;
    private Tapestry tapestry;
    /**
     * Controls whether the solved dialog may still appear; it is cleared once the dialog is shown,
     * or when a loaded state already has every cell marked.
     */
    private boolean showAlert = true;
    
    /**
     * Stacks of encoded actions whose last element is the top. An entry is either "x:y:v" for one
     * cell or "x1-x2:y1-y2:digits" for a rectangle in row-major order, and it always holds the
     * values a cell had before the change.
     */
    private ArrayList<String> listUndo;
    private ArrayList<String> listRedo;
    

    // *********** CONSTRUCTORS **************

    public TapestryView(Context context, AttributeSet attrs)
    {
        // Constructor used for layout inflation. Without a puzzle, initState does nothing and
        // onDraw returns early until setPuzzle is called.
        this(context, attrs, null, null);
    }

    public TapestryView(Context context, AttributeSet attrs, Puzzle puz)
    {
        this(context, attrs, puz, null);
    }

    public TapestryView(Context context, AttributeSet attrs, Puzzle puz, String pState)
    {
        // puzzle is assigned before initState because initState reads the puzzle's dimensions and
        // solution.
        super(context, attrs);
        puzzle = puz;
        initState(pState);
        // The bitmaps are decoded once. The size of bmp_undo_off also sets the undo and redo
        // button areas in calcRectSize.
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.square3);
        bmp_ok = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_ok);
        bmp_cancel = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_cancel);
        bmp_undo_on = BitmapFactory.decodeResource(getResources(), R.drawable.undo_on);
        bmp_undo_off = BitmapFactory.decodeResource(getResources(), R.drawable.undo_off);
        bmp_redo_on = BitmapFactory.decodeResource(getResources(), R.drawable.redo_on);
        bmp_redo_off = BitmapFactory.decodeResource(getResources(), R.drawable.redo_off);
        errList = new ArrayList<Point>();

        // The light grey fill marks clue strips of unfinished lines, and the light grey stroke
        // outlines finished ones.
        paintClueFill = new Paint();
        paintClueFill.setColor(Color.LTGRAY);
        paintClueFill.setStyle(Paint.Style.FILL);
        paintClueFill.setAntiAlias(true);

        paintClueStroke = new Paint();
        paintClueStroke.setColor(Color.LTGRAY);
        paintClueStroke.setStyle(Paint.Style.STROKE);
        paintClueStroke.setAntiAlias(true);
        
        // Pale green and pale red fills are set up here alongside the other clue paints.
        paintClueFillGreen = new Paint();
        paintClueFillGreen.setColor(Color.rgb(224, 255, 224));
        paintClueFillGreen.setStyle(Paint.Style.FILL);
        paintClueFillGreen.setAntiAlias(true);
        
        paintClueFillRed = new Paint();
        paintClueFillRed.setColor(Color.rgb(255, 224, 224));
        paintClueFillRed.setStyle(Paint.Style.FILL);
        paintClueFillRed.setAntiAlias(true);
        
        // The blue stroke draws the arrows and the circle of a long press. The dark grey fill at
        // alpha 127 (about half opacity) shades the selected rectangle.
        paintHoldAction = new Paint();
        paintHoldAction.setColor(Color.BLUE);
        paintHoldAction.setStyle(Paint.Style.STROKE);
        paintHoldAction.setAntiAlias(true);
        paintHoldAction.setStrokeWidth(3);

        paintHoldSelection = new Paint();
        paintHoldSelection.setColor(Color.DKGRAY);
        paintHoldSelection.setStyle(Paint.Style.FILL);
        paintHoldSelection.setAntiAlias(true);
        paintHoldSelection.setStrokeWidth(3);
        paintHoldSelection.setAlpha(127);
        
        // Both lists start empty, so the undo and redo icons are drawn in their "off" form.
        listUndo = new ArrayList<String>();
        listRedo = new ArrayList<String>();
        
        setFocusable(true);
    }

    /**
     * Needed before a puzzle is solved, because the "Next" button of the solved dialog calls
     * tapestry.startNextPuzzle().
     */
    public void setTapestry(Tapestry tapestry)
    {
        this.tapestry = tapestry;
    }
    
    // *********** INITS **************

    private void initState(String pState)
    {
        // With no puzzle, nothing is initialised and state stays null.
        if (puzzle != null)
        {
            // init doneHor[] && doneVert[]
            initDone();
            // init state[][]
            if (pState == null)
            {
                // new clear state
                state = new byte[puzzle.getPuzzleHeight()][];
                // A fresh grid has puzzle-height rows of puzzle-width cells, all STATE_UNTOUCHED.
                for (int i=0;i<state.length;i++)
                {
                    state[i] = new byte[puzzle.getPuzzleWidth()];
                    for (int j=0;j<state[i].length;j++)
                    {
                        state[i][j] = STATE_UNTOUCHED;
                    }
                }
            } else
            {
                // state exists
                StringTokenizer stok = new StringTokenizer(pState,",");
                state = new byte[stok.countTokens()][];
                int i = 0, cnt = 0;
                while (stok.hasMoreTokens())
                {
                    String tok = stok.nextToken();
                    state[i] = new byte[tok.length()];
                    for (int j=0;j<tok.length();j++)
                    {
                        state[i][j] = Byte.parseByte(tok.substring(j,j+1));
                        // Counts marked cells, meaning cells that are either a box or empty.
                        if (state[i][j] != STATE_UNTOUCHED) cnt++;
                    }
                    i++;
                }
                // When every cell of the puzzle is marked (for example, 25 non-zero digits for a
                // 5×5 puzzle), the puzzle is treated as finished: presses are blocked and the
                // solved dialog is suppressed.
                if (cnt == (puzzle.getPuzzleHeight() * puzzle.getPuzzleWidth()))
                {
                    mState.setAllowPress(false);
                    showAlert = false;
                }
                
            }
            
            // Recomputes every column and row marker so that a loaded state shows the correct
            // check and cross icons at once.
            for (int h=0;h<puzzle.getPuzzleWidth();h++)
            {
                checkDoneHor(h);
            }
            for (int v=0;v<puzzle.getPuzzleHeight();v++)
            {
                checkDoneVert(v);
            }
            
        }
    }
    
    /**
     * Existing arrays are reused when their length still matches the puzzle; otherwise new ones
     * are allocated. Either way, every entry ends as DONE_NO.
     */
    private void initDone()
    {
        if (doneHor == null || doneHor.length != puzzle.getPuzzleWidth())
        {
            doneHor = new byte[puzzle.getPuzzleWidth()];
        }
        for (int i=0;i<doneHor.length;i++)
            doneHor[i] = DONE_NO;
        if (doneVert == null || doneVert.length != puzzle.getPuzzleHeight())
        {
            doneVert = new byte[puzzle.getPuzzleHeight()];
        }
        for (int i=0;i<doneVert.length;i++)
            doneVert[i] = DONE_NO;
    }

    /**
     * The cell side must fit the grid, the clue area (maxHor rows above and maxVert columns to the
     * left) and two extra cells: one margin for the done icons and one for the number strip. For
     * example, a height of 800 px with 10 rows and maxHor 3 gives 800/15 = 53. The result is never
     * below 20 px, even if the grid then overflows the view.
     */
    private void calcRectSize()
    {
        // two margins
        int h = getHeight() / (puzzle.getPuzzleHeight() + 2 + puzzle.getMaxHor());
        // two margins
        int w = getWidth() / (puzzle.getPuzzleWidth() + 2 + puzzle.getMaxVert());
        rectSize = Math.max(Math.min(h, w), 20);
        // Sized to the larger dimension, so both the column strip and the row strip can index it.
        nums = new String[Math.max(puzzle.getPuzzleWidth(), puzzle.getPuzzleHeight())];
        for (int i=0;i<nums.length;i++)
        {
            nums[i] = String.valueOf(i+1);
        }
        // Each button is half the bitmap's size, scaled by the density held in the ZoomState. Undo
        // sits in the top-left corner and redo in the top-right corner.
        float right = bmp_undo_off.getWidth()/2f * mState.getDensity();
        float bottom = bmp_undo_off.getHeight()/2f * mState.getDensity();
        mState.setRectUndo(0, 0, right, bottom);
        mState.setRectRedo(this.getWidth() - right, 0, this.getWidth(), bottom);
        
    }

    // *********** DRAWING **************
    
    protected void onDraw(Canvas canvas)
    {
        // Nothing can be drawn without a puzzle.
        if (puzzle == null)
        {
            return;
        }
        // The size is computed lazily because getWidth() and getHeight() only hold real values
        // after layout.
        if (rectSize <= 0)
        {
            calcRectSize();
        }
        int smx=0, rmx=0;
        int smy=0, rmy=0;
        float hx=0, hy=0;

        // Input is applied here, inside drawing. A ZoomState change leads to update(), then
        // invalidate(), then this method.
        if (mState != null)
        {
            zoom = mState.getZoom();
            offsetX = mState.getPanX() / zoom;
            offsetY = mState.getPanY() / zoom;
            // maxx and maxy are the full content size in zoomed pixels. The maximum pan is how far
            // that overflows the view, and it is 0 when the content fits.
            int maxx = (int)(rectSize * (puzzle.getPuzzleWidth() + 2 + puzzle.getMaxVert()) * zoom);
            int maxy = (int)(rectSize * (puzzle.getPuzzleHeight() + 2 + puzzle.getMaxHor()) * zoom);
            maxOffsetX = Math.max(0, maxx - this.getWidth());
            maxOffsetY = Math.max(0, maxy - this.getHeight());
            mState.setMaxPanX(maxOffsetX);
            mState.setMaxPanY(maxOffsetY);
            
            boolean holdRelease = mState.getHoldRelease();
            
            float px, py;
            int mx, my;
            
            // A short press is handled here, and a long press or a drag release is handled in the
            // else branch. Undo takes the top entry, writes its stored values back, and pushes the
            // values it replaced onto redo; redo does the reverse.
            if (!mState.getLongClick() && !holdRelease)
            {
                if (mState.isUndoPressed())
                {
                    if (listUndo.size() > 0)
                    {
                        // getUndoRedoString(String) returns an entry of the same shape holding the
                        // values it overwrote, so applying it from the other list reverses the
                        // step.
                        String ur = getUndoRedoString(listUndo.remove(listUndo.size()-1));
                        listRedo.add(ur);
                    }
                } else
                if (mState.isRedoPressed())	
                {
                    if (listRedo.size() > 0)
                    {
                        String ur = getUndoRedoString(listRedo.remove(listRedo.size()-1));
                        listUndo.add(ur);
                    }
                } else
                {
                    // A coordinate of -1 means no tap is pending.
                    px = mState.getPressedX();
                    py = mState.getPressedY();
                    if (px != -1 && py != -1)
                    {
                        // Screen to cell: divide by zoom, subtract the clue area of maxVert+1
                        // columns (or maxHor+1 rows), then divide by rectSize. A cast to int
                        // truncates toward zero, so negative values are shifted by 1 first to
                        // round down: -0.5 becomes -1.5 and then -1, where a plain cast would give
                        // 0.
                        px = px / zoom;
                        py = py / zoom;
                        px = (px - rectSize * (puzzle.getMaxVert() + 1))/ rectSize;
                        py = (py - rectSize * (puzzle.getMaxHor() + 1)) / rectSize;
                        mx = (int)(px < 0 ? px - 1 : px);
                        my = (int)(py < 0 ? py - 1 : py);
                        // Only taps inside the grid change a cell. The old value is recorded
                        // before the change, and redo is cleared because a new action ends the
                        // redo history.
                        if (my >= 0 && my < state.length && mx >= 0 && mx < state[my].length)
                        {
                            listUndo.add(getUndoRedoString(mx, my));
                            if (listRedo.size() > 0)
                                listRedo.clear();
                            // Cycles untouched → box → empty → untouched; for example, 2 becomes
                            // (2+1)%3 = 0.
                            state[my][mx] = (byte)((state[my][mx] + 1) % STATE_COUNT);
                            checkDoneHor(mx);
                            checkDoneVert(my);
                        } else if (my == -2 && mx == -2)
                        {
                            CharSequence text = "Failed = " + mState.getAdState()[0] + "\nRecieved = " + mState.getAdState()[1];
                            Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT );
                            toast.show();
                            
                        }
                    }
                }
            } else
            {
                // hx and hy are the finger position, used only for drawing. The start and end
                // points are converted to cells with the same formula as a tap.
                hx = mState.getHoldX();
                hy = mState.getHoldY();
                px = mState.getHoldStartX();
                py = mState.getHoldStartY();
                if (px != -1 && py != -1)
                {
                    px = px / zoom;
                    py = py / zoom;
                    px = (px - rectSize * (puzzle.getMaxVert() + 1)) / rectSize;
                    py = (py - rectSize * (puzzle.getMaxHor() + 1)) / rectSize;
                    smx = (int)(px < 0 ? px - 1 : px);
                    smy = (int)(py < 0 ? py - 1 : py);
                    // If the start cell lies outside the grid, holdRelease is cleared so that the
                    // release changes nothing.
                    if (smy < 0 || smy >= state.length || smx < 0 || smx >= state[smy].length)
                    {
                        holdRelease = false;
                    }
                }
                px = mState.getHoldEndX();
                py = mState.getHoldEndY();
                if (px != -1 && py != -1)
                {
                    px = px / zoom;
                    py = py / zoom;
                    px = (px  - rectSize * (puzzle.getMaxVert() + 1)) / rectSize;
                    py = (py - rectSize * (puzzle.getMaxHor() + 1)) / rectSize;
                    rmx = (int)(px < 0 ? px - 1 : px);
                    rmy = (int)(py < 0 ? py - 1 : py);
                    // The end cell must also lie inside the grid for the release to apply.
                    if (rmy < 0 || rmy >= state.length || rmx < 0 || rmx >= state[rmy].length)
                    {
                        holdRelease = false;
                    }
                }
                // The start cell's value, read before the corners are sorted, is the value to
                // fill. The corners are then sorted so that smx<=rmx and smy<=rmy, and the whole
                // rectangle is recorded before any change.
                if (holdRelease)
                {
                    byte sts = state[smy][smx];
                    if (smx > rmx)
                    {
                        mx = smx;
                        smx = rmx;
                        rmx = mx;
                    }
                    if (smy > rmy)
                    {
                        my = smy;
                        smy = rmy;
                        rmy = my;
                    }
                    listUndo.add(getUndoRedoString(smx, rmx, smy, rmy));
                    if (listRedo.size() > 0)
                        listRedo.clear();
                    for (int i=smy;i<=rmy;i++)
                    {
                        for (int j=smx;j<=rmx;j++)
                        {
                            // Starting on an untouched cell clears every cell in the rectangle.
                            // Otherwise only untouched cells take the start value and marked cells
                            // keep theirs; for example, a drag from a box over an empty cell
                            // leaves that cell empty.
                            if (sts == STATE_UNTOUCHED)
                            {
                                state[i][j] = STATE_UNTOUCHED;
                            } else if (state[i][j] == STATE_UNTOUCHED)
                            {
                                state[i][j] = sts;
                            }
                        }
                    }
                    // Every row and column the rectangle touched may have changed its done state.
                    for (int i=smy;i<=rmy;i++)
                    {
                        checkDoneVert(i);
                    }
                    for (int j=smx;j<=rmx;j++)
                    {
                        checkDoneHor(j);
                    }
                    
                }
            }
        }

        canvas.drawColor(Color.WHITE);		
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        Rect r = new Rect();
        RectF rf = new RectF();
        // The inset of the cross drawn in empty cells is 20% of the zoomed cell size on each side.
        float xSize = rectSize * 0.2f * zoom;
        int cntDone = 0;
        // check if all the boxes are pressed
        int cntBoxes = 0;
        boolean puzzleIsDone = false;
        for (int i=0;i<state.length;i++)
            for (int j=0;j<state[i].length;j++)
                if (state[i][j] == STATE_BOX) cntBoxes++;
        if (cntBoxes == puzzle.getBoxCount()) 
        {
            // check if these are the right ones
            cntBoxes = 0;
            for (int i=0;i<state.length;i++)
                for (int j=0;j<state[i].length;j++)
                    if (state[i][j] == STATE_BOX)
                    {
                        char pos = puzzle.getPosition(j, i);
                        if (pos == '1') cntBoxes++;
                    }
            if (cntBoxes == puzzle.getBoxCount())
            {
                puzzleIsDone = true;
            } else
            {
                puzzleIsDone = false;
            }
        }
        // ********** draw puzzle area **************
        for (int i=0;i<puzzle.getPuzzleHeight();i++)
        {				
            for (int j=0;j<puzzle.getPuzzleWidth();j++)
            {
                // The grid's origin is at cell (maxVert+1, maxHor+1). Each coordinate subtracts
                // the pan offset in unzoomed pixels and is then multiplied by zoom.
                rf.left = (rectSize * j + rectSize * (puzzle.getMaxVert() + 1) - offsetX) * zoom;
                rf.top = (rectSize * i + rectSize * (puzzle.getMaxHor() + 1) - offsetY) * zoom;
                rf.right = ((j+1) * rectSize + rectSize * (puzzle.getMaxVert() + 1) - offsetX) * zoom;
                rf.bottom = ((i+1) * rectSize + rectSize * (puzzle.getMaxHor() + 1) - offsetY) * zoom;
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rf, paint);
                // Once the puzzle is solved, each cell is overwritten from the solution so that
                // the full picture shows. A character other than '0' or '1' becomes untouched.
                if (puzzleIsDone)
                {
                    char pos = puzzle.getPosition(j, i);
                    state[i][j] = pos == '0' ? STATE_EMPTY : pos == '1' ? STATE_BOX : STATE_UNTOUCHED;
                }
                if (state[i][j] == STATE_BOX)
                {
                    // The box bitmap is inset by 1 px so that the grid line stays visible.
                    rf.top += 1;
                    rf.left += 1;
                    rf.bottom -= 1;
                    rf.right -= 1;
                    canvas.drawBitmap(bmp, null, rf, paint);
                    // Counts cells drawn as marked (box or empty), used by the solved branch
                    // below.
                    cntDone++;
                } else
                if (state[i][j] == STATE_EMPTY)
                {
                    rf.top += xSize;
                    rf.left += xSize;
                    rf.bottom -= xSize;
                    rf.right -= xSize;
                    canvas.drawLine(rf.left, rf.top, rf.right, rf.bottom, paint);
                    canvas.drawLine(rf.left, rf.bottom, rf.right, rf.top, paint);
                    cntDone++;
                }
            }
        }
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(rectSize * 5f / 6f * zoom);
        // ********** draw puzzle coverage **************
        List<List<String>> ll = puzzle.getCovVert();
        for (int i=0;i<ll.size();i++)
        {				
            rf.left = (rectSize - offsetX) * zoom;
            rf.top = (rectSize * i + rectSize * (puzzle.getMaxHor() + 1) - offsetY) * zoom;
            rf.right = (rectSize * (puzzle.getMaxVert() + 1) - offsetX) * zoom;
            rf.bottom = ((i+1) * rectSize + rectSize * (puzzle.getMaxHor() + 1) - offsetY) * zoom;
            if (doneVert[i] == DONE_NO)
            {
                canvas.drawRect(rf, paintClueFill);
            } else
            {
                canvas.drawRect(rf, paintClueStroke);

                rf.left = (rectSize * 0.3333333333333f - offsetX) * zoom;
                rf.top = (rectSize * i + rectSize * 0.166666666666666f + rectSize * (puzzle.getMaxHor() + 1) - offsetY) * zoom;
                rf.right = (rectSize - offsetX) * zoom;
                rf.bottom = ((i+1) * rectSize + rectSize * (puzzle.getMaxHor() + 1) - rectSize * 0.166666666666666f - offsetY) * zoom;
                if (doneVert[i] == DONE_YES_OK)
                {
                    canvas.drawBitmap(bmp_ok, null, rf, paint);
                } else
                {
                    canvas.drawBitmap(bmp_cancel, null, rf, paint);
                }
            }
            // Clues are right-aligned: with n clues, clue j (from 1 to n) goes in layout column
            // maxVert-n+j, so the last clue sits just left of the grid. For example, maxVert 4 and
            // n 2 place them in columns 3 and 4, and the grid starts at column 5. The text is
            // centred horizontally from its bounds, and its baseline sits half the spare height
            // above the cell's bottom.
            for (int j=ll.get(i).size();j>0;j--)
            {
                String tt = ll.get(i).get(j-1);
                paint.getTextBounds(tt, 0, tt.length(), r);//px
                rf.left = (rectSize * (puzzle.getMaxVert() - ll.get(i).size() + j)
                        - offsetX) * zoom + (rectSize * zoom - (r.right - r.left)) / 2;
                rf.top = (rectSize * (puzzle.getMaxHor() + 2 + i) - offsetY) * zoom 
                        - (rectSize * zoom - (r.bottom - r.top)) / 2;
                canvas.drawText(ll.get(i).get(j-1), rf.left, rf.top, paint);
            }
        }
        // Column clues work like the row clues, but above the grid and bottom-aligned, with the
        // done icon in margin row 0.
        ll = puzzle.getCovHor();
        for (int i=0;i<ll.size();i++)
        {				
            rf.left = (rectSize * i + rectSize * (puzzle.getMaxVert() + 1) - offsetX) * zoom;
            rf.top = (rectSize - offsetY) * zoom;
            rf.right = ((i+1) * rectSize + rectSize * (puzzle.getMaxVert() + 1) - offsetX) * zoom;
            rf.bottom = (rectSize * (puzzle.getMaxHor() + 1) - offsetY) * zoom;
            if (doneHor[i] == DONE_NO)
            {
                canvas.drawRect(rf, paintClueFill);
            } else
            {
                canvas.drawRect(rf, paintClueStroke);

                rf.left = (rectSize * i + rectSize * 0.166666666666666f + rectSize * (puzzle.getMaxVert() + 1) - offsetX) * zoom;
                rf.top = (rectSize * 0.3333333333333f - offsetY) * zoom;
                rf.right = ((i+1) * rectSize + rectSize * (puzzle.getMaxVert() + 1) - rectSize * 0.166666666666666f - offsetX) * zoom;
                rf.bottom = (rectSize - offsetY) * zoom;
                if (doneHor[i] == DONE_YES_OK)
                {
                    canvas.drawBitmap(bmp_ok, null, rf, paint);
                } else
                {
                    canvas.drawBitmap(bmp_cancel, null, rf, paint);
                }
            }

            for (int j=ll.get(i).size();j>0;j--)
            {				
                String tt = ll.get(i).get(j-1);
                paint.getTextBounds(tt, 0, tt.length(), r);//px
                rf.left = (rectSize * (puzzle.getMaxVert() + 1 + i) - offsetX) * zoom + (rectSize * zoom - (r.right - r.left)) / 2;
                rf.top = (rectSize * (puzzle.getMaxHor() + 1 - ll.get(i).size() + j)
                        - offsetY) * zoom - (rectSize * zoom - (r.bottom - r.top)) / 2;
                canvas.drawText(tt, rf.left, rf.top, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        // helper lines
        for (int i=0;i<puzzle.getPuzzleHeight();i+=5)
        {				
            for (int j=0;j<puzzle.getPuzzleWidth();j+=5)
            {
                rf.set((rectSize * j + rectSize * (puzzle.getMaxVert() + 1) - offsetX) * zoom,
                        (rectSize * i + rectSize * (puzzle.getMaxHor() + 1) - offsetY) * zoom,
                        ((j + 5) * rectSize + rectSize * (puzzle.getMaxVert() + 1) - offsetX) * zoom,
                        ((i + 5) * rectSize + rectSize * (puzzle.getMaxHor() + 1) - offsetY) * zoom);
                canvas.drawRect(rf, paint);
            }
        }
        // red marker around error cell
        if (mState.getShowErrors())
        {
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            if (errList.size() > 0)
            {
                for (int i=0;i<errList.size();i++)
                {
                    Point p = errList.get(i);
                    rf.left = (p.getX() * rectSize - 1 + rectSize * (puzzle.getMaxVert() + 1) - offsetX) * zoom;
                    rf.top = (p.getY() * rectSize - 1 + rectSize * (puzzle.getMaxHor() + 1) - offsetY) * zoom;
                    rf.right = ((p.getX() + 1) * rectSize + 1 + rectSize * (puzzle.getMaxVert() + 1) - offsetX) * zoom;
                    rf.bottom = ((p.getY() + 1) * rectSize + 1 + rectSize * (puzzle.getMaxHor() + 1) - offsetY) * zoom;
                    canvas.drawRect(rf, paint);
                }
            }
        }

        int sw = getWidth();
        int sh = getHeight();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(0);
        paint.setTextSize(rectSize * 5f / 6f * zoom);
        // ********** draw COLS numbers on bottom  **************
        int wh = puzzle.getPuzzleWidth();
        for (int i=0;i<wh;i++)
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            rf.left = (rectSize * i + rectSize * (puzzle.getMaxVert() + 1) - offsetX) * zoom;
            rf.top = sh - rectSize * zoom;
            rf.right = ((i+1) * rectSize + rectSize * (puzzle.getMaxVert() + 1) - offsetX) * zoom;
            rf.bottom = sh;
            canvas.drawRect(rf, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawRect(rf, paint);
            paint.getTextBounds(nums[i], 0, nums[i].length(), r);//px
            rf.left = (rectSize * (puzzle.getMaxVert() + 1 + i) - offsetX) * zoom + (rectSize * zoom - (r.right - r.left)) / 2;
            rf.top = sh 
            - (rectSize * zoom - (r.bottom - r.top)) / 2;
            canvas.drawText(nums[i], rf.left, rf.top, paint);
        }
        // ********** draw ROWS numbers on right  **************
        wh = puzzle.getPuzzleHeight();
        for (int i=0;i<wh;i++)
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            rf.left = sw - rectSize * zoom;
            rf.top = (rectSize * i + rectSize * (puzzle.getMaxHor() + 1) - offsetY) * zoom;
            rf.right = sw;
            rf.bottom = ((i+1) * rectSize + rectSize * (puzzle.getMaxHor() + 1) - offsetY) * zoom;
            canvas.drawRect(rf, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawRect(rf, paint);
            paint.getTextBounds(nums[i], 0, nums[i].length(), r);//px
            // rectSize / 2 is integer division, so an odd cell size centres the label half a pixel
            // to the side.
            rf.left = sw - (rectSize / 2) * zoom - (r.right - r.left) / 2;
            rf.top = (rectSize * (puzzle.getMaxHor() + 2 + i) - offsetY) * zoom - (rectSize * zoom - (r.bottom - r.top)) / 2;
            canvas.drawText(nums[i], rf.left, rf.top, paint);
        }
        
        // The long-press overlay is drawn last among the grid layers, so it sits on top of them.
        if (mState.getLongClick())
        {
            drawHoldEvent(canvas, hx, hy, smx, smy, rmx, rmy);
        }


        // Marks every cell whose solution is '0' as empty, when fewer than all cells were drawn as
        // marked.
        if (puzzleIsDone)
        {
            // mark all remaining empty cells
            if (cntDone < puzzle.getPuzzleHeight() * puzzle.getPuzzleWidth())
                for (int i=0;i<state.length;i++)
                    for (int j=0;j<state[i].length;j++)
                    {
                        char pos = puzzle.getPosition(j, i);
                        state[i][j] = pos == '0' ? STATE_EMPTY: state[i][j];
                    }
            // The dialog appears only once per puzzle. getErrors(false) counts errors without
            // filling errList. With no errors, presses are blocked, the puzzle is marked solved
            // and both histories are cleared, so no undo can go back past the solution.
            if (showAlert)
            {
                int err = getErrors(false);
                if (err == 0)
                {
                    mState.setAllowPress(false);
                    new AlertDialog.Builder(getContext())
                    .setTitle("GREAT!!! " + puzzle.getName())
                    .setIcon(puzzle.getPicture())
                    .setMessage("Very good! Would you like to play next puzzle?")
                    .setPositiveButton("Next", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            tapestry.startNextPuzzle();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    })
                    .show();
                    puzzle.setSolved(true);
                    showAlert = false;
                    if (listUndo.size() > 0)
                        listUndo.clear();
                    if (listRedo.size() > 0)
                        listRedo.clear();
                }
            }
        }
        // Each button shows its "on" bitmap only while its list has entries.
        if (bmp_undo_off != null && mState != null)
        {
            paint.setStyle(Paint.Style.STROKE);
            if (listUndo != null && listUndo.size() > 0)
            {
                canvas.drawBitmap(bmp_undo_on, null, mState.getRectUndo(), paint);
            } else
            {
                canvas.drawBitmap(bmp_undo_off, null, mState.getRectUndo(), paint);
            }
            if (listRedo != null && listRedo.size() > 0)
            {
                canvas.drawBitmap(bmp_redo_on, null, mState.getRectRedo(), paint);
            } else
            {
                canvas.drawBitmap(bmp_redo_off, null, mState.getRectRedo(), paint);
            }
        }
            
    }
    
    /**
     * A button listener with no action, used so that the dialog simply closes when the button is
     * pressed.
     */
    class EmptyListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface v, int buttonId) {
            // do nothing - it will close on its own
        }
    }

    /**
     * Draws the feedback for a long press. The cell arguments come from onDraw and are 0 when no
     * hold has started. Arrows are drawn only when both corner cells lie inside the grid.
     */
    private void drawHoldEvent(Canvas canvas, float hx, float hy, int smx, int smy, int rmx, int rmy)
    {
        boolean holdIsOK = false;
        int mx, my;
        // Both the start and end cells must lie inside the grid for the arrows and the shading to
        // be drawn.
        if (smy >= 0 && smy < state.length && smx >= 0 && smx < state[smy].length &&
                rmy >= 0 && rmy < state.length && rmx >= 0 && rmx < state[rmy].length)
        {
            holdIsOK = true;
            // The animation count pushes every arrow further from the finger, so the arrows move
            // as the count changes.
            int anim = mState.getAnimCount();
            // arrows
            if (smy > 0)
            {
                // The up chevron is two lines meeting at a tip rectSize+anim above the finger,
                // drawn only when a row exists above the start cell. The other three directions
                // follow the same pattern.
                canvas.drawLine(hx - rectSize/4f * zoom, hy - (rectSize*2/5f+anim) * zoom, 
                        hx, hy - (rectSize+anim) * zoom, this.paintHoldAction);
                canvas.drawLine(hx, hy - (rectSize+anim) * zoom, 
                        hx + rectSize/4f * zoom, hy - (rectSize*2/5f+anim) * zoom, this.paintHoldAction);
            }
            if (smy < state.length - 1)
            {
                canvas.drawLine(hx - rectSize/4f * zoom, hy + (rectSize*2/5f+anim) * zoom, 
                        hx, hy + (rectSize+anim) * zoom, this.paintHoldAction);
                canvas.drawLine(hx, hy + (rectSize+anim) * zoom, 
                        hx + rectSize/4f * zoom, hy + (rectSize*2/5f+anim) * zoom, this.paintHoldAction);
            }
            if (smx > 0)
            {
                canvas.drawLine(hx - (rectSize*2/5f+anim) * zoom, hy - rectSize/4f * zoom, 
                        hx - (rectSize+anim) * zoom, hy, this.paintHoldAction);
                canvas.drawLine(hx - (rectSize+anim) * zoom, hy, 
                        hx - (rectSize*2/5f+anim) * zoom, hy + rectSize/4f * zoom, this.paintHoldAction);
            }
            if (smx < state[smy].length - 1)
            {
                canvas.drawLine(hx + (rectSize*2/5f+anim) * zoom, hy - rectSize/4f * zoom, 
                        hx + (rectSize+anim) * zoom, hy, this.paintHoldAction);
                canvas.drawLine(hx + (rectSize+anim) * zoom, hy, 
                        hx + (rectSize*2/5f+anim) * zoom, hy + rectSize/4f * zoom, this.paintHoldAction);
            }
        }
        // The corners are sorted so that the shaded rectangle is correct whichever way the finger
        // moved.
        if (smx > rmx)
        {
            mx = smx;
            smx = rmx;
            rmx = mx;
        }
        if (smy > rmy)
        {
            my = smy;
            smy = rmy;
            rmy = my;
        }
        // draw transparent area on selected cells
        if (holdIsOK)
        {
            RectF rf = new RectF();
            // transparent area
            rf.left = (rectSize * smx + rectSize * (puzzle.getMaxVert() + 1) - offsetX) * zoom;
            rf.top = (rectSize * smy + rectSize * (puzzle.getMaxHor() + 1) - offsetY) * zoom;
            rf.right = ((rmx + 1) * rectSize + rectSize * (puzzle.getMaxVert() + 1) - offsetX) * zoom;
            rf.bottom = ((rmy + 1) * rectSize + rectSize * (puzzle.getMaxHor() + 1) - offsetY) * zoom;
            canvas.drawRect(rf, paintHoldSelection);
        }
        // The circle around the finger is drawn even when the selection lies outside the grid.
        canvas.drawCircle(hx, hy, rectSize/5f * zoom, paintHoldAction);
    }
    
    /**
     * Shows a message in a dialog whose single OK button only dismisses it.
     */
    public void showAlert(String message) 
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message);
        DialogInterface.OnClickListener pl = new EmptyListener();
        builder.setPositiveButton("OK", pl);
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * showAlert is set before initState so that initState can clear it for a saved state that is
     * already complete. Setting rectSize to -1 makes the next draw lay out the new dimensions, and
     * pan and zoom go back to their defaults.
     */
    public void setPuzzle(Puzzle puzz, String pState)
    {
        puzzle = puzz;
        showAlert = true;
        initState(pState);
        rectSize = -1;
        mState.setPanX(0);
        mState.setPanY(0);
        mState.setZoom(1f);
        mState.setAllowPress(true);
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }
    
    // *********** GAME MECHANICS UTILS **************
    
    /**
     * checkDoneHor(int)
     * sets doneHor[] for a column according to current puzzle state
     * @param h column index
     */
    private void checkDoneHor(int h)
    {
        // Walks the column from top to bottom and stops at the first untouched cell. The column
        // counts as done only when every cell was reached: DONE_YES_OK if all match the solution,
        // otherwise DONE_YES_FALSE. For example, with 5 rows and row 2 untouched, cnt stops at 2
        // and the column stays DONE_NO.
        int cnt = 0;
        doneHor[h] = DONE_NO;
        boolean ok = true;
        for (int i=0;i<state.length;i++)
        {
            if (state[i][h] == STATE_UNTOUCHED)
                break;
            char pos = puzzle.getPosition(h,i);
            cnt++;
            ok = ok && ((state[i][h] == STATE_BOX && pos == '1') || 
                    (state[i][h] == STATE_EMPTY && pos == '0'));
        }
        if (cnt == state.length)
        {
            doneHor[h] = ok ? DONE_YES_OK : DONE_YES_FALSE;
        }
        
    }

    /**
     * checkDoneVert(int)
     * sets doneVert[] for a row according to current puzzle state
     * @param v row index
     */
    private void checkDoneVert(int v)
    {
        // Works like checkDoneHor, but walks row v from left to right.
        int cnt = 0;
        doneVert[v] = DONE_NO;
        boolean ok = true;
        for (int i=0;i<state[v].length;i++)
        {
            if (state[v][i] == STATE_UNTOUCHED)
                break;
            char pos = puzzle.getPosition(i,v);
            cnt++;
            ok = ok && ((state[v][i] == STATE_BOX && pos == '1') || 
                    (state[v][i] == STATE_EMPTY && pos == '0'));
        }
        if (cnt == state[v].length)
        {
            doneVert[v] = ok ? DONE_YES_OK : DONE_YES_FALSE;
        }
        
    }

    /**
     * Counts marked cells that contradict the solution: a box where the solution is not '1', or an
     * empty cell where it is not '0'. Untouched cells never count. errList is cleared on every
     * call, but only find=true refills it and turns on showErrors in the ZoomState.
     */
    public int getErrors(boolean find)
    {
        int cnt = 0;
        char pos;
        errList.clear();
        for (int i=0;i<puzzle.getPuzzleHeight();i++)
        {
            for (int j=0;j<puzzle.getPuzzleWidth();j++)
            {
                if (state[i][j] != STATE_UNTOUCHED)
                {
                    pos = puzzle.getPosition(j, i);
                    if (state[i][j] == STATE_BOX && pos != '1')
                    {
                        if (find)
                        {
                            errList.add(new Point(j, i));
                        }
                        cnt++;
                    } else if (state[i][j] == STATE_EMPTY && pos != '0')
                    {
                        if (find)
                        {
                            errList.add(new Point(j, i));
                        }
                        cnt++;
                    }
                }
            }
        }
        if (errList.size() > 0 && find)
        {
            mState.setShowErrors(true);
        }
        return cnt;
    }
    
    /**
     * Returns one digit string per row, such as "0120".
     */
    public String[] getState()
    {
        String[] sState = new String[state.length];
        for (int i=0;i<state.length;i++)
        {
            StringBuffer sb = new StringBuffer();
            for (int j=0;j<state[i].length;j++)
                sb.append(state[i][j]);
            sState[i] = sb.toString();
        }
        return sState;
    }
    /**
     * Produces the format that initState parses: rows of digits joined by commas, such as
     * "012,200" for a 2×3 grid.
     */
    public String getStateAsString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<state.length;i++)
        {
            if (i > 0) sb.append(",");
            for (int j=0;j<state[i].length;j++)
                sb.append(state[i][j]);
        }
        return sb.toString();
        
    }
    
    /**
     * Every cell becomes untouched, so initDone's all-DONE_NO markers already match the grid
     * without calling checkDone. Errors and both histories are cleared as well.
     */
    public void resetState()
    {
        for (int i=0;i<state.length;i++)
        {
            for (int j=0;j<state[i].length;j++)
                state[i][j] = STATE_UNTOUCHED;
        }
        mState.setAllowPress(true);
        showAlert = true;
        errList.clear();
        mState.setShowErrors(false);
        listUndo.clear();
        listRedo.clear();
        initDone();
        invalidate();
    }
        
    /**
     * Detaching from the previous ZoomState stops it from triggering redraws here.
     */
    public void setZoomState(ZoomState state) 
    {
        if (mState != null) {
            mState.deleteObserver(this);
        }
        mState = state;
        mState.addObserver(this);
        invalidate();
    }

    /**
     * Any ZoomState notification redraws the view, and that redraw applies the pending input in
     * onDraw.
     */
    public void update(Observable observable, Object data) 
    {
        invalidate();
    }
    
    /**
     * Records a cell's value before the change; for example, cell (3,1) holding 0 gives "3:1:0".
     */
    private String getUndoRedoString(int mx, int my)
    {
        return "" + mx + ":" + my + ":" + state[my][mx];
    }
    /**
     * Row-major values of the rectangle. For example, columns 2–3 and rows 0–1 holding 1,0,2,2
     * give "2-3:0-1:1022".
     */
    private String getUndoRedoString(int smx, int rmx, int smy, int rmy)
    {
        StringBuffer sb = new StringBuffer();
        for (int i=smy;i<=rmy;i++)
        {
            for (int j=smx;j<=rmx;j++)
            {
                sb.append(state[i][j]);
            }
        }
        return "" + smx + "-" + rmx + ":" + smy + "-" + rmy + ":" + sb.toString();
    }
    
    /**
     * Writes the stored values back into the grid and returns an entry of the same shape holding
     * the values they replaced, so the result goes on the opposite list. A dash in the x token
     * selects the rectangle format. A null or empty entry returns null.
     */
    private String getUndoRedoString(String ur)
    {
        String ret = null;
        if (ur != null && ur.length() > 0)
        {
            StringTokenizer stok = new StringTokenizer(ur, ":");
            String sx = stok.nextToken();
            String sy = stok.nextToken();
            String stt = stok.nextToken();
            int m, mx, my, smx, rmx, smy, rmy;
            m = sx.indexOf("-");
            if (m > -1)
            {
                smx = Integer.parseInt(sx.substring(0,m));
                rmx = Integer.parseInt(sx.substring(m+1));
                m = sy.indexOf("-");
                smy = Integer.parseInt(sy.substring(0,m));
                rmy = Integer.parseInt(sy.substring(m+1));
                StringBuffer sb = new StringBuffer();
                int cnt = 0;
                for (int i=smy;i<=rmy;i++)
                {
                    for (int j=smx;j<=rmx;j++)
                    {
                        // The current value is captured before it is overwritten, building the
                        // reverse entry.
                        sb.append(state[i][j]);
                        state[i][j] = Byte.parseByte(stt.substring(cnt, cnt+1));
                        cnt++;
                    }
                }
                // Done markers are refreshed for every row and column in the restored rectangle.
                for (int i=smy;i<=rmy;i++)
                    checkDoneVert(i);
                for (int j=smx;j<=rmx;j++)
                    checkDoneHor(j);
                ret = sx + ":" + sy + ":" + sb.toString();
            } else
            {
                my = Integer.parseInt(sy);
                mx = Integer.parseInt(sx);
                // For a single cell, the reverse entry takes the current value before the stored
                // one is written back.
                ret = sx + ":" + sy + ":" + state[my][mx];
                state[my][mx] = Byte.parseByte(stt);
                checkDoneHor(mx);
                checkDoneVert(my);
            }
            
        }
        return ret;
    }

    /**
     * Joins the entries with '|'. The initial buffer capacity is the total length of the entries
     * plus one per entry, which covers the separators.
     */
    public String getUndoAsString()
    {
        if (listUndo != null)
        {
            int size = listUndo.size();
            for (int i=0;i<listUndo.size();i++)
                size += listUndo.get(i).length();
            StringBuffer sb = new StringBuffer(size);
            if (listUndo != null)
            {
                for (int i=0;i<listUndo.size();i++)
                    sb.append((i>0?"|":"") + listUndo.get(i));
            }
            return sb.toString();
            
        }
        return "";
    }
    
    /**
     * Splits on '|', replacing the current undo list. StringTokenizer skips empty tokens, so a
     * doubled separator adds no entry.
     */
    public void setUndoFromString(String undo)
    {
        if (listUndo == null) listUndo = new ArrayList<String>();
        listUndo.clear();
        if (undo != null && undo.length() > 0)
        {
            StringTokenizer stok = new StringTokenizer(undo,"|");
            while (stok.hasMoreTokens())
            {
                listUndo.add(stok.nextToken());
            }
        }
    }

    /**
     * Joins the redo entries with '|', the same format that setRedoFromString reads.
     */
    public String getRedoAsString()
    {
        if (listRedo != null)
        {
            int size = listRedo.size();
            for (int i=0;i<listRedo.size();i++)
                size += listRedo.get(i).length();
            StringBuffer sb = new StringBuffer(size);
            if (listRedo != null)
            {
                for (int i=0;i<listRedo.size();i++)
                    sb.append((i>0?"|":"") + listRedo.get(i));
            }
            return sb.toString();
            
        }
        return "";
    }
    
    /**
     * Splits on '|', replacing the current redo list; a null or empty string leaves it empty.
     */
    public void setRedoFromString(String redo)
    {
        if (listRedo == null) listRedo = new ArrayList<String>();
        listRedo.clear();
        if (redo != null && redo.length() > 0)
        {
            StringTokenizer stok = new StringTokenizer(redo,"|");
            while (stok.hasMoreTokens())
            {
                listRedo.add(stok.nextToken());
            }
        }
    }
    
}
