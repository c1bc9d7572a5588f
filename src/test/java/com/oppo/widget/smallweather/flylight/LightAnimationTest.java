/*
 * Builds a LightAnimation on a bare View and sets its position to 0,0 to 100,100 after
 * construction. It then starts a ten-second run and lets real time and looper time pass. Finally
 * it draws the animation over a red ColorDrawable into a 100 by 100 bitmap and expects pixel 1,1
 * to be red, so the glint must cover it from the position set.
 */
package com.oppo.widget.smallweather.flylight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightAnimationTest {

    @Test
    public void theGlintWidensFromThePositionSetAfterConstruction() throws InterruptedException {
        LightAnimation light = new LightAnimation(new View(RuntimeEnvironment.getApplication()), 444, 357);
        light.setPosition(0, 0, 100, 100);
        // the animation reads the wall clock: 200 ms of 10 s puts it in its widening phase
        light.startLightAnimation(10000);
        // The 60 ms of looper time after the sleep lets pending main-thread callbacks run before
        // the frame is drawn.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        light.doDrawAnimation(new Canvas(bitmap), new ColorDrawable(Color.RED));
        // Pixel 1,1 lies just inside the corner of the position set above.
        assertEquals(Color.RED, bitmap.getPixel(1, 1));
    }
}
