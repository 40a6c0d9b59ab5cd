/*
 * Lets the user pick a photoset from a spinner and shows its photos in a two-column grid. onCreate
 * finds the views and calls setupSpinner, which fills the list of InspirePhotoset entries and
 * attaches the selection listener. setupSpinner then preselects the entry that findSelectedIndex
 * picks from the user's stored photographer type and the current weather condition. Each selection
 * saves the photoset id to preferences, sends a data-updated broadcast within this package and
 * calls loadPhotoset, which fetches the photos through InspirePortfolioApi. Tapping a photo passes
 * the whole list as JSON, plus the tapped position, to InspireImageActivity.
 */
package com.pa.weatherapps.inspire;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.ThemedActivity;
import app.api.InspirePortfolioApi;
import app.database.WeatherDatabase;
import app.log.WeatherIconMapper;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.ui.PhotoAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pa.paforecast.model.MyForecast;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.ForecastHelper;
import com.pa.weatherapps.helpers.WeatherUtilities;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class InspireMainActivity extends ThemedActivity {
    
    /**
     * Static, so it is shared across instances; onCreate resets it and each successful load
     * replaces it.
     */
    public static ArrayList photos;
    private RecyclerView recyclerView;
    private Spinner spinner;
    private ProgressBar progressBar;
    private CardView cardView;
    /**
     * Filled once by setupSpinner; the spinner adapter and findSelectedIndex both read it by
     * position.
     */
    private final ArrayList categories = new ArrayList();
    
    private InspirePhotoset selected;
    
    /**
     * Returns the spinner index to preselect. Returns 0 when there is no user data or when the
     * first photographer type matches no category.
     */
    private int findSelectedIndex() {
        WeatherDatabase db = new WeatherDatabase(this);
        Cursor c = db.getUserDataCursor();
        
        String photographerTypes = null;
        // Default used when there is no location or no forecast; a non-null forecast replaces it
        // with its icon category.
        String condition = "Clear";
        int selectedIndex = 0;
        
        // Only the last user-data row is read.
        if (c.moveToLast()) {
            photographerTypes = c.getString(
                    c.getColumnIndex("photographer_types"));
            
            int locationId = c.getInt(c.getColumnIndex("location_id"));
            Cursor locationCursor = db.getLocationCursor(locationId);
            
            if (locationCursor.moveToFirst()) {
                
                String lat = locationCursor.getString(
                        locationCursor.getColumnIndex("latitude"));
                String lng = locationCursor.getString(
                        locationCursor.getColumnIndex("longitude"));
                
                // Empty coordinates skip the forecast lookup and leave the condition at Clear; a
                // non-numeric string would make parseDouble throw.
                if (!lat.isEmpty() && !lng.isEmpty()) {
                    
                    double la = Double.parseDouble(lat);
                    double ln = Double.parseDouble(lng);
                    
                    LatLng location = new LatLng(la, ln);
                    
                    ForecastHelper fc = new ForecastHelper(this, location);
                    MyForecast f = fc.getLastValidForecast();
                    
                    if (f != null) {
                        condition = WeatherIconMapper.toIconCategory(f.getCurrently().getIcon());
                    }
                }
            }
            
            locationCursor.close();
        }
        
        c.close();
        db.close();
        
        if (photographerTypes != null) {
            // Only the first tag counts, and it must parse as an int or parseInt throws
            // NumberFormatException.
            String slected = WeatherUtilities.splitTags(photographerTypes)[0];
            int categoryId = Integer.parseInt(slected);
            InspirePhotoset selectedItem = null;
            
            // Prefer a photoset of the user's type that matches all or the current conditions
            for (int i = 0; i < categories.size(); i++) {
                
                InspirePhotoset cat = (InspirePhotoset) categories.get(i);
                
                if (cat.getCategoryId() == categoryId) {
                    // Example: with category 1 and condition Fog, index 3 (Clear + Sunny) is first
                    // kept, then index 4 (Fog) matches and the loop stops. With category 2, the
                    // ALL entry at index 9 matches at once.
                    if (cat.getName().contains("ALL") || cat.getName().contains(condition)) {
                        selectedItem = cat;
                        break;
                    }
                    // A same-category entry that does not match is kept as a fallback and
                    // overwritten by later ones. With category 1 and a condition that no name
                    // contains, the result is index 8 (Sunrise + Sunset).
                    selectedItem = cat;
                }
            }
            
            if (selectedItem != null) {
                // indexOf uses InspirePhotoset.equals, which compares all three fields; every
                // entry has a distinct photoset id, so this finds the entry's own position.
                selectedIndex = categories.indexOf(selectedItem);
            }
        }
        
        return selectedIndex;
    }
    
    private void setupSpinner() {
        
        // The third argument is the category id that findSelectedIndex compares with the first
        // photographer type. The name is what findSelectedIndex searches for ALL or the condition
        // text.
        categories.add(new InspirePhotoset(
                "Action/Sports - ALL", "72157663632177597", 5
        ));
        
        categories.add(new InspirePhotoset(
                "Aerial - ALL", "72157663631759027", 4
        ));
        
        categories.add(new InspirePhotoset(
                "Astrophotography - Night", "72157663631501207", 6
        ));
        
        categories.add(new InspirePhotoset(
                "Landscape/Travel - Clear + Sunny", "72157665672758068", 1
        ));
        
        categories.add(new InspirePhotoset(
                "Landscape/Travel - Fog", "72157663631565447", 1
        ));
        
        categories.add(new InspirePhotoset(
                "Landscape/Travel - Night", "72157663631501177", 1
        ));
        
        categories.add(new InspirePhotoset(
                "Landscape/Travel - Rain + Storms", "72157690401939042", 1
        ));
        
        categories.add(new InspirePhotoset(
                "Landscape/Travel - Snow", "72157663631183507", 1
        ));
        
        categories.add(new InspirePhotoset(
                "Landscape/Travel - Sunrise + Sunset", "72157690230020092", 1
        ));
        
        categories.add(new InspirePhotoset(
                "Nature/Wildlife - ALL", "72157669497417869", 2
        ));
        
        categories.add(new InspirePhotoset(
                "Portrait/Wedding - Clear + Sunny", "72157663632120087", 0
        ));
        
        categories.add(new InspirePhotoset(
                "Portrait/Wedding - Night", "72157691625426411", 0
        ));
        
        categories.add(new InspirePhotoset(
                "Portrait/Wedding - Rain", "72157692573970454", 0
        ));
        
        categories.add(new InspirePhotoset(
                "Portrait/Wedding - Snow", "72157693346980275", 0
        ));
        
        categories.add(new InspirePhotoset(
                "Portrait/Wedding - Sunset", "72157693151012495", 0
        ));
        
        categories.add(new InspirePhotoset(
                "Real Estate/Architecture - Clear + Sunny", "72157691626127211",
                3
        ));
        
        categories.add(new InspirePhotoset(
                "Real Estate/Architecture - Fog", "72157663631565407", 3
        ));
        
        categories.add(new InspirePhotoset(
                "Real Estate/Architecture - Night", "72157692574663334", 3
        ));
        
        categories.add(new InspirePhotoset(
                "Underwater - ALL", "72157693348452835", 7
        ));
        
        // ArrayAdapter shows each entry through toString, which InspirePhotoset returns as its
        // name.
        ArrayAdapter adapter = new ArrayAdapter(this, LayoutRes.spinner_item, categories);
        
        spinner.setAdapter(adapter);
        
        // Attached before setSelection below, so the preselected entry goes through this listener
        // and starts the first load.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    final AdapterView<?> parent, final View view, final int position, final long id) {
                
                selected = (InspirePhotoset) categories.get(position);
                
                String albumName = selected.getPhotosetId();
                
                // The id is put into the PHOTOSET_NAME preferences file under the key resource
                // before the broadcast is sent.
                SharedPreferences.Editor editor = getSharedPreferences(
                        "PHOTOSET_NAME", MODE_PRIVATE).edit();
                
                editor.putString(getResources().getString(ResourceIds2.photoset_name_key), albumName);
                editor.apply();
                sendDataUpdatedBroadcast();
                loadPhotoset(albumName);
            }
            
            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        
        // findSelectedIndex searches the filled categories list, so it runs only after every entry
        // is added.
        spinner.setSelection(findSelectedIndex());
    }
    
    
    /**
     * Opens the photo submission page in a browser through an ACTION_VIEW intent with the
     * browsable category.
     */
    private void openSubmissionPage(View view) {
        Intent myIntent = new Intent();
        myIntent.setAction(Intent.ACTION_VIEW);
        myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        myIntent.setData(Uri.parse("http://photos-app.example/photo-submission/"));
        
        startActivity(myIntent);
    }
    
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    
    private void sendDataUpdatedBroadcast() {
        // setPackage limits delivery to receivers in this app.
        Intent intent = new Intent("com.pa.weatherapps.ACTION_DATA_UPDATED_INSPIRATION")
                .setPackage(getPackageName());
        sendBroadcast(intent);
    }
    
    /**
     * Shows the progress card, and both API callbacks hide it again; an exception thrown while
     * creating or starting the request is only printed.
     */
    public void loadPhotoset(String photosetId) {
        
        cardView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        
        try {
            
            new InspirePortfolioApi(photosetId, new InspirePortfolioApi.InspireListener() {
                @Override
                public void onError(String message) {
                    showToast(message);
                    progressBar.setVisibility(View.GONE);
                    cardView.setVisibility(View.GONE);
                }
                
                @Override
                public void onSuccess(PhotosetResult result) {
                    progressBar.setVisibility(View.GONE);
                    cardView.setVisibility(View.GONE);
                    showToast(result.toString());
                    
                    // Replaces the static list, so the click handler below serializes the photos
                    // of this photoset.
                    photos = result.getPhotoset().getPhoto();
                    
                    recyclerView.setLayoutManager(new GridLayoutManager(
                            InspireMainActivity.this, 2));
                    recyclerView.setAdapter(new PhotoAdapter(photos,
                            new PhotoAdapter.OnPhotoClickListener() {
                                @Override
                                public void onPhotoClick(int position) {
                                    Intent intent = new Intent(InspireMainActivity.this,
                                            InspireImageActivity.class);
                                    
                                    // TypeToken keeps the List<InspirePhoto> element type for
                                    // Gson, which the raw list alone does not carry.
                                    Type type = new TypeToken<List<InspirePhoto>>() {
                                    }.getType();
                                    Gson gson = new Gson();
                                    String json = gson.toJson(photos, type);
                                    
                                    // The receiving activity gets the full list and the tapped
                                    // index rather than a single photo.
                                    intent.putExtra("photos", json);
                                    intent.putExtra("position", position);
                                    startActivity(intent);
                                }
                            }));
                }
            }).getInspirePortfolio();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_inspire_main);
        
        // Reset on each create, so a list from an earlier instance is not passed on before the
        // first load finishes.
        photos = new ArrayList();
        
        progressBar = findViewById(ResourceIds.progress_bar);
        cardView = findViewById(ResourceIds.progress_card);
        recyclerView = findViewById(ResourceIds.recycler_view);
        spinner = findViewById(ResourceIds.photoset_spinner);
        
        findViewById(ResourceIds.header_background).setBackgroundColor(
                ColorPrefs.getSecondaryColor(this));
        
        // The views must be found first, because the selection made in setupSpinner calls
        // loadPhotoset, which uses the progress views and the grid.
        setupSpinner();
        findViewById(ResourceIds.submit_button).setOnClickListener(
                v -> openSubmissionPage(v));
    }
}
