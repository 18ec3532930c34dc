package com.landera.tapestry;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Plays the started game as a user does: menu items, touches on the board, and the board drawn. */
final class Play {

    static TapestryView view(Tapestry game) {
        return (TapestryView) game.findViewById(R.id.tapestry);
    }

    /** Draws the board, where the game applies the touches, and returns what it shows. */
    static Bitmap draw(Tapestry game) {
        // Idles first so posted work is done before the board is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        TapestryView tv = view(game);
        Bitmap bitmap = Bitmap.createBitmap(tv.getWidth(), tv.getHeight(), Bitmap.Config.ARGB_8888);
        tv.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The side of a cell, as the board computes it on its first draw. */
    static int cell(Tapestry game) {
        TapestryView tv = view(game);
        Puzzle p = game.puzzle;
        // For example, a 5x5 puzzle with maxVert 3 and maxHor 2 on a 480x800 view gives min(800/9,
        // 480/10) = min(88, 48) = 48. The result is never below 20 px.
        return Math.max(Math.min(tv.getHeight() / (p.getPuzzleHeight() + 2 + p.getMaxHor()),
                tv.getWidth() / (p.getPuzzleWidth() + 2 + p.getMaxVert())), 20);
    }

    /** The middle of a column of the grid, on the screen. */
    static float x(Tapestry game, int col) {
        // The grid begins maxVert + 1 cells from the left, and the half centres the column. With
        // cell 48 and maxVert 3, column 0 is at 216. Negative columns land on the row clues.
        return cell(game) * (game.puzzle.getMaxVert() + 1.5f + col);
    }

    /** The middle of a row of the grid, on the screen. */
    static float y(Tapestry game, int row) {
        return cell(game) * (game.puzzle.getMaxHor() + 1.5f + row);
    }

    static void touch(Tapestry game, int action, float x, float y) {
        // A single pointer, with down time and event time 0.
        view(game).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The pointers of a pinch: the first finger at 100,100, the second at the given point on the diagonal. */
    static MotionEvent twoFingers(int action, float second) {
        return fingers(action, new int[] {0, 1}, 100, second);
    }

    /** Fingers with the given pointer ids, each at its point on the diagonal. */
    static MotionEvent fingers(int action, int[] ids, float... at) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            // at needs one value per id, and each value serves as both x and y.
            coords[i].x = at[i];
            coords[i].y = at[i];
        }
        // A POINTER_DOWN or POINTER_UP carries its pointer index in the action, shifted left by 8,
        // as the callers pass it.
        return MotionEvent.obtain(0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The board's zoom and pan, which the touches change. */
    static ZoomState zoomState(TapestryView tv) throws ReflectiveOperationException {
        // The private field is read by name, so renaming mState in TapestryView breaks this.
        Field field = TapestryView.class.getDeclaredField("mState");
        field.setAccessible(true);
        return (ZoomState) field.get(tv);
    }

    static Bitmap tapAt(Tapestry game, float x, float y) {
        touch(game, MotionEvent.ACTION_DOWN, x, y);
        touch(game, MotionEvent.ACTION_UP, x, y);
        return draw(game);
    }

    static Bitmap tap(Tapestry game, int col, int row) {
        return tapAt(game, x(game, col), y(game, row));
    }

    /** Long press on one cell, then drag to another and release there. */
    static void hold(Tapestry game, int fromCol, int fromRow, int toCol, int toRow) throws InterruptedException {
        touch(game, MotionEvent.ACTION_DOWN, x(game, fromCol), y(game, fromRow));
        // The sleep lets the long-press delay pass in real time. The idles before and after it run
        // what the view posted.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        touch(game, MotionEvent.ACTION_MOVE, x(game, toCol), y(game, toRow));
        touch(game, MotionEvent.ACTION_UP, x(game, toCol), y(game, toRow));
        draw(game);
    }

    /** Boxes every cell of the picture. */
    static void solve(Tapestry game) {
        Puzzle p = game.puzzle;
        for (int row = 0; row < p.getPuzzleHeight(); row++) {
            for (int col = 0; col < p.getPuzzleWidth(); col++) {
                // Each box is tapped once, which boxes it only when the cell starts empty.
                if (p.getPosition(col, row) == '1') {
                    tap(game, col, row);
                }
            }
        }
    }

    /** Starts a puzzle of a size group through the New game menu. */
    static void open(Tapestry game, int sizeItem, int idx) {
        shadowOf(game).clickMenuItem(sizeItem);
        LinearLayout list = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.root_new_game);
        list.getChildAt(idx).performClick();
        draw(game);
    }

    /** The board's cells, row by row. */
    static String[] rows(Tapestry game) {
        // The view's state string joins the rows with commas.
        return view(game).getStateAsString().split(",");
    }
}
