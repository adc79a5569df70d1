package com.branovo.engine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.branovo.engine.exception.InvalidMove;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Runs a reversi game on a Board. The IA plays on a background
 * thread, and every change is reported to a GameListener.
 *
 */
public final class ReversiGame {
	
	/**
	 * Handler thread to post IA input
	 */
    private volatile HandlerThread thread;
	
	/**
	 * Instance of the IA
	 */
    private AiTask aiTask;
	
	/**
	 * Queue used to transmit asynchronous IA input
	 */
    private Handler handler;
	
	/**
	 * The Reversi board of the current game.
	 */
	public Board board;
	
	/**
	 * Instance of the game listener.
	 */
	private GameListener listener;
    	
	/**
	 * Depth of the searches
	 */
	static int searchDepth = 4;
	
	/**
	 * Strength of the IA
	 */
	int level;
	
	/**
	 * Kind of the player using color Black
	 */
	private PlayerKind playerBlack;
	
	/**
	 * Kind of the player using color White
	 */
	private PlayerKind playerWhite;
	
	/**
	 * Flag for "Game Over"
	 */
	private boolean gameOver;
	
	/**
	 * true to enable two players game, so the IA is not started
	 */
	private boolean twoPlayers;
	
	/**
	 * Create a new reversi game.
	 * @param color the human color, Player.Black or Player.White.
	 * @param twoPlayers true for a two players game
	 * @param level the IA level
	 * @param listener the game listener to notify when changes occurs
	 */
	public ReversiGame(final int color, final boolean twoPlayers, final int level, final GameListener listener) {
		this.level = level;
		this.twoPlayers = twoPlayers;
		
		// The thread, handler and task are created once per game; release() sets them to null and
		// they are not rebuilt.
		synchronized (this) {
            if (this.thread == null) {
                // Start Handler thread
                this.thread = new HandlerThread("Reversi IA", Process.THREAD_PRIORITY_BACKGROUND);
                this.thread.start();
                this.handler = new Handler(this.thread.getLooper());
                this.aiTask = new AiTask(this);
            }
		}
		
		this.board = new Board();
		
		// Initialize the two players
		if (color == Player.Black) {
			this.playerWhite = PlayerKind.Computer;
			this.playerBlack = PlayerKind.Human;			
		} else {
			this.playerBlack = PlayerKind.Computer;
			this.playerWhite = PlayerKind.Human;			
		}

		// Initialize the game board
		this.board.setColorAt(3, 3, Player.Black);
		this.board.setColorAt(4, 4, Player.Black);
		this.board.setColorAt(3, 4, Player.White);
		this.board.setColorAt(4, 3, Player.White);
		// evaluate runs after the four cells are set so that the board state reflects the opening
		// position.
		this.board.evaluate();
		
		this.listener = listener;
		this.gameOver = false;
		
        // Start the IA if it moves first
		if (isComputerSide(this.board.currentPlayer)) {
            this.handler.post(this.aiTask);
        }
	}
	
	/**
	 * Make a move.
	 * @param column the column pos
	 * @param row the row pos
	 */
	final void makeMove(final int column, final int row) {
		
		// The lock serialises moves from the UI thread and from the AI thread.
		synchronized (this) {
	      // Check that the cell is an option (1 marks a legal move)
			if (this.board.getColorAt(column, row) == 1) {
				try {
					if (this.board.playMove(column, row)) { // (Game Over)
						this.gameOver = true;
					} else { // (New turn)
						// Start IA if needed, and board contains at least one free cell
						if (this.board.getCount(1) != 0) {
							if (isComputerSide(this.board.currentPlayer)) {
								this.handler.post(this.aiTask);
							}
						}
					}
				} catch (InvalidMove e) {
				}
				this.listener.onUpdate();
			}
		}
	}

	/**
	 * Check if the specified color need the IA
	 * @param color the color to check.
	 * @return true if the IA is needed
	 */
	private boolean isComputerSide(final int color) {
		// In two-player mode the AI never plays, whatever colour is asked about.
		if (this.twoPlayers) return false;

		switch (color) {
		case Player.White:
			return (this.playerWhite == PlayerKind.Computer);
		case Player.Black:
			return (this.playerBlack == PlayerKind.Computer);
		default:
			return false;
		}
	}
	
	/**
	 * Get the color played by the human.
	 * @return Player.White, Player.Black or Player.None
	 */
	public final int humanColor() {
		// The result is the human's colour and not the colour on turn; it is None only when
		// neither side is Human.
		return (this.playerWhite == PlayerKind.Human)
			? Player.White
			: (this.playerBlack == PlayerKind.Human)
				? Player.Black : Player.None;
	}
	
	/**
	 * Set the IA level.
	 * @param level the IA depth
	 */
	public final void setLevel(final int level) {
		this.level = level;
	}
	
	/**
	 * Set the game for two players game.
	 * @param flag true for a two players game, else false
	 */
	public final void setTwoPlayers(final boolean flag) {
		this.twoPlayers = flag;
	}
	
	/**
	 * Records a human move.
	 * @param column the X coordinate where the human clicked
	 * @param row the Y coordinate where the human clicked
	 */
	public final void humanMove(final int column, final int row) {
		
		// Taps are ignored while it is the computer's turn.
		if (!isComputerSide(this.board.currentPlayer)) {
			makeMove(column, row);
		}
	}
	
	/**
	 * Load the game from a picked file.
	 * @param in the stream where the save was pick.
	 * @throws IOException
	 */
	public final void load(final ObjectInputStream in) throws IOException {
		
		synchronized (this) {
			// Fields are read in the same order save() writes them; any change must be made in
			// both methods.
			this.playerWhite = PlayerKind.valueOf(in.readUTF());
			this.playerBlack = PlayerKind.valueOf(in.readUTF());
			this.gameOver = in.readBoolean();
			// read() returns a single byte, so the level is kept only in the range 0 to 255.
			this.level = in.read();
			this.board.load(in);
			// A game saved on the computer's turn goes on with the computer's move.
			if (isComputerSide(this.board.currentPlayer)) {
				this.handler.post(this.aiTask);
			}
	    }
	}
	
	/**
	 * Save the game to a picked file.
	 * @param out the stream where the save will be pick.
	 * @throws IOException
	 */
	public final void save(final ObjectOutputStream out) throws IOException {
		
		synchronized (this) {
			out.writeUTF(this.playerWhite.toString());
			out.writeUTF(this.playerBlack.toString());
			out.writeBoolean(this.gameOver);
			out.write(this.level);
			this.board.save(out);
	    }
	}
	
	/**
	 * Start a new game
	 * @param color the human color.
	 */
	public final void newGame(final int color) {
		
		synchronized (this) {
			// Reset the board
			this.board.reset(Player.Black);
			
			// Initialize the two players
			if (color == Player.Black) {
				this.playerWhite = PlayerKind.Computer;
				this.playerBlack = PlayerKind.Human;			
			} else {
				this.playerBlack = PlayerKind.Computer;
				this.playerWhite = PlayerKind.Human;			
			}

			// Initialize the game board
			this.board.setColorAt(3, 3, Player.Black);
			this.board.setColorAt(4, 4, Player.Black);
			this.board.setColorAt(3, 4, Player.White);
			this.board.setColorAt(4, 3, Player.White);
			this.board.evaluate();
			
			this.gameOver = false;
			
			// The listener hears about the new board before the AI is posted for its first move.
			this.listener.onUpdate();
			
	        // Start the IA if it moves first
			if (isComputerSide(this.board.currentPlayer)) {
	            this.handler.post(this.aiTask);
	        }
		}
	}
	
	/**
	 * Check if the game is over.
	 * @return true if the game is over
	 */
	public final boolean isGameOver() {
		return this.gameOver;
	}
	
	/**
	 * Release all ressources used by the game.
	 */
	public final void release() {
		
		// After release the handler is null, so any later move that needs the AI would fail.
		synchronized (this) {
			// Clear the board
			this.board.reset(Player.Black);
	
			// Stop the thread
            this.thread.interrupt();
            this.thread.quit();
            this.thread = null;
            this.handler = null;
            this.aiTask = null;
		}
	}

	/**
	 * Check if the current player need the IA
	 * @return true if the IA is the current player
	 */
	public final boolean isComputerToMove() {
		return isComputerSide(this.board.currentPlayer);
	}

	/**
	 * Check if we can undo a move
	 * @return true if a move can be undone
	 */
	public final boolean hasMove() {
		synchronized (this) {
			// In two-player mode any move can be undone; otherwise only once the human has played.
			return this.twoPlayers ? this.board.canUndo() : this.board.wasPlayed(humanColor());
		}
	}
	
	/**
	 * Undo the player last move. It check first if the
	 * move was played to avoid loss of game.
	 */
	public final void undo() {
		synchronized (this) {
			if (this.twoPlayers) {
				if (this.board.canUndo()) {
					// In two-player mode the board's undoAll is used, while single-player mode
					// undoes back to the human's colour.
					this.board.undoAll();
					this.gameOver = false;
			        this.listener.onUpdate();
				}
			} else {
				final int color = humanColor();
				if (this.board.wasPlayed(color)) {
					this.board.undoTo(color);
					this.gameOver = false;
			        this.listener.onUpdate();
				}
			}
		}
	}
}
