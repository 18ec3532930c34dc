/*
 * Robolectric tests of the rules that the game's jobs rest on. They cover how clues follow from a
 * puzzle, the mark on a wrong column, how a pinch is tracked across fingers, Back on the splash,
 * the wording of check, undo and redo, holds begun outside the grid, and what survives a restart
 * or bad saved data. Most of them start through Launch.start and read the board back as strings
 * through Play.
 */
package com.landera.tapestry;

import static com.landera.tapestry.Play.open;
import static com.landera.tapestry.Play.rows;
import static com.landera.tapestry.Play.tap;
import static com.landera.tapestry.Play.tapAt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    @Test
    public void cluesAreTheBlocksOfEachRowAndColumn() throws Exception {
        // A 5 by 3 puzzle; only the clues it yields are checked below.
        Puzzle p = new Puzzle(Launch.start().get(), 5, 3, "21,0,31");
        // Row clues: row 0 has three one-cell blocks, row 1 has none (written 0), and row 2 has
        // one block of five.
        List<List<String>> rows = Arrays.asList(Arrays.asList("1", "1", "1"), Arrays.asList("0"), Arrays.asList("5"));
        assertEquals(rows, p.getCovVert());
        List<String> twice = Arrays.asList("1", "1");
        List<String> once = Arrays.asList("1");
        // Column clues follow from those rows: columns 0, 2 and 4 have two single blocks each, and
        // columns 1 and 3 have one.
        assertEquals(Arrays.asList(twice, once, twice, once, twice), p.getCovHor());
        // maxVert is the longest row clue, 3, and maxHor the longest column clue, 2; the box count
        // is 3 + 0 + 5 = 8.
        assertEquals(3, p.getMaxVert());
        assertEquals(2, p.getMaxHor());
        assertEquals(8, p.getBoxCount());
    }

    @Test
    public void aFullWrongColumnGetsTheCancelMarkUntilUndone() throws Exception {
        Tapestry game = Launch.start().get();
        open(game, R.id.size_5x5, 0);
        Bitmap board = null;
        for (int row = 0; row < 5; row++) {
            // Sets every cell of column 0; in Heart, cell 0,0 is not part of the picture, so the
            // full column is wrong.
            board = tap(game, 0, row);
        }
        // The column's mark is drawn above it, within two thirds of a cell from the top edge, in
        // dark red.
        assertEquals(Color.rgb(200, 0, 0), board.getPixel((int) Play.x(game, 0), Play.cell(game) * 2 / 3));
        // Undoing the last tap leaves the column short of full, and the mark area goes back to
        // white.
        board = tapAt(game, 10, 10);
        assertEquals(Color.WHITE, board.getPixel((int) Play.x(game, 0), Play.cell(game) * 2 / 3));
    }

    @Test
    public void aFingerPutDownAfterAPinchZoomsWithTheOtherFinger() throws Exception {
        Tapestry game = Launch.start().get();
        open(game, R.id.size_5x5, 0);
        TapestryView tv = Play.view(game);
        int[] three = {0, 1, 2};
        int[] again = {0, 2, 3};
        // Finger 0 stays at 100,100 all through the first gesture.
        Play.touch(game, MotionEvent.ACTION_DOWN, 100, 100);
        tv.dispatchTouchEvent(Play.twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 150));
        // A third finger, id 2, lands at 300,300, and then finger 1 lifts.
        tv.dispatchTouchEvent(Play.fingers(MotionEvent.ACTION_POINTER_DOWN | (2 << 8), three, 100, 150, 300));
        tv.dispatchTouchEvent(Play.fingers(MotionEvent.ACTION_POINTER_UP | (1 << 8), three, 100, 150, 300));
        // A fourth finger, id 3, lands at 150,150; moving it to 200,200 doubles its distance to
        // finger 0, so a zoom of 2 shows the pinch went on between finger 0 and the new finger
        // rather than finger 2.
        tv.dispatchTouchEvent(Play.fingers(MotionEvent.ACTION_POINTER_DOWN | (2 << 8), again, 100, 300, 150));
        tv.dispatchTouchEvent(Play.fingers(MotionEvent.ACTION_MOVE, again, 100, 300, 200));
        Play.draw(game);
        assertEquals(2f, Play.zoomState(tv).getZoom(), 0.01f);
        // Lifting the last finger ends the gesture; the next gesture starts from zoom 2.
        Play.touch(game, MotionEvent.ACTION_UP, 100, 100);
        Play.touch(game, MotionEvent.ACTION_DOWN, 100, 100);
        tv.dispatchTouchEvent(Play.twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 150));
        // With no index bits set, the pointer index is 0, so finger 0 lifts here and lands again
        // on the next line.
        tv.dispatchTouchEvent(Play.twoFingers(MotionEvent.ACTION_POINTER_UP, 150));
        tv.dispatchTouchEvent(Play.twoFingers(MotionEvent.ACTION_POINTER_DOWN, 150));
        // Finger 0 moves from 100 to 50 while finger 1 stays at 150, so their distance goes from
        // 50 to 100 along the diagonal and the zoom doubles from 2 to 4.
        tv.dispatchTouchEvent(Play.fingers(MotionEvent.ACTION_MOVE, new int[] {0, 1}, 50, 150));
        Play.draw(game);
        assertEquals(4f, Play.zoomState(tv).getZoom(), 0.01f);
    }

    @Test
    public void backOnTheSplashScreenStartsNoGame() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // A full Back press, down then up, while the splash is still waiting.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Waits three seconds of real time, after which no start of the game may have been asked
        // for.
        Thread.sleep(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void checkSaysNoErrorsOrOneError() throws Exception {
        Tapestry game = Launch.start().get();
        open(game, R.id.size_5x5, 0);
        // Cell 1,0 of Heart belongs to the picture, so setting it counts no error.
        tap(game, 1, 0);
        shadowOf(game).clickMenuItem(R.id.check);
        assertEquals("You have no errors!", ShadowToast.getTextOfLatestToast());
        tap(game, 0, 0);
        shadowOf(game).clickMenuItem(R.id.check);
        // The singular wording is used for exactly one error.
        assertEquals("You have 1 error!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void undoAndRedoARectangleAndANewMoveDropsTheRedo() throws Exception {
        Tapestry game = Launch.start().get();
        open(game, R.id.size_5x5, 0);
        int right = Play.view(game).getWidth() - 10;
        tap(game, 0, 0);
        // Begun on the set cell 0,0, the hold fills the square of columns 0 and 1 in rows 0 and 1.
        Play.hold(game, 0, 0, 1, 1);
        String[] filled = {"11000", "11000", "00000", "00000", "00000"};
        assertArrayEquals(filled, rows(game));
        // One undo removes the whole rectangle at once, back to the single tapped cell.
        tapAt(game, 10, 10);
        assertArrayEquals(new String[] {"10000", "00000", "00000", "00000", "00000"}, rows(game));
        tapAt(game, right, 10);
        assertArrayEquals(filled, rows(game));
        tapAt(game, 10, 10);
        // After another undo, a new tap at 4,4 drops the redo, so the redo that follows brings
        // nothing back.
        tap(game, 4, 4);
        tapAt(game, right, 10);
        assertArrayEquals(new String[] {"10000", "00000", "00000", "00000", "00001"}, rows(game));
    }

    @Test
    public void aHoldBegunOnTheCluesBesideTheGridFillsNothing() throws Exception {
        Tapestry game = Launch.start().get();
        open(game, R.id.size_5x5, 0);
        tap(game, 0, 0);
        // One hold starts on the row clues left of row 0 and the other on the column clues above
        // column 0; neither fills a cell.
        Play.hold(game, -1, 0, 2, 0);
        Play.hold(game, 0, -1, 0, 2);
        assertArrayEquals(new String[] {"10000", "00000", "00000", "00000", "00000"}, rows(game));
    }

    @Test
    public void comingBackKeepsOneCopyOfTheUndoList() throws Exception {
        ActivityController<Tapestry> controller = Launch.start();
        Tapestry game = controller.get();
        open(game, R.id.size_5x5, 0);
        tap(game, 1, 0);
        // Stops and resumes the same activity object without building a new one.
        controller.pause().stop().restart().resume();
        Play.draw(game);
        // With the one tap as its only entry, the first undo clears it, the second finds nothing
        // left, and the single redo restores it.
        tapAt(game, 10, 10);
        tapAt(game, 10, 10);
        tapAt(game, Play.view(game).getWidth() - 10, 10);
        assertEquals("01000", rows(game)[0]);
    }

    @Test
    public void aNewGameStartsWithEmptyUndoAndRedo() throws Exception {
        Tapestry game = Launch.start().get();
        open(game, R.id.size_10x10, 0);
        // Leaves one move to undo and one to redo on the 10x10 board.
        tap(game, 8, 8);
        tap(game, 3, 3);
        tapAt(game, 10, 10);
        // The undo and redo that follow must find nothing from the 10x10 game, whose cells such as
        // 8,8 lie outside the 5x5 board.
        open(game, R.id.size_5x5, 0);
        tapAt(game, 10, 10);
        tapAt(game, Play.view(game).getWidth() - 10, 10);
        assertEquals(-1, String.join("", rows(game)).indexOf('1'));
    }

    @Test
    public void anUnknownSavedPuzzleFallsBackToARandomOneWithAFreshBoardAndNoUndo() throws Exception {
        // Saves an unknown size group, together with a board and an undo entry, under the
        // preferences the game is expected to read.
        RuntimeEnvironment.getApplication().getSharedPreferences("TapestryPuzzle", 0).edit()
                .putInt("puzzType", 9).putInt("puzzIdx", 0).putString("puzzState", "111,111")
                .putString("undo", "8:8:1").commit();
        Tapestry game = Launch.start().get();
        Play.draw(game);
        // Undo must find nothing, and the board must be sized to the puzzle picked in place of the
        // saved one.
        tapAt(game, 10, 10);
        String[] rows = rows(game);
        assertEquals(game.puzzle.getPuzzleHeight(), rows.length);
        assertEquals(game.puzzle.getPuzzleWidth(), rows[0].length());
        assertEquals(-1, String.join("", rows).indexOf('1'));
    }

    @Test
    public void nextAfterTheLastPuzzleStaysOnIt() throws Exception {
        Tapestry game = Launch.start().get();
        open(game, R.id.size_large, 1);
        // Fish bowl is the second and last of the two Large puzzles.
        game.startNextPuzzle();
        assertEquals("Fish bowl", game.puzzle.getName());
    }
}
