package com.branovo.android.game.reversi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branovo.engine.Player;
import com.branovo.engine.ReversiGame;
import com.branovo.android.game.reversi.R;
import com.branovo.android.game.reversi.ReversiActivity;

/**
 * This class implements the game over dialog screen, which is called when
 * game ends.
 */
public final class SettingsDialog extends Dialog implements View.OnClickListener {
    private ReversiActivity activity;

    /**
     * The context must be a ReversiActivity; any other context fails this cast.
     */
    public SettingsDialog(Context context) {
        super(context);
        this.activity = (ReversiActivity) context;
    }

    /**
     * Creates the dialog first if it is not yet, because the score views come from the layout set
     * in onCreate. Player 2 is scored as white and player 0 as black. The title set here replaces
     * the game-over title from onCreate.
     */
    public final void showResult() {
        create();
        ReversiGame game = activity.getGame();
        int whiteScore = game.board.getCount(Player.White);
        int blackScore = game.board.getCount(Player.Black);

        ((TextView) findViewById(R.id.white_score)).setText(Integer.toString(whiteScore));
        ((TextView) findViewById(R.id.black_score)).setText(Integer.toString(blackScore));

        // The result is judged from humanColor(): that player sees you_win when their colour
        // has more pieces. Equal scores give match_null.
        if (whiteScore > blackScore) {
            if (game.humanColor() == Player.White) {
                setTitle(R.string.you_win);
            } else {
                setTitle(R.string.you_lose);
            }

        } else if (whiteScore < blackScore) {
            if (game.humanColor() == Player.Black) {
                setTitle(R.string.you_win);
            } else {
                setTitle(R.string.you_lose);
            }
        } else {
            setTitle(R.string.match_null);
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_over);

        Button playAgain = (Button) findViewById(R.id.play_again);
        playAgain.setOnClickListener(this);

        setTitle(R.string.game_over);
        // Back cannot close this dialog, so play again is the only way out and always starts a new
        // game.
        setCancelable(false);
    }

    /**
     * Every show fills the dialog from the finished game.
     */
    @Override
    protected final void onStart() {
        super.onStart();
        showResult();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_again:
                dismiss();
                activity.newGame();
                break;

            default:
                break;
        }
    }
}
