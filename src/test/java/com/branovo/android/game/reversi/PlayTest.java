/*
 * Plays through tap() and position() and checks the board and widgets. It covers legal taps only,
 * a centred board, the computer's delayed reply from its own thread, passing, back undoing moves
 * or cancelling a pending reply, game-over scores and every level.
 */
package com.branovo.android.game.reversi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Jobs 2 to 5 and 13: moves, the computer's replies, undo and game over.
 */
public class PlayTest extends ReversiTestCase {
	@Test
	public void tapPlaysOnlyLegalSquares() {
		start(null);
		// a1 is not legal at the opening, so both colours keep 2 stones; c5 then places one stone
		// and flips d5, giving 4 to 1.
		tap(0, 0);
		assertEquals(2, board().getCount(0));
		assertEquals(2, board().getCount(2));
		tap(2, 4);
		assertEquals(4, board().getCount(0));
		assertEquals(1, board().getCount(2));
		assertEquals(0, board().getColorAt(3, 4));
	}

	@Test
	@Config(qualifiers = "w320dp-h800dp")
	public void aBoardCentredInALargerViewPlaysTheTappedSquare() {
		start(null);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		// The view fills the height but wraps its width, centred, so tap() must offset for the
		// space around the board.
		params.gravity = Gravity.CENTER;
		this.activity.findViewById(R.id.reversi_view).setLayoutParams(params);
		shadowOf(Looper.getMainLooper()).idle();
		tap(2, 4);
		assertEquals(4, board().getCount(0));
		assertEquals(0, board().getColorAt(3, 4));
	}

	@Test
	public void computerRepliesFromItsThreadAfterTwoSeconds() throws Exception {
		start(null);
		final long started = System.currentTimeMillis();
		tap(2, 4);
		assertEquals("Computer turn", turnLine());
		// The progress indicator shows while the computer is to move.
		assertEquals(View.VISIBLE, this.activity.findViewById(R.id.current_progress).getVisibility());
		// The main looper stands still: the reply comes from the computer's own thread.
		while (stones() < 6 && System.currentTimeMillis() < started + 10000) {
			Thread.sleep(20);
		}
		assertTrue(System.currentTimeMillis() - started >= 2000);
		awaitHumanTurn();
		assertEquals(6, stones());
		assertEquals(View.INVISIBLE, this.activity.findViewById(R.id.current_progress).getVisibility());
	}

	@Test
	public void sideWithoutMovePasses() throws Exception {
		start(null);
		// After black takes a1's neighbour, white's only stone on h7 has no move.
		position(0, new int[] {0, 7, 15, 23, 31, 39, 47}, new int[] {1, 55});
		tap(2, 0);
		// The 9 stones plus c1 make 10, and a higher count would mean White had played.
		assertFalse(idleUntil(() -> stones() > 10, 2500));
		assertEquals(0, board().currentPlayer);
		assertEquals("Your turn", turnLine());
		// Colour 1 on h8 marks it as a legal square for Black.
		assertEquals(1, board().getColorAt(7, 7));
	}

	@Test
	public void backUndoesTheHumansMoveOrTheLastMove() throws Exception {
		start(null);
		final Button back = (Button) this.activity.findViewById(R.id.btn_go_back);
		final String opening = board().toString();
		assertFalse(back.isEnabled());
		tap(2, 4);
		awaitHumanTurn();
		assertTrue(back.isEnabled());
		// One back undoes both the computer's reply and the human's move, returning to the
		// opening.
		back.performClick();
		assertEquals(opening, board().toString());
		assertFalse(back.isEnabled());

		select(R.id.setup_two_players);
		tap(2, 4);
		final String afterFirst = board().toString();
		tap(firstLegalCell());
		assertEquals(6, stones());
		// With two players, back undoes only the last move and leaves the first, so back stays
		// enabled.
		back.performClick();
		assertEquals(afterFirst, board().toString());
		assertTrue(back.isEnabled());
	}

	@Test
	public void backWhileTheComputerWaitsCancelsItsMove() throws Exception {
		start(null);
		// The computer's only reply, c4, is also black's other move besides g4.
		position(0, new int[] {25, 28}, new int[] {24, 27, 29, 31});
		final String before = board().toString();
		tap(6, 3);
		// 500 ms is below the computer's 2 s delay, so its reply is still pending.
		Thread.sleep(500);
		this.activity.findViewById(R.id.btn_go_back).performClick();
		// The board must stay at the position before the tap: the human's move is undone and the
		// cancelled reply never lands.
		assertFalse(idleUntil(() -> !before.equals(board().toString()), 2500));
		assertEquals("Your turn", turnLine());
	}

	@Test
	public void gameOverShowsScoresAndPlayAgainStartsANewGame() {
		start(null);
		select(R.id.setup_two_players);
		// Each position ends with the next tap on c1; the human plays black.
		gameOver(new int[] {0}, new int[] {1}, 0, "You win", 3, 0);
		// The colours are swapped with White to move: c1 flips b1, leaving 0 to 3 against the
		// human's Black.
		gameOver(new int[] {1}, new int[] {0}, 2, "You lose", 0, 3);
		// The extra white stones on h6, h7 and h8 leave the score 3 to 3 after c1.
		gameOver(new int[] {0}, new int[] {1, 47, 55, 63}, 0, "Draw", 3, 3);
	}

	private void gameOver(final int[] blacks, final int[] whites, final int player, final String title, final int black, final int white) {
		position(player, blacks, whites);
		tap(2, 0);
		// Dialog id 1 is the game-over dialog, and its title also replaces the turn line.
		final Dialog dialog = shadowOf(this.activity).getDialogById(1);
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(title, turnLine());
		assertEquals(Integer.toString(black), ((TextView) dialog.findViewById(R.id.black_score)).getText().toString());
		assertEquals(Integer.toString(white), ((TextView) dialog.findViewById(R.id.white_score)).getText().toString());
		dialog.findViewById(R.id.play_again).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(4, stones());
		assertFalse(this.activity.getGame().isGameOver());
	}

	@Test
	public void everyLevelIsCheckedAndPlaysALegalMove() throws Exception {
		start(null);
		final int[] levels = {R.id.setup_very_easy, R.id.setup_easy, R.id.setup_medium,
				R.id.setup_hard, R.id.setup_very_hard, R.id.setup_very_very_hard};
		for (int level = 0; level < levels.length; level++) {
			// Selecting a level starts a new game and leaves only that level's item checked.
			select(levels[level]);
			assertEquals(4, stones());
			for (int other = 0; other < levels.length; other++) {
				assertEquals(other == level, item(levels[other]).isChecked());
			}
			assertEquals(level, this.activity.settings.options.level);
			tap(2, 4);
			awaitHumanTurn();
			assertEquals(6, stones());
		}
	}
}
