/*
 * Checks the first screen of the activity that the launcher query resolves to. It expects the
 * two-and-two opening, the fullscreen flag, the turn line and colour image, the score bar, a
 * disabled back button, a laid-out ad strip, the About dialog and a board view with a size.
 */
package com.branovo.android.game.reversi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branovo.android.game.reversi.dialog.AboutDialog;
import com.branovo.engine.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a launcher does: the manifest's MAIN/LAUNCHER activity, run by Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherStartsTheGame() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first matching activity is taken; an empty result fails with an index error.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
		// asSubclass throws ClassCastException when the resolved class is not an Activity, before
		// the cast to ReversiActivity is tried.
		Class<? extends Activity> launched = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setClassName makes the intent explicit; visible() attaches the window so views are
		// measured, which the size checks below need.
		ReversiActivity activity = (ReversiActivity) Robolectric.buildActivity(launched,
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().visible().get();

		assertEquals(2, activity.getGame().board.getCount(Player.Black));
		assertEquals(2, activity.getGame().board.getCount(Player.White));
		// Only the fullscreen bit of the window flags is tested.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("Your turn", ((TextView) activity.findViewById(R.id.current_turn)).getText().toString());
		assertNotNull(((ImageView) activity.findViewById(R.id.current_color)).getDrawable());
		assertEquals(4, ((ProgressBar) activity.findViewById(R.id.score_progress_horizontal)).getSecondaryProgress());
		assertFalse(activity.findViewById(R.id.btn_go_back).isEnabled());
		// The first child of the ad container must have been laid out with a nonzero height.
		assertTrue(((ViewGroup) activity.findViewById(R.id.admob_view)).getChildAt(0).getHeight() > 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog && ShadowDialog.getLatestDialog().isShowing());
		final View board = activity.findViewById(R.id.reversi_view);
		assertTrue(board.getWidth() > 0 && board.getHeight() > 0);
	}
}
