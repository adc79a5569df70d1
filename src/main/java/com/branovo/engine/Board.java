/*
 * Holds an 8x8 board game position in which a placed stone flips the runs of opposing stones it
 * encloses, and plays, undoes and searches moves on it. placeStone flips runs with flipRay, stores
 * the count for each direction in a ring of UndoEntry slots, then calls evaluate, whose captureRay
 * calls mark the cells the next side may play; undoMove reads those counts back through flipRun.
 * computeBestMove copies the board under its lock and runs alphaBeta or alphaBetaPlain on the
 * copy. Those searches repeat placeStone, detachHeadList and undoMove down the tree and score
 * leaves with weight tables or with lineScore and edgeScore. Nodes come from a static pool shared
 * by every board, and all pool access locks on the pool's head.
 */
package com.branovo.engine;

import android.util.Log;

import com.branovo.engine.exception.InvalidMove;
import com.branovo.engine.exception.SearchInterrupted;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

/**
 * Board of 64 cells, indexed row * 8 + column. Each occupied cell or option holds a Link node in
 * the ring of its color: 0 and 2 for stones, 1 for options of the side to move. Each ring has a
 * head whose cell is -1, and every walk starts at head.prev and stops when it meets that head
 * again.
 */
public final class Board {
    /**
     * Per-cell weights indexed like cells, summed at search leaves by alphaBetaPlain and by mode 0
     * of alphaBeta; STABLE_WEIGHTS is used while all four corners are empty and POSITION_WEIGHTS
     * once any corner is occupied.
     */
    private static int[] STABLE_WEIGHTS;
    private static int[] POSITION_WEIGHTS;
    /**
     * Each line array lists the eight cells of an edge or long diagonal in order from one end to
     * the other; lineScore treats index 0 and index 7 as the two ends.
     */
    private static int[] LEFT_EDGE_SQUARES;
    private static int[] RIGHT_EDGE_SQUARES;
    private static int[] BOTTOM_EDGE_SQUARES;
    private static int[] TOP_EDGE_SQUARES;
    private static int[] MAIN_DIAGONAL_SQUARES;
    private static int[] ANTI_DIAGONAL_SQUARES;
    /**
     * Each corner array holds a corner cell first, then the three cells touching it; edgeScore
     * relies on that order.
     */
    private static int[] BOTTOM_LEFT_CORNER_SQUARES;
    private static int[] BOTTOM_RIGHT_CORNER_SQUARES;
    private static int[] TOP_LEFT_CORNER_SQUARES;
    private static int[] TOP_RIGHT_CORNER_SQUARES;
    /**
     * Shared by every board; captureRay flips coins with it to choose where a new option enters
     * the option ring.
     */
    private static Random random;
    /**
     * Offsets added to a cell index: ±8 moves one row and ±1 one column, and a row offset plus a
     * column offset moves diagonally. flipRay and captureRay end a ray when a step wraps round to
     * the other side of the board.
     */
    private static int ROW_STEP;
    private static int COLUMN_STEP;
    private static int COLUMN_BACK_STEP;
    private static int ROW_BACK_STEP;
    // Ring of released nodes that are reused instead of allocating new ones.
    private static volatile Link freeList;
    /**
     * Signal of the search started last by computeBestMove; undoAll, undoTo and reset pass it to
     * markDone and clear it, so a search running on an outdated copy gets abandoned.
     */
    Signal searchToken;
    /**
     * null means empty. A non-null cell may still be an option (color 1) rather than a stone, so use
     * cellColor or check color.
     */
    private Link[] cells;
    // One ring per color; color 1 holds the cells the current player may play.
    private Link[] heads;
    /**
     * Number of nodes in each ring, indexed by color, so index 1 counts options. setColor,
     * captureRay, placeStone and undoMove each adjust it together with the ring, and save writes
     * counts 0 and 2 as the number of cells that follow them.
     */
    private int[] pieceCounts;
    /**
     * Moves each player has in the history, raised by placeStone and lowered by undoMove for the
     * side that moved.
     */
    private int[] historyCounts;
    /**
     * Side to move, used as a color index into heads and pieceCounts; placeStone hands the turn to
     * the opponent unless that side has to pass.
     */
    public int currentPlayer;
    /**
     * Ring buffer of undo records. placeStone fills the slot after historyIndex, wrapping to slot
     * 0, and an entry whose player is -1 is unused, which ends the backward walks in wasPlayed and
     * undoTo.
     */
    private UndoEntry[] history;
    /**
     * Slot of the newest record; undoMove steps it back, wrapping from 0 to the last slot.
     */
    private int historyIndex;

    /**
     * Creates a board with no stones or options, color 0 to move and 60 unused history slots;
     * stones are added afterwards through setColorAt or load.
     */
    public Board() {
        this.cells = new Link[64];
        this.heads = new Link[3];
        this.pieceCounts = new int[3];
        this.historyCounts = new int[3];
        this.initHeads();
        this.currentPlayer = 0;
        this.history = new UndoEntry[60];

        for (int i = 0; i < this.history.length; ++i) {
            UndoEntry entry = new UndoEntry();
            entry.player = -1;
            this.history[i] = entry;
        }

        // Starting at the last slot makes the first placeStone wrap to slot 0.
        this.historyIndex = this.history.length - 1;
    }

    /**
     * Copies the stones and options of source into nodes from the pool, with the same side to move
     * and an empty history of historySize slots, so a search can play and undo moves without
     * touching source. computeBestMove calls it while holding the lock on source.
     */
    private Board(Board source, int historySize) {
        this.cells = new Link[64];
        this.heads = new Link[3];
        this.pieceCounts = new int[3];
        this.historyCounts = new int[3];
        this.initHeads();
        this.currentPlayer = source.currentPlayer;
        this.history = new UndoEntry[historySize];

        for (int i = 0; i < this.history.length; ++i) {
            UndoEntry entry = new UndoEntry();
            entry.player = -1;
            this.history[i] = entry;
        }

        this.historyIndex = this.history.length - 1;
        // The option count is copied as well, matching the option ring rebuilt from
        // source.heads[1] below.
        this.pieceCounts[2] = source.pieceCounts[2];
        this.pieceCounts[0] = source.pieceCounts[0];
        this.pieceCounts[1] = source.pieceCounts[1];

        Link head = this.heads[2];
        // Iterates the source until its head sentinel (cell -1) comes round again.
        for (Link node = source.heads[2].prev; node.cell != -1; node = node.prev) {
            Link copy = obtainNode(node.cell, 2);
            this.cells[node.cell] = copy;
            head.insertBefore(copy);
        }

        head = this.heads[0];
        for (Link node = source.heads[0].prev; node.cell != -1; node = node.prev) {
            Link copy = obtainNode(node.cell, 0);
            this.cells[node.cell] = copy;
            head.insertBefore(copy);
        }

        head = this.heads[1];
        for (Link node = source.heads[1].prev; node.cell != -1; node = node.prev) {
            Link copy = obtainNode(node.cell, 1);
            this.cells[node.cell] = copy;
            head.insertBefore(copy);
        }
    }

    /**
     * Walks from cell along step over a run of opponent stones. If the run ends on a stone of
     * color, it walks back, recolors each run stone to color, moves it into the ring at head and
     * returns the run length; otherwise it returns 0 and changes nothing. pieceCounts is left to
     * the caller. Example: mover at 27, opponent at 28 and 29, mover at 30, step 1 returns 2 and
     * turns 28 and 29.
     */
    private int flipRay(int cell, int step, int color, Link head) {
        int flipped = 0;
        int opponentColor = Player.opponent(color);
        int lastColumn = cell % 8;
        int run = 0;
        Link node;

        while (true) {
            cell += step;
            if (cell < 0 || cell >= 64) {
                return flipped;
            }

            int column = cell % 8;
            // A column change of more than one means the step wrapped past the side of the board:
            // from cell 7 in column 7 a step of +1 reaches cell 8 in column 0, a difference of 7,
            // so the ray ends there.
            if (Math.abs(column - lastColumn) > 1) {
                return flipped;
            }

            node = this.cells[cell];
            if (node == null) {
                return flipped;
            }

            // An option node (color 1) also stops the run here. It then fails the color check below,
            // so nothing is flipped.
            if (node.color != opponentColor) {
                break;
            }

            ++run;
            lastColumn = column;
        }

        // Reached when the cell after the run is not an opponent stone; only a stone of color
        // encloses the run. With a run of 0 the loop does nothing and 0 is returned.
        if (node.color == color) {
            for (; flipped < run; ++flipped) {
                cell -= step;
                Link flippedNode = this.cells[cell];
                flippedNode.remove();
                flippedNode.color = color;
                head.insertBefore(flippedNode);
            }

            return run;
        }

        return flipped;
    }

    /**
     * Scores one eight-cell line from color's point of view by what holds its ends, index 0 and 7.
     * An end held alone gives ±500 and another 80 of the same sign for each stone of its color
     * running inward from it. Two held ends give a base of 600, 200 or -600, adjusted by ±60 per
     * inner stone. With both ends empty, the inner stones are scored instead. cellColor reports
     * empty cells as -1, and a cell of any other color, such as an option, counts for neither
     * side.
     */
    private static int lineScore(Board board, int color, int opponentColor, int[] line) {
        int fromEnd = 6;
        int score = 0;
        int fromStart = 1;
        int first = board.cellColor(line[0]);
        int last = board.cellColor(line[7]);
        if (first == -1) {
            if (last == -1) {
                // Both ends are empty: rate the stones lying between them.
                int innerFirst = -1;
                int start;
                for (start = 1; start < 7; ++start) {
                    innerFirst = board.cellColor(line[start]);
                    if (innerFirst != -1) {
                        break;
                    }
                }

                // All six inner cells are empty too, so the line scores 0.
                if (start == 7) {
                    return score;
                }

                int innerLast = -1;
                int end;
                for (end = 6; end > start; --end) {
                    innerLast = board.cellColor(line[end]);
                    if (innerLast != -1) {
                        break;
                    }
                }

                // Exactly one inner stone. An own stone scores 30 at indices 2 to 5 and -200 at
                // index 1 or 6 beside an empty end; an opposing stone scores the negation, -30 or
                // 200.
                if (end == start) {
                    if (innerFirst == color) {
                        if (start != 1 && start != 6) {
                            return 30;
                        }

                        return -200;
                    }

                    if (start != 1 && start != 6) {
                        return -30;
                    }

                    return 200;
                }

                // The first and last inner stones share a color. The scan stops at the first cell
                // between them that is empty or of the other color. Own stones give 60 for a solid
                // run, 30 after a gap and -100 after an enclosed stone; opposing stones give -60,
                // -30 and 100.
                if (innerFirst == innerLast) {
                    boolean enclosed = false;
                    boolean gap = false;
                    if (innerFirst == color) {
                        for (int k = start + 1; k < end; ++k) {
                            int between = board.cellColor(line[k]);
                            if (between == opponentColor) {
                                enclosed = true;
                                break;
                            }

                            if (between == -1) {
                                gap = true;
                                break;
                            }
                        }

                        if (enclosed) {
                            if (gap) {
                                score = -50;
                            } else {
                                score = -100;
                            }
                        } else if (gap) {
                            score = 30;
                        } else {
                            score = 60;
                        }
                    } else {
                        for (int k = start + 1; k < end; ++k) {
                            int between = board.cellColor(line[k]);
                            if (between == color) {
                                enclosed = true;
                                break;
                            }

                            if (between == -1) {
                                gap = true;
                                break;
                            }
                        }

                        if (enclosed) {
                            if (gap) {
                                score = 50;
                            } else {
                                score = 100;
                            }
                        } else if (gap) {
                            score = -30;
                        } else {
                            score = -60;
                        }
                    }
                } else if (board.currentPlayer == color) {
                    // The two ends of the inner stretch differ in color, which scores 60 when
                    // color is to move and -60 otherwise.
                    score = 60;
                } else {
                    score = -60;
                }

                // A stone at index 1 or 6 sits beside an empty end: 500 is taken off when it is
                // own and added when it is opposing. Example: own stones from index 1 to 6 with no
                // gap score 60 - 500 - 500 = -940.
                if (start == 1) {
                    if (innerFirst == color) {
                        score -= 500;
                    } else {
                        score += 500;
                    }
                }

                if (end == 6) {
                    if (innerLast == color) {
                        return score - 500;
                    }

                    score += 500;
                }

                return score;
            }

            // Only the end at index 7 is occupied. Example: own stones at 7, 6 and 5 with index 4
            // empty give 500 + 80 + 80 = 660; the walk inward stops before index 0 at the latest.
            if (last == color) {
                score = 500;

                // Counts own stones running inward from the held end, down to index 1.
                for (; fromEnd > 0 && board.cellColor(line[fromEnd]) == color; --fromEnd) {
                    score += 80;
                }
            } else {
                score = -500;

                while (fromEnd > 0 && board.cellColor(line[fromEnd]) == opponentColor) {
                    --fromEnd;
                    score -= 80;
                }
            }
        } else if (last == -1) {
            // Mirror of the case above with only index 0 occupied; the walk inward from index 1
            // stops before index 7.
            if (first == color) {
                score = 500;

                for (; fromStart < 7 && board.cellColor(line[fromStart]) == color; ++fromStart) {
                    score += 80;
                }
            } else {
                score = -500;

                for (; fromStart < 7 && board.cellColor(line[fromStart]) == opponentColor; ++fromStart) {
                    score -= 80;
                }
            }
        } else if (first == color) {
            // Both ends are occupied and index 0 is own: the base is 600 when index 7 is own too,
            // else 200.
            if (last == color) {
                score = 600;
            } else {
                score = 200;
            }

            // Indices 1 to 6 add 60 per own stone and take off 60 per opposing one; empty and
            // option cells add nothing. Example: base 200 with three own and one opposing inner
            // stone gives 320.
            for (; fromStart < 7; ++fromStart) {
                int inner = board.cellColor(line[fromStart]);
                if (inner == color) {
                    score += 60;
                } else if (inner == opponentColor) {
                    score -= 60;
                }
            }
        } else if (last == color) {
            // Index 0 is opposing and index 7 is own.
            score = 200;

            for (; fromStart < 7; ++fromStart) {
                int inner = board.cellColor(line[fromStart]);
                if (inner == color) {
                    score += 60;
                } else if (inner == opponentColor) {
                    score -= 60;
                }
            }
        } else {
            // Both ends are opposing.
            score = -600;

            for (; fromStart < 7; ++fromStart) {
                int inner = board.cellColor(line[fromStart]);
                if (inner == color) {
                    score += 60;
                } else if (inner == opponentColor) {
                    score -= 60;
                }
            }
        }

        return score;
    }

    /**
     * Principal-variation alpha-beta over the moves ring, returning the value for the side to move
     * and leaving in best.index the cell of the move it chose. The first move gets the full
     * window. Each later move is first probed with a window one wide and is searched again with
     * the window from lowerBound to beta only when the probe lands strictly between them. Children
     * get fresh option rings from detachHeadList, which are recycled before undoMove restores the
     * position. Mode 0 scores leaves with the weight tables, any other mode with lineScore and
     * edgeScore.
     */
    private static int alphaBeta(Cursor best, Board board, int color, int opponentColor, int parity, int depth, int alpha, int beta, Link moves, Signal signal, int mode) {
        // Once the search's Signal is done, every further call returns 0 at once; computeBestMove
        // then throws SearchInterrupted and ignores the result.
        synchronized (signal.lock) {
            if (signal.done) {
                return 0;
            }
        }

        int value;
        // A position with no options or no depth left is a leaf and is scored below.
        if (moves.prev.cell != -1 && depth != 0) {
            Link move = moves.prev;
            int cell = move.cell;
            Cursor reply = new Cursor();
            value = Integer.MIN_VALUE;
            // mover is the side to move before the stone is placed. placeStone leaves that same
            // side to move when the opponent has to pass, and the child's value is then used
            // without negation and with the same window.
            int mover = board.currentPlayer;
            if (cell != -1) {
                // The first move is recorded before it is searched, so a later move replaces it
                // only by scoring at least as high.
                best.index = cell;
                board.placeStone(cell);
                Link replies = board.detachHeadList();
                if (mover == board.currentPlayer) {
                    value = alphaBeta(reply, board, color, opponentColor, parity, depth - 1, alpha, beta, replies, signal, mode);
                } else {
                    value = -alphaBeta(reply, board, color, opponentColor, parity, depth - 1, -beta, -alpha, replies, signal, mode);
                }

                // The child's choice is not needed here. Its option ring is recycled only after
                // the recursion has finished walking it, and undoMove then restores the stones and
                // the side to move.
                reply.index = -1;
                recycleNode(replies);
                board.undoMove();
                // lowerBound is the larger of alpha and the first move's value; when that value
                // already reaches beta, the loop is skipped and the value is returned as a cutoff.
                int lowerBound = value >= alpha ? value : alpha;
                if (value < beta) {
                    // Remaining moves are probed with a narrow window and searched again when they look better.
                    int bestValue = value;
                    while (true) {
                        move = move.prev;
                        int nextCell = move.cell;
                        if (nextCell == -1) {
                            return bestValue;
                        }

                        board.placeStone(nextCell);
                        Link nextReplies = board.detachHeadList();
                        if (mover == board.currentPlayer) {
                            value = alphaBeta(reply, board, color, opponentColor, parity, depth - 1, beta - 1, beta, nextReplies, signal, mode);
                            if (value > lowerBound && value < beta) {
                                reply.index = -1;
                                value = alphaBeta(reply, board, color, opponentColor, parity, depth - 1, lowerBound, beta, nextReplies, signal, mode);
                            }
                        } else {
                            value = -alphaBeta(reply, board, color, opponentColor, parity, depth - 1, -(lowerBound + 1), -lowerBound, nextReplies, signal, mode);
                            if (value > lowerBound && value < beta) {
                                reply.index = -1;
                                value = -alphaBeta(reply, board, color, opponentColor, parity, depth - 1, -beta, -lowerBound, nextReplies, signal, mode);
                            }
                        }

                        reply.index = -1;
                        recycleNode(nextReplies);
                        board.undoMove();
                        // Ties go to the later move. A value from lowerBound up to beta raises
                        // both bestValue and lowerBound, a value of at least beta returns at once
                        // as a cutoff, and a lower value that still beats bestValue only updates
                        // bestValue.
                        if (value >= bestValue) {
                            best.index = nextCell;
                            if (value >= lowerBound) {
                                if (value < beta) {
                                    bestValue = value;
                                    lowerBound = value;
                                    continue;
                                }

                                return value;
                            }

                            bestValue = value;
                        }
                    }
                }
            }
        } else {
            // Leaf scoring for mode 0: weights of color's stones minus weights of the opponent's,
            // negated when color is not to move so the value is from the view of the side to move.
            // Example: with POSITION_WEIGHTS, own stones on 0 and 9 and an opposing stone on 1
            // give 200 + 1 - 80 = 121.
            if (mode == 0) {
                int sign = 1;
                if (board.currentPlayer != color) {
                    sign = -1;
                }

                int total = 0;
                int topLeft = board.cellColor(0);
                int topRight = board.cellColor(7);
                int bottomLeft = board.cellColor(56);
                int bottomRight = board.cellColor(63);
                int[] weights;
                if (bottomLeft == -1 && topLeft == -1 && bottomRight == -1 && topRight == -1) {
                    weights = STABLE_WEIGHTS;
                } else {
                    weights = POSITION_WEIGHTS;
                }

                for (Link node = board.heads[color].prev; node.cell != -1; node = node.prev) {
                    total += weights[node.cell];
                }

                for (Link node = board.heads[opponentColor].prev; node.cell != -1; node = node.prev) {
                    total -= weights[node.cell];
                }

                return sign * total;
            }

            // Mode 1 sums lineScore over the four edges and both long diagonals plus edgeScore
            // over the four corners, all from color's view, then applies the same sign rule as
            // mode 0.
            int sign = board.currentPlayer != color ? -1 : 1;
            int opponent = Player.opponent(color);
            int total = lineScore(board, color, opponent, BOTTOM_EDGE_SQUARES) + lineScore(board, color, opponent, LEFT_EDGE_SQUARES) + lineScore(board, color, opponent, TOP_EDGE_SQUARES) + lineScore(board, color, opponent, RIGHT_EDGE_SQUARES) + lineScore(board, color, opponent, MAIN_DIAGONAL_SQUARES)
                    + lineScore(board, color, opponent, ANTI_DIAGONAL_SQUARES) + edgeScore(board, color, opponent, BOTTOM_RIGHT_CORNER_SQUARES) + edgeScore(board, color, opponent, BOTTOM_LEFT_CORNER_SQUARES) + edgeScore(board, color, opponent, TOP_RIGHT_CORNER_SQUARES);
            value = (edgeScore(board, color, opponent, TOP_LEFT_CORNER_SQUARES) + total) * sign;
        }

        return value;
    }

    /**
     * Plain alpha-beta with the same move loop, pass handling and Signal check as alphaBeta, but
     * with no probe windows; leaves are scored only with the weight tables. Level 0 of
     * computeBestMove uses it.
     */
    private static int alphaBetaPlain(Cursor best, Board board, int color, int depth, int alpha, int beta, Link moves, Signal signal) {
        synchronized (signal.lock) {
            if (signal.done) {
                return 0;
            }
        }

        if (moves.prev.cell != -1 && depth != 0) {
            Cursor reply = new Cursor();
            int bestValue = Integer.MIN_VALUE;
            Link move = moves.prev;
            int mover = board.currentPlayer;
            int cell = move.cell;

            while (cell != -1) {
                board.placeStone(cell);
                Link replies = board.detachHeadList();
                int value;
                if (mover == board.currentPlayer) {
                    value = alphaBetaPlain(reply, board, color, depth - 1, alpha, beta, replies, signal);
                } else {
                    value = -alphaBetaPlain(reply, board, color, depth - 1, -beta, -alpha, replies, signal);
                }

                reply.index = -1;
                recycleNode(replies);
                board.undoMove();
                // Ties go to the later move; a value reaching alpha raises alpha, and one reaching
                // beta returns at once as a cutoff.
                if (value >= bestValue) {
                    best.index = cell;
                    if (value >= alpha) {
                        best.index = cell;
                        if (value >= beta) {
                            return value;
                        }

                        alpha = value;
                    }
                } else {
                    // Keeps bestValue at the maximum seen: a lower value is replaced by the
                    // current best before the assignment below.
                    value = bestValue;
                }

                move = move.prev;
                cell = move.cell;
                bestValue = value;
            }

            return bestValue;
        }

        // Same leaf scoring as mode 0 of alphaBeta.
        int sign = 1;
        if (board.currentPlayer != color) {
            sign = -1;
        }

        int total = 0;
        int topLeft = board.cellColor(0);
        int topRight = board.cellColor(7);
        int bottomLeft = board.cellColor(56);
        int bottomRight = board.cellColor(63);
        int[] weights;
        if (bottomLeft == -1 && topLeft == -1 && bottomRight == -1 && topRight == -1) {
            weights = STABLE_WEIGHTS;
        } else {
            weights = POSITION_WEIGHTS;
        }

        for (Link node = board.heads[color].prev; node.cell != -1; node = node.prev) {
            total += weights[node.cell];
        }

        for (Link node = board.heads[Player.opponent(color)].prev; node.cell != -1; node = node.prev) {
            total -= weights[node.cell];
        }

        return sign * total;
    }

    // Marks the empty cell at the end of a run of opponent stones as a playable option (color 1).
    private int captureRay(Link origin, int step, int opponentColor) {
        int found = 0;
        int cell = origin.cell;
        int lastColumn = cell % 8;
        int run = 0;

        // Steps from the own stone origin over opposing stones. The walk fails at the board edge,
        // on a column wrap, on an own stone, or on a cell already marked as an option, so a cell
        // is marked and counted only once however many rays reach it.
        while (true) {
            cell += step;
            if (cell < 0 || cell >= 64) {
                return found;
            }

            int column = cell % 8;
            if (Math.abs(column - lastColumn) > 1) {
                return found;
            }

            Link node = this.cells[cell];
            // An empty cell ends the walk; it becomes an option only if at least one opposing
            // stone lay before it.
            if (node == null) {
                break;
            }

            if (node.color == opponentColor) {
                ++run;
                lastColumn = column;
                continue;
            }

            if (node.color == 1 || node.color == this.currentPlayer) {
                return found;
            }

            break;
        }

        // Example: own stone at 27, opposing stone at 28 and 29 empty, step 1 gives a run of 1 and
        // marks 29; with 28 empty instead, the run is 0 and nothing is marked.
        if (run != 0) {
            synchronized (this) {
                // A node still standing on the cell leaves its ring, and its count moves to the
                // option count.
                Link option = this.cells[cell];
                if (option != null) {
                    option.remove();
                    --this.pieceCounts[option.color];
                    option.color = 1;
                } else {
                    option = obtainNode(cell, 1);
                    this.cells[cell] = option;
                }

                ++this.pieceCounts[1];
                // Both corner options (cells 0, 7, 56, 63) and the others are placed by a coin
                // flip from random, so the order in which the search tries options, and with it
                // which of several equal-valued moves is kept, varies from run to run.
                if (cell != 0 && cell != 7 && cell != 56 && cell != 63) {
                    if (!random.nextBoolean()) {
                        // Corner options stay at the front of the list.
                        Link anchor = this.heads[1];
                        // Stops at the first node, walking prev from the head, whose cell is not a
                        // corner; the head ends the walk at the latest because its cell is -1.
                        for (int frontCell = anchor.prev.cell; frontCell == 0 || frontCell == 7 || frontCell == 56 || frontCell == 63; frontCell = anchor.prev.cell) {
                            anchor = anchor.prev;
                        }

                        anchor.insertBefore(option);
                    } else {
                        // Links the option directly after the head through next, the position a
                        // walk over prev reaches last.
                        Link head = this.heads[1];
                        head.next.prev = option;
                        option.next = head.next;
                        head.next = option;
                        option.prev = head;
                    }
                } else if (random.nextBoolean()) {
                    Link anchor = this.heads[1];
                    for (int frontCell = anchor.prev.cell; frontCell == 0 || frontCell == 7 || frontCell == 56 || frontCell == 63; frontCell = anchor.prev.cell) {
                        anchor = anchor.prev;
                    }

                    anchor.insertBefore(option);
                } else {
                    this.heads[1].insertBefore(option);
                }

                found = 1;
            }
        }

        return found;
    }

    /**
     * Used by undoMove to reverse flipRay: recolors the count cells beyond cell along step to
     * color and moves them into the ring at head. count comes from the UndoEntry that placeStone
     * filled for this direction.
     */
    private void flipRun(int cell, int step, int color, Link head, int count) {
        for (int i = 0; i < count; ++i) {
            cell += step;
            Link node = this.cells[cell];
            node.remove();
            node.color = color;
            head.insertBefore(node);
        }
    }

    /**
     * Splices a whole ring, including its head, into the pool. After this the list must not be
     * walked again: its head no longer has cell -1, and its nodes may be handed out again.
     */
    private static void recycleNode(Link list) {
        // Joins the two rings into one: the list's nodes follow the pool's last node, and list
        // becomes the pool's new freeList.prev, so obtainNode and newHead hand out the list's old
        // head first.
        synchronized (freeList) {
            Link tail = list.next;
            freeList.prev.next = tail;
            tail.prev = freeList.prev;
            freeList.prev = list;
            list.next = freeList;
            // Clearing the sentinel cell keeps the pooled head from ending a walk early once it is
            // reused as a stone node.
            list.cell = 0;
        }
    }

    /**
     * Scores a corner and its three neighbours from color's view. With the corner empty, each own
     * neighbour costs 1000 and each opposing one earns 1000; with the corner held, the base is
     * 1000 for own or -1000 for opposing, then ±200 per neighbour. Example: own corner with two
     * own neighbours and one opposing gives 1000 + 200 + 200 - 200 = 1200.
     */
    private static int edgeScore(Board board, int color, int opponentColor, int[] squares) {
        int corner = board.cellColor(squares[0]);
        int score;
        if (corner == -1) {
            score = 0;

            for (int i = 1; i < 4; ++i) {
                int neighbour = board.cellColor(squares[i]);
                if (neighbour == color) {
                    score -= 1000;
                } else if (neighbour == opponentColor) {
                    score += 1000;
                }
            }

            return score;
        }

        if (corner == color) {
            score = 1000;

            for (int i = 1; i < 4; ++i) {
                int neighbour = board.cellColor(squares[i]);
                if (neighbour == color) {
                    score += 200;
                } else if (neighbour == opponentColor) {
                    score -= 200;
                }
            }
        } else {
            score = -1000;

            for (int i = 1; i < 4; ++i) {
                int neighbour = board.cellColor(squares[i]);
                if (neighbour == color) {
                    score += 200;
                } else if (neighbour == opponentColor) {
                    score -= 200;
                }
            }
        }

        return score;
    }

    /**
     * Puts a node of color on cell without flipping anything, reusing a node already there after
     * taking it out of its old ring, and keeps pieceCounts in step with both rings. Used by
     * setColorAt and load under the board lock.
     */
    private void setColor(int cell, int color) {
        synchronized (this) {
            Link node = this.cells[cell];
            if (node != null) {
                node.remove();
                --this.pieceCounts[node.color];
                node.color = color;
            } else {
                node = obtainNode(cell, color);
                this.cells[cell] = node;
            }

            ++this.pieceCounts[color];
            this.heads[color].insertBefore(node);
        }
    }

    /**
     * Returns a node for cell and color, taken from freeList.prev when the pool holds more than
     * its own head and allocated otherwise; a reused node is unlinked and then linked to itself
     * before it goes into a ring.
     */
    private static Link obtainNode(int cell, int color) {
        Link node;
        synchronized (freeList) {
            if (freeList.prev == freeList) {
                node = new Link(cell, color);
            } else {
                node = freeList.prev;
                node.remove();
                node.cell = cell;
                node.color = color;
                node.prev = node;
                node.next = node;
            }
        }

        return node;
    }

    /**
     * Gives each of the three rings its own empty head.
     */
    private void initHeads() {
        this.heads[0] = newHead();
        this.heads[2] = newHead();
        this.heads[1] = newHead();
    }

    static int columnOf(int cell) {
        return cell % 8;
    }

    /**
     * Marks every slot unused, creating any missing one, and points historyIndex at the last slot
     * so the next move wraps to slot 0.
     */
    private void resetHistory() {
        for (int i = 0; i < this.history.length; ++i) {
            if (this.history[i] != null) {
                this.history[i].player = -1;
            } else {
                this.history[i] = new UndoEntry();
                this.history[i].player = -1;
            }
        }

        this.historyIndex = this.history.length - 1;
    }

    static int rowOf(int cell) {
        return cell / 8;
    }

    // Replaces the option list with an empty one and returns the old list.
    private Link detachHeadList() {
        Link options = this.heads[1];

        // Option cells read as empty afterwards, so playMove rejects them until evaluate marks
        // options again. The returned ring still ends at its head and is later passed to
        // recycleNode by the callers.
        for (Link node = options.prev; node.cell != -1; node = node.prev) {
            this.cells[node.cell] = null;
        }

        Link fresh = newHead();
        this.pieceCounts[1] = 0;
        this.heads[1] = fresh;
        return options;
    }

    /**
     * Reverses the newest placeStone: removes the placed stone, turns each recorded run back to
     * the opponent and restores the counts and the side to move. The option ring is not touched;
     * undoAll and undoTo call evaluate afterwards.
     */
    private void undoMove() {
        UndoEntry entry = this.history[this.historyIndex];
        --this.historyIndex;
        if (this.historyIndex < 0) {
            this.historyIndex = this.history.length - 1;
        }

        // entry.player is the side that made the move, which gives the turn back to it whether or
        // not placeStone passed the turn on.
        this.currentPlayer = entry.player;
        --this.historyCounts[this.currentPlayer];
        Link placed = this.cells[entry.cell];
        this.cells[entry.cell] = null;
        placed.remove();
        int opponentColor = Player.opponent(this.currentPlayer);
        Link head = this.heads[opponentColor];
        entry.player = -1;
        this.flipRun(entry.cell, ROW_STEP, opponentColor, head, entry.south);
        this.flipRun(entry.cell, COLUMN_STEP + ROW_STEP, opponentColor, head, entry.southEast);
        this.flipRun(entry.cell, COLUMN_STEP, opponentColor, head, entry.east);
        this.flipRun(entry.cell, COLUMN_STEP + ROW_BACK_STEP, opponentColor, head, entry.northEast);
        this.flipRun(entry.cell, ROW_BACK_STEP, opponentColor, head, entry.north);
        this.flipRun(entry.cell, COLUMN_BACK_STEP + ROW_BACK_STEP, opponentColor, head, entry.northWest);
        this.flipRun(entry.cell, COLUMN_BACK_STEP, opponentColor, head, entry.west);
        this.flipRun(entry.cell, COLUMN_BACK_STEP + ROW_STEP, opponentColor, head, entry.southWest);
        // Example: a move by color 0 that flipped 3 stones gives 3 back to the opponent's count
        // and takes 4 from the mover's, undoing placeStone's -3 and +4.
        int flipped = entry.flipCount;
        this.pieceCounts[opponentColor] += flipped;
        this.pieceCounts[this.currentPlayer] -= flipped + 1;
    }

    // Returns true when neither player has a move left.
    private boolean placeStone(int cell) {
        boolean gameOver = false;
        // Old options are dropped first, so the cell about to be played and every other former
        // option cell read as empty before any stone changes.
        recycleNode(this.detachHeadList());
        // The history ring wraps, so once history.length moves are made without undo, the oldest
        // record is overwritten.
        ++this.historyIndex;
        if (this.historyIndex >= this.history.length) {
            this.historyIndex = 0;
        }

        UndoEntry entry = this.history[this.historyIndex];
        entry.player = this.currentPlayer;
        ++this.historyCounts[this.currentPlayer];
        Link stone = obtainNode(cell, this.currentPlayer);
        Link head = this.heads[this.currentPlayer];
        head.insertBefore(stone);
        this.cells[cell] = stone;
        entry.cell = cell;
        // Each direction's count is stored separately because undoMove must give back exactly that
        // many stones along the same step.
        int south = this.flipRay(cell, ROW_STEP, this.currentPlayer, head);
        entry.south = south;
        int southEast = this.flipRay(cell, ROW_STEP + COLUMN_STEP, this.currentPlayer, head);
        entry.southEast = southEast;
        int east = this.flipRay(cell, COLUMN_STEP, this.currentPlayer, head);
        entry.east = east;
        int northEast = this.flipRay(cell, ROW_BACK_STEP + COLUMN_STEP, this.currentPlayer, head);
        entry.northEast = northEast;
        int north = this.flipRay(cell, ROW_BACK_STEP, this.currentPlayer, head);
        entry.north = north;
        int northWest = this.flipRay(cell, ROW_BACK_STEP + COLUMN_BACK_STEP, this.currentPlayer, head);
        entry.northWest = northWest;
        int west = this.flipRay(cell, COLUMN_BACK_STEP, this.currentPlayer, head);
        entry.west = west;
        int southWest = this.flipRay(cell, ROW_STEP + COLUMN_BACK_STEP, this.currentPlayer, head);
        entry.southWest = southWest;
        // Example: 2 flipped south and 1 east give flipped 3; the opponent loses 3 stones and the
        // mover gains 4 counting the new one.
        int flipped = south + southEast + east + northEast + north + northWest + west + southWest;
        entry.flipCount = flipped;
        int nextPlayer = Player.opponent(this.currentPlayer);
        this.pieceCounts[nextPlayer] -= flipped;
        this.pieceCounts[this.currentPlayer] += flipped + 1;
        this.currentPlayer = nextPlayer;
        // evaluate marks options for the new side to move. With none, the turn returns to the
        // mover and its options are marked; if that also finds none, the game is over and the
        // option ring stays empty.
        if (this.evaluate() == 0) {
            // The opponent has to pass.
            this.currentPlayer = Player.opponent(this.currentPlayer);
            if (this.evaluate() == 0) {
                gameOver = true;
            }
        }

        return gameOver;
    }

    /**
     * -1 for an empty cell, otherwise the node's color, which is 1 for an option.
     */
    private int cellColor(int cell) {
        return this.cells[cell] != null ? this.cells[cell].color : -1;
    }

    /**
     * Returns an empty ring head, reused from the pool when possible and then reset to cell -1 and
     * color -1; every ring walk stops on that -1.
     */
    private static Link newHead() {
        Link head;
        synchronized (freeList) {
            if (freeList.prev == freeList) {
                head = new Link();
            } else {
                head = freeList.prev;
                head.remove();
                head.cell = -1;
                head.color = -1;
                head.prev = head;
                head.next = head;
            }
        }

        return head;
    }

    /**
     * Color 1 gives the number of options currently marked.
     */
    public final int getCount(int color) {
        return this.pieceCounts[color];
    }

    /**
     * Places or recolors a stone without flipping anything; column and row run from 0 to 7.
     */
    public final void setColorAt(int column, int row, int color) {
        setColor(row * 8 + column, color);
    }

    /**
     * Searches a copy of the board for the side to move and reports the chosen cell to listener as
     * column and row. The copy is made under the board lock, but the search runs without it, so
     * the live board may change meanwhile; undoAll, undoTo and reset then call markDone on the
     * Signal, and this method throws SearchInterrupted instead of reporting.
     */
    public final void computeBestMove(MoveListener listener, int depth, int level) throws SearchInterrupted {
        Board copy;
        Signal signal;
        synchronized (this) {
            // The copy's history needs a slot for each ply searched: levels 0 and 1 search depth
            // plies, level 2 depth + 2 and level 3 depth + 1. Each size leaves at least one spare
            // slot, so the ring never overwrites a record that is still to be undone.
            if (level < 2) {
                copy = new Board(this, depth + 1);
            } else {
                copy = new Board(this, depth + 3);
            }

            // lock is this board, so the done checks in the search synchronize with the markDone
            // calls made under the same lock.
            signal = new Signal();
            signal.lock = this;
            this.searchToken = signal;
        }

        // The root's options come from the copy's own ring, which leaves the copy with an empty
        // option ring.
        Link moves = copy.detachHeadList();
        Cursor best = new Cursor();
        int color = copy.currentPlayer;
        // Level 0 uses plain alpha-beta, levels 1 and 2 the probe-window search with weight
        // tables, level 3 the line and corner scoring; the third argument is the parity of the
        // searched depth. The window is ±Integer.MAX_VALUE so that negating it cannot overflow, as
        // negating Integer.MIN_VALUE would.
        if (level == 0) {
            alphaBetaPlain(best, copy, color, depth, -Integer.MAX_VALUE, Integer.MAX_VALUE, moves, signal);
        } else if (level == 1) {
            alphaBeta(best, copy, color, Player.opponent(color), depth % 2 != 0 ? 1 : 0, depth, -Integer.MAX_VALUE, Integer.MAX_VALUE, moves, signal, 0);
        } else if (level == 2) {
            alphaBeta(best, copy, color, Player.opponent(color), (depth + 2) % 2 != 0 ? 1 : 0, depth + 2, -Integer.MAX_VALUE, Integer.MAX_VALUE, moves, signal, 0);
        } else {
            if (level != 3) {
                throw new RuntimeException("Not supported");
            }

            alphaBeta(best, copy, color, Player.opponent(color), (depth + 1) % 2 != 0 ? 1 : 0, depth + 1, -Integer.MAX_VALUE, Integer.MAX_VALUE, moves, signal, 1);
        }

        int move = best.index;
        // The copy's three rings, with the nodes still on them, go back to the shared pool; the
        // heads are then cleared so the copy cannot walk them.
        recycleNode(copy.heads[2]);
        recycleNode(copy.heads[1]);
        recycleNode(copy.heads[0]);
        copy.heads[2] = null;
        copy.heads[1] = null;
        copy.heads[0] = null;
        // Checked after the copy is recycled, so an interrupted search still returns its nodes to
        // the pool.
        synchronized (signal.lock) {
            if (signal.done) {
                throw new SearchInterrupted();
            }
        }

        // -1 means no move was chosen, and nothing is reported.
        if (move != -1) {
            listener.play(move % 8, move / 8);
        }
    }

    /**
     * Reads what save wrote, one byte per number: side to move, the count and cells of color 0,
     * then those of color 2, then historyIndex, the history length and that many UndoEntry
     * objects. reset first clears the board and cancels any search. A failure while reading the
     * history keeps the loaded stones but falls back to the old history array with every slot
     * unused.
     */
    public final void load(ObjectInputStream stream) throws IOException {
        Log.v("com.branovo.android.game.reversi", "Loading the game...");
        this.currentPlayer = stream.read();
        this.reset(this.currentPlayer);
        Log.v("com.branovo.android.game.reversi", "Loading Blacks...");

        int blacks = stream.read();
        for (int i = 0; i < blacks; ++i) {
            this.setColor(stream.read(), 0);
        }

        Log.v("com.branovo.android.game.reversi", "Loading Whites...");

        int whites = stream.read();
        for (int i = 0; i < whites; ++i) {
            this.setColor(stream.read(), 2);
        }

        Log.v("com.branovo.android.game.reversi", "Loading history...");
        UndoEntry[] previous = this.history;

        try {
            this.historyIndex = stream.read();
            this.history = new UndoEntry[stream.read()];

            for (int i = 0; i < this.history.length; ++i) {
                // A null entry read back becomes an unused slot.
                UndoEntry entry = (UndoEntry) stream.readObject();
                if (entry == null) {
                    entry = new UndoEntry();
                    entry.player = -1;
                }

                this.history[i] = entry;
            }
        } catch (Exception e) {
            Log.e("com.branovo.android.game.reversi", "Error while loading the back list", e);
            this.history = previous;
            this.resetHistory();
        }

        Log.v("com.branovo.android.game.reversi", "Computing options...");
        // evaluate runs while the log message is built, and that call is what marks the options
        // for the loaded side to move. Java evaluates the argument before the call whatever the
        // log level, so removing this line would leave the board without options.
        Log.v("com.branovo.android.game.reversi", "Loading... done! with opts=" + this.evaluate());
        Log.v("com.branovo.android.game.reversi", this.toString());
    }

    /**
     * Writes each number with write(int), which keeps only its low byte; pieceCounts[0] and
     * pieceCounts[2] must equal the ring lengths, because load reads exactly that many cells. Runs
     * under the board lock so a move cannot change the rings during the write.
     */
    public final void save(ObjectOutputStream stream) throws IOException {
        synchronized (this) {
            stream.write(this.currentPlayer);
            stream.write(this.pieceCounts[0]);

            for (Link node = this.heads[0].prev; node.cell != -1; node = node.prev) {
                stream.write(node.cell);
            }

            stream.write(this.pieceCounts[2]);

            for (Link node = this.heads[2].prev; node.cell != -1; node = node.prev) {
                stream.write(node.cell);
            }

            stream.write(this.historyIndex);
            stream.write(this.history.length);

            for (int i = 0; i < this.history.length; ++i) {
                stream.writeObject(this.history[i]);
            }
        }
    }

    /**
     * True when the newest history slot holds a move. Runs without the lock, and any exception
     * while reading the history gives false.
     */
    public final boolean canUndo() {
        boolean result = false;
        try {
            int index = this.historyIndex;
            if (index < this.history.length) {
                UndoEntry entry = this.history[index];
                if (entry != null && entry.player != -1) {
                    result = true;
                }
            }
        } catch (Exception e) {
            // an unreadable history counts as nothing to undo
        }

        return result;
    }

    /**
     * Plays column and row for the side to move and returns true when neither side can move
     * afterwards. Only a cell that evaluate marked as an option is accepted, because placeStone
     * does no legality check of its own.
     */
    public final boolean playMove(int column, int row) throws InvalidMove {
        synchronized (this) {
            int cell = row * 8 + column;
            Link node = this.cells[cell];
            // Only a cell marked as an option (color 1) may be played.
            if (node == null || node.color != 1) {
                throw new InvalidMove();
            }

            return this.placeStone(cell);
        }
    }

    /**
     * Returns -1 for an empty cell or an index outside 0 to 63, 1 for an option, and otherwise the
     * stone's color.
     */
    public final int getColorAt(int column, int row) {
        int color = -1;
        synchronized (this) {
            int cell = row * 8 + column;
            if (cell < this.cells.length && cell >= 0) {
                Link node = this.cells[cell];
                if (node != null) {
                    color = node.color;
                }
            }
        }

        return color;
    }

    /**
     * Cancels any running search, discards the options, undoes the newest move when the newest
     * slot is in use, and then marks options for the side to move; with no move in the history it
     * only rebuilds the options.
     */
    public final void undoAll() {
        synchronized (this) {
            if (this.searchToken != null) {
                this.searchToken.markDone();
                this.searchToken = null;
            }

            recycleNode(this.detachHeadList());
            int index = this.historyIndex;
            // count is 1 or -1; with -1 the loop below does not run.
            int count = 1;
            UndoEntry entry = this.history[index];
            if (entry == null || entry.player == -1) {
                count = -1;
            }

            for (int i = 0; i < count; ++i) {
                this.undoMove();
            }

            this.evaluate();
        }
    }

    /**
     * Empties the board with player to move: cancels any search, returns all three rings to the
     * pool, then clears the counts, the history and every cell. No options are marked until
     * evaluate runs.
     */
    public final void reset(int player) {
        synchronized (this) {
            if (this.searchToken != null) {
                this.searchToken.markDone();
                this.searchToken = null;
            }

            for (int color = 0; color < 3; ++color) {
                recycleNode(this.heads[color]);
                this.heads[color] = newHead();
                this.pieceCounts[color] = 0;
            }

            this.currentPlayer = player;
            this.resetHistory();

            // Cells are cleared after the rings are recycled; until then they still point at nodes
            // that are back in the pool.
            for (int i = 0; i < this.cells.length; ++i) {
                this.cells[i] = null;
            }
        }
    }

    // Rebuilds the option list for the current player and returns how many options were marked.
    public final int evaluate() {
        // Walks every own stone and tries all eight directions with captureRay; the total is the
        // number of cells newly marked, since a cell already marked stops later rays. Callers
        // empty the option ring first: placeStone, undoAll and undoTo through detachHeadList, and
        // load through reset.
        int options = 0;
        Link node = this.heads[this.currentPlayer].prev;
        int opponentColor = Player.opponent(this.currentPlayer);

        for (; node.cell != -1; node = node.prev) {
            options = options + this.captureRay(node, ROW_STEP, opponentColor) + this.captureRay(node, ROW_STEP + COLUMN_STEP, opponentColor) + this.captureRay(node, COLUMN_STEP, opponentColor) + this.captureRay(node, ROW_BACK_STEP + COLUMN_STEP, opponentColor) + this.captureRay(node, ROW_BACK_STEP, opponentColor)
                    + this.captureRay(node, ROW_BACK_STEP + COLUMN_BACK_STEP, opponentColor) + this.captureRay(node, COLUMN_BACK_STEP, opponentColor) + this.captureRay(node, ROW_STEP + COLUMN_BACK_STEP, opponentColor);
        }

        return options;
    }

    /**
     * True when player appears among the used history entries, walking backward from the newest
     * and stopping at the first unused slot. Example: newest-first entries 2, 0, unused give true
     * for 0 and 2 and false for any other value. An exception counts as false.
     */
    public final boolean wasPlayed(int player) {
        boolean result = false;
        try {
            int index = this.historyIndex;
            int stop = this.historyIndex + 1;
            if (stop >= this.history.length) {
                stop = 0;
            }

            if (index < this.history.length) {
                do {
                    UndoEntry entry = this.history[index];
                    if (entry == null || entry.player == -1) {
                        return result;
                    }

                    if (entry.player == player) {
                        return true;
                    }

                    if (--index < 0) {
                        index = this.history.length - 1;
                    }
                } while (index != stop);
            }
        } catch (Exception e) {
            // an unreadable history counts as not played
        }

        return result;
    }

    /**
     * Cancels any search and undoes moves back to and including the newest move by player, then
     * marks options for the side to move. If an unused slot comes first, nothing is undone.
     */
    public final void undoTo(int player) {
        synchronized (this) {
            if (this.searchToken != null) {
                this.searchToken.markDone();
                this.searchToken = null;
            }

            recycleNode(this.detachHeadList());
            int index = this.historyIndex;
            int stop = this.historyIndex + 1;
            if (stop >= this.history.length) {
                stop = 0;
            }

            // count starts at 1 for the move by player itself and grows by one for each newer move
            // by another side. Example: newest-first entries 2, 0 give undoTo(0) a count of 2 and
            // undoTo(2) a count of 1.
            int count = 1;
            do {
                UndoEntry entry = this.history[index];
                if (entry == null || entry.player == -1) {
                    count = -1;
                    break;
                }

                if (entry.player == player) {
                    break;
                }

                ++count;
                if (--index < 0) {
                    index = this.history.length - 1;
                }
            } while (index != stop);

            for (int i = 0; i < count; ++i) {
                this.undoMove();
            }

            this.evaluate();
        }
    }

    @Override
    public final String toString() {
        // One text line per row from row 7 down to row 0, each followed by its row number, then a
        // line of column numbers; '#' is color 0, 'O' color 2, '*' an option and '.' empty.
        // Example: a color-0 stone on 27 and a color-2 stone on 28 appear in the row-3 line as
        // ...#O...3.
        StringBuilder builder = new StringBuilder();

        for (int row = 7; row >= 0; --row) {
            for (int column = 0; column < 8; ++column) {
                Link node = this.cells[row * 8 + column];
                if (node == null) {
                    builder.append('.');
                } else if (node.color == 0) {
                    builder.append('#');
                } else if (node.color == 2) {
                    builder.append('O');
                } else if (node.color == -1) {
                    builder.append('?');
                } else if (node.color == 1) {
                    builder.append('*');
                } else {
                    builder.append('!');
                }
            }

            builder.append(row);
            builder.append('\n');
        }

        return builder.append("01234567 \n").toString();
    }

    static {
        // Both weight tables hold 64 entries indexed by cell, row * 8 + column.
        STABLE_WEIGHTS = new int[]{0, -200, 1, 1, 1, 1, -200, 0, -200, -200, 1, 1, 1, 1, -200, -200, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 150, 150, 1, 1, 1, 1, 1, 1, 150, 150, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -200, -200, 1, 1, 1, 1, -200, -200, 0, -200, 1, 1, 1, 1, -200, 0};
        POSITION_WEIGHTS = new int[]{200, 80, 80, 80, 80, 80, 80, 200, 80, 1, 1, 1, 1, 1, 1, 80, 80, 1, 1, 1, 1, 1, 1, 80, 80, 1, 1, 1, 1, 1, 1, 80, 80, 1, 1, 1, 1, 1, 1, 80, 80, 1, 1, 1, 1, 1, 1, 80, 80, 1, 1, 1, 1, 1, 1, 80, 200, 80, 80, 80, 80, 80, 80, 200};
        LEFT_EDGE_SQUARES = new int[]{0, 8, 16, 24, 32, 40, 48, 56};
        RIGHT_EDGE_SQUARES = new int[]{7, 15, 23, 31, 39, 47, 55, 63};
        BOTTOM_EDGE_SQUARES = new int[]{56, 57, 58, 59, 60, 61, 62, 63};
        TOP_EDGE_SQUARES = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
        MAIN_DIAGONAL_SQUARES = new int[]{0, 9, 18, 27, 36, 45, 54, 63};
        ANTI_DIAGONAL_SQUARES = new int[]{7, 14, 21, 28, 35, 42, 49, 56};
        // Each corner array lists the corner, its neighbour in the same row, its neighbour in the
        // same column, then the diagonal neighbour.
        BOTTOM_LEFT_CORNER_SQUARES = new int[]{56, 57, 48, 49};
        BOTTOM_RIGHT_CORNER_SQUARES = new int[]{63, 62, 55, 54};
        TOP_LEFT_CORNER_SQUARES = new int[]{0, 1, 8, 9};
        TOP_RIGHT_CORNER_SQUARES = new int[]{7, 6, 15, 14};
        // Seeding from the clock gives a different option order on each run.
        random = new Random(System.currentTimeMillis());
        ROW_STEP = 8;
        COLUMN_STEP = 1;
        COLUMN_BACK_STEP = -1;
        ROW_BACK_STEP = -8;
        // The pool starts as a lone head; obtainNode and newHead treat freeList.prev == freeList
        // as an empty pool.
        freeList = new Link();
    }
}
