/*
 * Main game activity. It builds the puzzle view and an ad banner, and shares one ZoomState between
 * the touch listener, the HoldHandler and the view. onStart restores the last puzzle, its state,
 * undo/redo history and solved list from SharedPreferences, and onStop writes them back. The
 * options menu starts new games by size category, restarts the board, checks errors, and opens
 * help, hint and example dialogs. Those dialogs go through showDialog, onCreateDialog (build once)
 * and onPrepareDialog (refill on every show). Hint pages are advanced by onClick.
 */
package com.landera.tapestry;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashSet;
import java.util.Set;

public class Tapestry extends Activity implements View.OnClickListener, DialogInterface.OnDismissListener {
	
	private AllPuzzles puzzles;
	private TapestryView tv;
	private SimpleZoomListener mZoomListener;
    private ZoomState mZoomState;
    AdView adView = null;
    private String prefName = "TapestryPuzzle";

    /**
     * Category and index of the current puzzle, saved in onStop and used by startNextPuzzle; -1
     * means none has been chosen yet.
     */
    private int selGameType = -1, selGameIdx = -1;   
    /**
     * Count of onStart calls, carried across launches through preferences; the step-by-step
     * example opens only while it is below 1.
     */
    private int firstTime = 0;

    private HoldHandler handler;
    
    public Puzzle puzzle;
    
    private Uri payPalUri = Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=YOUR_PAYPAL_BUTTON_ID&lc=SI&item_name=ExampleSoft&item_number=Tapestry%20puzzle&currency_code=EUR&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted");

    static final int DIALOG_HELP_ID = 0;
	static final int DIALOG_HINT1_ID = 1;
	static final int DIALOG_PUZZLES = 2;
	static final int DIALOG_EXAMPLE = 3;

	/**
	 * Sent with every ad request as targeting keywords.
	 */
	private Set<String> keywords = new HashSet<String>();
	
	public Tapestry() {
		keywords.add("game");
		keywords.add("puzzle");
		keywords.add("Android game");
		keywords.add("mind game");
		keywords.add("puzzle game");
		keywords.add("gobelini");
		keywords.add("tapestry");
		keywords.add("pic-a-pix");
		keywords.add("nonogram");
		keywords.add("shadows");
		keywords.add("pictures");
		keywords.add("riddle");
		
		keywords.add("brain teasers with answers");
		keywords.add("brain teasers");
		keywords.add("word games");
		keywords.add("crossword puzzles");
		keywords.add("fun games");
		keywords.add("thinking games");
		keywords.add("brain games");
		keywords.add("memory games");
		keywords.add("jigsaw puzzles");
		keywords.add("math games");
		keywords.add("funny games");
		keywords.add("free");
		keywords.add("treasure hunt clue");
	}
	
	/**
	 * Size category picked in the menu; prepareNewGameDialog reads it to choose the title and the
	 * puzzle list.
	 */
	private int newGameType;

	/**
	 * The dialog fields are set in onCreateDialog, so they may be used only after the matching
	 * showDialog call has run.
	 */
	private Dialog mDialogHelp;

	private Dialog mDialogHint;

	private Dialog mDialogExample;

	private Dialog mDialogPuzzle;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (puzzles == null) {
        	puzzles = new AllPuzzles(this);
        }
        
        // The window feature must be requested before setContentView, or Android rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        
    	adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
    	adView.setAdListener(new TapestryListener());
    	
    	// Lookup the layout holding the ad
    	LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);

    	// Add the adView to it
    	layout.addView(adView);    	
    	
        // Initiate a request with keywords to load it with an ad
        AdRequest ar = new AdRequest();
        ar.setKeywords(keywords);
        adView.loadAd(ar);
        
        tv = (TapestryView) findViewById(R.id.tapestry);
        
        // One ZoomState is shared by the handler, the listener and the view. The listener gets it
        // before it is attached, so the first touch never finds mState null.
        mZoomState = new ZoomState();
        handler = new HoldHandler(mZoomState);
        
        mZoomListener = new SimpleZoomListener(getResources().getDisplayMetrics().density, handler);
        mZoomListener.setZoomState(mZoomState);
    	tv.setZoomState(mZoomState);
    	tv.setOnTouchListener(mZoomListener);
    	
    	// The view starts unpanned at zoom 1, and observers are notified so the view draws with
    	// these values.
    	mZoomState.setPanX(0.0f);
    	mZoomState.setPanY(0.0f);
    	mZoomState.setZoom(1.0f);
    	mZoomState.notifyObservers();
    	
    	mZoomState.setDensity(getResources().getDisplayMetrics().density);
    	
    	tv.setTapestry(this);
    	tv.requestFocus();
    }
    
    @Override
	public void onDestroy() {
		// puzzles is cleared after destroyAll so it is not reused after teardown.
		if (puzzles != null) {
			puzzles.destroyAll();
			puzzles = null;
		}
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

    @Override
    public void onStart() { 
        super.onStart();  
        
      // Missing keys fall back to their defaults: -1 for the type means no saved game, and a
      // firstTime of 0 means the example is shown.
      SharedPreferences sp = this.getSharedPreferences(prefName, Activity.MODE_PRIVATE);

      int puzzType = -1, puzzIdx = -1;
      String puzzState = null, puzzSolved = null;
      String undo = null, redo = null;
      try {
	      puzzType = sp.getInt("puzzType", -1);
	      puzzIdx = sp.getInt("puzzIdx", -1);
	      puzzState = sp.getString("puzzState", null);
	      puzzSolved = sp.getString("puzzSolved", null);

	      firstTime = sp.getInt("firstTime", 0);
	      undo = sp.getString("undo", null);
	      redo = sp.getString("redo", null);
      } catch(Exception e) {
    	  e.printStackTrace();
      }
      if (puzzType > -1) {
    	  puzzle = puzzles.getPuzzle(puzzType, puzzIdx);
    	  // If the saved position no longer resolves to a puzzle, a random one replaces it, and
    	  // the saved board, undo and redo are dropped because they belong to another puzzle.
    	  if (puzzle == null) {
    		  puzzle = puzzles.getRandomPuzzle();
    		  selGameType = puzzles.getPuzzleType();
    		  selGameIdx = puzzles.getPuzzleIdx();
    		  puzzState = undo = redo = null;
    	  } else {
    		  selGameType = puzzType;
    		  selGameIdx = puzzIdx;
    	  }
    	  // Undo and redo history are loaded before setPuzzle.
    	  tv.setUndoFromString(undo);
   	      tv.setRedoFromString(redo);
    	  tv.setPuzzle(puzzle, puzzState);
      } else {
    	  puzzle = puzzles.getRandomPuzzle();
    	  tv.setPuzzle(puzzle, null);
    	  selGameType = puzzles.getPuzzleType();
		  selGameIdx = puzzles.getPuzzleIdx();
      }
      if (puzzSolved != null) {
    	  puzzles.setPuzzlesSolved(puzzSolved);
      }
      if (firstTime < 1 ) {
      	showStepByStepExample();
      }
      // Incremented on each start, so the example opens only on the first start ever; later values
      // persist through onStop.
      firstTime++;
    }
    
    public void setPuzzle(Puzzle pPuzzle, int pType, int pIdx, String pState) {
    	puzzle = pPuzzle;
    	selGameType = pType;
    	selGameIdx = pIdx;
    	// Switching puzzles clears the undo and redo history before the new board is loaded.
    	tv.setUndoFromString(null);
    	tv.setRedoFromString(null);
		tv.setPuzzle(puzzle, pState);
    }
     
    public void startNextPuzzle() {
    	// Tries the next puzzle in the same category, then the first puzzle of the next category.
    	// For example, if type 1 has no index 5, (2,0) is tried. If neither exists, nothing
    	// changes.
    	Puzzle p = puzzles.getPuzzle(selGameType, selGameIdx+1);
    	if (p == null) {
    		p = puzzles.getPuzzle(selGameType+1, 0);
    		if (p != null) {
    			puzzle = p;
    			selGameType++;
    			selGameIdx = 0;
    		}
    	} else {
    		puzzle = p;
    		selGameIdx++;
    	}
    	if (p != null) {
    		tv.setPuzzle(puzzle, null);
    	}
    }
    
    private void newGame(int type) {
    	newGameType = type;
		showDialog(DIALOG_PUZZLES);
		// mDialogPuzzle exists here because showDialog has just run onCreateDialog, which also
		// requested the left-icon feature this call needs.
		mDialogPuzzle.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_menu_new);
    	
    }

	private void restart() {
    	tv.resetState();
    }

    @Override
    public void onStop() {	
		SharedPreferences sp = this.getSharedPreferences(prefName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        editor.putString("puzzState", tv.getStateAsString());
        editor.putInt("puzzType", selGameType);
        editor.putInt("puzzIdx", selGameIdx);
        editor.putString("puzzSolved", puzzles.getPuzzlesSolved());
        editor.putInt("firstTime", firstTime);
        String undo = tv.getUndoAsString();
        String redo = tv.getRedoAsString();
        
        editor.putString("undo", undo);
        editor.putString("redo", redo);
		// commit writes the preferences synchronously, so they are stored before the activity
		// stops.
		editor.commit();
        super.onStop();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.game_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mi = menu.findItem(R.id.size_5x5);
		if (mi != null)
			mi.setTitle(getString(R.string.size_1) + "   " + puzzles.getSolvedString(0));
		mi = menu.findItem(R.id.size_10x10);
		if (mi != null)
			mi.setTitle(getString(R.string.size_2) + "   " + puzzles.getSolvedString(1));
		mi = menu.findItem(R.id.size_15x15);
		if (mi != null)
			mi.setTitle(getString(R.string.size_3) + "   " + puzzles.getSolvedString(2));
		mi = menu.findItem(R.id.size_20x20);
		if (mi != null)
			mi.setTitle(getString(R.string.size_4) + "   " + puzzles.getSolvedString(3));
		mi = menu.findItem(R.id.size_large);
		if (mi != null)
			mi.setTitle(getString(R.string.size_5) + "   " + puzzles.getSolvedString(4));
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.size_5x5:
	        	newGame(0);
	        	return true;
	        case R.id.size_10x10:
	        	newGame(1);
	        	return true;
	        case R.id.size_15x15:
	        	newGame(2);
	        	return true;
	        case R.id.size_20x20:
	        	newGame(3);
	        	return true;
	        case R.id.size_large:
	        	newGame(4);
	        	return true;
	        case R.id.donate:
	        	Intent intent = new Intent(Intent.ACTION_VIEW, payPalUri);
	        	startActivity(intent);
	        	return true;
	        case R.id.restart:
	        	restart();
	            return true;
	        case R.id.example:
	        	showStepByStepExample();
	            return true;
	        case R.id.check:
	    		// The error count chooses the singular or plural toast text, and the view is
	    		// invalidated so it redraws after the check.
	    		int cnt = tv.getErrors(true);
	    		String text;
	    		switch (cnt) {
	    			case 0:
	    				text = "You have no errors!";
	    				break;
	    			case 1:
	    				text = "You have 1 error!";
	    				break;
	    			default:
	    				text = "You have "+cnt+" errors!";
	    				break;
	    		}
	    			
	    		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
	    		toast.show();
	    		tv.invalidate();
	            return true;
	        case R.id.hint:
	    		showDialog(DIALOG_HINT1_ID);
	    		mDialogHint.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_menu_hint);
	            return true;
	        case R.id.help:
	    		showDialog(DIALOG_HELP_ID);
	    		mDialogHelp.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_menu_help);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
    private void showStepByStepExample() {
		showDialog(Tapestry.DIALOG_EXAMPLE);
		mDialogExample.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_menu_example);
	}
    
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    case DIALOG_HELP_ID:
	    	mDialogHelp = new Dialog(this);
	    	mDialogHelp.requestWindowFeature(Window.FEATURE_LEFT_ICON);
	        dialog = mDialogHelp;
	        break;
	    case DIALOG_HINT1_ID: 
	    	mDialogHint = new Dialog(this);
	    	mDialogHint.requestWindowFeature(Window.FEATURE_LEFT_ICON);
	        dialog = mDialogHint;
	        break;
	    case DIALOG_EXAMPLE: 
	    	mDialogExample = new Dialog(this);
	    	mDialogExample.requestWindowFeature(Window.FEATURE_LEFT_ICON);
	        dialog = mDialogExample;
	        break;
	    case DIALOG_PUZZLES: 
	    	mDialogPuzzle = new Dialog(this);
	    	mDialogPuzzle.setOnDismissListener(this);
	    	mDialogPuzzle.requestWindowFeature(Window.FEATURE_LEFT_ICON);
	        dialog = mDialogPuzzle;
	        break;
	    default: 
	    	// Unknown ids fall back to a help dialog.
	    	mDialogHelp = new Dialog(this);
	    	mDialogHelp.requestWindowFeature(Window.FEATURE_LEFT_ICON);
	        dialog = mDialogHelp;
	        break;
	    }
	    
	    return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    // This runs on every show, so the content is reset each time; the hint dialog therefore
	    // always reopens at page 1.
	    switch(id) {
	    case DIALOG_HELP_ID:
	    	mDialogHelp.setTitle("Help");
	    	mDialogHelp.setContentView(R.layout.help_layout);
	        break;
	    case DIALOG_HINT1_ID:
	    	// setContentView replaces the layout, so the button listener must be attached to the
	    	// new layout's button.
	    	mDialogHint.setTitle("Hint 1/8");
	    	mDialogHint.setContentView(R.layout.hint1_layout);
	    	 
	        final Button btn1 = (Button) mDialogHint.findViewById(R.id.btnHint1);
	        btn1.setOnClickListener(this);
	       break;
	    case DIALOG_PUZZLES:
	        prepareNewGameDialog();
	    	break;
	    case DIALOG_EXAMPLE: 
	    	mDialogExample.setTitle("Step by Step Example");
	    	mDialogExample.setContentView(R.layout.example_layout);
	    	break;
	    default: break;
	    }
	}
	
	private void prepareNewGameDialog() {
		// set dialog title
		switch (newGameType) {
		case 0:
			mDialogPuzzle.setTitle(R.string.size_1);
			break;
		case 1: 
			mDialogPuzzle.setTitle(R.string.size_2);
			break;
		case 2:
			mDialogPuzzle.setTitle(R.string.size_3);
			break;
		case 3:
			mDialogPuzzle.setTitle(R.string.size_4);
			break;
		case 4:
			mDialogPuzzle.setTitle(R.string.size_5);
			break;
		}
		mDialogPuzzle.setContentView(R.layout.new_game_layout);
		fillNewGameDialog();
	}

    private void fillNewGameDialog() {
        LinearLayout ll = (LinearLayout) mDialogPuzzle.findViewById(R.id.root_new_game);
        if (ll != null) {
        	int cnt = ll.getChildCount();
        	if (cnt > 0) {
        		// Leftover puzzle views from an earlier showing are removed before refilling.
        		ll.removeAllViewsInLayout();
        	}
	        Puzzle[] puzz = puzzles.getPuzzles(newGameType);
	        if (puzz != null && puzz.length > 0) {
		        for(int i=0; i<puzz.length; i++) {
		        	// The Puzzle objects are themselves views, and a view can have only one
		        	// parent. Each one is detached from any earlier layout before being added, or
		        	// addView would throw.
		        	LinearLayout xl = (LinearLayout)puzz[i].getParent();
		        	if (xl != null) {
		        		xl.removeView(puzz[i]);
		        	}
		        	ll.addView(puzz[i]);
		        }
	        }
        }
    }

	public void closeNewGameDialog() {
		// Dismissing the dialog triggers onDismiss, which detaches the puzzle views.
		mDialogPuzzle.dismiss();
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			// Each hint button loads the next page and rewires that page's button to this
			// listener; page 8 wraps back to page 1.
			case R.id.btnHint1:
		    	mDialogHint.setTitle("Hint 2/8");
		    	mDialogHint.setContentView(R.layout.hint2_layout);
		    	 
		        final Button btn1 = (Button) mDialogHint.findViewById(R.id.btnHint2);
		        btn1.setOnClickListener(this);
		       break;
			
			case R.id.btnHint2:
		    	mDialogHint.setTitle("Hint 3/8");
		    	mDialogHint.setContentView(R.layout.hint3_layout);
		    	 
		        final Button btn2 = (Button) mDialogHint.findViewById(R.id.btnHint3);
		        btn2.setOnClickListener(this);
		       break;
			
			case R.id.btnHint3:
		    	mDialogHint.setTitle("Hint 4/8");
		    	mDialogHint.setContentView(R.layout.hint4_layout);
		    	 
		        final Button btn3 = (Button) mDialogHint.findViewById(R.id.btnHint4);
		        btn3.setOnClickListener(this);
		       break;
			
			case R.id.btnHint4:
		    	mDialogHint.setTitle("Hint 5/8");
		    	mDialogHint.setContentView(R.layout.hint5_layout);
		    	 
		        final Button btn4 = (Button) mDialogHint.findViewById(R.id.btnHint5);
		        btn4.setOnClickListener(this);
		       break;

			case R.id.btnHint5:
		    	mDialogHint.setTitle("Hint 6/8");
		    	mDialogHint.setContentView(R.layout.hint6_layout);
		    	 
		        final Button btn5 = (Button) mDialogHint.findViewById(R.id.btnHint6);
		        btn5.setOnClickListener(this);
		       break;
		       
			case R.id.btnHint6:
		    	mDialogHint.setTitle("Hint 7/8");
		    	mDialogHint.setContentView(R.layout.hint7_layout);
		    	 
		        final Button btn6 = (Button) mDialogHint.findViewById(R.id.btnHint7);
		        btn6.setOnClickListener(this);
		       break;
			
			case R.id.btnHint7:
		    	mDialogHint.setTitle("Hint 8/8");
		    	mDialogHint.setContentView(R.layout.hint8_layout);
		    	 
		        final Button btn7 = (Button) mDialogHint.findViewById(R.id.btnHint8);
		        btn7.setOnClickListener(this);
		       break;

			case R.id.btnHint8:
		    	mDialogHint.setTitle("Hint 1/8");
		    	mDialogHint.setContentView(R.layout.hint1_layout);
		    	 
		        final Button btn8 = (Button) mDialogHint.findViewById(R.id.btnHint1);
		        btn8.setOnClickListener(this);
		       break;
		       
			default:
			
		}	
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only the puzzle dialog is cleared; emptying its layout frees the Puzzle views so the
		// next fillNewGameDialog can re-add them.
		if (dialog.equals(mDialogPuzzle)) {
	        LinearLayout ll = (LinearLayout) mDialogPuzzle.findViewById(R.id.root_new_game);
	        if (ll != null) {
	            ll.removeAllViewsInLayout();
	        }
		}
	}

	private class TapestryListener implements AdListener {

		@Override
		public void onDismissScreen(Ad ad) {
			// Dismissal and failure both report addAdState(1, 0), while a received ad reports
			// addAdState(0, 1).
			mZoomState.addAdState(1, 0);
		}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
			mZoomState.addAdState(1, 0);
		}

		@Override
		public void onLeaveApplication(Ad ad) {
			
		}

		@Override
		public void onPresentScreen(Ad ad) {
			
		}

		@Override
		public void onReceiveAd(Ad ad) {
			mZoomState.addAdState(0, 1);
		}
		
	}
}
