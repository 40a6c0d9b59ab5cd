/*
 * Shows a two-page onboarding sequence built with the Onboarder library. Each page gets a string
 * title, a description and a drawable, plus a shared text color, a shared title size and its own
 * background color, and then the list is handed to the library with setOnboardPagesReady.
 */
package com.pa.weatherapps.upgrade;

import android.os.Bundle;

import com.chyrta.onboarder.OnboarderActivity;
import com.chyrta.onboarder.OnboarderPage;

import java.util.ArrayList;
import java.util.List;

import app.res.ColorRes;
import app.res.DrawableRes;
import res.StringRes;

public class UpgradeIntroActivity extends OnboarderActivity{

    List pages;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pages = new ArrayList<>();

        OnboarderPage onboarderPage1 = new OnboarderPage(getString(StringRes.upgrade_intro_title_1), getString(StringRes.upgrade_intro_text_1), DrawableRes.upgrade_intro_image_1);
        OnboarderPage onboarderPage2 = new OnboarderPage(getString(StringRes.upgrade_intro_title_2), getString(StringRes.upgrade_intro_text_2), DrawableRes.upgrade_intro_image_2);


// Title and description colors

        onboarderPage1.setTitleColor(ColorRes.intro_text);
        onboarderPage1.setDescriptionColor(ColorRes.intro_text);

        onboarderPage2.setTitleColor(ColorRes.intro_text);
        onboarderPage2.setDescriptionColor(ColorRes.intro_text);

// Title font size

        onboarderPage1.setTitleTextSize(16f);
        onboarderPage2.setTitleTextSize(16f);

        onboarderPage1.setBackgroundColor(ColorRes.intro_background_1);
        onboarderPage2.setBackgroundColor(ColorRes.intro_background_2);

        pages.add(onboarderPage1);
        pages.add(onboarderPage2);

        // Each page must be fully configured before this call hands the list to the library.
        setOnboardPagesReady(pages);


    }

    @Override
    public void onFinishButtonPressed() {

        // Finishing closes this activity, returning to the screen that started it.
        this.finish();
    }

    @Override
    public void onSkipButtonPressed() {
        super.onSkipButtonPressed();
    }
}
