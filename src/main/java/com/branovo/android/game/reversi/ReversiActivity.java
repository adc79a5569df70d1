package com.branovo.android.game.reversi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.branovo.android.game.reversi.dialog.AboutDialog;
import com.branovo.android.game.reversi.dialog.SettingsDialog;
import com.branovo.android.game.reversi.view.ReversiGrid;
import com.branovo.engine.GameListener;
import com.branovo.engine.Player;
import com.branovo.engine.ReversiGame;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The main class of the application. It serves
 * as container to the grid view. It handles the
 * menu, dialogs and game events.
 * 
 */
public class ReversiActivity extends Activity implements GameListener {
	/**
	 * Both files are kept in app-private storage and written again on every onStop.
	 */
	private static String SETUP_FILE = "sxreversi_setup.dat";
	private static String SAVE_FILE = "sxreversi_save.dat";
	ReversiGame game;
	private ReversiGrid grid;
	TextView turnText;
	ProgressBar turnProgress;
	ImageView colorIcon;
	Button backButton;
	ProgressBar scoreProgress;
	Settings settings;
	private MediaPlayer player = null;

	/**
	 * Updater run on the main thread to refresh the widgets.
	 */
	private Runnable updater = new UpdateTask(this);

	/**
	 * Change the media player state using the boolean argument.
	 * @param flag true to enable sound
	 */
	private void setSoundEnabled(final boolean flag) {
		if (flag) {
			if (player == null) {
				try {
				// If the player cannot be created, it stays null and the sound stays off.
				player = MediaPlayer.create(this, R.raw.pac);
				} catch (Exception e) {
					Log.e("com.branovo.android.game.reversi", "Enable to create the media player", e);
				}
			}
		} else {
			if (player != null) {
				player.release();
				player = null;
			}
		}
	}
	
	/**
	 * Helper method that allow to access the game
	 * played in this activity.
	 * @return the reversi game played in the reversi activity
	 */
	public final ReversiGame getGame() {
		return game;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onUpdate() {
		// A sound that is already playing is not restarted; each update starts it only when it is
		// idle. The check is inside the try, because onStop may release the player meanwhile.
		try {
			if (player != null && !player.isPlaying()) {
				player.start();
			}
		} catch (Exception e) {
			Log.e("com.branovo.android.game.reversi", "Could not start the media player", e);
		}
		// onUpdate can run on the AI thread, so the grid uses postInvalidate and the widgets are
		// updated through runOnUiThread.
		grid.postInvalidate();
		// The widgets must be updated on the main thread.
		runOnUiThread(updater);
	}
	
	/**
	 * Start a NewGame
	 */
	public final void newGame() {
		this.grid.resetBoard();
		this.game.newGame(this.settings.options.color);
	}

	/** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.v("com.branovo.android.game.reversi", "Creating ReversiActivity...");
        
        // Make the activity fullscreen
        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must be called before setContentView or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Set the view content
        setContentView(R.layout.main);
        
        // Load the banner ads
    	LinearLayout layout = (LinearLayout)findViewById(R.id.admob_view);
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        layout.addView(adView);
        adView.loadAd(new AdRequest());
        
        this.grid = (ReversiGrid) findViewById(R.id.reversi_view);
        this.turnText = (TextView) findViewById(R.id.current_turn);
		this.turnProgress = (ProgressBar)findViewById(R.id.current_progress);
		this.colorIcon = (ImageView)findViewById(R.id.current_color);
        this.backButton = (Button)findViewById(R.id.btn_go_back);
        this.scoreProgress = (ProgressBar)this.findViewById(R.id.score_progress_horizontal);
        
        // Load Settings
        this.settings = new Settings();
		FileInputStream fis = null;
		ObjectInputStream in = null;
		try {
			fis = openFileInput(SETUP_FILE);
			in = new ObjectInputStream(fis);
			// The three objects are read in the order onStop writes them; a partial read keeps the
			// parts that were already loaded.
			this.settings.options = (GameOptions) in.readObject();
			this.settings.playerSettings = (PlayerSettings) in.readObject();
			this.settings.animationSettings = (AnimationSettings) in.readObject();
	    } catch (Exception e) {
	    	// Any settings left null after a failed read are replaced with defaults, so later code
	    	// can assume all three are set.
	    	if (this.settings.options == null) {
	    		this.settings.options = new GameOptions();
	    	}
	    	if (this.settings.playerSettings == null) {
	    		this.settings.playerSettings = new PlayerSettings();
	    	}
	    	if (this.settings.animationSettings == null) {
	    		this.settings.animationSettings = new AnimationSettings();
	    	}
	    	// Missing settings fall back to the defaults.
	    }
		try {
			if (in != null) {
			  in.close();
			}
			if (fis != null) {
			  fis.close();
			}
		} catch (IOException e) {}
		
		 // Create the game engine with the saved settings color
		this.game= new ReversiGame(this.settings.options.color, 
				this.settings.playerSettings.twoPlayers, 
				this.settings.options.level, this);

		// Load Saved Game
		FileInputStream fis2 = null;
		ObjectInputStream in2 = null;
		try {
			fis2 = openFileInput(SAVE_FILE);
			in2 = new ObjectInputStream(fis2);
			this.game.load(in2);
			in2.close();
			fis2.close();
	    } catch (Exception e) {
	    	Log.e("com.branovo.android.game.reversi", "Could not load the game backup", e);
	    	try {
	    		if (fis2 != null) {
	    			fis2.close();
	    		}
	    	} catch (IOException e2) {}
	    	// If there is no usable backup, a new game is started with the saved colour.
	    	newGame(); // Without a usable backup, a new game is started
	    }

		// Pass the game reference to the grid view
		this.grid.setGame(this.game);
		this.grid.setShowOptions(this.settings.options.showOptions);
		this.grid.setAnimations(this.settings.animationSettings.animations);

        // Start the updater
        this.updater.run();
        
        // Create the media player
        setSoundEnabled(this.settings.options.sound);
        
        // The about dialog is shown only on a fresh start and not when the activity is recreated.
        if (savedInstanceState == null) {
        	showDialog(DIALOG_ABOUT);
        }
        Log.v("com.branovo.android.game.reversi", "Reversi created!");
    }
    
    

    // Dialogs ids
	static final int DIALOG_SETTINGS = 1;
	private static final int DIALOG_ABOUT = 2;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SETTINGS:
			// We don't change the default layout
			dialog = new SettingsDialog(ReversiActivity.this);
			break;
		case DIALOG_ABOUT:
			// We don't change the default layout
			dialog = new AboutDialog(ReversiActivity.this);
			break;
		default:
			break;		
		}
		return dialog;
	}

	/**
	 * {@inheritDoc}
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.main, menu); // using the inflater to render the menu from the XML
        return true;
	}

	/**
	 * {@inheritDoc}
	 */
    @Override 
    protected void onDestroy() {
    	// Releasing the game stops the AI thread so it does not outlive the activity.
    	this.game.release();
    	super.onDestroy();
    }
    
    /**
     * Undo the last player move.
     * @param button the clicked button
     */
	public void onGoBackClick(final View button) {
		this.game.undo();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
      	case R.id.game_new:
      		newGame();
      		return true;
      	case R.id.game_quit:
      		this.finish();
      		break;
		case R.id.setup_color: // Change the color player
			// The colour toggles between Black and White, and the menu title then names the colour
			// the player can switch to.
			this.settings.options.color = Player.opponent(this.settings.options.color);
			if (this.settings.options.color == Player.Black) {
				item.setTitle(R.string.white);
			} else {
				item.setTitle(R.string.black);
			}
			newGame();
			break;
		case R.id.setup_sound:
			this.settings.options.sound = !item.isChecked();
			item.setChecked(this.settings.options.sound);
			setSoundEnabled(this.settings.options.sound);
			break;
		case R.id.setup_two_players:
			this.settings.playerSettings.twoPlayers = !item.isChecked();
			item.setChecked(this.settings.playerSettings.twoPlayers);
			// twoPlayers is changed before newGame, so the new game decides correctly whether the
			// AI starts.
			this.game.setTwoPlayers(this.settings.playerSettings.twoPlayers);
			newGame();
			break;
		case R.id.setup_animations:
			this.settings.animationSettings.animations = !item.isChecked();
			item.setChecked(this.settings.animationSettings.animations);
			this.grid.setAnimations(this.settings.animationSettings.animations);
			break;
		case R.id.setup_show_options:
			this.settings.options.showOptions = !item.isChecked();
			item.setChecked(this.settings.options.showOptions);
			this.grid.setShowOptions(this.settings.options.showOptions);
			break;
		// Levels 0 to 5 match the menu items checked in onPrepareOptionsMenu; each level change
		// starts a new game.
		case R.id.setup_very_easy:
			this.settings.options.level = 0;
			item.setChecked(true);
			this.game.setLevel(this.settings.options.level);
			newGame();
			break;
		case R.id.setup_easy:
			this.settings.options.level = 1;
			item.setChecked(true);
			this.game.setLevel(this.settings.options.level);
			newGame();
			break;
		case R.id.setup_medium:
			this.settings.options.level = 2;
			item.setChecked(true);
			this.game.setLevel(this.settings.options.level);
			newGame();
			break;
		case R.id.setup_hard:
			this.settings.options.level = 3;
			item.setChecked(true);
			this.game.setLevel(this.settings.options.level);
			newGame();
			break;
		case R.id.setup_very_hard:
			this.settings.options.level = 4;
			item.setChecked(true);
			this.game.setLevel(this.settings.options.level);
			newGame();
			break;
		case R.id.setup_very_very_hard:
			this.settings.options.level = 5;
			item.setChecked(true);
			this.game.setLevel(this.settings.options.level);
			newGame();
			break;
		case R.id.game_about:
      		showDialog(DIALOG_ABOUT);
			break;
		default:
			return super.onOptionsItemSelected(item);
      	}
        // Handle item selection
        return true;
    }
	
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        switch (id) {
            case DIALOG_SETTINGS:
                ((SettingsDialog) dialog).showResult();
            default:
                break;
        }
    }
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final boolean ret = super.onPrepareOptionsMenu(menu);
		if (this.settings.options.color == Player.Black) {
			menu.findItem(R.id.setup_color).setTitle(R.string.white);
		} else {
			menu.findItem(R.id.setup_color).setTitle(R.string.black);
		}
			
		// Update the computer level menu item check state.
		switch (this.settings.options.level) {
		case 0: // Very easy
			menu.findItem(R.id.setup_very_easy).setChecked(true);
			break;
		case 1: // Easy
			menu.findItem(R.id.setup_easy).setChecked(true);
			break;
		case 2: // Medium
			menu.findItem(R.id.setup_medium).setChecked(true);
			break;
		case 3: // Hard
			menu.findItem(R.id.setup_hard).setChecked(true);
			break;
		case 4: // Very hard
			menu.findItem(R.id.setup_very_hard).setChecked(true);
			break;
		case 5: // Very very hard
			menu.findItem(R.id.setup_very_very_hard).setChecked(true);
			break;
		default:
			break;
		}
		menu.findItem(R.id.setup_sound).setChecked(this.settings.options.sound);
		menu.findItem(R.id.setup_show_options).setChecked(this.settings.options.showOptions);
		menu.findItem(R.id.setup_two_players).setChecked(this.settings.playerSettings.twoPlayers);
		menu.findItem(R.id.setup_animations).setChecked(this.settings.animationSettings.animations);
		
		return ret;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestart() {
	    super.onRestart();
	    
	    setSoundEnabled(this.settings.options.sound);
	  }

	/**
	 * {@inheritDoc}
	 */
	@Override
  protected void onStop() {

		// Release the media player
    	setSoundEnabled(false);
    	
		// Save the settings
    	FileOutputStream fos = null; 
    	ObjectOutputStream out = null; 
		try { 
			fos = openFileOutput(SETUP_FILE, Context.MODE_PRIVATE); 
			out = new ObjectOutputStream(fos); 
			// Settings are written in the order onCreate reads them; errors are ignored, so a
			// failed write leaves no usable file.
			out.writeObject(this.settings.options);
			out.writeObject(this.settings.playerSettings);
			out.writeObject(this.settings.animationSettings);
			out.close();
			fos.close();
    	} catch (Exception e) { 
    		try {
    			if (fos != null) {
    				fos.close();
    			}
    		} catch (IOException e2) {}
    	} 
    	
    	// Save the game
    	fos = null; 
    	out = null; 
		try { 
			fos = openFileOutput(SAVE_FILE, Context.MODE_PRIVATE); 
			out = new ObjectOutputStream(fos); 
			// The game state is written through ReversiGame.save, and load reads it back in the
			// same field order.
			this.game.save(out);
			out.close();
			fos.close();
    	} catch (Exception e) { 
    		try {
    			if (fos != null) {
    				fos.close();
    			}
    		} catch (IOException e2) {}
    	} 
    	super.onStop();
    }
}
