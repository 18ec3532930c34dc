package com.landera.tapestry;

/** A cell of the puzzle */
public class Point {

    /** Column */
    private int x;
    /** Row */
    private int y;

    /** Constructor.
     * @param x column
     * @param y row
     */
    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Method to get the column
     * @return the column
     */
    public int getX() {
        return x;
    }

    /** Method to get the row
     * @return the row
     */
    public int getY() {
        return y;
    }
}
