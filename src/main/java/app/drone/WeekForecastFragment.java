/*
 * Shows the week's daily forecast in an expandable list, built by DayTabAdapter from items that
 * WeeklyForecastMapper produces, and tracks which row is expanded through the adapter's
 * SelectionListener callback. Premium users also get a second list that OwmDataHelper loads and
 * reports through a ResultCallback into a ForecastAdapter. Other users see an upgrade card that
 * opens UpgradeActivity. The view tree is inflated once and cached; data comes in through
 * showWeather or, on first view creation, from MainActivity once a real location name is known.
 * The scroll listener must be set through setOnScrollChangeListener2 before the view is first
 * created.
 */
package app.drone;

import app.aurora.OwmDataHelper;
import app.aurora.WeeklyForecastMapper;

import app.data.CompleteForecast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.WeatherUtilities;
import com.pa.weatherapps.main.MainActivity;
import com.pa.weatherapps.main.ScrollableFragment;
import com.pa.weatherapps.upgrade.UpgradeActivity;
import com.pa.weatherapps.view.CustomLinerLayout;

import java.util.ArrayList;

import app.res.ColorRes;
import app.res.ResourceIds2;
import app.res.IntegerRes;
import app.res.LayoutRes;
import app.res.ResourceIds;

import app.ui.ForecastAdapter;
import app.ui.DayTabAdapter;

public class WeekForecastFragment extends ScrollableFragment implements DayTabAdapter.SelectionListener {

    private View rootView;
    private CardView upgradeCardView;
    private RecyclerView weekForecastRecyclerView;
    private RecyclerView weekHourlyRecyclerView;

    private BottomNavigationView bottomNavigationView1;
    private TextView emptyTextView;
    private NestedScrollView nestedScrollView;
    private NestedScrollView.OnScrollChangeListener onScrollChangeListener;
    /**
     * Mirror of the adapter's expansion state, updated by onExpandChanged. expandedPosition is -1
     * when no row is expanded, and showWeather resets both fields whenever it replaces the
     * adapter.
     */
    public boolean isExpanded=false;
    public int expandedPosition=-1;

    private View weekForecastEmptyLayout;

    private TextView statusTextView;
    private CompleteForecast weatherData;
    /**
     * Null before showWeather builds it and whenever the forecast has zero days. collapse relies
     * on isExpanded being false in those cases.
     */
    private DayTabAdapter weekForecastAdapter ;

    public static WeekForecastFragment newInstance() {
        return new WeekForecastFragment();
    }
    private View revealView;

    /**
     * Called back by DayTabAdapter, which receives this fragment as its listener in showWeather.
     */
    @Override
    public void onExpandChanged(boolean expanded, int position) {
        isExpanded = expanded;
        expandedPosition = position;
    }

    @Nullable
    @Override
    public NestedScrollView getScrollView() {
        return nestedScrollView;
    }

    @Override
    public void setOnScrollChangeListener2(NestedScrollView.OnScrollChangeListener l) {
        this.onScrollChangeListener = l;
    }
    /**
     * Acts only while a row is expanded. The adapter clears its inner list and the stored row is
     * redrawn, with a -1 position skipping the redraw. For example, with row 3 open, item 3 is
     * notified and isExpanded becomes false, while expandedPosition stays 3 until the next
     * onExpandChanged or showWeather.
     */
    public void collapse(){
        if (isExpanded) {
            weekForecastAdapter.clearRecyclerView();

            if (expandedPosition != -1) weekForecastAdapter.notifyItemChanged(expandedPosition);
            isExpanded = false;
        }
    }

    /**
     * Each call starts a load for the second list through a new OwmDataHelper. Results and errors
     * come back through the callback below, which touches views, so the fragment's view must still
     * exist when it fires.
     */
    private void getNextWeekForeCast(CompleteForecast completeForecast, String locationName) {

        Log.e("WeekForecastFrag1", "getNextWeekForecast::");

        OwmDataHelper.ResultCallback resultCallback = new OwmDataHelper.ResultCallback() {
            @Override
            public void onError(int errorCode, String errorDetail, boolean cleanup) {
                Log.e("WeekForecastFrag1", "getNextWeekForecast::onOwmDataHelperError:"
                        + errorCode + ":" + errorDetail);

                if (cleanup) {
                    setEmptyVisibility(View.VISIBLE);

                }

                if (cleanup) {

                    weekForecastEmptyLayout.setVisibility(View.VISIBLE);

                }
            }
            @Override
            public void onResult(ArrayList nextWeekForecast, boolean cleanup) {
                Log.e("WeekForecastFrag1", "getNextWeekForecast::onOwmDataHelperSuccess:"
                        + nextWeekForecast);

                if (nextWeekForecast == null || nextWeekForecast.isEmpty()) {
                    setEmptyVisibility(View.VISIBLE);

                } else {
                    setEmptyVisibility(View.GONE);

                    ForecastAdapter builtWeekForecast = new ForecastAdapter(weekHourlyRecyclerView.getContext(), nextWeekForecast);
                    weekHourlyRecyclerView.setAdapter(builtWeekForecast);
                }
            }
        };

        final OwmDataHelper owmDataHelper = new OwmDataHelper(requireContext(), completeForecast, locationName, resultCallback);
        owmDataHelper.loadForecast();

    }

    /**
     * Chooses between the premium list and the upgrade card. Premium users see the second list,
     * its load starts, and the card is hidden. Other users see the card with the second list
     * hidden, and the empty text appears only when forecastCount is 0, as for a null forecast. On
     * the premium path the empty text is left to the load callback.
     */
    private void setForecast(CompleteForecast forecast, String locationName, int forecastCount) {

        if (WeatherUtilities.hasPremium(requireContext())) {
            weekHourlyRecyclerView.setVisibility(View.VISIBLE);
            getNextWeekForeCast(forecast, locationName);
            upgradeCardView.setVisibility(View.GONE);
        } else {
            if (forecastCount == 0) {
                setEmptyVisibility(View.VISIBLE);
            }
            weekHourlyRecyclerView.setVisibility(View.GONE);
            upgradeCardView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Takes the clicked view only so that it fits View.OnClickListener as a method reference.
     */
    private void goToUpgradeActivity(View target) {
        final Intent intent = new Intent(requireActivity(), UpgradeActivity.class);
        startActivity(intent);
    }
    private void setEmptyVisibility(final int visibility) {
        emptyTextView.setVisibility(visibility);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Later calls return the cached rootView after clearing the daily list's recycled view pool,
     * so rows are rebuilt rather than reused from the pool.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        if (rootView != null) {
            weekForecastRecyclerView.getRecycledViewPool().clear();
            return rootView;
        }

        // If an IndexOutOfBoundsException escapes the setup, the daily list's pool is cleared and
        // the partly built rootView is still returned.
        try {
            // main view
            rootView = inflater.inflate(LayoutRes.fragment_week_forecast, container, false);

            nestedScrollView = rootView.findViewById(ResourceIds.week_scroll_view);
            nestedScrollView.setOnScrollChangeListener(onScrollChangeListener);

            bottomNavigationView1 = rootView.findViewById(ResourceIds.week_bottom_navigation);
            weekForecastEmptyLayout = rootView.findViewById(ResourceIds.week_empty_layout);

            statusTextView = rootView.findViewById(ResourceIds.status_text);

            revealView = rootView.findViewById(ResourceIds.week_reveal_view);
            revealView.setVisibility(View.INVISIBLE);

            ImageButton imageButton = revealView.findViewById(ResourceIds.reveal_close_button);
            imageButton.setColorFilter(ColorPrefs.getPrimaryColor(getActivity()));
            imageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Circular hide from the panel's centre: a 600 by 800 panel gives cx 300, cy
                    // 400 and radius 500, shrunk to 0 over 300 ms. The panel is then made
                    // INVISIBLE so it stays hidden after the clip ends.
                    int cx = revealView.getWidth() / 2;
                    int cy = revealView.getHeight() / 2;

                    float finalRadius = (float) Math.hypot(cx, cy);

                    Animator anim = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, finalRadius, 0);
                    anim.setDuration(300);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            revealView.setVisibility(View.INVISIBLE);
                        }
                    });
                    anim.start();
                }
            });

            weekForecastRecyclerView = null;
            weekForecastRecyclerView = rootView.findViewById(ResourceIds.week_recycler_view);
            weekHourlyRecyclerView = rootView.findViewById(ResourceIds.week_hourly_recycler_view);
            weekForecastRecyclerView.getRecycledViewPool().clear();
            weekHourlyRecyclerView.getRecycledViewPool().clear();

            // Each list needs its own layout manager, since a LayoutManager can be attached to
            // only one RecyclerView. Both managers recycle their children when detached from the
            // window.
            CustomLinerLayout myLinearLayout = new CustomLinerLayout(requireActivity(), getResources().getInteger(IntegerRes.week_list_layout_param), LinearLayoutManager.VERTICAL, false);
            myLinearLayout.setRecycleChildrenOnDetach(true);
            CustomLinerLayout myLinearLayout2 = new CustomLinerLayout(requireActivity(), getResources().getInteger(IntegerRes.week_list_layout_param), LinearLayoutManager.VERTICAL, false);
            myLinearLayout2.setRecycleChildrenOnDetach(true);
            weekForecastRecyclerView.setLayoutManager(myLinearLayout);
            weekHourlyRecyclerView.setLayoutManager(myLinearLayout2);
            // Nested scrolling is off on both lists so the enclosing NestedScrollView handles
            // scroll gestures.
            weekForecastRecyclerView.setNestedScrollingEnabled(false);
            weekHourlyRecyclerView.setNestedScrollingEnabled(false);


            // The card opens UpgradeActivity; setForecast decides whether it is shown.
            upgradeCardView = rootView.findViewById(ResourceIds.upgrade_card);
            upgradeCardView.setOnClickListener(this::goToUpgradeActivity);
            emptyTextView = rootView.findViewById(ResourceIds.week_empty_text);
        }
        catch (IndexOutOfBoundsException e) {
            if (weekForecastRecyclerView != null)
                weekForecastRecyclerView.getRecycledViewPool().clear();
            e.fillInStackTrace();
        }
        // stop the activity's swipe refresh indicator
        if (requireActivity() instanceof MainActivity) {
            ((MainActivity) requireActivity()).swipeRefresh.setRefreshing(false);
        }
        return rootView;
    }


    /**
     * Uses the same colour list as the hourly screen. Entries are matched in order, so the empty
     * default set comes last and catches every item that is not pressed, checked or selected.
     * bottomNavigationView1 must already be set by onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();

        // change the icon colors in the bottom navigation menu to theme's primary color
        int primaryColor = ColorPrefs.getPrimaryColor(getActivity());

        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_checked},   // checked state
                new int[]{android.R.attr.state_selected},
                new int[]{}           // default state
        };
        int[] colors = new int[]{primaryColor, primaryColor, primaryColor, ContextCompat.getColor(requireContext(), ColorRes.bottom_nav_inactive)};
        ColorStateList colorStates = new ColorStateList(states, colors);

        bottomNavigationView1.setItemTextColor(colorStates);
        bottomNavigationView1.setItemIconTintList(colorStates);
    }



    /**
     * Loads from MainActivity only while no forecast is stored. A null location name or the
     * placeholder name returns early and leaves the lists and status untouched. With a location
     * but no forecast, a status message is shown.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (weatherData == null && requireActivity() instanceof MainActivity) {
            String locationName = ((MainActivity) requireActivity()).getLocationName();

            if (locationName == null || locationName.equals(getResources().getString(ResourceIds2.location_placeholder)))
                return;

            CompleteForecast cForecast = ((MainActivity) requireActivity()).getForecastData();

            if (cForecast == null) {
                showStatus("Debug : 2");
            } else {

                showWeather(cForecast, locationName);

            }
        }

    }

    /**
     * Ignored while detached or not added. Each call drops the old adapter and resets the expanded
     * state before building a new one, so collapse never reaches a stale adapter. A null forecast
     * or a null day list skips the list and calls setForecast with a count of 0.
     */
    public void showWeather(CompleteForecast forecast, String locationName) {

        if (!this.isDetached() && this.isAdded()) {

            statusTextView.setVisibility(View.GONE);

            weatherData = forecast;
            if (weatherData != null && weatherData.getForecastDailyDays() !=null) {


                weekForecastAdapter = null;
                weekForecastRecyclerView.setAdapter(null);
                isExpanded = false;
                expandedPosition = -1;
                int forecastcount = forecast.getForecastDailyDays().size();
                // With zero days the list is hidden and no adapter is set; the expanded state was
                // reset above.
                if (forecastcount > 0){

                    weekForecastRecyclerView.setVisibility(View.VISIBLE);
                    setEmptyVisibility(View.GONE);

                    // The mapper turns the forecast into row items. The adapter also gets the
                    // reveal panel, the bottom bar and this fragment as its expansion listener.
                    WeeklyForecastMapper forecastMapper = new WeeklyForecastMapper(requireActivity(), forecast);
                    weekForecastAdapter = new DayTabAdapter(requireActivity(), forecast, forecastMapper.buildWeeklyItems(), revealView, bottomNavigationView1,this);
                    weekForecastRecyclerView.setAdapter(weekForecastAdapter);
                }else{
                    weekForecastRecyclerView.setVisibility(View.GONE);

                }


                // Example: seven days for a non-premium user show the daily list and hide the
                // empty text. setForecast then hides the second list and shows the upgrade card.
                setForecast(forecast, locationName, forecastcount);

            } else {
                setForecast(null, locationName, 0);

            }
        }

    }

    /**
     * Needs the view to exist. A null text is shown as the string "null".
     */
    public void showStatus(String text) {
        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText("" + text);
    }

}
