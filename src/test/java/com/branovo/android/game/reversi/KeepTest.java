/*
 * Checks what survives recreate(), which saves the instance state, destroys the activity and
 * starts a new one from that bundle. It covers the menu choices and the board, a fresh game with
 * default settings when both save files are damaged, and a game saved during the computer's turn
 * that resumes with the computer's reply.
 */
package com.branovo.android.game.reversi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branovo.engine.Player;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

/**
 * Job 15: the settings and the game survive the activity.
 */
public class KeepTest extends ReversiTestCase {
	@Test
	public void settingsAndGameSurviveANewActivity() {
		start(null);
		select(R.id.setup_two_players);
		select(R.id.setup_color);
		select(R.id.setup_hard);
		select(R.id.setup_sound);
		select(R.id.setup_show_options);
		select(R.id.setup_animations);
		// Column 2, row 4 is legal at the opening, and with two players no reply follows.
		tap(2, 4);
		final String game = board().toString();
		recreate();
		assertEquals(game, board().toString());
		assertEquals(Player.White, this.activity.getGame().humanColor());
		// The colour item is titled with the colour that a switch would pick next.
		assertEquals("Black", item(R.id.setup_color).getTitle().toString());
		assertTrue(item(R.id.setup_hard).isChecked());
		assertTrue(item(R.id.setup_two_players).isChecked());
		assertFalse(item(R.id.setup_sound).isChecked());
		assertFalse(item(R.id.setup_show_options).isChecked());
		assertFalse(item(R.id.setup_animations).isChecked());
	}

	@Test
	public void damagedSavesFallBackToANewGameWithDefaults() throws Exception {
		// Both files are overwritten before the activity starts, so it loads from damaged data.
		for (String file : new String[] {"sxreversi_setup.dat", "sxreversi_save.dat"}) {
			try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, 0)) {
				out.write("damaged".getBytes());
			}
		}
		start(null);
		assertEquals(4, stones());
		assertEquals("Your turn", turnLine());
		assertEquals(0, this.activity.settings.options.level);
		assertTrue(this.activity.settings.options.sound);
		assertTrue(this.activity.settings.options.showOptions);
		assertEquals(Player.Black, this.activity.settings.options.color);
		assertFalse(this.activity.settings.playerSettings.twoPlayers);
		assertTrue(this.activity.settings.animationSettings.animations);
	}

	@Test
	public void gameSavedOnTheComputersTurnGoesOn() throws Exception {
		start(null);
		tap(2, 4);
		recreate();
		assertEquals("Computer turn", turnLine());
		// The 4 opening stones, plus the human's placed stone and then the computer's, make 6.
		awaitHumanTurn();
		assertEquals(6, stones());
	}
}
