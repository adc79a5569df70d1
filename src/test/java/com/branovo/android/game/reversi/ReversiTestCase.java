package com.branovo.android.game.reversi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.branovo.engine.Board;
import com.branovo.engine.BoardTest;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs ReversiActivity under Robolectric and drives it as a player does: taps on the board and
 * items of the inflated options menu.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReversiTestCase {
	protected ActivityController<ReversiActivity> controller;
	protected ReversiActivity activity;
	private Menu menu;

	protected final ReversiActivity start(final Bundle savedInstanceState) {
		this.controller = Robolectric.buildActivity(ReversiActivity.class);
		// visible() attaches the views and lays them out, so tap and draw get a nonzero size.
		this.controller = (savedInstanceState == null ? this.controller.setup() : this.controller.setup(savedInstanceState)).visible();
		this.activity = this.controller.get();
		// The old menu belongs to the previous activity, so item() builds a new one.
		this.menu = null;
		return this.activity;
	}

	/**
	 * Stops and destroys the activity, as a rotation does, and starts a new one.
	 */
	protected final ReversiActivity recreate() {
		final Bundle state = new Bundle();
		// The bundle is filled before the old activity goes, and the new one is started from it.
		this.controller.saveInstanceState(state).pause().stop().destroy();
		return start(state);
	}

	@After
	public final void destroy() {
		// Skipped when the test has already destroyed the activity, as the quit test does.
		if (this.controller != null && !this.activity.isDestroyed()) {
			this.controller.pause().stop().destroy();
		}
	}

	/**
	 * Runs the main looper until the condition holds, for some seconds at most.
	 */
	protected static boolean idleUntil(final BooleanSupplier condition, final long millis) throws InterruptedException {
		final long end = System.currentTimeMillis() + millis;
		while (true) {
			// Idles before every check, so messages posted from the computer's thread run.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
				// The condition is checked again at the deadline, so a late success still counts.
				// Otherwise false.
				return condition.getAsBoolean();
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for the computer's reply and for the widgets that it updates.
	 */
	protected final void awaitHumanTurn() throws InterruptedException {
		// Both are needed: the turn line is updated separately from the game's own state.
		assertTrue(idleUntil(() -> !this.activity.getGame().isComputerToMove() && "Your turn".equals(turnLine()), 10000));
	}

	protected final Board board() {
		return this.activity.getGame().board;
	}

	protected final int stones() {
		// Colour 1 marks legal moves, not stones, so it is left out.
		return board().getCount(0) + board().getCount(2);
	}

	protected final String turnLine() {
		return ((TextView) this.activity.findViewById(R.id.current_turn)).getText().toString();
	}

	/**
	 * Sets a position with the given side to move: cells are row * 8 + column.
	 */
	protected final void position(final int player, final int[] blacks, final int[] whites) {
		BoardTest.position(board(), player, blacks, whites);
	}

	protected final int firstLegalCell() {
		for (int cell = 0; cell < 64; cell++) {
			if (board().getColorAt(cell % 8, cell / 8) == 1) {
				return cell;
			}
		}
		// -1 when the side to move has no legal move.
		return -1;
	}

	protected final void tap(final int column, final int row) {
		final View grid = this.activity.findViewById(R.id.reversi_view);
		// The board is a square of 8 cells, centred in a view that may be larger.
		final float cell = Math.min(grid.getWidth(), grid.getHeight()) / 8f;
		final float left = (grid.getWidth() - 8 * cell) / 2;
		final float top = (grid.getHeight() - 8 * cell) / 2;
		// Row 0 is at the bottom. A 400x600 view gives cells of 50 and top 100, so tap(2, 4) lands
		// at (125, 275).
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + (column + 0.5f) * cell, top + (7 - row + 0.5f) * cell, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected final void tap(final int cell) {
		tap(cell % 8, cell / 8);
	}

	/**
	 * Prepares the options menu as it is shown and returns one of its items.
	 */
	protected final MenuItem item(final int id) {
		if (this.menu == null) {
			this.menu = new MenuBuilder(this.activity);
			this.activity.onCreateOptionsMenu(this.menu);
		}
		// Prepared on every call, so checked states and titles follow the current settings.
		this.activity.onPrepareOptionsMenu(this.menu);
		return this.menu.findItem(id);
	}

	protected final MenuItem select(final int id) {
		final MenuItem item = item(id);
		this.activity.onOptionsItemSelected(item);
		// Runs the work the item posts, such as a new game, before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return item;
	}

	/**
	 * Draws the board once and returns, for each drawn image, its resource name and its square.
	 */
	protected final List<String> draw() {
		final View grid = this.activity.findViewById(R.id.reversi_view);
		// Squares come from the view's width alone, with no offset, so the board is taken to start
		// at the top-left corner.
		final float cell = grid.getWidth() / 8f;
		final List<String> drawn = new ArrayList<>();
		grid.draw(new Canvas() {
			@Override
			public void drawBitmap(final Bitmap bitmap, final float left, final float top, final Paint paint) {
				final String description = shadowOf(bitmap).getDescription();
				// The row is counted from the bottom. With cells of 50, a bitmap at left 100 and
				// top 0 gives column 2, row 7, so square 58.
				drawn.add(description.substring(description.lastIndexOf('/') + 1) + " " + ((7 - (int) (top / cell)) * 8 + (int) (left / cell)));
			}
		});
		return drawn;
	}
}
