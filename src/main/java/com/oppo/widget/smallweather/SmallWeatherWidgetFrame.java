/*
 * Provides a LinearLayout container that passes an integer command code, an int array and an
 * arbitrary object to a single registered DeskCallback and returns its result. The nested
 * constants name the command codes 1 to 19, but the frame never inspects the code itself.
 */
package com.oppo.widget.smallweather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SmallWeatherWidgetFrame extends LinearLayout{
    
    /**
     * Distinct consecutive codes 1 through 19, so a receiver can switch on commandId without
     * overlaps.
     */
    public static final class CommandIds {
        public static final int COMMAND_LAUNCHER_GETWIDGET_BITMAP = 1;

        public static final int COMMAND_LAUNCHER_RECYCLEWIDGET_BITMAP = 2;

        public static final int COMMAND_LAUNCHER_WIDGET_IS3DMODE = 3;

        public static final int COMMAND_LAUNCHER_ADDWIDGET = 4;

        public static final int COMMAND_LAUNCHER_UPDATEWIDGET_POS = 5;

        public static final int COMMAND_LAUNCHER_ENTER_MINI_STATE = 6;

        public static final int COMMAND_LAUNCHER_EXIT_MINI_STATE = 7;

        public static final int COMMAND_LAUNCHER_SCREENCHANGE_BEGIN = 8;

        public static final int COMMAND_LAUNCHER_SCREENCHANGE_END = 9;
        
        public static final int COMMAND_LAUNCHER_LONGCLICK_WIDGET = 10;

        public static final int COMMAND_LAUNCHER_PAUSE = 11;
        
        public static final int COMMAND_LAUNCHER_RESUME = 12;
        
        public static final int COMMAND_LAUNCHER_SHOW_ALLAPPS = 13;
        
        public static final int COMMAND_LAUNCHER_HIDE_ALLAPPS = 14;

        public static final int COMMAND_LAUNCHER_SHOW_3D_PREVIEW = 15;
        
        public static final int COMMAND_LAUNCHER_HIDE_3D_PREVIEW = 16;        
        
        public static final int COMMAND_LAUNCHER_OPEN_FOLDER = 17;
        
        public static final int COMMAND_LAUNCHER_CLOSE_FOLDER = 18;
        
        public static final int COMMAND_LAUNCHER_FOCUS_CHANGED = 19;
    }

    public SmallWeatherWidgetFrame(Context context) {
        this(context, null);
    }

    public SmallWeatherWidgetFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, passing null attributes and style 0.
     */
    public SmallWeatherWidgetFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public interface DeskCallback {
        Object onCommand(int commandId, int[] anIntArray, Object object);
    }

    /**
     * At most one callback is held. Setting a new one replaces the previous one, and setting null
     * turns forwarding off.
     */
    private DeskCallback mDeskCallback = null;

    /**
     * Returns null when no callback is registered, so callers cannot tell that case apart from a
     * callback that itself returned null.
     */
    public Object onCommand(int commandId, int[] anIntArray, Object object) {
        Object resObj = null;
        if (mDeskCallback != null) {
            resObj = mDeskCallback.onCommand(commandId, anIntArray, object);
        }
        return resObj;
    }

    public void setDeskCallback(DeskCallback cb) {
        mDeskCallback = cb;
    }

}
