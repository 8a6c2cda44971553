/*
 * Robolectric checks two rules: heading names change exactly at the 22.5-degree sector edges, and
 * turning a marker a quarter turn swaps its width and height.
 */
package com.galravio;

import android.content.Context;
import android.graphics.Rect;

import com.galravio.model.center.Position_Center;
import com.galravio.tool.DrawableMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void headingNamesChangeAtTheSectorEdges() {
		// 22.4 gives 44.9/45, sector 0; 22.5 gives sector 1; 337.4 gives 359.9/45, sector 7; 337.5
		// and 360 both wrap to sector 0.
		assertEquals("北", Position_Center.getDirName(context, 22.4f));
		assertEquals("东北", Position_Center.getDirName(context, 22.5f));
		assertEquals("东", Position_Center.getDirName(context, 90f));
		assertEquals("西北", Position_Center.getDirName(context, 337.4f));
		assertEquals("北", Position_Center.getDirName(context, 337.5f));
		assertEquals("北", Position_Center.getDirName(context, 360f));
	}

	@Test
	public void aQuarterTurnSwapsTheMarkersSides() {
		DrawableMatrix matrix = new DrawableMatrix(context);
		Rect up = matrix.setDrawable(R.drawable.car, 0).getBounds(), right = matrix.setDrawable(R.drawable.car, 90).getBounds();
		// A non-square image is needed, since otherwise the swap checks would pass trivially.
		assertNotEquals(up.width(), up.height());
		assertEquals(up.width(), right.height());
		assertEquals(up.height(), right.width());
	}
}
