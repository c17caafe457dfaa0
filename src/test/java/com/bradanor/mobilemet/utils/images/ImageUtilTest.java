/*
 * Checks that a moon phase maps to its label string and icon by its type, falling back to the
 * unknown label and the na icon for an unrecognised type, and that a condition code maps to a day
 * or night icon, with na for an empty or unknown code.
 */
package com.bradanor.mobilemet.utils.images;

import static org.junit.Assert.assertEquals;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.baynews9.baynews9plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * The icon and label lookups the forecast page (MasterSunMoonView, ForecastView) shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

    /**
     * Only the type varies between calls; the date and the 50% value are fixed, so the lookups are
     * expected to depend on the type alone.
     */
    private static MoonPhase phase(String type) {
        return new MoonPhase(type, new Date(), DataValue.build(50, "%"));
    }

    @Test
    public void moonPhaseNamesAndIconsMatchTheirPhase() {
        assertEquals(R.string.moon_waxing_gibbous, ImageUtil.getBaronMoonName(phase("Waxing Gibbous")));
        assertEquals(R.string.moon_waning_gibbous, ImageUtil.getBaronMoonName(phase("Waning Gibbous")));
        assertEquals(R.string.moon_unknown, ImageUtil.getBaronMoonName(phase("No data")));
        assertEquals(R.drawable.waxing_gibbous, ImageUtil.getBaronMoonIcon(phase("Waxing Gibbous")));
        assertEquals(R.drawable.na, ImageUtil.getBaronMoonIcon(phase("No data")));
    }

    @Test
    public void conditionIconsPickNightVariantsAndFallBackToNa() {
        // The text "0014" and the number 14 name the same condition, so leading zeros are expected
        // not to matter.
        assertEquals(R.drawable.rain_night, ImageUtil.getSybeMexIcon("0014", true));
        assertEquals(R.drawable.rain, ImageUtil.getSybeMexIcon(14, false));
        assertEquals(R.drawable.na, ImageUtil.getSybeMexIcon("", false));
        assertEquals(R.drawable.na, ImageUtil.getSybeMexIcon(12345, true));
    }
}
