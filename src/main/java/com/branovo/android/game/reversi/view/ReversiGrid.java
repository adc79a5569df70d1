/*
 * Draws an 8x8 Reversi board from the game's cell colours, animates flips with a sequence of
 * fire-ball frames, and turns a touch into a human move. onMeasure and onSizeChanged fix a square
 * cell size and centring offsets. onDraw uses them to lay out the cells, spreading the pixels lost
 * to truncation as one-pixel-wider cells, and takes bitmaps from lazily filled caches that
 * onSizeChanged empties. cellStates keeps each cell's animation step between draws, and onDraw
 * reschedules itself while any step is mid-animation. onTouchEvent inverts the same geometry and
 * row mirror to pick a square.
 */
package com.branovo.android.game.reversi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.branovo.engine.Player;
import com.branovo.engine.ReversiGame;
import com.branovo.android.game.reversi.R;

public class ReversiGrid extends View {
    /**
     * Margin in pixels around the board, used alike by measuring, drawing and touch mapping; with
     * 0 the board starts right at the offsets.
     */
    private static int padding = 0;
    private static int boardRows = 8;
    private static int boardColumns = 8;

    /**
     * Frames shown while a cell flips, indexed by cell states 0..20; fireBallTints must keep the
     * same length.
     */
    private static int[] fireBallDrawables = {
        R.drawable.fire_ball_00, R.drawable.fire_ball_01,
        R.drawable.fire_ball_02, R.drawable.fire_ball_03,
        R.drawable.fire_ball_04, R.drawable.fire_ball_05,
        R.drawable.fire_ball_06, R.drawable.fire_ball_07,
        R.drawable.fire_ball_08, R.drawable.fire_ball_09,
        R.drawable.fire_ball_10, R.drawable.fire_ball_11,
        R.drawable.fire_ball_12, R.drawable.fire_ball_13,
        R.drawable.fire_ball_14, R.drawable.fire_ball_15,
        R.drawable.fire_ball_16, R.drawable.fire_ball_17,
        R.drawable.fire_ball_18, R.drawable.fire_ball_19,
        R.drawable.fire_ball_20
    };

    /**
     * Per-frame colour set on tintPaint before that frame is drawn, indexed like
     * fireBallDrawables.
     */
    private static int[] fireBallTints = {
        0x11ffffff, 0x33ffffff, 0x55ffffff, 0x77ffffff, 0x99ffffff,
        0xbbffffff, 0xddffffff, 0xffffffff, 0xffffffff, 0xffffffff,
        0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xddffffff,
        0xbbffffff, 0x99ffffff, 0x77ffffff, 0x55ffffff, 0x33ffffff,
        0x11ffffff
    };

    private ReversiGame game;
    private boolean showHints;
    private boolean animateFlips;

    /**
     * Animation state per cell, kept between draws and indexed [column][screen row]; -1 is a black
     * piece at rest and 21 a white one at rest.
     */
    private int[][] cellStates = new int[boardRows][];

    /**
     * Side of one square in pixels, possibly fractional; it stays 0 until onSizeChanged runs, and
     * getCellBitmap returns null while it truncates to 0.
     */
    private float cellSize;
    private float offsetX;
    private float offsetY;

    /**
     * Bitmap caches keyed by drawable id, one per cell shape: plain, one pixel wider, one pixel
     * taller, or both.
     */
    private SparseArray<Bitmap> plainBitmaps = new SparseArray<Bitmap>();
    private SparseArray<Bitmap> rightShiftedBitmaps = new SparseArray<Bitmap>();
    private SparseArray<Bitmap> bottomShiftedBitmaps = new SparseArray<Bitmap>();
    private SparseArray<Bitmap> diagonalBitmaps = new SparseArray<Bitmap>();

    private Paint fillPaint = new Paint();
    private int strokeColor;
    private Paint strokePaint;
    private Paint tintPaint;

    public ReversiGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        fillPaint.setAntiAlias(false);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x88ff0000);

        strokeColor = 0xffaa8888;

        strokePaint = new Paint();
        strokePaint.setAntiAlias(false);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(strokeColor);

        tintPaint = new Paint();
        tintPaint.setAntiAlias(false);
        tintPaint.setStyle(Paint.Style.FILL);

        resetBoard();
    }

    /**
     * Returns the drawable rendered at the current cell size, building and caching it on first
     * use. Shifted cells get one extra pixel of width and/or height, so the image covers the pixel
     * that onDraw adds to that row or column. Returns null when the cell size truncates to 0.
     */
    private Bitmap getCellBitmap(int resId, boolean rightShiftedCell, boolean bottomShiftedCell) {
        int dx = 0;
        int dy = 0;

        SparseArray<Bitmap> storage = plainBitmaps;

        if (rightShiftedCell) {
            dx = 1;

            if (bottomShiftedCell) {
                dy = 1;

                storage = diagonalBitmaps;
            } else {
                storage = rightShiftedBitmaps;
            }
        } else {
            if (bottomShiftedCell) {
                dy = 1;

                storage = bottomShiftedBitmaps;
            }
        }

        Bitmap image = storage.get(resId);

        if ((image == null) && (resId != 0)) {
            int width = (int) cellSize;
            int height = (int) cellSize;

            if ((width <= 0) || (height <= 0)) {
                return null;
            }

            Bitmap bitmap = Bitmap.createBitmap(width + dx, height + dy, Bitmap.Config.ARGB_8888);
            Drawable drawable = getResources().getDrawable(resId);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width + dx, height + dy);
            drawable.draw(canvas);

            storage.put(resId, bitmap);

            return bitmap;
        }

        return image;
    }

    /**
     * Marks every cell as empty, so the next draw treats each piece it finds as new; the
     * constructor calls it, so the rows exist before the first draw.
     */
    public final void resetBoard() {
        cellStates[0] = new int[]{-2, -2, -2, -2, -2, -2, -2, -2};
        cellStates[1] = new int[]{-2, -2, -2, -2, -2, -2, -2, -2};
        cellStates[2] = new int[]{-2, -2, -2, -2, -2, -2, -2, -2};
        cellStates[3] = new int[]{-2, -2, -2, -2, -2, -2, -2, -2};
        cellStates[4] = new int[]{-2, -2, -2, -2, -2, -2, -2, -2};
        cellStates[5] = new int[]{-2, -2, -2, -2, -2, -2, -2, -2};
        cellStates[6] = new int[]{-2, -2, -2, -2, -2, -2, -2, -2};
        cellStates[7] = new int[]{-2, -2, -2, -2, -2, -2, -2, -2};
    }

    public final void setGame(ReversiGame game) {
        this.game = game;
    }

    /**
     * Redraws at once. setGame and setAnimations only take effect on the next draw.
     */
    public final void setShowOptions(boolean showHints) {
        this.showHints = showHints;

        postInvalidate();
    }

    /**
     * With false, a flip advances 9 states per draw instead of 1 and finishes in three draws.
     */
    public final void setAnimations(boolean animateFlips) {
        this.animateFlips = animateFlips;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean fireBallVisible = false;
        final int rows = boardRows;
        final int columns = boardColumns;
        // Whole-pixel cell size; the fractional remainder is handed out below as extra pixels.
        final int cellSize = (int) this.cellSize;

        float startX = offsetX;
        float startY = offsetY;
        float y = startY + padding;
        // Pixels lost by truncating the cell size over all rows; the first yErrors rows each get
        // one extra pixel. Example: cellSize 40.5 gives 324 - 320 = 4, so rows 0..3 are 41 px
        // tall.
        int yErrors = (int) (rows * this.cellSize) - rows * cellSize;
        int xErrors;
        int showPreview;
        int previewDrawable;

        if (game != null) {
            // Previews show only when the human is to move and hints are on, using the image for
            // the colour of the player to move.
            showPreview = game.isComputerToMove() ? 0 : 1;
            if (game.board.currentPlayer == Player.Black) {
                previewDrawable = R.drawable.black_preview;
            } else {
                previewDrawable = R.drawable.white_preview;
            }
        } else {
            showPreview = 0;
            previewDrawable = R.drawable.white_preview;
        }

        if (!showHints) {
            showPreview = 0;
        }

        for (int iy = 0; iy < rows; iy++) {
            float x = startX + padding;
            float newY = y + cellSize;
            boolean bottomShiftedCell;

            if (yErrors != 0) {
                newY += 1;
                yErrors--;
                bottomShiftedCell = true;
            } else {
                bottomShiftedCell = false;
            }

            // Recomputed for every row, so each row widens the same leading columns.
            xErrors = (int) (columns * this.cellSize) - columns * cellSize;

            for (int ix = 0; ix < columns; ix++) {
                float newX = x + cellSize;
                boolean rightShiftedCell;

                if (xErrors != 0) {
                    newX += 1;
                    xErrors--;
                    rightShiftedCell = true;
                } else {
                    rightShiftedCell = false;
                }

                int lookup = -1;

                if (game != null) {
                    // Screen row iy shows board row 7 - iy, so board row 0 is drawn at the bottom.
                    lookup = game.board.getColorAt(ix, 7 - iy);
                }

                // 0..20 index the fire-ball flip animation frames, -2 marks a cell without a piece
                int cellState = cellStates[ix][iy];
                Bitmap image;

                switch (lookup) {
                    // A piece seen for the first time starts at the middle frame, 10, so new
                    // pieces flash too. An existing piece counts down to -1; states above 10 still
                    // show white, so a flip from 21 turns black halfway through. Without
                    // animation: 21, 12, 3, then -6 clamped to -1.
                    case Player.Black:
                        if (cellState == -2) {
                            image = getCellBitmap(R.drawable.black, rightShiftedCell, bottomShiftedCell);

                            cellState = 10;
                        } else {
                            if (cellState <= 10) {
                                image = getCellBitmap(R.drawable.black, rightShiftedCell, bottomShiftedCell);
                            } else {
                                image = getCellBitmap(R.drawable.white, rightShiftedCell, bottomShiftedCell);
                            }

                            if (cellState >= 0) {
                                if (animateFlips) {
                                    cellState--;
                                } else {
                                    cellState -= 9;

                                    if (cellState < 0) {
                                        cellState = -1;
                                    }
                                }
                            }
                        }
                        break;

                    // Mirrors the black case: it counts up to 21 and shows black below 10. Without
                    // animation, a flip from -1 steps through 8, 17, then 26 clamped to 21.
                    case Player.White:
                        if (cellState == -2) {
                            image = getCellBitmap(R.drawable.white, rightShiftedCell, bottomShiftedCell);

                            cellState = 10;
                        } else {
                            if (cellState < 10) {
                                image = getCellBitmap(R.drawable.black, rightShiftedCell, bottomShiftedCell);
                            } else {
                                image = getCellBitmap(R.drawable.white, rightShiftedCell, bottomShiftedCell);
                            }

                            if (cellState < 21) {
                                if (animateFlips) {
                                    cellState++;
                                } else {
                                    cellState += 9;

                                    if (cellState >= 21) {
                                        cellState = 21;
                                    }
                                }
                            }
                        }
                        break;

                    // A board value of 1 draws the preview image when previews are on and the
                    // empty-cell image otherwise; either way the cell goes back to -2.
                    case 1:
                        if (showPreview != 0) {
                            image = getCellBitmap(previewDrawable, rightShiftedCell, bottomShiftedCell);

                            cellState = -2;
                        } else {
                            image = getCellBitmap(R.drawable.light2, rightShiftedCell, bottomShiftedCell);

                            cellState = -2;
                        }
                        break;

                    // Other values draw as empty and reset the cell.
                    default:
                        image = getCellBitmap(R.drawable.light2, rightShiftedCell, bottomShiftedCell);

                        cellState = -2;
                }

                // Stored before the overlay is drawn, so the frame shown is the one just advanced
                // to.
                cellStates[ix][iy] = cellState;

                if (image != null) {
                    // When no bitmap could be built (cell size under one pixel), an outlined
                    // rectangle is drawn instead.
                    canvas.drawBitmap(image, x, y, strokePaint);
                } else {
                    canvas.drawRect(x, y, newX, newY, strokePaint);
                }

                // States -2, -1 and 21 are at rest and draw no overlay.
                if ((cellState >= 0) && (cellState < 21)) {
                    int fireBall = fireBallDrawables[cellState];
                    image = getCellBitmap(fireBall, rightShiftedCell, bottomShiftedCell);

                    if (image != null) {
                        fireBallVisible = true;

                        tintPaint.setColor(fireBallTints[cellState]);

                        canvas.drawBitmap(image, x, y, tintPaint);
                    }
                }

                x = newX;
            }

            y = newY;
        }

        // Redraws about every 60 ms while any cell is mid-flip; once every cell reaches a rest
        // state, the loop stops by itself.
        if (fireBallVisible) {
            postInvalidateDelayed(60);
        }
    }

    /**
     * Fits square cells into the space offered. If both dimensions wrap content, the view takes
     * the board's exact size. If height fills the parent and width does not, the width shrinks to
     * the board. If both fill, the measured size stays. Otherwise the height shrinks. Example: 480
     * by 800 with padding 0 gives 60 px cells and a 480 by 480 board. The parent must supply
     * LinearLayout.LayoutParams, or the cast throws.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();

        int rows = boardRows;
        int columns = boardColumns;

        float newCellSizeX = (float) (measuredWidth - padding * 2) / columns;
        float newCellSizeY = (float) (measuredHeight - padding * 2) / rows;
        float newCellSize = Math.min(newCellSizeX, newCellSizeY);
        int newWidth = (int) (columns * newCellSize + padding * 2);
        int newHeight = (int) (rows * newCellSize + padding * 2);

        if ((lp.height == LinearLayout.LayoutParams.WRAP_CONTENT) &&
            (lp.width == LinearLayout.LayoutParams.WRAP_CONTENT)) {
            setMeasuredDimension(newWidth, newHeight);
        } else {
            if (lp.height == LinearLayout.LayoutParams.FILL_PARENT) {
                if (lp.width != LinearLayout.LayoutParams.FILL_PARENT) {
                    setMeasuredDimension(newWidth, measuredHeight);
                }
            } else {
                setMeasuredDimension(measuredWidth, newHeight);
            }
        }
    }

    /**
     * Recomputes the cell size from the final size. Only with CENTER gravity does it also
     * recompute the offsets; otherwise they keep their earlier values, 0 at first. Example: 480 by
     * 800 gives 60 px cells and offsetY (800 - 480) / 2 = 160.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int measuredHeight = getHeight();
        int measuredWidth = getWidth();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();

        int rows = boardRows;
        int columns = boardColumns;

        float newCellSizeX = (float) (measuredWidth - padding * 2) / columns;
        float newCellSizeY = (float) (measuredHeight - padding * 2) / rows;

        cellSize = Math.min(newCellSizeX, newCellSizeY);

        if (lp.gravity == Gravity.CENTER) {
            offsetX = ((measuredWidth - padding * 2) - cellSize * columns) / 2;
            offsetY = ((measuredHeight - padding * 2) - cellSize * rows) / 2;
        }

        // Every cached bitmap was rendered at the old cell size, so all four caches are recycled
        // and emptied; getCellBitmap rebuilds them on the next draw.
        int size = plainBitmaps.size();
        for (int j = 0; j < size; j++) {
            Bitmap bitmap = plainBitmaps.valueAt(j);

            bitmap.recycle();
        }
        plainBitmaps.clear();

        size = rightShiftedBitmaps.size();
        for (int j = 0; j < size; j++) {
            Bitmap bitmap = rightShiftedBitmaps.valueAt(j);

            bitmap.recycle();
        }
        rightShiftedBitmaps.clear();

        size = bottomShiftedBitmaps.size();
        for (int j = 0; j < size; j++) {
            Bitmap bitmap = bottomShiftedBitmaps.valueAt(j);

            bitmap.recycle();
        }
        bottomShiftedBitmaps.clear();

        size = diagonalBitmaps.size();
        for (int j = 0; j < size; j++) {
            Bitmap bitmap = diagonalBitmaps.valueAt(j);

            bitmap.recycle();
        }
        diagonalBitmaps.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int act = event.getAction();

        if (act == MotionEvent.ACTION_DOWN) {
            float px = event.getX();
            float py = event.getY();
            // Maps the touch to a board square from where onDraw starts the board, with the same
            // row mirror. A touch beside the board plays nothing. Every down event is consumed,
            // even when no game is set.
            int mx = (int) Math.floor((px - offsetX - padding) / cellSize);
            int my = 7 - (int) Math.floor((py - offsetY - padding) / cellSize);

            if ((game != null) && (mx >= 0) && (mx < 8) && (my >= 0) && (my < 8)) {
                game.humanMove(mx, my);
            }

            return true;
        }

        // Other actions get the default View handling.
        return super.onTouchEvent(event);
    }
}
