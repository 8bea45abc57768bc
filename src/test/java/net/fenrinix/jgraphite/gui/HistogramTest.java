package net.fenrinix.jgraphite.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.fenrinix.jgraphite.model.ToneCurve;

class HistogramTest {

  @Test
  void pointsKeepTheirOrderAndRange() {
    Histogram h = new Histogram();
    // At 256 by 256 a screen x is the curve's x, and a screen y is 255 less the curve's y.
    h.setSize(256, 256);
    List<ToneCurve> edited = new ArrayList<ToneCurve>();
    h.addToneCurveChangeListener(edited::add);
    h.setToneCurve(new ToneCurve("t", new Point(0, 0), new Point(100, 100), new Point(255, 255)));

    // A middle point stops one short of its neighbour, and y stays within 0..255.
    gesture(h, 100, 155, 300, 300);
    // The first point keeps its x.
    gesture(h, 0, 255, 40, 155);
    // A press away from every point adds one in x order.
    gesture(h, 50, 5, 50, 5);

    assertEquals(List.of(new Point(0, 0), new Point(254, 0), new Point(255, 255)), edited.get(0).getPoints());
    assertEquals(new Point(0, 100), edited.get(1).getPoint(0));
    assertEquals(List.of(new Point(0, 100), new Point(50, 250), new Point(254, 0), new Point(255, 255)),
        edited.get(2).getPoints());
  }

  private static void gesture(Histogram h, int x, int y, int toX, int toY) {
    h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_DRAGGED, 0, 0, toX, toY, 1, false, MouseEvent.BUTTON1));
    h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_RELEASED, 0, 0, toX, toY, 1, false, MouseEvent.BUTTON1));
  }
}
