/*
 * Hosts a list of sessions and a single session editor, laying them out side by side or swapping
 * them in one container depending on screen shape. updateLayoutMode decides twoPane from the
 * current configuration, then updateContent rebuilds the fragments to match; onCreate and
 * onConfigurationChanged both run them in that order because updateContent reads twoPane. The
 * fields twoPane, sessionOpen and currentSessionId are shared state that openSession sets and
 * goBack and updateContent clear. openSession needs updateContent to have run first, since that is
 * where sessionFragment is created.
 */
package com.pa.weatherapps.session;

import app.activity.ThemedActivity;
import app.res.ColorRes;
import app.res.LayoutRes;
import res.MenuRes;
import app.res.ResourceIds;
import app.session.SessionFragment;
import app.session.SessionsFragment;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

public class SessionsManagerActivity extends ThemedActivity {

    /**
     * List fragment; created once in onCreate and reused by every later replace, so it is never
     * recreated on rotation.
     */
    private SessionsFragment homeFragment;
    /**
     * Replaced with a fresh instance on every updateContent call, so any reference to the old
     * editor is dropped on a configuration change.
     */
    private SessionFragment sessionFragment;
    private Toolbar toolbar;
    private FrameLayout detailContainer;
    private boolean twoPane = false;
    private boolean sessionOpen = false;
    /**
     * Id of the open session, or -1 when none is open; openSession(-1) also stores -1, which is
     * how a new, unsaved session is represented.
     */
    public long currentSessionId = -1;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recompute the pane mode before rebuilding, because the activity handles this change
        // itself and the layout is not inflated again.
        updateLayoutMode();
        updateContent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_sessions_manager);
        toolbar = findViewById(ResourceIds.toolbar);
        homeFragment = new SessionsFragment();
        detailContainer = findViewById(ResourceIds.detail_container);
        updateLayoutMode();
        updateContent();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Mutating before tinting gives this icon its own drawable state, so the color filter does
        // not leak to other users of the same drawable resource.
        getMenuInflater().inflate(MenuRes.sessions_manager, menu);
        MenuItem addItem = menu.findItem(ResourceIds.action_add_session);
        Drawable icon = addItem.getIcon();
        if (icon != null) {
            icon.mutate();
            icon.setColorFilter(ContextCompat.getColor(this, ColorRes.toolbar_icon_tint), PorterDuff.Mode.SRC_ATOP);
            menu.findItem(ResourceIds.action_add_session).setIcon(icon);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button resets the title and leaves the open session.
        if (id == android.R.id.home) {
            setToolbarTitle("Session Manager");
            goBack();

        } else if (id == ResourceIds.action_add_session) {
            // Handle add session action
            if (sessionOpen) {
                sessionFragment.save(false);
                if (twoPane) {
                    homeFragment.loadSessions();
                }
                showSessionOpenMessage();
            } else {
                // Id -1 asks the editor to start a new session rather than load an existing one.
                openSession(-1);
                setToolbarTitle("Create Session");

            }
        }
        return false;
    }

    public void goBack() {
        // Only in single-pane mode with a session shown does back stay in the activity, putting
        // the list back into the container the editor was using; otherwise the normal back
        // handling runs.
        if (!sessionOpen || twoPane) {
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            getSupportFragmentManager().beginTransaction().replace(ResourceIds.list_container, homeFragment).commit();
        }
        // Cleared in every branch, so after going back no session counts as open.
        sessionOpen = false;
        currentSessionId = -1;
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void openSession(long sessionId) {
        // The editor is attached only when it is not already showing; an editor that is already
        // added just loads the new id in place.
        if (!sessionOpen || sessionFragment.isDetached() || !sessionFragment.isAdded()) {
            // In two-pane mode the editor fills the right-hand pane; in single-pane mode it takes
            // the list's place.
            int containerId = twoPane ? ResourceIds.detail_container : ResourceIds.list_container;
            getSupportFragmentManager().beginTransaction().replace(containerId, sessionFragment).commit();
        }
        sessionFragment.loadSession(sessionId);
        currentSessionId = sessionId;
        sessionOpen = true;
    }

    private void updateContent() {
        // An open editor is removed first and the flag cleared, so openSession below will attach
        // the new instance instead of assuming it is already shown.
        if (sessionFragment != null && sessionOpen) {
            getSupportFragmentManager().beginTransaction()
                    .remove(sessionFragment)
                    .commit();
            sessionOpen = false;
        }
        sessionFragment = new SessionFragment();
        getSupportFragmentManager().beginTransaction().replace(ResourceIds.list_container, homeFragment).commit();

        if (twoPane) {
            detailContainer.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(ResourceIds.list_container, homeFragment).commit();
        } else {
            // In single-pane mode an existing session (id 0 or more) is reopened after rotation; a
            // new session with id -1 is not, so the list is shown instead.
            if (currentSessionId > -1) {
                openSession(currentSessionId);
            } else {
                getSupportFragmentManager().beginTransaction().replace(ResourceIds.list_container, homeFragment).commit();
            }
            detailContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Example: landscape on a normal, large or xlarge screen gives two panes; portrait, or
     * landscape on a small screen, gives one pane.
     */
    private void updateLayoutMode() {
        int orientation = getResources().getConfiguration().orientation;
        int screenSize = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        twoPane = orientation == Configuration.ORIENTATION_LANDSCAPE &&
                (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL
                        || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE
                        ||
                        screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    private void showSessionOpenMessage() {
        Toast.makeText(
                this,
                "A session is open, go to previous screen to create a new session",
                Toast.LENGTH_LONG
        ).show();
    }

}
