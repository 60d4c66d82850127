/*
 * Checks that each built-in icon drawable returned by BloccoResource is a bitmap of the expected
 * square size.
 */
package com.almevex.plugin.resource;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BloccoResourceTest {

    @Test
    public void everyIconIsDrawnAtItsSize() {
        // Each pair is an icon id and the side length in pixels its bitmap must have, so 1 gives
        // 32 by 32 and every other id gives 41 by 41.
        int[][] sizes = {{1, 32}, {2, 41}, {101, 41}, {102, 41}, {103, 41}, {104, 41}};
        for (int[] size : sizes) {
            Bitmap bitmap = ((BitmapDrawable) BloccoResource.getBloccoImage(size[0])).getBitmap();
            assertEquals(size[1], bitmap.getWidth());
            assertEquals(size[1], bitmap.getHeight());
        }
    }
}
