package com.branovo.engine;

import android.util.Log;

import com.branovo.engine.exception.SearchInterrupted;

/**
 * The listener class implementing MoveListener, used when the IA computes
 * the best move.
 * 
 */
final class AiTask implements MoveListener, Runnable {
	
	/**
	 * The game for which we need an IA move.
	 */
	final ReversiGame game;
	
	/**
	 * Track the last move, for small sleep
	 */
	private long lastMoveTime;
	
	/**
	 * Create a new listener that will watch for best move.
	 * @param game the game for which we need a move.
	 */
	AiTask(final ReversiGame game) {
		this.game = game;
	}
	
	/**
	 * {@inheritDoc}
	 * @see com.branovo.engine.MoveListener#play(int, int)
	 * 
	 */
	@Override
	public final boolean play(final int column, final int row) {
		// We must wait 2 seconds
		long delta = System.currentTimeMillis() - lastMoveTime;
		// The AI waits at least 2 seconds between the start of its search and its move; for
		// example, a search taking 500 ms adds a 1500 ms sleep.
		if (delta < 2000) {
			try {
				Thread.sleep(2000 - delta);
			} catch (InterruptedException e) {
			}
		}
		
		Log.v("com.branovo.android.game.reversi", "IA plaied x=" + column + " y=" + row);
		// The move is applied through makeMove, so it takes the game lock and may post the next AI
		// turn. A reset or an undo during the sleep, release's included, clears the board's
		// search token, and the move found for the old position is dropped.
		synchronized (this.game) {
			if (this.game.board.searchToken == null) {
				return false;
			}
			this.game.makeMove(column, row);
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void run() {
		Log.v("com.branovo.android.game.reversi", "IA is running!......");
		// The clock starts here so that the 2 second delay in play includes the search time.
		lastMoveTime = System.currentTimeMillis();
		try {
			// If the search is interrupted, the exception is ignored and no move is played.
			// Levels above 3 run level 3's search one ply deeper per level.
			this.game.board.computeBestMove(this, ReversiGame.searchDepth + Math.max(0, this.game.level - 3), Math.min(this.game.level, 3));
		} catch (SearchInterrupted e) {
		}
	}
}
