package com.landera.tapestry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/** UI representation of one puzzle */
@SuppressLint("ViewConstructor")
public class Puzzle extends LinearLayout implements View.OnClickListener {

    /** Reference to the Tapestry class */ 
    private Tapestry aTapestry;
    /** Type of puzzle */
    private int type;
    /** Index of the puzzle */
    private int idx;
    /** Name of the puzzle */
    private String name;
    /** Icon picture of the puzzle */
    private Bitmap bmp;
    /** Image resource for solved puzzle */
    private int picture;
    /** Coverage in the vertical direction */
    private int maxVert;
    /** Actual blocks coverage in the vertical direction */
    private List<List<String>> covVert;
    /** Coverage in the horizontal direction */
    private int maxHor;
    /** Actual blocks coverage in the horizontal direction */
    private List<List<String>> covHor;
    /** Root view */
    private LinearLayout view;
    /** Width of the puzzle */
    private int width;
    /** Height of the puzzle */
    private int height;
    /** Array representation of the puzzle. */
    private long[] arrPuzz;
    /** The whole puzzle */
    private String[] puzzle;
    /** Solved or not */
    private boolean solved;
    /** Number of boxes in puzzle */
    private int boxCount;
    
    /** Constructor.
     * @param activity  caller - used here as a context only
     * @param w     width
     * @param h     height
     * @param puzz  puzzle string
     */
    public Puzzle(Activity activity, int w, int h, String puzz) {
        // This form sets no type, index, UI or click listener, so type and idx stay -1.
        super(activity);
        this.maxVert = 0;
        this.maxHor = 0;
        this.type = -1;
        this.idx = -1;
        this.solved = false;
        this.boxCount = 0;
        this.width = w;
        this.height = h;
        this.arrPuzz = new long[height];
        // puzz holds up to h comma-separated longs, one per row. Rows with no token stay 0, so
        // they parse as empty.
        StringTokenizer stok = new StringTokenizer(puzz, ",");
        int i = 0;
        while (stok.hasMoreTokens()) {
        	arrPuzz[i++] = Long.parseLong(stok.nextToken());
        }
        puzzle = new String[height];
        parsePuzzle();
    }
    
    /** Constructor including the type and index of the puzzle
     * @param activity  caller to tapestry - used in onClick
     * @param type      type of the puzzle
     * @param idx       index of the puzzle
     * @param w         width
     * @param h         height
     * @param arrPuzz   puzzle bit array 
     * @param name      name of the puzzle
     * @param pic       picture
     */
    public Puzzle(Tapestry activity, int type, int idx, int w, int h, long[] arrPuzz, String name, int pic) {
        super(activity);
        this.maxVert = 0;
        this.maxHor = 0;
        this.solved = false;
        this.boxCount = 0;
        this.picture = pic;
        this.aTapestry = activity;
        this.type = type;
        this.idx = idx;
        // idx must already be set here, because constructUI writes it into the index label.
        constructUI();
        this.width = w;
        this.height = h;
        this.arrPuzz = arrPuzz;
        puzzle = new String[height];
        this.name = name;
        parsePuzzle();
        setOnClickListener(this);
    }
    
    /** Constructor including the type and index of the puzzle
     * @param activity  caller to tapestry - used in onClick
     * @param type      type of the puzzle
     * @param idx       index of the puzzle
     * @param w         width
     * @param h         height
     * @param arrPuzz   puzzle bit array 
     * @param name      name of the puzzle
     */
    public Puzzle(Tapestry activity, int type, int idx, int w, int h, long[] arrPuzz, String name) {
        // A picture of -1 means no solved image is shown.
        this(activity, type, idx, w, h, arrPuzz, name, -1);
    }
    
    
    @Override
	protected void finalize() {
    	this.arrPuzz = null;
    	this.puzzle = null;
    	if (covVert != null) {
    		for (List<String> list : covVert) {
    			if (list != null) {
    				list.clear();
    			}
    		}
			covVert.clear();
		}
    	if (covHor != null) {
    		for (List<String> list : covHor) {
    			if (list != null) {
    				list.clear();
    			}
    		}
    		covHor.clear();
		}
    	if (view != null) {
			view = null;
		}
	}

	/** Method to construct UI */
    public void constructUI() {
    	LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	li.inflate(R.layout.game_solved_layout, this);
    	TextView tvIdx = (TextView) findViewById(R.id.game_idx);
    	if (tvIdx != null) {
    		// The label is 1-based, so idx 0 shows "1.)".
    		tvIdx.setText(String.valueOf(idx + 1) + ".)");
    	}
    }
    
    /** Method to parse the puzzle string and prepare background for the puzzle */
    private void parsePuzzle() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < height; i++) {
            if (i < arrPuzz.length) {
                for (int j = 0; j < width; j++) {
                    // Bit (width - j - 1) of the row value gives column j, so the highest of the
                    // low width bits is column 0. With width 4, the value 6 (0110) becomes "0110"
                    // and adds 2 to boxCount.
                    int num = (int) ((arrPuzz[i] >> (width - j - 1)) & 0x01);
                    boxCount += num;
                    sb.append(num);
                }
            }
            else {
                for (int j = 0; j < width; j++) {
                    sb.append(0);
                }
            }
            puzzle[i] = sb.toString();
            // The buffer is reused for the next row.
            sb.delete(0, sb.length());
        }
        setCoverage();
    }
    
    /** Method to initialize coverage of the puzzle for easier header comprehension */
    private void setCoverage() {
        byte num;
        List<String> line;
        covVert = new ArrayList<List<String>>();
        for (int i = 0; i < height; i++) {
            line = new ArrayList<String>();
            num = 0;
            for (int j = 0; j < width; j++) {
                if (puzzle[i].charAt(j) == '1') {
                    num++;
                }
                else {
                    // A run is recorded only when a '0' ends it. A run reaching the edge is added
                    // after the loop.
                    if (num > 0) {
                        line.add(String.valueOf(num));
                    }
                    num = 0;
                }
            }
            // An empty line still gets one entry so it always has a clue.
            if (num > 0 || line.size() == 0) {
                line.add(String.valueOf(num));
            }
            maxVert = Math.max(maxVert, line.size());
            covVert.add(line);
        }
        covHor = new ArrayList<List<String>>();
        for (int i = 0; i < width; i++) {
            line = new ArrayList<String>();
            num = 0;
            for (int j = 0; j < height; j++) {
                if (puzzle[j].charAt(i) == '1') {
                    num++;
                }
                else {
                    if (num > 0) {
                        line.add(String.valueOf(num));
                    }
                    num = 0;
                }
            }
            if (num > 0 || line.size() == 0) {
                line.add(String.valueOf(num));
            }
            maxHor = Math.max(maxHor, line.size());
            covHor.add(line);
        }
    }
    
    /** Method to set status of this puzzle
     * @param b "1" for solved, anything else for not solved
     */
    public void setSolved(String b) {
        // null leaves the status unchanged. Surrounding spaces are ignored, so " 1 " counts as
        // solved.
        if (b != null) {
            if (b.trim().equals("1")) {
                setSolved(true);
            }
            else {
                setSolved(false);
            }
        }
    }
    
    /** Method to set status of this puzzle
     * @param aSolved boolean value
     */
    public void setSolved(boolean aSolved) {
    	this.solved = aSolved;
        // Only the solved state updates the view. Setting false changes the flag alone.
        if (this.solved) {
            if (picture > -1) {
                ImageView iv = (ImageView) findViewById(R.id.game_solved);
                if (iv != null) {
                    iv.setImageResource(picture);
                }
            }
            TextView tvIdx = (TextView) findViewById(R.id.game_idx);
            if (tvIdx != null) {
            	tvIdx.setText(String.valueOf(idx + 1) + ".)");
            	tvIdx.setTextColor(Color.BLACK);
            }
            TextView tvName = (TextView) findViewById(R.id.game_name);
            if (tvName != null) {
            	tvName.setText(name);
            	tvName.setTextColor(Color.BLACK);
            }
        }
    }

    
    
    /** Method to check whether this puzzle is solved
     * @return true     solved
     *         false    not solved
     */
    public boolean isSolved() {
        return solved;
    }

    /** Method to get the width of the puzzle
     * @return the width
     */
    public int getPuzzleWidth() {
        return width;
    }
    
	
    /** Method to get the height of the puzzle
     * @return the height
     */
    public int getPuzzleHeight() {
        return height;
    }
    
	
    /** Method to get the bit array
     * @return the array
     */
    public long[] getArrPuzz() {
        return arrPuzz;
    }
    
    /** Method to get puzzle array as string
     * @return the array
     */
    public String getArrPuzzAsString() {
        StringBuffer sb = new StringBuffer();
        // The output uses the comma format the first constructor parses, so {6, 9} gives "6,9".
        for (int i = 0; i < arrPuzz.length; i++) {
        	if(i > 0) {
        		sb.append(",");
        	}
            sb.append(arrPuzz[i]);
        }
        return sb.toString();
    }
    
    /** Method to get a puzzle item at given position
     * @param x column
     * @param y row
     * @return the item
     */
    public char getPosition(int x, int y) {
        // Positions outside the grid read as empty, so callers can look past the edges.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return '0';
        }
        return puzzle[y].charAt(x);
    }
    
	
    /** Method to get the puzzle
     * @return the puzzle
     */
    public String[] getPuzzle() {
        // The internal array is returned as is, so callers share it.
        return puzzle;
    }
	
    /** Method to get the maximal vertical coverage (actually the maximal length of the coverage collection.
     * @return the maximal coverage
     */
    public int getMaxVert() {
        return maxVert;
    }
    
    /** Method to get whole vertical coverage of the puzzle
     * @return the coverage
     */
    public List<List<String>> getCovVert() {
        return covVert;
    }
    
	
    /** Method to get the maximal horizontal coverage (actually the maximal length of the coverage collection.
     * @return the maximal coverage
     */
    public int getMaxHor() {
        return maxHor;
    }
    
    /** Method to get whole horizontal coverage of the puzzle
     * @return the coverage
     */
    public List<List<String>> getCovHor() {
        return covHor;
    }

    
    /** Method to get view of the puzzle
     * @return the view
     */
    public LinearLayout getView() {
        // The layout is created on the first call and the same one is returned after that.
        if (view == null) {
            view = new LinearLayout(getContext());
        }
        return view;
    }
    
    /** Method to get box count of the puzzle
     * @return the box count
     */
    public int getBoxCount() {
        return boxCount;
    }
    
    /** Method to get the icon picture of the puzzle
     * @return this icon
     */
	public Bitmap getBmp() {
		return bmp;
	}


	/** Method to set the icon picture of the puzzle
     * @param bmp the icon
     */
	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}
	
	/** Method to get the full size picture resource of this puzzle
     * @return the picture resource
     */
	public int getPicture() {
		return picture;
	}

	/** Method to get the name of the puzzle
     * @return this name
     */
	public String getName() {
		return name;
	}


	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		// The click listener is registered only by the Tapestry constructors, which also set
		// aTapestry.
		aTapestry.setPuzzle(this, type, idx, null);
		aTapestry.closeNewGameDialog();
	}

}
