/*
 * Checks under Robolectric that each AdAnimations.createAnimation call returns an AdHelper whose
 * in and out animations are both set and have positive length.
 */
package com.co.garridor.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.co.garridor.sdk.a.AdAnimations;
import com.co.garridor.sdk.a.AdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdAnimationsTest {
	@Test
	public void createAnimation_givesAnInAndOutPair() {
		// The pair is picked at random; 0 x 0 takes the screen's size where the pair needs one.
		for (int i = 0; i < 8; i++) {
			// Each pass is a fresh call, so eight passes sample several random pairs rather than
			// one.
			AdHelper helper = AdAnimations.createAnimation(RuntimeEnvironment.getApplication(), 0, 0);

			assertNotNull(helper.inAnimation);
			assertNotNull(helper.outAnimation);
			// computeDurationHint adds the start offset to the duration, so an animation left at
			// zero length fails here.
			assertTrue(helper.inAnimation.computeDurationHint() > 0);
			assertTrue(helper.outAnimation.computeDurationHint() > 0);
		}
	}
}
