/*
 * Declares a single callback method that is handed a ToneCurve object.
 */
package net.fenrinix.jgraphite.gui;

import net.fenrinix.jgraphite.model.ToneCurve;

public interface ToneCurveChangeListener {
	public void toneCurveChanged(ToneCurve tc);
}
