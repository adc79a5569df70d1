/*
 * Drives the options menu through item() and select(), which build the menu once, prepare it as a
 * shown menu, call onOptionsItemSelected directly and idle the main looper. The tests cover new
 * games for either colour, quitting, the colour switch, sound, two players, animation frames,
 * previews of legal squares and the About dialog.
 */
package com.branovo.android.game.reversi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.widget.TextView;

import com.branovo.engine.Player;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.Set;

/**
 * Jobs 6 to 12 and 14: the options menu and the About dialog.
 */
public class MenuTest extends ReversiTestCase {
	@Test
	public void newGameStartsFromTheOpeningAndTheComputerOpensWithBlack() throws Exception {
		start(null);
		tap(2, 4);
		awaitHumanTurn();
		select(R.id.game_new);
		assertEquals(4, stones());
		assertEquals("Your turn", turnLine());
		// Setting the field changes no running game. The next new game then lets the computer, on
		// Black, open, so 4 stones plus its placed one make 5.
		this.activity.settings.options.color = Player.White;
		select(R.id.game_new);
		awaitHumanTurn();
		assertEquals(5, stones());
	}

	@Test
	public void quitFinishesAndTheComputersThreadEnds() throws Exception {
		// Threads present before start are excluded, so only the computer thread this activity
		// creates is found.
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		start(null);
		final Thread computer = Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> "Reversi IA".equals(thread.getName()) && !before.contains(thread)).findFirst().get();
		select(R.id.game_quit);
		assertTrue(this.activity.isFinishing());
		// Quit only finishes the activity, so the lifecycle is driven to destroy here before the
		// thread is awaited for at most 2 s.
		this.controller.pause().stop().destroy();
		computer.join(2000);
		assertFalse(computer.isAlive());
	}

	@Test
	public void colourSwitchesAndStartsANewGame() throws Exception {
		start(null);
		assertEquals("White", item(R.id.setup_color).getTitle().toString());
		assertEquals("Black", select(R.id.setup_color).getTitle().toString());
		assertEquals(Player.White, this.activity.getGame().humanColor());
		// With the human on White the computer opens, giving 5 stones with White to move.
		awaitHumanTurn();
		assertEquals(5, stones());
		assertEquals(Player.White, board().currentPlayer);
		assertEquals("White", select(R.id.setup_color).getTitle().toString());
		assertEquals(4, stones());
		assertEquals("Your turn", turnLine());
	}

	@Test
	public void soundPlaysOnUpdatesUntilTurnedOff() {
		final MediaPlayer[] created = new MediaPlayer[1];
		// Registers the sound resource's URI with a 150 ms duration and no preparation delay so
		// the shadow player can prepare. The listener captures the player that the app creates.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.pac), new ShadowMediaPlayer.MediaInfo(150, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
		start(null);
		this.activity.onUpdate();
		assertTrue(created[0].isPlaying());
		assertFalse(select(R.id.setup_sound).isChecked());
		// END is the state a released player reaches.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(created[0]).getState());
	}

	@Test
	public void twoPlayersTakeTurnsWithoutTheComputer() throws Exception {
		start(null);
		assertTrue(select(R.id.setup_two_players).isChecked());
		tap(2, 4);
		assertEquals("Your turn", turnLine());
		tap(firstLegalCell());
		// False means the count never passed 6 within 2.5 s, so no computer move followed the two
		// taps.
		assertFalse(idleUntil(() -> stones() > 6, 2500));
		assertEquals(Player.Black, board().currentPlayer);
	}

	@Test
	public void animationsRunThroughTheFireBallFramesOrSettleInThreeDraws() {
		start(null);
		select(R.id.setup_two_players);
		assertEquals(22, drawsUntilSettled(34));
		assertFalse(select(R.id.setup_animations).isChecked());
		assertEquals(3, drawsUntilSettled(firstLegalCell()));
	}

	/**
	 * Plays a move and counts the draws until no fire ball shows; with animations on, every frame
	 * must have shown.
	 */
	private int drawsUntilSettled(final int cell) {
		while (draw().toString().contains("fire_ball")) {
			// The stones already on the board settle first.
		}
		tap(cell);
		final StringBuilder frames = new StringBuilder();
		// The draw in the loop's initialiser is counted, so a first draw without a fire ball
		// returns 1. A result of 22 means 21 fire-ball frames, which must cover fire_ball_00 to
		// fire_ball_20.
		int draws = 1;
		for (String drawn = draw().toString(); drawn.contains("fire_ball"); drawn = draw().toString()) {
			frames.append(drawn);
			draws++;
		}
		// More than 3 draws marks an animated run; with animations off, 3 draws, two of them with
		// a fire ball, are expected.
		if (draws > 3) {
			for (int frame = 0; frame <= 20; frame++) {
				assertTrue(frames.toString().contains(String.format("fire_ball_%02d", frame)));
			}
		}
		return draws;
	}

	@Test
	public void showOptionsPreviewsTheLegalSquares() {
		start(null);
		final List<String> shown = draw();
		for (int cell = 0; cell < 64; cell++) {
			// Colour 1 marks a square where the side to move may play, and draw() labels each
			// image with row * 8 + column.
			final boolean legal = board().getColorAt(cell % 8, cell / 8) == 1;
			assertEquals(legal, shown.contains("black_preview " + cell));
		}
		assertFalse(select(R.id.setup_show_options).isChecked());
		final List<String> hidden = draw();
		assertFalse(hidden.toString().contains("preview"));
		// Without previews, the first legal square is drawn with the light2 image.
		assertTrue(hidden.contains("light2 " + firstLegalCell()));
	}

	@Test
	public void aboutShowsOnAFreshStartAndFromTheMenu() {
		start(null);
		// Dialog id 2 is the About dialog, which shows on a start without saved state.
		final Dialog about = shadowOf(this.activity).getDialogById(2);
		assertTrue(about.isShowing());
		about.findViewById(R.id.ok).performClick();
		assertFalse(about.isShowing());

		select(R.id.game_about);
		assertTrue(about.isShowing());
		final TextView link = (TextView) about.findViewById(R.id.about_solox);
		((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
		// Clicking the link starts an activity for a market search URI.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().startsWith("market://search"));
		about.findViewById(R.id.about_open_menu).performClick();
		assertFalse(about.isShowing());
		// Reads the window's options-panel state (feature 0) by reflection to confirm that the
		// menu button opened it with the game items.
		final Object panel = ReflectionHelpers.callInstanceMethod(this.activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false));
		assertTrue(ReflectionHelpers.<Boolean>getField(panel, "isOpen"));
		assertNotNull(ReflectionHelpers.<Menu>getField(panel, "menu").findItem(R.id.game_new));

		recreate();
		// A start from saved state creates no About dialog.
		assertNull(shadowOf(this.activity).getDialogById(2));
	}
}
