package net.fenrinix.jgraphite.model;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A tone curve is defined by a set of points on an x/y coordinate system.<br>
 * For X they range from x1 to xN (x1<x2<xN), for Y they either range or grow
 * 0<=y<=255.<br>
 * A point with the range xA=x-1,y can be defined for x=0<=x<x1, a point with
 * the range xB=x+1 can be defined for xN<x<=255.<br>
 * The tone curve is then a series of linear lines between two points.
 */
public class ToneCurve implements Cloneable {

    /**
     * Name of the tone curve
     */
    private String name = null;

    /**
     * Points in this tone curve, with increasing x
     */
    private List<Point> points = new ArrayList<Point>();

    /**
     * Has to be 256
     */
    private int[] mappingTable = new int[256];

    /**
     * Default constructor
     */
    public ToneCurve() {
    }

    /**
     * Constructor with name
     *
     * @param n
     *            String containing the name of the tonecurve
     */
    public ToneCurve(String n) {
        this.name = n;
    }

    /**
     * Constructor with name and points
     */
    public ToneCurve(String n, Point... p) {
        this.name = n;
        this.setPoints(p);
    }

    // ##############################################################
    // GETTER / SETTER
    // ##############################################################

    /**
     * Return the name of the tonecurve
     *
     * @return The name of the tone curve
     */
    public String getName() {
        return this.name;
    }

    /**
     * Set the name of the tonecurve
     *
     * @param n
     *            The name of the tonecurve
     */
    public void setName(String n) {
        this.name = n;
    }

    /**
     * Return points
     *
     * @return List with the points
     */
    public List<Point> getPoints() {
        // This is the live list; editing it does not rebuild the mapping table.
        return points;
    }

    /**
     * Sets new points and recalculates the mapping table too
     */
    public void setPoints(List<Point> points) {
        // The caller's list is kept, not copied, so later changes to it reach the table only
        // through another setPoints call.
        this.points = points;
        createMappingTable();
    }

    /**
     * Sets new points from an array and recalculates the mapping table too
     *
     * @param points
     *            Array of points
     */
    public void setPoints(Point[] points) {
        // This clears the current list in place, which also empties a list that was handed in
        // through setPoints(List).
        this.points.clear();
        Collections.addAll(this.points, points);
        createMappingTable();
    }

    /**
     * Return mapping table
     *
     * @return Array with the mapping table
     */
    public int[] getMappingTable() {
        // This is the internal array, and it is rewritten whenever the points change.
        return this.mappingTable;
    }

    /**
     * Returns the point with the index no
     */
    public Point getPoint(int no) {
        return points.get(no);
    }

    /**
     * Returns the number of points available in this tone curve
     */
    public int getPointsCount() {
        return this.points.size();
    }

    // ##############################################################
    // LOGIC
    // ##############################################################

    /**
     * Creates and fills the conversion table for linear points read from a
     * tonecurve
     */
    private void createMappingTable() {
        // loop through all point-point connections
        for (int p = 0; p < this.points.size() - 1; p++) {
            Point start = this.points.get(p);
            Point end = this.points.get(p + 1);

            // calculate Y increase from current to next point
            float dy = ((float) end.y - start.y) / (end.x - start.x);

            // entries before the first and after the last point take that
            // point's y, so no entry of an earlier curve or a zero is left
            if (p == 0) {
                Arrays.fill(this.mappingTable, 0, start.x, start.y);
            }
            if (p == this.points.size() - 2) {
                Arrays.fill(this.mappingTable, end.x, 256, end.y);
            }

            // loop to color, interpolate
            for (int x = start.x; x <= end.x; x++) {
                // For (64;0)-(192;255), dy is about 1.992, so x = 128 maps to (int) (64 * 1.992) =
                // 127.
                this.mappingTable[x] = start.y + (int) ((x - start.x) * dy);
            }
        }
    }

    /**
     * Converts the contained points to a String
     */
    public String pointsToString() {
        StringBuilder s = new StringBuilder();

        for (int p = 0; p < this.points.size(); p++) {
            s.append('(');
            s.append(this.points.get(p).x);
            s.append(';');
            s.append(this.points.get(p).y);
            s.append(')');

            if (p < this.points.size() - 1) {
                s.append(',');
            }
        }

        return s.toString();
    }

    /**
     * Creates a new ToneCurve from the points set in a string.<br>
     * String has to have a format of: (x;y),(x;y),(x;y),...
     *
     * @param s
     *            String to create a curve from
     * @return A new ToneCurve object
     */
    public static ToneCurve fromPoints(String s) {
        if (s == null || s.length() == 0) {
            throw new IllegalArgumentException();
        }

        // tokenize String, count tokens...
        StringTokenizer st = new StringTokenizer(s, ",;()");
        int tokenCount = st.countTokens();

        // ... make sure there is an even number of tokens ...
        if (tokenCount % 2 == 1) {
            throw new IllegalArgumentException();
        }

        // ... and more than one point
        if (tokenCount / 2 < 2) {
            throw new IllegalArgumentException();
        }

        // extract points from tokenizer
        List<Point> points = new ArrayList<Point>();

        for (int i = 0; i < tokenCount / 2; i++) {
            // A token that is not an integer throws NumberFormatException. Points are not sorted,
            // so the string must list them by increasing x.
            int x = Integer.parseInt(st.nextToken());
            int y = Integer.parseInt(st.nextToken());

            // limit points to a range of [0,255]
            x = x < 0 ? 0 : x;
            x = x > 255 ? 255 : x;

            y = y < 0 ? 0 : y;
            y = y > 255 ? 255 : y;

            points.add(new Point(x, y));
        }

        ToneCurve tc = new ToneCurve();

        tc.setPoints(points);

        return tc;
    }

}
