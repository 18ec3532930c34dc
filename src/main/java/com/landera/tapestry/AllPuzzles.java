/*
 * Keeps a fixed catalogue of picture puzzles in a two-level array: the outer index is the size
 * group and the inner index is the place within that group. The class serves puzzles by group and
 * index, and it can pick one at random while remembering that pick's group and index for the two
 * getters. It also turns every puzzle's solved flag into a comma-separated string and reads one
 * back. getPuzzlesSolved and setPuzzlesSolved walk the array in the same group-then-index order,
 * so a saved string lines up with the puzzles only while the catalogue keeps that order and count.
 * After destroyAll, every method that reads the array throws a NullPointerException.
 */
package com.landera.tapestry;

import java.util.Random;
import java.util.StringTokenizer;

/** Catalogue of all puzzles, grouped by their size */
public class AllPuzzles {

    /** Puzzles by type: 0 = 5x5, 1 = 10x10, 2 = 15x15, 3 = 20x20, 4 = large */
    private Puzzle[][] puzzles;
    /** Type of the last random puzzle */
    private int puzzleType = -1;
    /** Index of the last random puzzle */
    private int puzzleIdx = -1;
    /** Random generator */
    private Random random = new Random();

    /** Constructor.
     * @param tapestry  caller - the puzzles' context and their onClick target
     */
    public AllPuzzles(Tapestry tapestry) {
        // The two numbers after tapestry repeat the puzzle's group and its place in the inner
        // array, followed by width and height. Each long literal spells one row with as many
        // binary digits as the width, so the first 5x5 row 0b01010L is five cells. A long holds 64
        // bits, so the 30-digit rows of the last group still fit. That last group mixes a 25x25
        // and a 30x30 puzzle. Each of the five groups holds two puzzles, which makes ten in all.
        puzzles = new Puzzle[][] {
            {
                new Puzzle(tapestry, 0, 0, 5, 5, new long[] {
                    0b01010L,
                    0b11111L,
                    0b11111L,
                    0b01110L,
                    0b00100L
                }, "Heart", R.drawable.ic_menu_5x5_heart),
                new Puzzle(tapestry, 0, 1, 5, 5, new long[] {
                    0b00100L,
                    0b01110L,
                    0b11111L,
                    0b01011L,
                    0b01011L
                }, "House", R.drawable.ic_menu_5x5_house)
            },
            {
                new Puzzle(tapestry, 1, 0, 10, 10, new long[] {
                    0b0011111100L,
                    0b0100000010L,
                    0b1001001001L,
                    0b1001001001L,
                    0b1000000001L,
                    0b1010000101L,
                    0b1001001001L,
                    0b1000110001L,
                    0b0100000010L,
                    0b0011111100L
                }, "Smile", R.drawable.ic_menu_10x10_smile),
                new Puzzle(tapestry, 1, 1, 10, 10, new long[] {
                    0b0000010000L,
                    0b0000100000L,
                    0b0011011100L,
                    0b0111111110L,
                    0b1111111111L,
                    0b1111111111L,
                    0b1111111111L,
                    0b0111111110L,
                    0b0111111110L,
                    0b0011001100L
                }, "Apple", R.drawable.ic_menu_10x10_apple)
            },
            {
                new Puzzle(tapestry, 2, 0, 15, 15, new long[] {
                    0b000000111000000L,
                    0b000001000100000L,
                    0b000001000100000L,
                    0b000000111000000L,
                    0b000000010000000L,
                    0b000111111111000L,
                    0b000000010000000L,
                    0b000000010000000L,
                    0b000000010000000L,
                    0b010000010000010L,
                    0b111000010000111L,
                    0b010000010000010L,
                    0b001000010000100L,
                    0b000110010011000L,
                    0b000001111100000L
                }, "Anchor", R.drawable.ic_menu_15x15_anchor),
                new Puzzle(tapestry, 2, 1, 15, 15, new long[] {
                    0b000000010000000L,
                    0b010000010000010L,
                    0b001000000000100L,
                    0b000100111001000L,
                    0b000001111100000L,
                    0b000011111110000L,
                    0b000011111110000L,
                    0b111011111110111L,
                    0b000011111110000L,
                    0b000011111110000L,
                    0b000001111100000L,
                    0b000100111001000L,
                    0b001000000000100L,
                    0b010000010000010L,
                    0b000000010000000L
                }, "Sun", R.drawable.ic_menu_15x15_sun)
            },
            {
                new Puzzle(tapestry, 3, 0, 20, 20, new long[] {
                    0b00000000001000000000L,
                    0b00000000001100000000L,
                    0b00000000001110000000L,
                    0b00000000010111000000L,
                    0b00000000110111100000L,
                    0b00000001110111110000L,
                    0b00000011110111111000L,
                    0b00000111110111111100L,
                    0b00001111110111111110L,
                    0b00011111110111111111L,
                    0b00111111110111111111L,
                    0b01111111110111111111L,
                    0b00000000001000000000L,
                    0b00000000001000000000L,
                    0b11111111111111111111L,
                    0b01111111111111111110L,
                    0b00111111111111111100L,
                    0b00011111111111111000L,
                    0b00000000000000000000L,
                    0b10011001100110011001L
                }, "Sailboat", R.drawable.ic_menu_20x20_sailboat),
                new Puzzle(tapestry, 3, 1, 20, 20, new long[] {
                    0b00000010001000000000L,
                    0b00000100010000000000L,
                    0b00000010001000000000L,
                    0b00000100010000000000L,
                    0b00000010001000000000L,
                    0b00000000000000000000L,
                    0b01111111111111100000L,
                    0b01000000000000111110L,
                    0b01000000000000100010L,
                    0b01000000000000100010L,
                    0b01000000000000100010L,
                    0b01000000000000111100L,
                    0b01000000000000100000L,
                    0b00100000000001000000L,
                    0b00010000000010000000L,
                    0b00001111111100000000L,
                    0b00000000000000000000L,
                    0b11111111111111111111L,
                    0b01111111111111111110L,
                    0b00011111111111111000L
                }, "Tea", R.drawable.ic_menu_20x20_tea)
            },
            {
                new Puzzle(tapestry, 4, 0, 25, 25, new long[] {
                    0b0000000001111111000000000L,
                    0b0000001111111111111000000L,
                    0b0000111111111111111110000L,
                    0b0001111111111111111111000L,
                    0b0000111111111111111110000L,
                    0b0000000000110011111110000L,
                    0b0111110000011000111100000L,
                    0b1111111000001100000000000L,
                    0b0111110000001100000000000L,
                    0b0000011000011000000111100L,
                    0b0000001100110000011111110L,
                    0b0000000111100001100111100L,
                    0b0000000011000110000000000L,
                    0b0000000011111000000000000L,
                    0b0000000011100000000000000L,
                    0b0000000011100000000000000L,
                    0b0000000111110000000000000L,
                    0b0000000000000000000000000L,
                    0b0011111111111111111111100L,
                    0b0011111111111111111111100L,
                    0b0001111111111111111111000L,
                    0b0001111111111111111111000L,
                    0b0000111111111111111110000L,
                    0b0000011111111111111100000L,
                    0b0000000111111111110000000L
                }, "Bonsai", R.drawable.ic_menu_25x25_bonsai),
                new Puzzle(tapestry, 4, 1, 30, 30, new long[] {
                    0b000000001111111111111100000000L,
                    0b000000000100000000001000000000L,
                    0b000000000100000000001000000000L,
                    0b000000000100000000001000000000L,
                    0b000000000100000000001000000000L,
                    0b000000000111000000111000000000L,
                    0b000000011000000000000110000000L,
                    0b000000110000000000000011000000L,
                    0b000001100000000000000001100000L,
                    0b000011000000000000000000110000L,
                    0b000010101010101010101010110000L,
                    0b000100000000000000001000001000L,
                    0b000100000000000000000010001000L,
                    0b001100000000000000000000001100L,
                    0b001000000011110000100000000100L,
                    0b001000000111111001100000000100L,
                    0b001000001101111111110000000100L,
                    0b001000001111111111000000000100L,
                    0b001000000111111001100000000100L,
                    0b001000000011110000100000000100L,
                    0b001100000000000000000000001100L,
                    0b000100000000000000000000001000L,
                    0b000100000000000000000000001000L,
                    0b000010000000000000000000010000L,
                    0b000011000000000000000000110000L,
                    0b000001111111111111111111100000L,
                    0b000000111111111111111111000000L,
                    0b000000011111111111111110000000L,
                    0b000000000111111111111000000000L,
                    0b000000000001111111100000000000L
                }, "Fish bowl", R.drawable.ic_menu_30x30_fish_bowl)
            }
        };
    }

    /** Method to get a puzzle
     * @param type  type of the puzzle
     * @param idx   index of the puzzle within its type
     * @return the puzzle, or null when there is none
     */
    public Puzzle getPuzzle(int type, int idx) {
        // Short-circuit order matters here: type is range-checked before puzzles[type] is read, so
        // an out-of-range type returns null instead of throwing. For example, getPuzzle(5, 0) and
        // getPuzzle(4, 2) both return null.
        if (type < 0 || type >= puzzles.length || idx < 0 || idx >= puzzles[type].length) {
            return null;
        }
        return puzzles[type][idx];
    }

    /** Method to pick a random puzzle; getPuzzleType and getPuzzleIdx tell which one
     * @return the puzzle
     */
    public Puzzle getRandomPuzzle() {
        // nextInt(n) returns 0 to n-1. The group is drawn first because the bound for the index
        // depends on which group was chosen. Each puzzle's chance is one over the group count
        // times that group's size, so with five groups of two each puzzle has a one-in-ten chance.
        puzzleType = random.nextInt(puzzles.length);
        // Both fields are stored before returning so that getPuzzleType and getPuzzleIdx describe
        // this pick. Until the first call, both still hold -1.
        puzzleIdx = random.nextInt(puzzles[puzzleType].length);
        return puzzles[puzzleType][puzzleIdx];
    }

    /** Method to get the type of the last random puzzle
     * @return the type
     */
    public int getPuzzleType() {
        // Returns -1 if getRandomPuzzle has never been called; getPuzzle(-1, -1) would then return
        // null.
        return puzzleType;
    }

    /** Method to get the index of the last random puzzle
     * @return the index
     */
    public int getPuzzleIdx() {
        // Changes only on getRandomPuzzle, so a call to getPuzzle leaves this value untouched.
        return puzzleIdx;
    }

    /** Method to get all puzzles of a type
     * @param type  type of the puzzles
     * @return the puzzles
     */
    public Puzzle[] getPuzzles(int type) {
        // Unlike getPuzzle, this has no range check, so a bad type throws
        // ArrayIndexOutOfBoundsException. The caller receives the catalogue's own inner array, so
        // writing into it changes the catalogue.
        return puzzles[type];
    }

    /** Method to get how many puzzles of a type are solved
     * @param type  type of the puzzles
     * @return solved of all, such as "(1/2)"
     */
    public String getSolvedString(int type) {
        // Counts the solved puzzles of one group; with one of two solved, the result is "(1/2)". A
        // bad type throws here as well.
        int solved = 0;
        for (Puzzle p : puzzles[type]) {
            if (p.isSolved()) {
                solved++;
            }
        }
        return "(" + solved + "/" + puzzles[type].length + ")";
    }

    /** Method to get the solved flags of all puzzles
     * @return "1" for solved, "0" for not solved, for each puzzle, separated by commas
     */
    public String getPuzzlesSolved() {
        // A comma goes in front of every flag except the first. This test works because each
        // appended flag is one character long, so the buffer is empty only before the first flag.
        // With ten puzzles and only the first solved, the result is "1,0,0,0,0,0,0,0,0,0".
        StringBuffer sb = new StringBuffer();
        for (Puzzle[] group : puzzles) {
            for (Puzzle p : group) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(p.isSolved() ? "1" : "0");
            }
        }
        return sb.toString();
    }

    /** Method to set the solved flags of all puzzles
     * @param solved  the flags as getPuzzlesSolved gives them
     */
    public void setPuzzlesSolved(String solved) {
        // StringTokenizer skips empty tokens, so "1,,0" gives two tokens, not three, and the later
        // flags shift onto earlier puzzles.
        StringTokenizer stok = new StringTokenizer(solved, ",");
        for (Puzzle[] group : puzzles) {
            for (Puzzle p : group) {
                // When the string has fewer tokens than there are puzzles, the remaining puzzles
                // keep their current flags. Any tokens beyond the tenth are ignored.
                if (stok.hasMoreTokens()) {
                    // The raw token is passed on as is; how it is turned into a flag is up to
                    // Puzzle.setSolved.
                    p.setSolved(stok.nextToken());
                }
            }
        }
    }

    /** Method to release all puzzles */
    public void destroyAll() {
        // Only the array reference is cleared. getPuzzleType and getPuzzleIdx keep returning the
        // last pick, but getPuzzle, getRandomPuzzle, getPuzzles and the flag methods throw a
        // NullPointerException from then on.
        puzzles = null;
    }
}
