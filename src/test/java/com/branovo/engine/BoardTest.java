package com.branovo.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the play jobs rest on. Cells are row * 8 + column.
 */
public class BoardTest {
	/**
	 * Sets a position on the board with the given side to move.
	 */
	public static Board position(final Board board, final int player, final int[] blacks, final int[] whites) {
		board.reset(player);
		for (int cell : blacks) {
			board.setColorAt(cell % 8, cell / 8, Player.Black);
		}
		for (int cell : whites) {
			board.setColorAt(cell % 8, cell / 8, Player.White);
		}
		// Recomputes the legal-move marks (colour 1) for the stones just set. getCount(1) depends
		// on it.
		board.evaluate();
		return board;
	}

	@Test
	public void flipsInEightDirectionsAndUndoRestoresExactly() throws Exception {
		// d4 surrounded by white, each run closed by black.
		final Board board = position(new Board(), Player.Black, new int[] {9, 11, 13, 25, 29, 41, 43, 45},
				new int[] {18, 19, 20, 26, 28, 34, 35, 36});
		final String before = board.toString();
		board.playMove(3, 3);
		// 8 black + 8 flipped + 1 placed = 17.
		assertEquals(17, board.getCount(Player.Black));
		assertEquals(0, board.getCount(Player.White));
		board.undoAll();
		assertEquals(before, board.toString());
		assertEquals(8, board.getCount(Player.Black));
		assertEquals(8, board.getCount(Player.White));
		assertEquals(Player.Black, board.currentPlayer);
		// undoAll leaves no history, down to the position that was set.
		assertFalse(board.canUndo());
	}

	@Test
	public void raysStopAtTheEdges() throws Exception {
		// White h1 next to black a2 across the edge: no move.
		assertEquals(0, position(new Board(), Player.Black, new int[] {8}, new int[] {7}).getCount(1));
		// g1 flips f1; the runs through h1 and h2 would wrap to a2 and a4.
		final Board board = position(new Board(), Player.Black, new int[] {4, 8, 24}, new int[] {5, 7, 15});
		board.playMove(6, 0);
		assertEquals(Player.Black, board.getColorAt(5, 0));
		assertEquals(Player.White, board.getColorAt(7, 0));
		assertEquals(Player.White, board.getColorAt(7, 1));
	}

	@Test
	public void hardLevelRatesALoneStoneOnAnEdgeForItsOwner() throws Exception {
		// d1 leaves black a lone stone inside the empty-ended first row; g3 touches no rated line.
		final Board board = position(new Board(), Player.Black, new int[] {19, 38}, new int[] {11, 30});
		final int[] move = new int[1];
		board.computeBestMove((column, row) -> {
			move[0] = row * 8 + column;
			return true;
		}, 0, 3);
		// Cell 3 is d1.
		assertEquals(3, move[0]);
	}

	@Test
	public void aSideWithoutMovePassesAndTheGameEndsWhenNeitherMoves() throws Exception {
		final Board board = position(new Board(), Player.Black, new int[] {0, 7, 15, 23, 31, 39, 47}, new int[] {1, 55});
		// c1 flips b1, and white is left with no move, so black stays to move.
		assertFalse(board.playMove(2, 0));
		assertEquals(Player.Black, board.currentPlayer);
		assertTrue(board.playMove(7, 7));
		// h8 flips h7. Then neither side has a move, so no square is marked 1.
		assertEquals(0, board.getCount(1));
	}
}
