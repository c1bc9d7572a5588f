/*
 * Places a WeatherAnimationView for each animation id from 1 to 14 into an activity, one at a
 * time. Each view is run through add, start, fade in, fade out, stop and delete. CLASSES gives, at
 * index id minus one, the simple class name of the child each id must inflate. For ids up to 12,
 * two frames drawn 500 ms apart must differ, so the animation has to move. The choreographer is
 * paused, so frames advance only when idle moves the main looper.
 */
package com.oppo.widget.smallweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;

import com.oppo.widget.smallweather.view.WeatherAnimationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherAnimationTest {

    /**
     * Ids 8 and 9 reuse the classes of ids 7 and 6; ids 13 and 14 are the no-city and no-data
     * views.
     */
    private static final String[] CLASSES = { "FineView", "FineNightAnimationLogic", "CloudyView",
            "CloudyNightAnimationLogic", "FogWithCityAnimationLogic", "SmallSnowFlakeAnimationLogic",
            "LightRainDropAnimationLogic", "LightRainDropAnimationLogic", "SmallSnowFlakeAnimationLogic",
            "SandStormAnimationLogic", "ShadeAnimationLogic", "ThunderShowerAnimationLogic", "NoCityView",
            "NoDataView" };

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Renders the view at its laid-out size into an ARGB_8888 bitmap, so two frames can be
     * compared pixel by pixel.
     */
    private static Bitmap draw(FrameLayout view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void eachAnimationInflatesAddsStartsFadesStopsAndIsRemoved() {
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        for (int id = 1; id <= 14; id++) {
            WeatherAnimationView view = new WeatherAnimationView(activity);
            screen.addView(view, new FrameLayout.LayoutParams(300, 300));
            // The id selects the animation; addAnimation inflates it, and idle(1) lets it be added
            // before its class is checked.
            view.setWeatherAnimation(id);
            view.addAnimation();
            idle(1);
            assertEquals(CLASSES[id - 1], view.getChildAt(0).getClass().getSimpleName());

            view.startAnimation(true);
            // The first frame is drawn 100 ms after the start and the second 500 ms later.
            idle(100);
            Bitmap early = draw(view);
            idle(500);
            // Movement is only required of ids 1 to 12.
            if (id <= 12) {
                assertFalse("animation " + id + " moves", early.sameAs(draw(view)));
            }
            view.startFadeInAnimation();
            idle(600);
            view.startFadeOutAnimation();
            idle(600);
            view.stopAnimation();
            // After stop and delete the view must hold no child; removing it gives the next id an
            // empty screen.
            view.deleteAllViews();
            assertEquals(0, view.getChildCount());
            screen.removeView(view);
        }
    }
}
