/*
 * Applies a user-chosen color to the status bar and toolbar of every subclass, and wires the
 * toolbar's up arrow to back navigation. onCreate reads the color into themeColor. The overridden
 * setContentView then installs the layout's toolbar as the action bar and tints it from that
 * field, so subclasses must call setContentView only after super.onCreate has run.
 */
package app.activity;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.WeatherUtilities;

import java.util.Objects;

import app.res.ResourceIds;

public abstract class ThemedActivity extends BaseActivity {
    private int themeColor;

    private void goBack() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        themeColor = ColorPrefs.getSecondaryColor(this);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(themeColor);
    }

    /**
     * Returns true for every item, so menu handling never falls through to the superclass; only
     * the home item triggers back navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
        }
        return true;
    }

    /**
     * Any failure, such as a background that is not a GradientDrawable, is swallowed and the
     * button keeps its current color.
     */
    public void applyButtonColor(Button button){
        try{
            ((GradientDrawable)button.getBackground()).setColor(ColorPrefs.getPrimaryColor(this));
        }catch(Exception e){
            //do nothing
        }
    }

    /**
     * Throws NullPointerException when no support action bar has been set.
     */
    public void setActionBarTitle(String title){
        Objects.requireNonNull(getSupportActionBar()).setTitle(title);
    }

    @Override
    public void setContentView(int layoutResID){
        super.setContentView(layoutResID);
        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(toolbar != null) toolbar.setBackgroundColor(
                WeatherUtilities.scaleColor(themeColor,0.9f));
    }
}
