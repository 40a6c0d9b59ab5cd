// Stand-in for the Onboarder library's page: the title, description, image and colours of one intro page.
package com.chyrta.onboarder;

/**
 * One page of an OnboarderActivity. Colours are colour resource ids; 0 keeps the default.
 */
public class OnboarderPage {

    final String title;
    final String description;
    final int imageResourceId;
    int titleColor;
    int descriptionColor;
    float titleTextSize;
    int backgroundColor;

    public OnboarderPage(String title, String description, int imageResourceId) {
        this.title = title;
        this.description = description;
        this.imageResourceId = imageResourceId;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setDescriptionColor(int descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public void setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
