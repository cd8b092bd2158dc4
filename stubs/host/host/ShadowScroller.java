/*
 * Part of the Robolectric host stand-in: the main loop's clock stands still while it runs, so a
 * Scroller would never reach its end and ListView_PullDownRefresh's fling, which posts itself until
 * it does, would run for ever. Here a scroll reaches its end at the first step.
 */
package host;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(Scroller.class)
public class ShadowScroller {
	@RealObject
	private Scroller scroller;

	@Implementation
	protected boolean computeScrollOffset() {
		if (scroller.isFinished())
			return false;
		// abortAnimation sets the current position to the final one first.
		scroller.abortAnimation();
		return true;
	}
}
