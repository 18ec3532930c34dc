/*
 * Robolectric tests, one for each thing a player can do: the splash hand-over, board gestures,
 * menu items and their dialogs, and state kept when the activity is left and rebuilt. Each test
 * starts its own game through Launch.start, acts through the Play helpers, and reads the result
 * back from the board's state string, pixels of the drawn board, or the latest dialog or toast
 * Robolectric recorded. In those strings each row is a run of cell digits, and a tap steps a cell
 * from 0 to 1 to 2 and back to 0.
 */
package com.landera.tapestry;

import static com.landera.tapestry.Play.draw;
import static com.landera.tapestry.Play.open;
import static com.landera.tapestry.Play.rows;
import static com.landera.tapestry.Play.tap;
import static com.landera.tapestry.Play.tapAt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One test for each job of the game, played from the launcher on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {

    /**
     * Green in which a row's mark is drawn once all of its cells are set; the tap test reads it
     * from the board's left margin.
     */
    private static final int OK = Color.rgb(0, 160, 0);
    /**
     * A 5x5 board with no cell set, as rows returns it after a restart or after moves that never
     * touch a cell.
     */
    private static final String[] EMPTY = {"00000", "00000", "00000", "00000", "00000"};

    /**
     * Each call runs the whole launch again, splash included, so every test begins on an activity
     * of its own.
     */
    private Tapestry game() throws InterruptedException {
        return Launch.start().get();
    }

    /**
     * Reads the title the dialog was given from its Robolectric shadow.
     */
    private static CharSequence title(Dialog dialog) {
        return shadowOf(dialog).getTitle();
    }

    @Test
    public void splashShowsThenHandsOverToTheGame() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ImageView);
        // Real sleeps, not looper idling: at one second nothing may have been started yet, and by
        // 3.5 seconds in all the game must have been.
        Thread.sleep(1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Thread.sleep(2500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Tapestry.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void gameShowsAdAreaBoardAndTheExampleOnFirstStart() throws Exception {
        Tapestry game = game();
        LinearLayout ads = (LinearLayout) game.findViewById(R.id.ad_layout);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // The board shows one row for each row of the puzzle.
        assertEquals(game.puzzle.getPuzzleHeight(), rows(game).length);
        // On the very first start the game opens its step-by-step example by itself.
        Dialog example = ShadowDialog.getLatestDialog();
        assertTrue(example.isShowing());
        assertEquals("Step by Step Example", title(example));
    }

    @Test
    public void tapCyclesACellAndAFullRowGetsItsMark() throws Exception {
        Tapestry game = game();
        // Index 0 of the 5x5 group is Heart, as the new-game test shows.
        open(game, R.id.size_5x5, 0);
        tap(game, 1, 0);
        assertEquals("01000", rows(game)[0]);
        tap(game, 1, 0);
        assertEquals("02000", rows(game)[0]);
        tap(game, 1, 0);
        assertEquals("00000", rows(game)[0]);
        // Worked example: column 1 is back at 0, so these taps leave columns 0 and 2 at 2, columns
        // 1 and 3 at 1, and column 4 at 1; the tap below brings column 4 to 2.
        for (int col : new int[] {0, 0, 1, 2, 2, 3, 4}) {
            tap(game, col, 0);
        }
        Bitmap board = tap(game, 4, 0);
        assertEquals("21212", rows(game)[0]);
        // cell*2/3 lies inside the first cell-wide strip at the left edge, where the row's mark is
        // drawn level with row 0.
        assertEquals(OK, board.getPixel(Play.cell(game) * 2 / 3, (int) Play.y(game, 0)));
    }

    @Test
    public void longPressAndDragFillsOrClearsTheRectangle() throws Exception {
        Tapestry game = game();
        open(game, R.id.size_5x5, 0);
        // Sets cell 0,0 to 1, so the first hold begins on a set cell.
        tap(game, 0, 0);
        // Begun on a set cell, the hold fills columns 0 to 2 of rows 0 and 1.
        Play.hold(game, 0, 0, 2, 1);
        assertArrayEquals(new String[] {"11100", "11100", "00000", "00000", "00000"}, rows(game));
        // Begun on the empty cell 3,1 and dragged back to 1,0, the hold clears columns 1 to 3 of
        // both rows, leaving column 0 set.
        Play.hold(game, 3, 1, 1, 0);
        assertArrayEquals(new String[] {"10000", "10000", "00000", "00000", "00000"}, rows(game));
    }

    @Test
    public void dragPansAndTwoFingersZoom() throws Exception {
        Tapestry game = game();
        open(game, R.id.size_5x5, 0);
        TapestryView tv = Play.view(game);
        ZoomState zoom = Play.zoomState(tv);
        Play.touch(game, MotionEvent.ACTION_DOWN, 100, 100);
        // (1 << 8) puts pointer index 1 into the action's index bits, so this is the second finger
        // landing at 150,150.
        tv.dispatchTouchEvent(Play.twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 150));
        // The second finger moves to 200,200, which doubles its distance from the first finger at
        // 100,100; the test expects this as a zoom of 2.
        tv.dispatchTouchEvent(Play.twoFingers(MotionEvent.ACTION_MOVE, 200));
        tv.dispatchTouchEvent(Play.twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << 8), 200));
        Play.touch(game, MotionEvent.ACTION_UP, 100, 100);
        draw(game);
        assertEquals(2f, zoom.getZoom(), 0.01f);
        // A one-finger drag of 100 left and 60 up, after which the pan is expected to read 100 and
        // 60.
        Play.touch(game, MotionEvent.ACTION_DOWN, 200, 200);
        Play.touch(game, MotionEvent.ACTION_MOVE, 150, 170);
        Play.touch(game, MotionEvent.ACTION_MOVE, 100, 140);
        Play.touch(game, MotionEvent.ACTION_UP, 100, 140);
        draw(game);
        assertEquals(100f, zoom.getPanX(), 0.01f);
        assertEquals(60f, zoom.getPanY(), 0.01f);
        // Neither gesture may have changed a cell.
        assertArrayEquals(EMPTY, rows(game));
    }

    @Test
    public void cornerIconsUndoAndRedo() throws Exception {
        Tapestry game = game();
        open(game, R.id.size_5x5, 0);
        tap(game, 1, 0);
        // A tap near the top-left corner undoes the last move, and one near the top-right corner
        // redoes it.
        tapAt(game, 10, 10);
        assertEquals("00000", rows(game)[0]);
        tapAt(game, Play.view(game).getWidth() - 10, 10);
        assertEquals("01000", rows(game)[0]);
    }

    @Test
    public void solvedPuzzleShowsGreatAndNextGoesOnToTheNextGroup() throws Exception {
        Tapestry game = game();
        // Index 1 of the 5x5 group is House; Play.solve taps each cell that the picture marks with
        // '1'.
        open(game, R.id.size_5x5, 1);
        Puzzle house = game.puzzle;
        Play.solve(game);
        AlertDialog great = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GREAT!!! House", shadowOf(great).getTitle());
        assertTrue(house.isSolved());
        // The solved puzzle's name view is expected in black.
        assertEquals(Color.BLACK, ((TextView) house.findViewById(R.id.game_name)).getCurrentTextColor());
        great.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that any work posted by the Next button has run before the
        // loaded puzzle is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Smile", game.puzzle.getName());
    }

    @Test
    public void newGameListsAGroupWithItsSolvedCountAndStartsThePickedPuzzle() throws Exception {
        Tapestry game = game();
        Menu menu = new PopupMenu(game, Play.view(game)).getMenu();
        game.onCreateOptionsMenu(menu);
        game.onPrepareOptionsMenu(menu);
        // A group's menu title carries its solved count over its size, here none of two.
        assertEquals("10x10   (0/2)", menu.findItem(R.id.size_10x10).getTitle().toString());
        game.onOptionsItemSelected(menu.findItem(R.id.size_large));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Large", title(dialog));
        LinearLayout list = (LinearLayout) dialog.findViewById(R.id.root_new_game);
        // The Large group lists two puzzles, and the second one is Fish bowl.
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        assertEquals("Fish bowl", game.puzzle.getName());
        // Picking a puzzle closes the list.
        assertFalse(dialog.isShowing());
        draw(game);
        game.onOptionsItemSelected(menu.findItem(R.id.size_5x5));
        // Reads the same dialog object again: when it is shown anew, the list is refilled for the
        // 5x5 group, with Heart first.
        list = (LinearLayout) dialog.findViewById(R.id.root_new_game);
        assertEquals("5x5", title(dialog));
        assertEquals("Heart", ((Puzzle) list.getChildAt(0)).getName());
    }

    @Test
    public void restartClearsTheBoard() throws Exception {
        Tapestry game = game();
        open(game, R.id.size_5x5, 0);
        tap(game, 0, 0);
        shadowOf(game).clickMenuItem(R.id.restart);
        draw(game);
        assertArrayEquals(EMPTY, rows(game));
    }

    @Test
    public void checkCountsErrorsAndMarksThemRed() throws Exception {
        Tapestry game = game();
        open(game, R.id.size_5x5, 0);
        tap(game, 0, 0);
        // Cell 1,0 is stepped twice, to 2; together with cell 0,0 at 1, these make the two errors.
        tap(game, 1, 0);
        tap(game, 1, 0);
        shadowOf(game).clickMenuItem(R.id.check);
        assertEquals("You have 2 errors!", ShadowToast.getTextOfLatestToast());
        Bitmap board = draw(game);
        // The last pixel left of the grid on row 0: the grid begins maxVert+1 cells from the left
        // edge, as Play.x shows.
        int left = Play.cell(game) * (game.puzzle.getMaxVert() + 1) - 1;
        assertEquals(Color.RED, board.getPixel(left, (int) Play.y(game, 0)));
    }

    @Test
    public void hintPagesLeadOnAndBackToTheFirst() throws Exception {
        Tapestry game = game();
        shadowOf(game).clickMenuItem(R.id.hint);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("Hint 1/8", title(hint));
        int[] buttons = {R.id.btnHint1, R.id.btnHint2, R.id.btnHint3, R.id.btnHint4,
            R.id.btnHint5, R.id.btnHint6, R.id.btnHint7, R.id.btnHint8};
        for (int i = 0; i < buttons.length; i++) {
            hint.findViewById(buttons[i]).performClick();
            // The button on page i+1 leads on to the following page, and the eighth wraps round:
            // for i = 7 the title is (7+1)%8+1 = 1.
            assertEquals("Hint " + ((i + 1) % 8 + 1) + "/8", title(hint));
        }
    }

    @Test
    public void helpOpensItsDialog() throws Exception {
        Tapestry game = game();
        shadowOf(game).clickMenuItem(R.id.help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("Help", title(help));
        assertTrue(help.isShowing());
    }

    @Test
    public void exampleOpensItsDialogAgain() throws Exception {
        Tapestry game = game();
        Dialog example = ShadowDialog.getLatestDialog();
        // The same dialog object must show again after it has been dismissed.
        example.dismiss();
        shadowOf(game).clickMenuItem(R.id.example);
        assertTrue(example.isShowing());
        assertEquals("Step by Step Example", title(example));
    }

    @Test
    public void donateOpensTheDonationAddress() throws Exception {
        Tapestry game = game();
        shadowOf(game).clickMenuItem(R.id.donate);
        // The donation link is opened as an ACTION_VIEW intent for a web address.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("www.paypal.com", intent.getData().getHost());
    }

    @Test
    public void boardUndoAndSolvedFlagsSurviveLeavingAndComingBack() throws Exception {
        ActivityController<Tapestry> first = Launch.start();
        Tapestry game = first.get();
        // Solves House, goes on to Smile, and then sets Smile's cell 2,0.
        open(game, R.id.size_5x5, 1);
        Play.solve(game);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        draw(game);
        tap(game, 2, 0);
        Dialog shown = ShadowDialog.getLatestDialog();
        // Stops the first activity; the second one is built directly, without the splash.
        first.pause().stop();

        Tapestry back = Robolectric.buildActivity(Tapestry.class).setup().get();
        assertEquals("Smile", back.puzzle.getName());
        // Smile's rows have ten cells, and cell 2,0 is still set.
        assertEquals("0010000000", rows(back)[0]);
        // No new dialog appears, so the example is not shown again on a later start.
        assertEquals(shown, ShadowDialog.getLatestDialog());
        Menu menu = new PopupMenu(back, Play.view(back)).getMenu();
        back.onCreateOptionsMenu(menu);
        back.onPrepareOptionsMenu(menu);
        // House now counts as solved in the 5x5 group.
        assertEquals("5x5   (1/2)", menu.findItem(R.id.size_5x5).getTitle().toString());
        draw(back);
        // Undo still takes back the tap, so the undo list came back as well.
        tapAt(back, 10, 10);
        assertEquals("0000000000", rows(back)[0]);
    }

    @Test
    public void clueCornerShowsTheAdCounters() throws Exception {
        Tapestry game = game();
        open(game, R.id.size_5x5, 0);
        // Column and row -2 lie in the clue corner, above and left of the grid.
        tap(game, -2, -2);
        // The AdView answers each load with a failed ad, so one failure and no receipt are
        // counted.
        assertEquals("Failed = 1\nRecieved = 0", ShadowToast.getTextOfLatestToast());
    }
}
