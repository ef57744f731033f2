/*
 * Before each test, the screen is opened by the home button's click, and today is built from
 * CurrentDateModel. Each test types a To date through calculate and compares the result views with
 * values that java.time computes. assertUpcoming checks the totals and all seven upcoming rows,
 * and onDay supplies the rollover rule for missing leap days. UB_DATES and UB_DAYS map each
 * upcoming row to its view ids.
 */
package com.fenbeza.anniversaryslideshowmaker.age;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.fenbeza.anniversaryslideshowmaker.AppHarness;
import com.fenbeza.anniversaryslideshowmaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * The anniversary calculator as the user opens it from the home screen. The From date is always
 * today, so expectations are taken relative to the models' today.
 */
@RunWith(RobolectricTestRunner.class)
public class AnniversaryCalculaterActivityTest {

    /**
     * Entry j is the row for firstYear + j, and UB_DAYS uses the same order.
     */
    private static final int[] UB_DATES = {R.id.tvUB_DateOne, R.id.tvUB_DateTwo, R.id.tvUB_DateThree,
            R.id.tvUB_DateFour, R.id.tvUB_DateFive, R.id.tvUB_DateSix, R.id.tvUB_DateSeven};
    private static final int[] UB_DAYS = {R.id.tvUB_DayOne, R.id.tvUB_DayTwo, R.id.tvUB_DayThree,
            R.id.tvUB_DayFour, R.id.tvUB_DayFive, R.id.tvUB_DaySix, R.id.tvUB_DaySeven};

    private AnniversaryCalculaterActivity screen;
    private LocalDate today;

    @Before
    public void openFromHome() {
        AppHarness.startHome().findViewById(R.id.anniversary_calculater).performClick();
        // startNext returns the activity that the click launched, ready for interaction.
        screen = AppHarness.startNext(AnniversaryCalculaterActivity.class);
        CurrentDateModel cdm = new CurrentDateModel();
        // Taking today from the model rather than from the system clock makes the expectations use
        // the same date the screen uses.
        today = LocalDate.of(cdm.getCyyyy(), cdm.getCmm(), cdm.getCdd());
    }

    @Test
    public void calculateShowsWeekdaysTheNextAnniversaryAndSevenUpcomingDates() {
        // With today at 10 May 2024, next is 12 June 2024 and the To date is 12 June 2016, so 1
        // month and 2 days remain.
        LocalDate next = today.plusMonths(1).plusDays(2);
        LocalDate to = next.minusYears(8);
        calculate(to.getDayOfMonth(), to.getMonthValue(), to.getYear());

        assertEquals(weekday(today), text(R.id.tvFDayOrError));
        assertEquals(weekday(to), text(R.id.tvTDayOrError));
        // Totals after a valid calculation have no zero padding, unlike the "00" placeholders.
        assertEquals("1", text(R.id.tvNBRmonth));
        assertEquals("2", text(R.id.tvNBRday));
        assertUpcoming(next.getDayOfMonth(), next.getMonthValue(), next.getYear());
    }

    @Test
    public void anniversaryTodayIsStillAheadWhileYesterdaysHasPassed() {
        calculate(today.getDayOfMonth(), today.getMonthValue(), today.getYear() - 4);
        assertEquals("0", text(R.id.tvNBRmonth));
        assertEquals("0", text(R.id.tvNBRday));
        assertUpcoming(today.getDayOfMonth(), today.getMonthValue(), today.getYear());

        LocalDate yesterday = today.minusDays(1);
        calculate(yesterday.getDayOfMonth(), yesterday.getMonthValue(), yesterday.getYear() - 4);
        // With today at 10 May 2024, the To date is 9 May 2020, so the first upcoming date is 9
        // May 2025.
        assertUpcoming(yesterday.getDayOfMonth(), yesterday.getMonthValue(), yesterday.getYear() + 1);
    }

    @Test
    public void leapDayIsValidOnlyInLeapYearsAndFallsOnFirstMarchInOthers() {
        // 1900 is divisible by 100 but not by 400, so it has no 29 February; 2000 is divisible by
        // 400, so it does.
        calculate(29, 2, 1900);
        assertEquals(screen.getString(R.string.invalid_date), text(R.id.tvTDayOrError));

        calculate(29, 2, 2000);
        assertEquals("Tuesday", text(R.id.tvTDayOrError));
        assertUpcoming(29, 2, today.getMonthValue() <= 2 ? today.getYear() : today.getYear() + 1);
    }

    @Test
    public void impossibleDateShowsTheErrorAndZeroTotals() {
        calculate(31, 4, 2020);
        TextView error = screen.findViewById(R.id.tvTDayOrError);
        assertEquals(screen.getString(R.string.invalid_date), error.getText().toString());
        assertEquals(screen.getColor(R.color.colorRed), error.getCurrentTextColor());
        // An invalid date resets the totals to the padded "00" placeholders.
        assertEquals("00", text(R.id.tvNBRmonth));
        assertEquals("00", text(R.id.tvNBRday));
        assertEquals(View.GONE, screen.findViewById(R.id.llUpcomingBHolder).getVisibility());
    }

    @Test
    public void resetClearsTheToDateAndShowsTodayAgain() {
        calculate(1, 1, 2001);
        screen.findViewById(R.id.btnReset).performClick();

        assertEquals(String.format("%02d", today.getDayOfMonth()), text(R.id.etF_dd));
        assertEquals(String.format("%02d", today.getMonthValue()), text(R.id.etF_mm));
        assertEquals("" + today.getYear(), text(R.id.etF_yyyy));
        assertEquals("", text(R.id.etT_dd) + text(R.id.etT_mm) + text(R.id.etT_yyyy));
        assertEquals("00", text(R.id.tvNBRmonth));
        assertEquals("00", text(R.id.tvNBRday));
        assertEquals(View.GONE, screen.findViewById(R.id.llUpcomingBHolder).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llNextBDHolder).getVisibility());
    }

    /** Types the To date field by field, as a user does, and presses Calculate. */
    private void calculate(int dd, int mm, int yyyy) {
        ((TextView) screen.findViewById(R.id.etT_dd)).setText(String.format("%02d", dd));
        ((TextView) screen.findViewById(R.id.etT_mm)).setText(String.format("%02d", mm));
        ((TextView) screen.findViewById(R.id.etT_yyyy)).setText("" + yyyy);
        // The click comes after all three fields are set, so the screen reads the complete date.
        screen.findViewById(R.id.btnCalculate).performClick();
    }

    /**
     * The totals run from today to dd/mm of firstYear, and the seven upcoming dates are dd/mm of
     * firstYear and the six years after, each with its weekday; a 29 February that a year lacks
     * shows as 1 March.
     */
    private void assertUpcoming(int dd, int mm, int firstYear) {
        // toTotalMonths folds any year part into months, matching the screen's single month
        // counter.
        Period left = Period.between(today, onDay(firstYear, mm, dd));
        assertEquals("" + left.toTotalMonths(), text(R.id.tvNBRmonth));
        assertEquals("" + left.getDays(), text(R.id.tvNBRday));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llUpcomingBHolder).getVisibility());
        for (int j = 0; j < 7; j++) {
            LocalDate day = onDay(firstYear + j, mm, dd);
            // Rows read day, two spaces, short month name in the default locale, two spaces, year,
            // for example "1  Mar  2023".
            String mmm = day.getMonth().getDisplayName(TextStyle.SHORT, Locale.getDefault());
            assertEquals(day.getDayOfMonth() + "  " + mmm + "  " + (firstYear + j), text(UB_DATES[j]));
            assertEquals(weekday(day), text(UB_DAYS[j]));
        }
    }

    /** dd/mm of the year; a 29 February that the year lacks rolls over to 1 March. */
    private static LocalDate onDay(int year, int mm, int dd) {
        // onDay(2023, 2, 29) is 1 February plus 28 days, giving 1 March 2023; onDay(2024, 2, 29)
        // stays 29 February 2024.
        return LocalDate.of(year, mm, 1).plusDays(dd - 1);
    }

    private static String weekday(LocalDate date) {
        return date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault());
    }

    private String text(int id) {
        // Reads any result or input view of the screen as a plain string.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
