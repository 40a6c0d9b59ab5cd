/*
 * Shows a forecast list in a RecyclerView driven by DailyForecastAdapter, with a bottom navigation
 * bar that asks the adapter to switch display mode, a share button for the summary text, and a
 * reveal panel that its close button hides with a circular animation. The view tree is inflated
 * once and cached in rootView, so views, listeners and the adapter outlive later onCreateView
 * calls. Forecast data arrives through updateWeather from outside or, on first view creation, from
 * MainActivity in onViewCreated. A scroll listener must be passed to setOnScrollChangeListener2
 * before the view is first created, because only onCreateView attaches it.
 */
package app.drone;

import app.data.CompleteForecast;

import app.log.DebugLog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.main.MainActivity;
import com.pa.weatherapps.main.ScrollableFragment;

import java.util.Objects;

import app.aurora.DailyForecastData;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ColorRes;
import app.ui.DailyForecastAdapter;

public class HourlyForecastFragment extends ScrollableFragment
        implements NavigationBarView.OnItemSelectedListener,
        NavigationBarView.OnItemReselectedListener {


    /**
     * Null until onCreateView runs. While it is null, updateWeather returns before storing
     * anything, so data pushed before the view exists is dropped and onViewCreated later pulls the
     * forecast from MainActivity instead.
     */
    private RecyclerView weekForecastRecyclerView;
    private View rootView, revealView;
    private BottomNavigationView bottomNavigationView1;
    private NestedScrollView nestedScrollView;
    private TextView hourlyForecastSummaryTextView;
    /**
     * Last forecast given to updateWeather, stored even when it is null. onViewCreated pulls from
     * MainActivity only while this is null.
     */
    private CompleteForecast completeForecast;
    private TextView statusTextView;
    /**
     * Held here until onCreateView passes it to the scroll view. A listener set after the view was
     * built is stored but never applied, since the cached rootView skips that step.
     */
    private NestedScrollView.OnScrollChangeListener onScrollChangeListener;

    /**
     * Shares only when the summary has more than two characters and differs from the placeholder
     * string. The body joins the share prefix, the action bar title, a colon, the summary, CRLF
     * and the two signature strings. requireNonNull throws if the activity has no support action
     * bar, and the chooser lets the user pick the receiving app.
     */
    private void shareAction(View view) {
        if (hourlyForecastSummaryTextView.getText().length() > 2 && !hourlyForecastSummaryTextView.getText().equals(getString(ResourceIds2.summary_placeholder))) {

            String shareBody = getString(ResourceIds2.share_prefix) + " " + Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).getTitle() + ": " + hourlyForecastSummaryTextView.getText() + "\r\n" + getString(ResourceIds2.share_signature) + " " + getString(ResourceIds2.share_signature_suffix);


            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(ResourceIds2.share_chooser_title)));


        }
    }

    @NonNull
    public static HourlyForecastFragment newInstance() {
        return new HourlyForecastFragment();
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
    @Nullable
    public NestedScrollView getScrollContainer() {
        return nestedScrollView;
    }

    /**
     * Needs onCreateView to have run first, because nestedScrollView is null before that.
     */
    public void scrollToTop() {
        nestedScrollView.scrollTo(0, 0);
    }

    /**
     * Ignored while the fragment is detached, not added, or has no view yet. Otherwise it hides
     * the status line, stores the forecast and, when hourly hours exist, rebinds the list. A null
     * forecast or a null hour list shows a status message instead.
     */
    public void updateWeather(CompleteForecast forecast) {

        Log.e("HourlyForecastFrag1", "setCurrentWeatherData");


        if (!this.isDetached() && this.isAdded()) {

            if (weekForecastRecyclerView == null) {
                return;
            }

            statusTextView.setVisibility(View.GONE);

            Log.e("HourlyForecastFrag1", "setCurrentWeatherData1");

            completeForecast = forecast;
            if (completeForecast != null && completeForecast.getForecastHourlyHours() != null) {

                Log.e("HourlyForecastFrag1", "setCurrentWeatherData2");

                // A fresh vertical LinearLayoutManager replaces the old one on every call. Nested
                // scrolling is off so the outer NestedScrollView does the scrolling.
                LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);

                weekForecastRecyclerView.setLayoutManager(linearLayoutManager1);
                weekForecastRecyclerView.setNestedScrollingEnabled(false);

                DailyForecastAdapter adapter = (DailyForecastAdapter) weekForecastRecyclerView.getAdapter();

                Log.e("HourlyForecastFrag1", "setCurrentWeatherData2:adapter" + adapter);
                // The adapter is built once, with the reveal panel. Later calls keep that
                // instance, and whatever mode it holds, and swap in new DailyForecastData built
                // from the same forecast, panel and 0 argument.
                if (adapter == null) {
                    adapter = new DailyForecastAdapter(requireActivity(), revealView, completeForecast, 0);

                    weekForecastRecyclerView.setAdapter(adapter);
                } else {
                    adapter.setForecastData(new DailyForecastData(requireContext(), completeForecast, revealView, 0));
                }

                // The summary text is shown only for an empty hour list: zero hours gives VISIBLE,
                // twelve hours gives GONE.
                if (completeForecast.getForecastHourlyHours().isEmpty()) {
                    hourlyForecastSummaryTextView.setVisibility(View.VISIBLE);

                } else {
                    hourlyForecastSummaryTextView.setVisibility(View.GONE);
                }


            } else {

                Log.e("HourlyForecastFrag1", "setCurrentWeatherData3");


                showMessage("Debug: 2");

            }
        }
    }

    /**
     * Needs the view to exist, since statusTextView is set in onCreateView. The empty-string
     * concatenation turns a null argument into the text "null".
     */
    public void showMessage(String text) {

        Log.e("HourlyForecastFrag1", "setCurrentWeatherData4");

        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText("" + text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * On later calls this returns the cached rootView, so inflation, view lookups and listener
     * wiring happen once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (rootView != null) {
            return rootView;
        }


        DebugLog.log("ACTIONFLOW123","HourlyFCFrag","onCreateView");

        // main view
        rootView = inflater.inflate(LayoutRes.fragment_hourly_forecast, container, false);

        nestedScrollView = rootView.findViewById(ResourceIds.hourly_scroll_view);
        nestedScrollView.setOnScrollChangeListener(onScrollChangeListener);

        statusTextView = rootView.findViewById(ResourceIds.status_text);

        revealView = rootView.findViewById(ResourceIds.hourly_reveal_view);
        // The panel starts hidden and is handed to the adapter in updateWeather. The close button
        // below hides it again.
        revealView.setVisibility(View.INVISIBLE);

        ImageButton imageButton = revealView.findViewById(ResourceIds.reveal_close_button);
        imageButton.setColorFilter(ColorPrefs.getPrimaryColor(requireActivity()));

        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The shrink animation is centred on the panel. For a 400 by 300 panel, cx is 200,
                // cy is 150, and the start radius hypot(200, 150) is 250, shrinking to 0 over 300
                // ms.
                int cx = revealView.getWidth() / 2;
                int cy = revealView.getHeight() / 2;

                float finalRadius = (float) Math.hypot(cx, cy);

                Animator anim = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, finalRadius, 0);
                anim.setDuration(300);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Once the animator ends the clip is dropped, so the panel is set
                        // INVISIBLE here to stay hidden.
                        revealView.setVisibility(View.INVISIBLE);
                    }
                });
                anim.start();
            }
        });

        weekForecastRecyclerView = rootView.findViewById(ResourceIds.hourly_recycler_view);
        bottomNavigationView1 = rootView.findViewById(ResourceIds.hourly_bottom_navigation);
        // The bar starts on the mode the list's adapter starts in.
        bottomNavigationView1.setSelectedItemId(ResourceIds.modePrecipChance);

        bottomNavigationView1.setOnItemSelectedListener(HourlyForecastFragment.this); // 你的覆寫方法
        bottomNavigationView1.setOnItemReselectedListener(HourlyForecastFragment.this); // 你的覆寫方法 (可選)

        // The summary text and share icon take the primary colour from ColorPrefs. SRC_ATOP tints
        // only the icon's opaque pixels.
        hourlyForecastSummaryTextView = rootView.findViewById(ResourceIds.hourly_summary_text);
        hourlyForecastSummaryTextView.setTextColor(ColorPrefs.getPrimaryColor(requireActivity()));
        ImageButton shareView = rootView.findViewById(ResourceIds.share_button);
        shareView.setColorFilter(ColorPrefs.getPrimaryColor(requireActivity()), PorterDuff.Mode.SRC_ATOP);
        shareView.setOnClickListener(this::shareAction);


        return rootView;
    }

    /**
     * Reselecting the current item does nothing. Because this listener is registered, a
     * reselection does not reach onNavigationItemSelected.
     */
    @Override
    public void onNavigationItemReselected(@NonNull MenuItem menuItem) {
        // Do nothing or handle re-selection if needed
    }

    /**
     * Returns the adapter's answer to requestMode for the tapped item, and the bar marks the item
     * selected only when this returns true. Before any adapter exists it returns true, so the bar
     * moves while the list has no mode to change.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        boolean handled = false;
        DailyForecastAdapter adapter = (DailyForecastAdapter) weekForecastRecyclerView.getAdapter();
        if (adapter != null) {
            handled = adapter.requestMode(itemId);
        } else {
            handled = true;
        }
        return handled;
    }


    /**
     * Returns early when the view does not exist yet. ColorStateList uses the first entry whose
     * states match, so the empty default set must come last: pressed, checked and selected items
     * get the primary colour, and all others get the inactive colour.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (bottomNavigationView1 == null) {
            return;
        }
        // change the icon colors in the bottom navigation menu to theme's primary color
        int primaryColor = ColorPrefs.getPrimaryColor(requireActivity());

        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_checked},   // checked state
                new int[]{android.R.attr.state_selected},
                new int[]{}           // default state
        };
        int[] colors = new int[]{primaryColor, primaryColor, primaryColor, ContextCompat.getColor(requireActivity(), ColorRes.bottom_nav_inactive)};
        ColorStateList colorStates = new ColorStateList(states, colors);

        bottomNavigationView1.setItemTextColor(colorStates);
        bottomNavigationView1.setItemIconTintList(colorStates);
    }


    /**
     * Data is pulled from MainActivity only while no forecast is stored. With a cached view and a
     * stored forecast, the existing list is left as it is, and under any other host activity
     * nothing is loaded here.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        if (completeForecast == null && requireActivity() instanceof MainActivity) {
            CompleteForecast cForecast = ((MainActivity) requireActivity()).getForecastData();


            if (cForecast == null) {
                // Shows a status message when the activity has no forecast yet.
                showMessage("Debug : 2");
            } else


                updateWeather(cForecast);

        }

    }
}
