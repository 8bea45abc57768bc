package net.fenrinix.jgraphite.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import net.fenrinix.jgraphite.model.ToneCurve;
import net.fenrinix.jgraphite.util.Settings;

/**
 * Draws the grey levels of the preview as bars, with the tone curve over them (x 0 to 255 across,
 * y 0 to 255 upward). Pressing on a point of the curve takes it and dragging moves it; pressing
 * away from every point adds one there. On release the listeners get the edited curve as the
 * custom one.
 */
public class Histogram extends JComponent implements MouseListener, MouseMotionListener {
  private static final long serialVersionUID = 2386091527613398104L;

  // Half the size of a point's mark, and how near to a point a press must be to take it.
  private static final int MARK = 3;

  private int[] levels = new int[256];
  private int maxLevel = 0;

  // Copies of the shown curve's points, so that the curves in Settings stay as they are while the
  // user drags. Empty when no curve is shown, and then there is nothing to edit.
  private List<Point> points = new ArrayList<Point>();
  private int selected = -1;

  private List<ToneCurveChangeListener> listeners = new ArrayList<ToneCurveChangeListener>();

  /**
   * Builds an empty histogram that listens to its own mouse events.
   */
  public Histogram() {
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  /**
   * Adds a listener that receives the curve each time the user has edited it.
   */
  public void addToneCurveChangeListener(ToneCurveChangeListener l) {
    listeners.add(l);
  }

  /**
   * Counts the grey levels of the image, (r+g+b)/3 a pixel as ImageModel takes them.
   */
  public void setImage(BufferedImage img) {
    levels = new int[256];
    maxLevel = 0;

    for (int y = 0; y < img.getHeight(); y++) {
      for (int x = 0; x < img.getWidth(); x++) {
        int rgb = img.getRGB(x, y);
        int gray = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;

        levels[gray]++;
        maxLevel = Math.max(maxLevel, levels[gray]);
      }
    }
  }

  /**
   * Shows the curve over the bars; null shows none.
   */
  public void setToneCurve(ToneCurve tc) {
    points.clear();
    selected = -1;

    if (tc != null) {
      for (Point p : tc.getPoints()) {
        points.add(new Point(p));
      }
    }

    repaint();
  }

  /**
   * Returns a new array of the points now shown.
   */
  public Point[] getPoints() {
    Point[] copy = new Point[points.size()];

    for (int i = 0; i < copy.length; i++) {
      copy[i] = new Point(points.get(i));
    }

    return copy;
  }

  @Override
  protected void paintComponent(Graphics g) {
    int h = getHeight();

    g.setColor(Color.WHITE);
    g.fillRect(0, 0, getWidth(), h);

    g.setColor(Color.GRAY);
    for (int i = 0; i < levels.length; i++) {
      if (levels[i] > 0) {
        g.drawLine(toScreenX(i), h - 1, toScreenX(i), h - 1 - (int) ((long) levels[i] * (h - 1) / maxLevel));
      }
    }

    g.setColor(Color.RED);
    for (int i = 0; i < points.size(); i++) {
      int x = toScreenX(points.get(i).x);
      int y = toScreenY(points.get(i).y);

      g.drawRect(x - MARK, y - MARK, 2 * MARK, 2 * MARK);

      if (i > 0) {
        g.drawLine(toScreenX(points.get(i - 1).x), toScreenY(points.get(i - 1).y), x, y);
      }
    }
  }

  private int toScreenX(int x) {
    return x * (getWidth() - 1) / 255;
  }

  private int toScreenY(int y) {
    return (getHeight() - 1) - y * (getHeight() - 1) / 255;
  }

  private int toCurveX(int x) {
    return clamp(Math.round(x * 255f / (getWidth() - 1)));
  }

  private int toCurveY(int y) {
    return clamp(Math.round((getHeight() - 1 - y) * 255f / (getHeight() - 1)));
  }

  private static int clamp(int v) {
    return Math.max(0, Math.min(255, v));
  }

  @Override
  public void mousePressed(MouseEvent e) {
    selected = -1;

    for (int i = 0; i < points.size(); i++) {
      if (Math.abs(toScreenX(points.get(i).x) - e.getX()) <= MARK
          && Math.abs(toScreenY(points.get(i).y) - e.getY()) <= MARK) {
        selected = i;
        return;
      }
    }

    // A new point goes in x order between two others, never on the x of one.
    int x = toCurveX(e.getX());
    int i = 0;

    while (i < points.size() && points.get(i).x < x) {
      i++;
    }

    if (i > 0 && i < points.size() && points.get(i).x > x) {
      points.add(i, new Point(x, toCurveY(e.getY())));
      selected = i;
      repaint();
    }
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    if (selected < 0) {
      return;
    }

    Point p = points.get(selected);

    // The first and last points keep their x; the others stay strictly between their neighbours.
    if (selected > 0 && selected < points.size() - 1) {
      p.x = Math.max(points.get(selected - 1).x + 1, Math.min(points.get(selected + 1).x - 1, toCurveX(e.getX())));
    }

    p.y = toCurveY(e.getY());
    repaint();
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if (selected < 0) {
      return;
    }

    selected = -1;
    ToneCurve tc = new ToneCurve(Settings.TXT_TC_CUSTOM, getPoints());

    for (ToneCurveChangeListener l : listeners) {
      l.toneCurveChanged(tc);
    }
  }

  @Override
  public void mouseClicked(MouseEvent e) {
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }

  @Override
  public void mouseMoved(MouseEvent e) {
  }
}
