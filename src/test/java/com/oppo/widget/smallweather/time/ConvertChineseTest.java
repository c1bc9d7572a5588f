/*
 * Checks ConvertChinese's month and day names at both ends of their ranges: 1 and 12 for months,
 * and 1 and 31 for days. It also checks that month 13 and day 0 give null rather than a name.
 */
package com.oppo.widget.smallweather.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConvertChineseTest {

    @Test
    public void namesMonthsAndDaysInChineseAndNothingOutOfRange() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("一月", ConvertChinese.convertMonthNum2Chinese(1, context));
        assertEquals("十二月", ConvertChinese.convertMonthNum2Chinese(12, context));
        // A value out of range gives null, so callers must handle a missing name.
        assertNull(ConvertChinese.convertMonthNum2Chinese(13, context));
        assertEquals("一日", ConvertChinese.convertDayNum2Chinese(1, context));
        assertEquals("三十一日", ConvertChinese.convertDayNum2Chinese(31, context));
        assertNull(ConvertChinese.convertDayNum2Chinese(0, context));
    }
}
