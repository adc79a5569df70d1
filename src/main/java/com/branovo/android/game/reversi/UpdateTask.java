package com.branovo.android.game.reversi;

import android.util.Log;
import android.view.View;

import com.branovo.engine.Player;

/**
 * The helper class used to update the different widget of the view
 * 
 */
final class UpdateTask implements Runnable {

	/**
	 * The activity associated with this updater.
	 */
	final ReversiActivity act;
	
	/**
	 * Create the updater
	 * @param act the activity to update
	 */
    UpdateTask(final ReversiActivity act) {
		this.act = act;
	}

	/**
     * Update the information about the current move.
     * Enable the button only if we can undo. Update the
     * turn, result and score widgets.
     */
    @Override
    public final void run() {
    	Log.v("com.branovo.android.game.reversi", "Run updater....");
        // Update the score for white
        int white = this.act.game.board.getCount(Player.White);
        int black = this.act.game.board.getCount(Player.Black);
        this.act.backButton.setEnabled(this.act.game.hasMove());
        if (this.act.game.isGameOver()) {
      		this.act.turnProgress.setVisibility(View.INVISIBLE);
	     	// A win is judged by the colour returned by humanColor, which is the human's
	     	// colour.
	     	if (white > black) {
	     		if (this.act.settings.options.color == Player.Black) { 
	     	 		this.act.colorIcon.setImageResource(R.drawable.black);
	     		} else { 
	         		this.act.colorIcon.setImageResource(R.drawable.white);
	     		}
	     		if (this.act.game.humanColor() == Player.White) {
		     		this.act.turnText.setText(R.string.you_win);
	     		} else {
		     		this.act.turnText.setText(R.string.you_lose);
	     		}
	     	} else if (white < black) {
	     		if (this.act.settings.options.color == Player.Black) { 
	     	 		this.act.colorIcon.setImageResource(R.drawable.black);
	     		} else { 
	         		this.act.colorIcon.setImageResource(R.drawable.white);
	     		}
	     		if (this.act.game.humanColor() == Player.Black) {
		     		this.act.turnText.setText(R.string.you_win);
	     		} else {
		     		this.act.turnText.setText(R.string.you_lose);
	     		}
	     	} else {
	     		// A drawn game hides the colour icon, and the non-over branch shows it again.
	     		this.act.colorIcon.setVisibility(View.INVISIBLE);
	     		this.act.turnText.setText(R.string.match_null);
	     	}
	    	// The game-over dialog opens whenever the updater runs on a finished game.
	    	this.act.showDialog(ReversiActivity.DIALOG_SETTINGS);
        } else {
      	
	     	if (this.act.game.isComputerToMove()) {
        		this.act.turnText.setText(R.string.computer_turn);
        		this.act.turnProgress.setVisibility(View.VISIBLE);
	        } else {
        		this.act.turnText.setText(R.string.your_turn);
        		this.act.turnProgress.setVisibility(View.INVISIBLE);
	        }
	     	
	     	// The icon may have been hidden by a drawn game
	     	act.colorIcon.setVisibility(View.VISIBLE);
	     	if (act.game.board.currentPlayer == Player.Black) {
	     		act.colorIcon.setImageResource(R.drawable.black);
	     	} else {
	     		act.colorIcon.setImageResource(R.drawable.white);
	     	}
        }
        
		// The bar shows white as the primary progress and white plus black as the secondary, so
		// the gap between them is black's count.
		this.act.scoreProgress.setProgress(white);
		this.act.scoreProgress.setSecondaryProgress(white + black);
        Log.v("com.branovo.android.game.reversi", "Run updater.... Done!");
    }
}
