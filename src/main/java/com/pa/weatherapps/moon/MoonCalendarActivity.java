/*
 * Shows one month as a grid of 42 day cells, each a number label paired with a MoonDayView. The
 * user changes month by swiping, with D-pad keys or through a month picker dialog. The
 * GregorianCalendar field holds the shown year and month, and every navigation path changes it and
 * then calls updateCalendarView. That method clamps the year, gets the month's per-day phases from
 * MoonPhaseCalculator, pads for the first weekday and fills the cells. onResume reads the
 * week-start and hemisphere preferences before redrawing. The saved instance state keeps the shown
 * month across recreation.
 */
package com.pa.weatherapps.moon;

import core.BaseActivity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.pa.weatherapps.helpers.ColorPrefs;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import app.activity.ThemedActivity;
import app.res.ColorRes;
import app.res.DimenRes;
import app.res.LayoutRes;
import app.res.Menu2;
import app.res.ResourceIds;
import app.res.ResourceIds2;

public class MoonCalendarActivity extends ThemedActivity {

    /**
     * There are 42 cells, six weeks of seven days. Index i here pairs with index i in dayViewIds,
     * and updateCalendarView fills both in that order.
     */
    private static final int[] dayLabelIds = {
        ResourceIds.dayLabel0,
        ResourceIds.dayLabel1,
        ResourceIds.dayLabel2,
        ResourceIds.dayLabel3,
        ResourceIds.dayLabel4,
        ResourceIds.dayLabel5,
        ResourceIds.dayLabel6,
        ResourceIds.dayLabel7,
        ResourceIds.dayLabel8,
        ResourceIds.dayLabel9,
        ResourceIds.dayLabel10,
        ResourceIds.dayLabel11,
        ResourceIds.dayLabel12,
        ResourceIds.dayLabel13,
        ResourceIds.dayLabel14,
        ResourceIds.dayLabel15,
        ResourceIds.dayLabel16,
        ResourceIds.dayLabel17,
        ResourceIds.dayLabel18,
        ResourceIds.dayLabel19,
        ResourceIds.dayLabel20,
        ResourceIds.dayLabel21,
        ResourceIds.dayLabel22,
        ResourceIds.dayLabel23,
        ResourceIds.dayLabel24,
        ResourceIds.dayLabel25,
        ResourceIds.dayLabel26,
        ResourceIds.dayLabel27,
        ResourceIds.dayLabel28,
        ResourceIds.dayLabel29,
        ResourceIds.dayLabel30,
        ResourceIds.dayLabel31,
        ResourceIds.dayLabel32,
        ResourceIds.dayLabel33,
        ResourceIds.dayLabel34,
        ResourceIds.dayLabel35,
        ResourceIds.dayLabel36,
        ResourceIds.dayLabel37,
        ResourceIds.dayLabel38,
        ResourceIds.dayLabel39,
        ResourceIds.dayLabel40,
        ResourceIds.dayLabel41
    };

    private static final int[] dayViewIds = {
        ResourceIds.dayMoon0,
        ResourceIds.dayMoon1,
        ResourceIds.dayMoon2,
        ResourceIds.dayMoon3,
        ResourceIds.dayMoon4,
        ResourceIds.dayMoon5,
        ResourceIds.dayMoon6,
        ResourceIds.dayMoon7,
        ResourceIds.dayMoon8,
        ResourceIds.dayMoon9,
        ResourceIds.dayMoon10,
        ResourceIds.dayMoon11,
        ResourceIds.dayMoon12,
        ResourceIds.dayMoon13,
        ResourceIds.dayMoon14,
        ResourceIds.dayMoon15,
        ResourceIds.dayMoon16,
        ResourceIds.dayMoon17,
        ResourceIds.dayMoon18,
        ResourceIds.dayMoon19,
        ResourceIds.dayMoon20,
        ResourceIds.dayMoon21,
        ResourceIds.dayMoon22,
        ResourceIds.dayMoon23,
        ResourceIds.dayMoon24,
        ResourceIds.dayMoon25,
        ResourceIds.dayMoon26,
        ResourceIds.dayMoon27,
        ResourceIds.dayMoon28,
        ResourceIds.dayMoon29,
        ResourceIds.dayMoon30,
        ResourceIds.dayMoon31,
        ResourceIds.dayMoon32,
        ResourceIds.dayMoon33,
        ResourceIds.dayMoon34,
        ResourceIds.dayMoon35,
        ResourceIds.dayMoon36,
        ResourceIds.dayMoon37,
        ResourceIds.dayMoon38,
        ResourceIds.dayMoon39,
        ResourceIds.dayMoon40,
        ResourceIds.dayMoon41
    };

    /**
     * Holds the shown year and month. updateCalendarView leaves its day at the first of the month.
     */
    private GregorianCalendar calendar;
    private TextView[] dayLabels;
    private MoonDayView[] dayViews;
    private MoonPhaseCalculator phaseCalculator;
    private GestureDetector gestureDetector;
    private SwipeListener swipeListener;
	/**
	 * 0 puts Sunday in the first column and 1 puts Monday there. It is set from preferences in
	 * updateWeekdayHeaders and read by updateCalendarView for padding.
	 */
	private int weekStart = 0;

	/**
	 * Created on the first swipe that changes month and reused after that.
	 */
	private ValueAnimator swipeAnimator = null;

	/** Moves the view to the animator's current x position. */
	private static void applyAnimatedX(View view, ValueAnimator animation) {
		view.setX((Integer) animation.getAnimatedValue());
	}
	
    /**
     * Tracks how far the finger has dragged sideways and moves the grid with it. onTouchEvent
     * reads this offset on release and resets it.
     */
    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {

        private int swipeOffset = 0;

        int getSwipeOffset() {
            return swipeOffset;
        }

        void resetSwipeOffset() {
            swipeOffset = 0;
        }

        private SwipeListener() {
            super();
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float dx, float dy) {
            // The first event can be null in this callback, and no offset is taken then.
            if (downEvent != null) {
                // The offset is the total drag since touch-down, not the per-event dx. A positive
                // value means a drag to the right.
                swipeOffset = (int) (moveEvent.getX() - downEvent.getX());
                findViewById(ResourceIds.calendarGrid).setX(swipeOffset);
            }
            return true;
        }

    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		// The content view has to be set before findDayLabels and findDayViews look up their
		// views.
		setContentView(LayoutRes.activityMoonCalendar);
		
		findDayLabels();
        findDayViews();

        this.phaseCalculator = new MoonPhaseCalculator();

		this.swipeListener = new SwipeListener();
        this.gestureDetector = new GestureDetector(this, swipeListener);

        // Restores the year and month saved by onSaveInstanceState, starting at day 1. Without
        // saved state the current month is shown.
        if (savedInstanceState != null) {
            int year  = savedInstanceState.getInt("year");
            int month = savedInstanceState.getInt("month");
            this.calendar = new GregorianCalendar(year, month, 1);
        }
        else {
            resetToToday();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
		inflater.inflate(
		    Menu2.moonCalendar,
			menu
		);

        return true;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Left and right step one month, and the calendar rolls the year, so January minus one
	    // gives December of the year before. Every handled key ends in updateCalendarView.
	    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
	        calendar.add(GregorianCalendar.MONTH, -1);
	    else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
	        calendar.add(GregorianCalendar.MONTH, 1);
	    else if (keyCode == KeyEvent.KEYCODE_BUTTON_X)
	        openSettingsActivity();
	    else if (keyCode == KeyEvent.KEYCODE_BUTTON_Y)
	        showMonthPicker();
	    else
	        return super.onKeyDown(keyCode, event);

	    updateCalendarView();
	    return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns false for other items so the default menu handling can run.
        switch (item.getItemId()) {
		case ResourceIds.actionMonthPicker:
			showMonthPicker();
            break;
        case android.R.id.home:
            goBack();
            break;
        default:
            return false;
        }

        return true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The headers are updated first because they set weekStart, which updateCalendarView uses
        // for padding.
        updateWeekdayHeaders();
		applySettings();
        updateCalendarView();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // These keys have to match the ones read in onCreate.
        bundle.putInt("year", calendar.get(GregorianCalendar.YEAR));
        bundle.putInt("month", calendar.get(GregorianCalendar.MONTH));
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event goes to the detector so onScroll can move the grid. The release itself is
        // handled below.
        boolean gestureConsumed = this.gestureDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP) {

            final View calendarView = findViewById(ResourceIds.calendarGrid);

            int swipeOffset              = swipeListener.getSwipeOffset();
            int swipeOffsetThresholdArea = getResources().getDimensionPixelSize(DimenRes.swipeThreshold);
            int absSwipeOffset           = Math.abs(swipeOffset);

            int msec = 100;
            // Past the threshold the month changes. A drag to the right (positive offset) goes
            // back one month, and a drag to the left goes forward one.
            if (absSwipeOffset > swipeOffsetThresholdArea) {
                int sign  = swipeOffset > 0 ? -1 : 1;
                this.calendar.add(GregorianCalendar.MONTH, sign);
                updateCalendarView();

				// An existing animator is cancelled and restarted from the new start point. The
				// update listener added when it was created still moves the same grid view.
				if (swipeAnimator != null) {
					swipeAnimator.cancel();
				} else {
					swipeAnimator = new ValueAnimator();
					swipeAnimator.setDuration(msec);
					swipeAnimator.addUpdateListener(animation -> applyAnimatedX(calendarView, animation));
				}
				// The grid starts a full width away on the side the finger came from and slides to
				// 0. For example, a rightward swipe on a 1080-pixel grid starts at -1080.
				final int startPos = calendarView.getWidth() * (swipeOffset > 0 ? -1 : 1);
				swipeAnimator.setIntValues(startPos, 0);
				swipeAnimator.start();
            }
            else {
                // A short drag snaps back to position 0 without animation.
                calendarView.setX(0);
            }

            // Reset so the next gesture starts from zero even if no scroll event arrives.
            swipeListener.resetSwipeOffset();

            // The release is always reported as consumed.
            gestureConsumed = true;
        }

        return gestureConsumed;
    }

    public void goBack() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * The day stays at the first of the month, as updateCalendarView and resetToToday leave it, so
     * setting a shorter month cannot roll into the next one.
     */
    private void setYearMonth(int year, int month) {
        this.calendar.set(GregorianCalendar.YEAR, year);
        this.calendar.set(GregorianCalendar.MONTH, month);
        updateCalendarView();
    }
	
	private void showMonthPicker() {
		final MonthPickerDialog picker = new MonthPickerDialog();
		// The picker takes the month first and the year second.
		picker.setInitialDate(
			this.calendar.get(GregorianCalendar.MONTH),
			this.calendar.get(GregorianCalendar.YEAR)
		);
		picker.setOnMonthPickedListener(
			(year, month) -> setYearMonth(year, month)
		);
		picker.show(
			getSupportFragmentManager(),
			"monthPicker"
		);
	}

	/**
	 * Turns every moon cell 180 degrees when the southern hemisphere preference is set, and back
	 * to 0 degrees when it is not.
	 */
	private void applySettings() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean southHemi = prefs.getBoolean(
            "pref_south_hemi",
            false
        );

        for(MoonDayView view : dayViews) {
            view.setRotation(
                southHemi ? 180f : 0f
            );
        }
    }

	private void resetToToday() {
		// Keeps today's year and month but moves to the first day, the same day that
		// updateCalendarView sets.
		this.calendar = new GregorianCalendar();
		calendar.set(
			GregorianCalendar.DAY_OF_MONTH,
			calendar.getActualMinimum(GregorianCalendar.DAY_OF_MONTH)
		);
	}

    private void updateTitle(GregorianCalendar calendar) {
        String pattern = getDatePattern();
        if (getSupportActionBar() != null)
            setTitle(DateFormat.format(pattern, calendar));
    }

    private void updateWeekdayHeaders() {
        int headerIds[] = {
            ResourceIds.weekday0,
            ResourceIds.weekday1,
            ResourceIds.weekday2,
            ResourceIds.weekday3,
            ResourceIds.weekday4,
            ResourceIds.weekday5,
            ResourceIds.weekday6
        };

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean weekStart1 = prefs.getBoolean("pref_weekstart1", false);

        weekStart = weekStart1 ? 1 : 0;

        // getShortWeekdays is indexed 1 to 7 from Sunday, with slot 0 unused, which is why 1 is
        // added. With weekStart 1, column 0 gets index 2 (Monday) and column 6 wraps to index 1
        // (Sunday).
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();

        for (int i = 0; i < headerIds.length; i++) {
            TextView headerView = findViewById(headerIds[i]);
            headerView.setTextColor(ColorPrefs.getPrimaryColor(this));
            headerView.setText(weekdays[((i + weekStart) % 7) + 1]);
        }
    }

    private String getDatePattern() {
        Locale locale = Locale.getDefault();
        String skeleton = getResources().getString(ResourceIds2.titleDateSkeleton);
        // Turns the skeleton resource into a pattern with the default locale's preferred field
        // order for the title.
        return DateFormat.getBestDateTimePattern(locale, skeleton);
    }

    private int getColorFrom(Resources res, int id) {
        return getColor(id);
    }

    // Today's day of month if the calendar shows the current month, else -1
    private int getTodayDayOfMonth(GregorianCalendar calendar) {
        GregorianCalendar today = new GregorianCalendar();

        if (today.get(GregorianCalendar.MONTH) == calendar.get(GregorianCalendar.MONTH)
                && today.get(GregorianCalendar.YEAR) == calendar.get(GregorianCalendar.YEAR)) {
            return today.get(GregorianCalendar.DAY_OF_MONTH);
        }
        else {
            return -1;
        }
    }

    private void openSettingsActivity() {
        startActivity(new Intent(this, BaseActivity.class));
    }

    private void findDayLabels() {
        dayLabels = new TextView[dayLabelIds.length];
        for (int i = 0; i < dayLabels.length; i++) {
            TextView textView = findViewById(dayLabelIds[i]);
            textView.setTextColor(ColorPrefs.getPrimaryColor(this));
            dayLabels[i] = textView;
        }
    }

    private void findDayViews() {
        dayViews = new MoonDayView[dayViewIds.length];
        for (int i = 0; i < dayViewIds.length; i++) {
            dayViews[i] = findViewById(dayViewIds[i]);
        }
    }
	
    public void updateCalendarView() {

        int year = calendar.get(GregorianCalendar.YEAR);

        // A year before 1923 is replaced by the start of January 1923, and a short notice is
        // shown.
        if (year < 1923) {
            Toast.makeText(
				this, 
				ResourceIds2.dateBeforeRange,
				Toast.LENGTH_SHORT
			).show();
            calendar.set(1923, Calendar.JANUARY, 1);
        }

        // getSizeOfTimet reports the byte size of the time type. Below eight bytes the year is
        // capped at 2037.
        if (MoonPhaseCalculator.getSizeOfTimet() < 8 && year > 2037)
            calendar.set(GregorianCalendar.YEAR, 2037);

        updateTitle(calendar);

        // Calendar months are 0-based and the calculator takes 1-based months, so 1 is added.
        phaseCalculator.calculate(
            calendar.get(GregorianCalendar.YEAR),
            calendar.get(GregorianCalendar.MONTH) + 1
        );

        int first = calendar.getActualMinimum(GregorianCalendar.DAY_OF_MONTH);
        int count = calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

        // Moving to the first of the month gives its weekday below and keeps the stored day at 1.
        calendar.set(GregorianCalendar.DAY_OF_MONTH, first);

        int weekday = calendar.get(GregorianCalendar.DAY_OF_WEEK);
        // Turns the first weekday into the number of empty leading cells. DAY_OF_WEEK runs from 1
        // (Sunday) to 7. A month that starts on Tuesday (3) gives ((3 - 1) - 0 + 7) % 7 = 2 with
        // weekStart 0 and 1 with weekStart 1. A Sunday start with weekStart 1 gives 6.
        int padDays = ((weekday - 1) - weekStart + 7) % 7;
        int dayIndex = 0;
        int viewIndex;

        // Hide padding day views
        for (viewIndex = 0; viewIndex < padDays; viewIndex++) {
            dayLabels[viewIndex].setVisibility(View.INVISIBLE);
            dayViews[viewIndex].setVisibility(View.INVISIBLE);
        }

        Resources res = getResources();
        int mainColer = ColorPrefs.getPrimaryColor(this);
        int defaultColor = getColorFrom(res, ColorRes.dayBackground);
        // -1 when another month is shown. It never equals a day number, so no cell is highlighted.
        int todayDay = getTodayDayOfMonth(calendar);

        // viewIndex continues from the padding loop, so day cells follow the blank ones. With 6
        // padding cells and 31 days, cells 6 to 36 are filled out of 42.
        for (dayIndex = first; dayIndex <= count; dayIndex++, viewIndex++) {

            int color = (todayDay == dayIndex) ? mainColer : defaultColor;

            dayLabels[viewIndex].setBackgroundColor(color);
            dayLabels[viewIndex].setText(Integer.toString(dayIndex));
            dayLabels[viewIndex].setVisibility(View.VISIBLE);
            dayViews[viewIndex].setBackgroundColor(color);
            // The calculator's arrays are indexed by day minus one.
            dayViews[viewIndex].setPhase(
                phaseCalculator.phaseTimes[dayIndex - 1],
                phaseCalculator.phaseTypes[dayIndex - 1]
            );
            dayViews[viewIndex].setVisibility(View.VISIBLE);
        }
		
		// Hide trailing day views
		while (viewIndex < dayLabels.length) {
			dayLabels[viewIndex].setVisibility(View.INVISIBLE);
			dayViews[viewIndex].setVisibility(View.INVISIBLE);
			++viewIndex;
		}
    }
}
