/*
 * Runs a first-launch setup that shows four fragments, one at a time, in a single container, with
 * Next and Back buttons and currentStep as the index into the fragment list. Next clicks go
 * through onNextClicked, which advances with showNextPage or, once setupComplete is set, opens a
 * permission dialog. The unit page also reports each change through onSettingsChanged.
 * finishWelcome stores the choices and the welcome flag and marks setup complete, and granting
 * every requested permission closes this screen and opens the main activity. The step and the
 * cached choices are saved across recreation.
 */
package com.pa.weatherapps.welcome;

import app.log.DebugLog;
import app.log.AppPrefs;

import pages.PhotosetResult;
import pages.FinalFragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;
import com.pa.weatherapps.helpers.AppPreferences;
import com.pa.weatherapps.calculators.CalculatorFragment;
import com.pa.weatherapps.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import res.Ids;
import res.Layouts;
import res.Strings;

public class NewWelcomeActivity extends AppCompatActivity implements UnitPreferencesFragment.SettingsChangeListener {

    private LinearLayout rootLayout;

    /**
     * Index into fragments of the page on screen; showNextPage, goBack and onNextClicked compare
     * it with 0, 1, 2 and the last index to decide what happens next.
     */
    private int currentStep = 0;
    private List<Fragment> fragments;
    private Button nextButton, backButton;
    private FragmentManager fragmentManager;
    private final static int REQUEST_PERMISSION = 162;

    private String initialButtonText;
    private String finishButtonText;
    /**
     * When true, Next opens the permission dialog instead of advancing. finishWelcome sets it;
     * goBack clears it, and so does onSettingsChanged when tips are on.
     */
    private boolean setupComplete = false;
    /**
     * Starts as the metric string in onCreate and is then overwritten from the unit page;
     * finishWelcome matches it against the metric and imperial strings.
     */
    private String selectedUnit;

    /**
     * Cached copies of the unit page's switches, refreshed in applyTwoPageSettings and
     * onSettingsChanged; showNextPage uses them to decide at which step setup ends.
     */
    private boolean droneEnabled=false, tipsEnabled = false;

    /**
     * Example from step 2: the first decrement gives 1, so the else branch drops it to 0, and
     * showNextPage raises it back to 1 and shows page 1, calling finishWelcome again if drone is
     * off.
     */
    private void goBack(View view){
        currentStep--;
        setupComplete = false;
        nextButton.setText(initialButtonText);


        // Step 0 is re-added with showCurrentFragment, which uses replace and the fixed
        // tag "TAG1".
        if(currentStep == 0){
            backButton.setVisibility(View.INVISIBLE);
            showCurrentFragment();
        }else{
            // step back once more because showNextPage advances before showing
            currentStep--;
            showNextPage();
        }

    }

    /**
     * Used below Android 10 (Q), where storage is asked for together with location; the answer
     * arrives in onRequestPermissionsResult under REQUEST_PERMISSION.
     */
    private void requestLocationAndStorage(DialogInterface dialog, int which) {

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_PERMISSION);
    }

    /**
     * Used from Android 10 on, asking only for the two location permissions.
     */
    private void requestLocationOnly(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_PERMISSION);
    }

    /**
     * Increments first and then shows the new step, so a caller that wants step n leaves
     * currentStep at n-1. Each page replaces the previous one and goes on the back stack, and past
     * the last index nothing is shown. With four pages, setup ends while the page stays visible on
     * reaching step 1 with drone off, step 2 with tips off, or step 3.
     */
    private void showNextPage(){

        if(++currentStep > 0){
            backButton.setVisibility(View.VISIBLE);
        }

        if(currentStep < fragments.size()) {

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(Ids.fragment_container, fragments.get(currentStep), "TAG" + currentStep);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();


            if (currentStep == 1) {

                if (!droneEnabled) {

                    finishWelcome();

                }
            } else if (currentStep == 2 && !tipsEnabled) {
                finishWelcome();
            }else if(currentStep == fragments.size()-1){
                finishWelcome();
            }
        }

    }

    /**
     * The API level decides which request the positive button makes. There is no negative button,
     * so a dismissed dialog leaves setup complete and the next Next click opens it again.
     */
    private void showPermissionDialog() {


        AlertDialog.Builder dialog;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(Strings.permission_dialog_title))
                    .setMessage(getString(Strings.permission_dialog_message))
                    .setPositiveButton(getString(Strings.permission_dialog_button), (dialog1, which) -> requestLocationAndStorage(dialog1, which));

        }else{
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(Strings.permission_dialog_title))
                    .setMessage(getString(Strings.permission_dialog_message))
                    .setPositiveButton(getString(Strings.permission_dialog_button), (dialog1, which) -> requestLocationOnly(dialog1, which));

        }
        dialog.create().show();
    }

    /**
     * Reads the unit page's choices before moving on. The increment inside showNextPage moves
     * one page, so from step 1 the flow lands on step 2.
     */
    private void applyTwoPageSettings(){
        UnitPreferencesFragment page = (UnitPreferencesFragment) fragments.get(1);

        tipsEnabled = page.isTipsEnabled();
        droneEnabled = page.isDroneEnabled();
        selectedUnit = page.getSelectedUnit();

        if(page.isTipsEnabled()) {
            showNextPage();
        }
        else {
            finishWelcome();
        }

    }

    /**
     * Persists the welcome flag, clears the pending-update flag, and saves the unit with a drone
     * yes/no label plus the three unit keys. It can run several times in one session, because each
     * settings change with tips off calls it, and each run rewrites the same keys.
     */
    private void finishWelcome(){
        nextButton.setText(finishButtonText);
        setupComplete = true;


        AppPreferences.getInstance(this).putBoolean("isWelcomeScreenLoadedTwo", true);
        AppPrefs pref = new AppPrefs(this);
        pref.setAppUpdate341Pending(false);

        String wr = (droneEnabled) ? getResources().getString(Strings.drone_yes) : getResources().getString(Strings.drone_no);
        DebugLog.log("NewWelcomeActivity", "unit_selected", ":"+selectedUnit);
        pref.saveUserPreference(getResources().getString(Strings.user_pref_key), getResources().getString(Strings.user_pref_label), selectedUnit, wr);

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        // Only the metric and imperial strings write unit keys. The unit_default string, which the
        // page returns when no radio is checked, leaves those keys as they were.
        if (selectedUnit.equals(getString(Strings.unit_metric))) {
            editor.putString(getString(Strings.pref_unit_key_primary), getString(Strings.metric_value_primary)).apply();
            editor.putString(getString(Strings.pref_unit_key_secondary), getString(Strings.metric_value_secondary)).apply();
            editor.putString(getString(Strings.pref_unit_key_tertiary), getString(Strings.metric_value_tertiary)).apply();
        } else if (selectedUnit.equals(getString(Strings.unit_imperial))) {
            editor.putString(getString(Strings.pref_unit_key_primary), getString(Strings.imperial_value_primary)).apply();
            editor.putString(getString(Strings.pref_unit_key_secondary), getString(Strings.imperial_value_secondary)).apply();
            editor.putString(getString(Strings.pref_unit_key_tertiary), getString(Strings.imperial_value_tertiary)).apply();
        }

    }

    /**
     * The retry action reopens the permission dialog. The snackbar's text view is looked up by the
     * Material library's id so it can be recolored.
     */
    private void showPermissionError(String permission){
        Snackbar snackbar = Snackbar.make(rootLayout,
                getString(Strings.permission_error_prefix) + " " + permission + getString(Strings.permission_error_suffix),
                Snackbar.LENGTH_LONG).setAction("RETRY1", view -> onRetryClicked(view));
        snackbar.setActionTextColor(Color.RED);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }
    /**
     * finish only takes effect after this method returns, so the main activity is still started.
     */
    private void launchMain(){
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onAttachFragment(android.app.Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    /**
     * From any later step, Back retraces a page through goBack instead of popping the fragment
     * back stack; the activity closes only at step 0.
     */
    @Override
    public void onBackPressed() {
        if (currentStep > 0) {
            goBack(backButton);
        } else {
            finish();
        }
    }

    private void showCurrentFragment(){

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(Ids.fragment_container, fragments.get(currentStep), "TAG1");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * List order fixes the step numbers: 0 PhotosetResult, 1 unit page, 2 CalculatorFragment, 3
     * FinalFragment. The casts of index 1 depend on it, and the unit page gets this activity as
     * its listener.
     */
    private void initFragments(){

        fragments = new ArrayList<>();

        fragments.add(new PhotosetResult());

        fragments.add(new UnitPreferencesFragment(this));

        fragments.add(new CalculatorFragment());
        fragments.add(new FinalFragment());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_new_welcome);

        initialButtonText = getResources().getString(Strings.button_next);
        finishButtonText = getResources().getString(Strings.button_finish);
        selectedUnit = getResources().getString(Strings.unit_metric);

        // Updates the security provider through Google Play services. On either failure onCreate
        // returns before the buttons get listeners or any page is added.
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            GoogleApiAvailability.getInstance().showErrorNotification(this,
                    e.getConnectionStatusCode());
            return;
        } catch (GooglePlayServicesNotAvailableException e) {
            return;
        }

        fragmentManager = getSupportFragmentManager();

        nextButton = findViewById(Ids.next_button);
        backButton = findViewById(Ids.back_button);
        rootLayout = findViewById(Ids.root_layout);

        nextButton.setOnClickListener(view -> onNextClicked(view));
        backButton.setOnClickListener(view -> goBack(view));

        initFragments();
        // After a rotation the system has put back the page shown: the flow goes on from it, with
        // the step and choices saved in onSaveInstanceState, instead of adding page 0 again.
        Fragment shown = fragmentManager.findFragmentById(Ids.fragment_container);
        if (shown == null) {
            showCurrentFragment();
        } else {
            currentStep = savedInstanceState.getInt("currentStep");
            setupComplete = savedInstanceState.getBoolean("setupComplete");
            droneEnabled = savedInstanceState.getBoolean("droneEnabled");
            tipsEnabled = savedInstanceState.getBoolean("tipsEnabled");
            selectedUnit = savedInstanceState.getString("selectedUnit");
            // Swaps in the restored instance, so casts of index 1 read the fragment whose views
            // are on screen rather than the unattached one from initFragments.
            fragments.set(currentStep, shown);
            backButton.setVisibility(currentStep > 0 ? View.VISIBLE : View.INVISIBLE);
            nextButton.setText(setupComplete ? finishButtonText : initialButtonText);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentStep", currentStep);
        outState.putBoolean("setupComplete", setupComplete);
        outState.putBoolean("droneEnabled", droneEnabled);
        outState.putBoolean("tipsEnabled", tipsEnabled);
        outState.putString("selectedUnit", selectedUnit);
    }

    private void onRetryClicked(View view){
        showPermissionDialog();
    }


    /**
     * Step 0 advances directly, and step 1 first reads the unit page's choices. Later steps
     * advance only while tips are on; otherwise setup ends in place.
     */
    private void onNextClicked(View view){
        if (setupComplete) {
            showPermissionDialog();
        }
        else{
            if(currentStep == 0 ){
                showNextPage();
            }else if(currentStep == 1 ){
                applyTwoPageSettings();
            }else{
                if(tipsEnabled){
                    showNextPage();
                }else{
                    finishWelcome();
                }
            }
        }

    }

    /**
     * Scans results in request order and stops at the first denial. Index 0 is fine location, so
     * it gets the location message and any later index gets the storage message. i reaches the
     * array length only when the loop found no denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case REQUEST_PERMISSION:
                int i;
                for (i = 0; i < grantResults.length; i++) {
                    // Check if current permission is granted or not
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // Display error snack bar according to permission
                        if (i == 0) {
                            showPermissionError("Access Location");
                        } else {
                            showPermissionError("Write External Storage");
                        }
                        break;
                    }
                }
                // Check if all the permissions granted , go to main activity
                if (i == grantResults.length)
                    launchMain();

                break;
        }
    }

    /**
     * Called by the unit page on every spinner, switch or radio change. With tips on, a finished
     * setup is reopened so Next moves on; with tips off, setup finishes at once and the next Next
     * click asks for permissions.
     */
    @Override
    public void onSettingsChanged() {

        UnitPreferencesFragment page = (UnitPreferencesFragment) fragments.get(1);

        tipsEnabled = page.isTipsEnabled();
        droneEnabled = page.isDroneEnabled();
        selectedUnit = page.getSelectedUnit();
        if(page.isTipsEnabled()) {

            setupComplete = false;
            nextButton.setText(initialButtonText);
        }
        else {
            finishWelcome();
        }
    }
}
