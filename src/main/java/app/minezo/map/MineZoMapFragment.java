/*
 * Shows a Google Map inside a child map fragment and draws a map-tile overlay whose opacity the
 * user sets with a popup slider and that is stored in preferences. Once the map is ready, setupMap
 * adds the overlay, registers listeners and starts a location chain. That chain checks location
 * settings, then permissions, then gets a fix and moves the camera. A long press, or the first
 * fix, places a draggable marker with a 25 km circle and may start a twilight lookup that drives a
 * countdown in the status text. Callbacks run in this order: onCreate, onCreateView,
 * onViewCreated, then onMapReady, and later steps rely on fields set by earlier ones.
 */
package app.minezo.map;

import app.map.DateRange;
import app.map.LocationListener;
import app.map.MapFragment;
import app.map.MapMode;
import app.map.OpacityPopup;
import app.map.PreferenceStore;
import app.map.TileImageProvider;

import app.api.LpmTwilightApi;

import app.location.LocationTracker;

import app.log.DebugLog;

import app.res.R;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pa.weatherapps.activity.MineZoMapsActivity;
import com.pa.weatherapps.data.network.ApiClientHolder;
import com.pa.weatherapps.helpers.PermissionHelper;
import com.pa.weatherapps.helpers.WeatherUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the map listener interfaces itself so that setupMap can register this instance for
 * clicks, long clicks, the my-location button and marker drags; onAttach requires the host context
 * to be a LocationListener.
 */
public class MineZoMapFragment extends Fragment implements
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerDragListener,
        GoogleMap.OnMarkerClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback
{
  private static final String TAG = "LPMTilesMapFragment123";
  private GoogleMap map;
  private MapFragment mapFragment;
  /**
   * Built from tileProvider in setupMap and null until the map is ready, so every use checks for
   * null before clearing its tile cache.
   */
  private TileOverlay mineZoOverlay;
  private LinearLayout layersPanel;
  private Button mapTypeButton;
  private ImageButton layersButton;
  private ImageButton myLocationButton;
  private LocationListener listener;
  private PreferenceStore preferences;
  /**
   * Removed and reset to null by clearSelection; onMyLocationButtonClick also removes it when
   * present.
   */
  private Marker selectedMarker;
  private Circle selectedCircle;
  /**
   * Point used for the last twilight lookup; updateLastLocation replaces it only on first use or
   * after a move of more than 25 km, which limits how often runLPMUpdateInfoTask is called.
   */
  private Location lastLocation = null;
  /**
   * Raw list of MapLocationMarker objects, so reads need a cast; every path that adds to it clears
   * it first, so it holds at most one entry.
   */
  private final List searchMarkers = new ArrayList<>(1);
  /**
   * Holds the overlay opacity value: loaded from preferences with default 50, passed to the popup
   * and the tile provider, and overwritten by onRadiusChanged.
   */
  private int searchRadiusKm = 50;
  private final Boolean zoomLimited = false;
  private TextView statusText, permissionText;
  /**
   * The single live status countdown; it is cancelled before a new twilight result replaces it and
   * when the view is destroyed.
   */
  private CountDownTimer countDownTimer;
  /**
   * Gates marker placement in onMapLongClick; every path shown here sets it to true.
   */
  private Boolean searchEnabled = true;
  private TileImageProvider tileProvider;
  private OpacityPopup popupWindow;
  private LocationTracker locationHelper;
  /**
   * Launches the location permission request; its result is delivered to onPermissionResult.
   */
  private ActivityResultLauncher permissionLauncher;
  
  public MineZoMapFragment()
  {
    super();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (requireActivity() != null) {
      // Preferences are created here, before any view callback, because setupPopup,
      // onMenuItemSelected, onRadiusChanged and setupMap all read or write them.
      preferences = new PreferenceStore(requireActivity().getApplicationContext());
      searchRadiusKm = preferences.getOpacity(50);
    }

    // AndroidX requires registerForActivityResult to be called before the fragment is started, so
    // the launcher is registered here instead of when permission is first needed.
    registerPermissionLauncher();
    checkMapVersion();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.light_pollution_map_view, container, false);

    // bindViews must run here because setupListeners and setupPopup in onViewCreated use the
    // buttons it finds.
    enableSearch();
    bindViews(view);
    return view;
  }
  
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    setupListeners();
    setupPopup();
    // Runs last so the map callbacks can rely on the views, listeners and popup already being set
    // up.
    setupMapFragment();
  }
  
  private void checkMapVersion()
  {
    Log.e(TAG, "checkMapVersion:");
    try {
      // Asynchronous request: when a response arrives and the feature preference check returns
      // false, it clears the image loader's disk and memory caches and the overlay tile cache, so
      // tiles are fetched again.
      ApiClientHolder.getInstance().getMapVersion(new Callback() {
        @Override
        public void onResponse(Call call, Response response) {
          NullChecks.checkIsNull(response.body());
          if(!preferences.isMapFeatureEnabled(null)){
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            if(mineZoOverlay != null) {
              mineZoOverlay.clearTileCache();
            }
          }
        }
        
        @Override
        public void onFailure(Call call, Throwable t) {
          Log.e(TAG, "checkMapVersion:failure"+ t);
        }
      });
    }catch (Exception e) {
      Log.e(TAG, "checkMapVersion:Ex"+ e.getLocalizedMessage());
    }
  }
  
  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    try {
      // The cast fails fast at attach time, so notifyMarkerSelected can later call the listener
      // without a type check.
      listener = (LocationListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context + " must implement OnFragmentInteractionListener");
    }
  }
  
  @Override
  public void onDetach() {
    super.onDetach();
    // Setting the listener to null makes notifyMarkerSelected skip reporting once the fragment is
    // detached.
    listener = null;
  }

  @Override
  public void onDestroyView() {
    // Cancelling stops onTick and onFinish from writing to statusText or calling requireContext
    // after the view is gone.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    super.onDestroyView();
  }


  
  /**
   * Splits milliseconds by repeated division and remainder, but the returned text shows only
   * hours, minutes and seconds: 3,723,000 ms gives 0 days, then 1 hour with 123,000 left, then 2
   * minutes with 3,000 left, then 3 seconds, so "01:02:03". Returns null only if formatting
   * throws.
   */
  private String formatDuration(long timeInMillis) {
    try {
      // Calculate days, hours, minutes, and seconds
      long days = timeInMillis / (1000 * 60 * 60 * 24);
      timeInMillis %= (1000 * 60 * 60 * 24);
      
      long hours = timeInMillis / (1000 * 60 * 60);
      timeInMillis %= (1000 * 60 * 60);
      
      long minutes = timeInMillis / (1000 * 60);
      timeInMillis %= (1000 * 60);
      
      long seconds = timeInMillis / 1000;
      
    
      // Format the result
      return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
    catch (Exception e) {
      Log.i(TAG, e.toString());
    }
    return null;
  }
  
  
  private void setupListeners() {
    myLocationButton.setOnClickListener(this::onLocateClicked);
  }
  
  private void bindViews(View view) {
    myLocationButton = (ImageButton) view.findViewById(R.id.lookup_location_button);
  
    mapTypeButton = (Button) view.findViewById(R.id.button_map_type);
    // Setup map type button to show style menu on click
    mapTypeButton.setOnClickListener(v -> showMapTypeMenu(v));
  
    // Initially hide the layers panel
    layersPanel = (LinearLayout) view.findViewById(R.id.layer_list_panel);
    // The panel starts hidden so that updateLayersIcon in setupMap picks the closed icon.
    layersPanel.setVisibility(View.GONE);
  
    // Setup layer button toggle
    layersButton = (ImageButton) view.findViewById(R.id.button_layer_toggle);
    layersButton.setOnClickListener(v -> toggleLayersPanel(v));
  
    // The map is delivered later by getMapAsync, so these controls stay hidden until setupMap
    // makes them visible.
    if (map == null) {
      mapTypeButton.setVisibility(View.GONE);
      layersButton.setVisibility(View.GONE);
    }
  
    statusText = (TextView) view.findViewById(R.id.status_text);
    permissionText = (TextView) view.findViewById(R.id.status_text2);
  
   
    // This button toggles the opacity popup rather than a checkbox.
    ImageButton checkboxButtons = (ImageButton) view.findViewById(R.id.layer_lightpoll);
    checkboxButtons.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        togglePopup(view);
      }
    });
  }
  
  private void setupPopup() {
    // The popup starts at the stored opacity, and each change goes through onRadiusChanged, which
    // saves it and redraws tiles.
    popupWindow = new OpacityPopup(requireActivity(), searchRadiusKm, new OpacityPopup.OpacityListener() {
      public void onOpacityChanged(int newValue) {
        onRadiusChanged(newValue);
      }
    });
  }
  
  private void enableSearch() {
    searchEnabled = true;
  }
  

  
  /**
   * If search is off, it is turned back on; otherwise the existing search marker is removed first,
   * which needs the map. In both cases the user is told to tap to place a marker, except when
   * search is already on and the map is not ready, where nothing happens.
   */
  private void onLocateClicked(View v) {
    if (!searchEnabled) {
      enableSearch();
      showToast(getResources().getString(R.string.map_tap_marker_to_place));
    }
    else {
      if (map == null)
        return;
      
      if (searchMarkers != null) {
        for (int i = 0; i < searchMarkers.size(); i++)
          ((MapLocationMarker) searchMarkers.get(i)).removeFromMap();
        searchMarkers.clear();
      }
      enableSearch();
      showToast(getResources().getString(R.string.map_tap_marker_to_place));
    }
  }
  
  private void onRadiusChanged(int newValue) {
    searchRadiusKm = newValue;
    preferences.setOpacity(newValue);
    // Before the map is ready the value is only stored; setupMap later passes searchRadiusKm to
    // the new tile provider.
    if (tileProvider != null) {
      tileProvider.setOpacity(newValue);
      // Clearing the tile cache makes the overlay request its tiles again, so the new opacity
      // shows at once.
      refreshOverlay();
    }
  }
  
  
  private void toggleLayersPanel(View view) {
    if (layersPanel.getVisibility() == View.GONE) {
      layersPanel.setVisibility(View.VISIBLE);
    }
    else {
      layersPanel.setVisibility(View.GONE);
    }
    updateLayersIcon();
  }
  
  private void updateLayersIcon() {
    // Chooses the icon from the current visibility, so it stays right whether it is called after a
    // toggle or from setupMap.
    int iconId = layersPanel.getVisibility() == View.GONE ? R.drawable.ic_layers_closed : R.drawable.ic_layers_open;
    layersButton.setImageResource(iconId);
  }
  
  private void showMapTypeMenu(View anchor) {
    PopupMenu popup = new PopupMenu(requireActivity(), anchor);
    popup.inflate(R.menu.map_type_menu);
    popup.setOnMenuItemClickListener(this::onMenuItemSelected);
    popup.show();
  }
  
  private boolean onMenuItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // -1 means no menu item matched; returning false then leaves the click unhandled.
    int mapType = -1;
    if (itemId == R.id.action_map_hybrid) {
      mapType = com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID;
    }
    else if (itemId == R.id.action_map_normal) {
      mapType = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL;
    }
    else if (itemId == R.id.action_map_satellite) {
      mapType = com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE;
    }
    else if (itemId == R.id.action_map_terrain) {
      mapType = com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN;
    }
    if (mapType >= 0) {
      // The choice is saved before it is applied, so setupMap restores it the next time the map is
      // created, with terrain as the default.
      preferences.setMapType(mapType);
      applyMapType(mapType);
      return true;
    }
    return false;
  }
  
  
  private void applyMapType(int mapType) {
    if (map == null) {
      return;
    }
    map.setMapType(mapType);
    // A label of 0 marks an unknown type, and the button text is then left unchanged.
    int labelRes = 0;
    switch (mapType) {
      case com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL:
        labelRes = R.string.map_style_normal;
        break;
      case com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE:
        labelRes = R.string.map_style_satellite;
        break;
      case com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN:
        labelRes = R.string.map_style_terrain;
        break;
      case com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID:
        labelRes = R.string.map_style_hybrid;
        break;
      default:
        break;
    }
    if (labelRes != 0) {
      mapTypeButton.setText(labelRes);
    }
  }
  
  
  private void registerPermissionLauncher() {
    permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);
  }
  
  /**
   * Fine access wins over coarse access. Fine turns on the my-location layer and asks for a
   * current fix (code 2); coarse alone asks for the last known fix (code 1); neither shows the
   * settings hint and a toast. For example, a result of fine denied and coarse granted leads to
   * requestLocation(1).
   */
  private void onPermissionResult(Map<String, Boolean> result) {
    boolean fineGranted = false;
    boolean coarseGranted = false;
    for (Map.Entry<String, Boolean> entry : result.entrySet()) {
      Log.e(TAG, "initLocationPermission" + entry.getKey());
      if (entry.getKey().equals(permission.ACCESS_FINE_LOCATION) && entry.getValue()) {
        fineGranted = true;
      }
      if (entry.getKey().equals(permission.ACCESS_COARSE_LOCATION) && entry.getValue()) {
        coarseGranted = true;
      }
    }
    if (fineGranted) {
      statusText.setVisibility(View.VISIBLE);
      if (map != null) {
        map.setMyLocationEnabled(true);
      }
      requestLocation(2);
    }
    else if (coarseGranted) {
      statusText.setVisibility(View.VISIBLE);
      requestLocation(1);
    }
    else {
      showPermissionMessage();
      statusText.setVisibility(View.GONE);
      showToast(getResources().getString(R.string.location_permission_no));
    }
    
  }
  
  
  /**
   * The child map fragment is created once and reused. getMapAsync is called only after the
   * child's view exists, and the ready callback stores the map before setupMap uses it.
   */
  private void setupMapFragment() {
    if (mapFragment == null) {
      mapFragment = new MapFragment();
      mapFragment.setViewCreatedListener(new MapFragment.ViewCreatedListener() {
        @Override
        public void onViewCreated() {
          mapFragment.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
              map = googleMap;
              if (map != null)
                setupMap();
            }
          });
        }
      });
    }
    
    // replace, not add, so recreating this fragment's view never stacks a second copy of the map
    // fragment in the container.
    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
    ft.replace(R.id.map, mapFragment);
    ft.commit();
  }
  
  public static MineZoMapFragment newInstance()
  {
    return new MineZoMapFragment();
  }
  
  private void onCameraIdle()
  {
    // Clamps zoom to 16: an idle camera at 17.5 is moved back to 16 on the same target, and the
    // next idle event then passes this check.
    if (map.getCameraPosition().zoom > 16f)// set maximum zoom
    {
      CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 16f);
      map.moveCamera(cu);
    }
    
    if (zoomLimited)
    {
      if (map.getCameraPosition().zoom > 2.75f)// set maximum zoom
      {
        map.animateCamera(CameraUpdateFactory.zoomTo(2.75f));
      }
      else if (map.getCameraPosition().zoom < 0f)// set minimum zoom
      {
        map.animateCamera(CameraUpdateFactory.zoomTo(0f));
      }
    }
  }
  
  @Override
  public void onMarkerDrag(@NonNull Marker marker)
  {
    // Drag start, drag and drag end all route here so the circle follows the marker throughout the
    // drag.
    notifyMarkerMoved(marker);
  }
  
  @Override
  public void onMarkerDragEnd(@NonNull Marker marker)
  {
    notifyMarkerMoved(marker);
    // When the drag ends, the camera re-centres on the marker's final position.
    map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
  }
  
  @Override
  public void onMarkerDragStart(@NonNull Marker marker)
  {
    notifyMarkerMoved(marker);
  }
  
  /**
   * Finds the search marker that owns the dragged map marker; matchesMarker moves that circle's
   * centre as a side effect, and the loop stops at the first match.
   */
  private void notifyMarkerMoved(Marker marker)
  {
    Iterator iterator = searchMarkers.iterator();
    
    // Stops at the first search marker that owns the dragged marker
    while (iterator.hasNext()) {
      MapLocationMarker mapLocationMarker = (MapLocationMarker) iterator.next();
      if (mapLocationMarker.matchesMarker(marker)) {
        break;
      }
    }
  }
  
  /**
   * Registered last in setupMap, so it handles marker taps. Returning true consumes the tap, which
   * stops the map's default info window and camera move, and the marker position goes to the host
   * listener.
   */
  private boolean onInfoMarkerClick(Marker marker)
  {
    if (marker != null)
    {
      notifyMarkerSelected(marker);
      return true;
    }
    return false;
  }
  
  
  private void openAppSettings(View view)
  {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // The package URI opens this app's own details page in system settings, where location
    // permission can be granted after a denial.
    Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
    intent.setData(uri);
    startActivity(intent);
  }
  
  /**
   * Returns the view's bounds in screen pixels, or null for a null view or when getting its
   * location throws NullPointerException.
   */
  private Rect getViewRect(View view)
  {
    Rect rect = null;
    int[] location = new int[2];
    
    if (view == null)
      return rect;
    try
    {
      view.getLocationOnScreen(location);
    }
    catch (NullPointerException e)
    {
      return rect;
    }
    
    rect = new Rect();
    rect.left = location[0];
    rect.top = location[1];
    rect.right = rect.left + view.getWidth();
    rect.bottom = rect.top + view.getHeight();
    
    return rect;
  }
  
  
  
  private boolean updateLastLocation(LatLng location)
  {
    boolean update = false;
    
    if (lastLocation != null)
    {
      // Compared against 25,000, the 25 km noted in the code. The first call always updates; after
      // that a point 30 km away updates and returns true, while one 10 km away keeps the old
      // location and returns false.
      if (WeatherUtilities.distanceBetween(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), location) > 25000.0) // 25km
        update = true;
    }
    else
    {
      update = true;
    }
    
    if (update)
    {
      // The provider name only labels the Location object; only latitude and longitude are read
      // back from it.
      Location newLocation = new Location("gps");
      newLocation.setLatitude(location.latitude);
      newLocation.setLongitude(location.longitude);
      lastLocation = newLocation;
    }
    
    return update;
  }
  
  /**
   * Sizes the popup to 7/8 of the display width and offsets it by 1/16 so it sits centred. On a
   * 1080 px display the width is 945 and x is 67, and the popup appears 10 px below the button's
   * bottom edge. Nothing is shown if the button's bounds are unknown.
   */
  private void togglePopup(View view)
  {
    if (popupWindow != null && popupWindow.isShowing())
    {
      popupWindow.dismiss();
    }
    else
    {
      Rect viewRect = getViewRect(view);
      Point displaySize = getDisplaySize(requireActivity());
      if (viewRect != null)
      {
        popupWindow.setWidth((displaySize.x - (displaySize.x / 8)));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        int x = displaySize.x / 16;
        popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, x, (viewRect.bottom + 10));
      }
    }
  }
  
  private void runLPMUpdateInfoTask()
  {
    Log.d(TAG, "runLPMUpdateInfoTask:");
    // A lookup needs both a stored point and a network connection; otherwise the current countdown
    // keeps running.
    if (lastLocation != null) {
      if (WeatherUtilities.isNetworkAvailable(requireActivity())) {
        // Longitude comes before latitude in this constructor's arguments.
        LpmTwilightApi lpmloader = new LpmTwilightApi(lastLocation.getLongitude(), lastLocation.getLatitude(), new LpmTwilightApi.LpmListener() {
          @Override
          public void onInfoReceived(DateRange dateRange) {
            // Stops the previous countdown before a new one starts, so only one timer writes the
            // status text.
            if (countDownTimer != null) {
              countDownTimer.cancel();
            }
            try {
              Log.d(TAG, "runLPMUpdateInfoTask:onInfoUpdated");
              Date sunburstStartTime = dateRange.startDate;
              Date sunburstEndTime = dateRange.endDate;
              
              // With end 06:00, start 05:00 and now 08:00, neither of the first two tests holds,
              // so the third case counts 06:00 tomorrow minus 08:00, which is 22 hours.
              if(sunburstEndTime != null && sunburstStartTime != null){
                // Get the current time
                Date currentTime = new Date();
                
                // Debugging: Print current time and sunburst times
                Log.d(TAG, "onInfoUpdated:" + currentTime.getTime());
                Log.d(TAG, "onInfoUpdated:" + sunburstEndTime.getTime());
                Log.d(TAG, "onInfoUpdated:" + sunburstStartTime.getTime());
    
    
                // This test comes first, so whenever now is not past the end time the countdown
                // targets the end, even if the start is also still ahead.
                if (currentTime.getTime() <= sunburstEndTime.getTime()){
                  // If the current time is before the sunburst ends, set a countdown for that time
                  long timeDifference = sunburstEndTime.getTime() - currentTime.getTime();
                  String statusMessage = getString(R.string.map_no_sunburst);
                  startCountdown(timeDifference, statusMessage);
                } else if (sunburstStartTime.getTime() > currentTime.getTime()) {
                  // If the current time is after sunburst ends but before it starts, show time until next sunburst start
                  long nextSunburstStart = sunburstStartTime.getTime() - currentTime.getTime();
                  String nextSunburstMessage = getString(R.string.map_on_sunburst);
                  startCountdown(nextSunburstStart, nextSunburstMessage);
                } else {
                  // If the current time is after both times, show time until the same end time on the next day
                  long nextDaySunburstStart = sunburstEndTime.getTime() + TimeUnit.DAYS.toMillis(1) - currentTime.getTime();
                  String statusMessage = getString(R.string.map_no_sunburst);
                  startCountdown(nextDaySunburstStart, statusMessage);
                }
              }
              
            } catch (Exception e) {
              Log.e(TAG , "runLPMUpdateInfoTask:error"+ e.getLocalizedMessage());
            }
          }
          
          @Override
          public void onError(String error) {
            // On error the old countdown stops, so a stale time is not left ticking.
            if (countDownTimer != null) {
              countDownTimer.cancel();
            }
            Log.e(TAG, "runLPMUpdateInfoTask" + error);
          }
        });
        lpmloader.getTwilightData();
      }
    }
  }
  
  /**
   * Counts down the given milliseconds in one-second ticks, writing the title followed by the
   * remaining hh:mm:ss; when it finishes, the status shows the update message.
   */
  private void startCountdown(Long timerId, String title) {
    countDownTimer = new CountDownTimer(timerId,
            1000) {
      @Override
      public void onTick(long millisUntilFinished)
      {
        statusText.setText(title + " " + formatDuration(millisUntilFinished));
      }
      
      @Override
      public void onFinish()
      {
        statusText.setText(requireContext().getResources().getString(R.string.map_update_in));
      }
    }.start();
  }
  
  private void refreshOverlay()
  {
    Log.d(TAG, "refreshOverlay");
    if (mineZoOverlay != null)
    {
      mineZoOverlay.clearTileCache();
    }
  }
  
  /**
   * Runs once the map exists. Without fine permission it launches the request, whose result goes
   * to onPermissionResult; it then restores controls, map type and opacity, adds the overlay and
   * starts the location chain at code 0.
   */
  private void setupMap() {
    if (ContextCompat.checkSelfPermission(requireActivity(), permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      map.setMyLocationEnabled(true);
    }
    else {
      permissionLauncher.launch(new PermissionHelper().getLocationPermissions());
    }
    
    map.setOnCameraIdleListener(() -> onCameraIdle());
    map.setOnMapLongClickListener(this);
    map.setOnMyLocationButtonClickListener(this);
    map.setOnMapClickListener(this);
    map.setOnMarkerDragListener(this);
    map.setOnMarkerClickListener(this);
    mapTypeButton.setVisibility(View.VISIBLE);
    layersButton.setVisibility(View.VISIBLE);
    updateLayersIcon();
    applyMapType(preferences.getMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN));
    // The tile host can be overridden through a system property, with a built-in default.
    String tileHost = System.getProperty("api.base.url", "https://tiles.example/");
    // The first template is filled in per tile with zoom and tile coordinates; the second is a
    // single fixed tile path.
    tileProvider = new TileImageProvider(tileHost + "lptiles2/{zoom}/{x}/{y}.png", tileHost + "lptiles2/free/free.png");
    tileProvider.setAltUrlDisabled(false);
    tileProvider.setOpacity(searchRadiusKm);
    mineZoOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
    // A map holds only one marker click listener, so this replaces the one set a few lines earlier
    // and marker taps go to onInfoMarkerClick.
    map.setOnMarkerClickListener(marker -> onInfoMarkerClick(marker));
    requestLocation(0);
  }
  
  private void showPermissionMessage()
  {
    permissionText.setVisibility(View.VISIBLE);
    permissionText.setText(getResources().getString(R.string.permission_why));
    // Tapping the hint opens the app's system settings page.
    permissionText.setOnClickListener(view -> openAppSettings(view));
  }
  
  private void showToast(String message) {
    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
  }
  
  /**
   * Reached after location settings are confirmed. A nonzero permission code is passed straight to
   * requestLocation, while 0 launches the permission request.
   */
  private void checkLocationPermissions() {
    Log.d(TAG, "checkLocationPermissions:Main");
    int locationReq = new app.location.PermissionHelper().checkPermission(requireActivity());
    if (locationReq != 0) {
      requestLocation(locationReq);
      Log.i(TAG, "onCreateView:checkLocationPermissionFine");
    }
    else {
      Log.d(TAG, "checkLocationPermissions:requestPermissions");
      permissionLauncher.launch(new PermissionHelper().getLocationPermissions());
    }
  }
  
  /**
   * Builds one tracker lazily and reuses it. Code 0 checks location settings, 1 reads the last
   * known fix and 2 requests a current fix; any other value does nothing. Code 0 leads through
   * onSettingsReady and checkLocationPermissions to code 1 or 2.
   */
  private void requestLocation(int locationReq) {
    
    if (locationHelper == null) {
      // The interval argument is 10 × 60 × 1000 = 600,000 ms, which is ten minutes.
      locationHelper = new LocationTracker(requireActivity(), 10 * 60 * 1000, new LocationTracker.LocationResultListener() {
        
        @Override
        public void onSettingsReady() {
          Log.i(TAG, "onLocationCheckMet: ");
          checkLocationPermissions();
        }
        
        @Override
        public void onFailure(Exception ex) {
          Log.i(TAG, "onLocationSettingNotMet: " + ex.getLocalizedMessage());
          permissionText.setVisibility(View.VISIBLE);
          // Tapping the hint starts the system resolution dialog with request code 123; only a
          // ResolvableApiException can be resolved this way.
          permissionText.setOnClickListener((view) -> startResolution(ex, view));
        }
        
        private void startResolution(Exception ex, View view) {
          if (ex instanceof ResolvableApiException) {
            try {
              ResolvableApiException resolvable = ((ResolvableApiException) ex);
              resolvable.startResolutionForResult(
                      requireActivity(), 123);
            }
            catch (IntentSender.SendIntentException sendEx) {
              onError("onLocationSettingNotMet:1:issue" + sendEx.getLocalizedMessage());
            }
          }
          
        }
        
        @Override
        public void onLocation(Location location) {
          DebugLog.log(TAG, "getMyLocation", "onLocationFound" + location);
          // A null fix falls back to the map's my-location layer, and this is skipped once the
          // fragment is no longer added.
          if (location == null) {
            if (!isAdded()) {
              return;
            }
            Location myLocation = map.getMyLocation();
            if (myLocation != null) {
              moveToLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            }
          }
          else {
            moveToLocation(new LatLng(location.getLatitude(), location.getLongitude()));
          }
        }
        
        @Override
        public void onUnavailable(String message) {
          Log.i(TAG, "onLocationPermissionIssue: " + message);
          showPermissionMessage();
        }
        
        @Override
        public void onError(String message) {
          Log.i(TAG, "onLocationError: " + message);
        }
        
      });
    }
    if (locationReq == 0) {
      DebugLog.log(TAG, "MainActivity", "checkLocationSettingsAreMet");
      locationHelper.checkLocationSettings4();
    }
    else if (locationReq == 1) {
      DebugLog.log(TAG, "MainActivity", "getLastKnownLocation");
      locationHelper.getLastKnownLocation();
    }
    else if (locationReq == 2) {
      DebugLog.log(TAG, "MainActivity", "getCurrentLocation");
      locationHelper.getCurrentLocation();
    }
  }
  
  @Override
  public void onMapLongClick(LatLng latLng) {
    if (map == null)
      return;
    
    // Each long press replaces the previous marker, so the list never holds more than one entry.
    if (searchEnabled)
    {
      if (searchMarkers != null)
      {
        for (int i = 0; i < searchMarkers.size(); i++)
          ((MapLocationMarker) searchMarkers.get(i)).removeFromMap();
        searchMarkers.clear();
      }
      
      // Uses the same 25 km gate as moveToLocation, so placing a marker near the last point does
      // not repeat the twilight lookup.
      if (updateLastLocation(latLng))
      {
        runLPMUpdateInfoTask();
      }
      // The circle radius is in metres: 25,000 m, matching the lookup threshold.
      MapLocationMarker mapLocationMarker = new MapLocationMarker(latLng, 25000);// 25km
      searchMarkers.add(mapLocationMarker);
    }
  }

  @Override
  public void onMapClick(@NonNull LatLng latLng) {
    // This cast requires the host activity to be a MineZoMapsActivity.
    if (((MineZoMapsActivity) requireActivity()).getMapType() == MapMode.EditLocation) {
      clearSelection();
      Log.i(TAG, "added place mark on map tap");
    }
  }
  
  /**
   * Removes the shapes from the map and resets both fields, so calling it again or with nothing
   * selected is harmless.
   */
  public void clearSelection() {
    if (selectedCircle != null) {
      selectedCircle.remove();
    }
    selectedCircle = null;
    if (selectedMarker != null) {
      selectedMarker.remove();
    }
    selectedMarker = null;
  }

  private void notifyMarkerSelected(Marker marker) {
    if (marker != null && listener != null) {
      listener.onLocationPicked(marker.getPosition());
    }
  }
  
  /**
   * Returns a zero-sized point when the activity is null.
   */
  public Point getDisplaySize(Activity activity) {
    Point displaySize = new Point();
    if (activity != null) {
      Display display = activity.getWindowManager().getDefaultDisplay();
      display.getSize(displaySize);
    }
    return displaySize;
  }
  
  /**
   * Moves the camera straight to zoom 8 on the point, then runs a twilight lookup only if the
   * point passes the 25 km gate.
   */
  public void moveToLocation(LatLng latLng) {
    if (latLng == null)
      return;
  
    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 8);
    map.moveCamera(cameraUpdate);
    if (updateLastLocation(latLng)) {
      runLPMUpdateInfoTask();
    }
  }
  
  /**
   * Clears any search marker and restarts the location chain at the settings check. Returning
   * false lets the map also run its default move to the user's location.
   */
  @Override
  public boolean onMyLocationButtonClick()
  {
    if (searchMarkers != null) {
      for (int i = 0; i < searchMarkers.size(); i++)
        ((MapLocationMarker) searchMarkers.get(i)).removeFromMap();
      searchMarkers.clear();
    }
    
    if (map == null)
      return false;
    
    if (selectedMarker != null)
      selectedMarker.remove();
    requestLocation(0);
    return false;
  }
  
  
  @Override
  public boolean onMarkerClick(@NonNull Marker marker) {
    return false;
  }
  
  
  /**
   * Pairs a draggable map marker with a circle around it; both are added to the map in the
   * constructor, so the map must already exist.
   */
  private class MapLocationMarker
  {
    /**
     * Colours are ARGB: the stroke is opaque green, and the fill has zero alpha, so the inside of
     * the circle is transparent.
     */
    final int strokeColor = 0xFF00FF00;
    final int fillColor = 0x00FFFFFF;
    final int strokeWidth = 10;
    private final Marker marker;
    private final Circle circle;
    
    public MapLocationMarker(LatLng position, double radiusInMeters)
    {
      marker = map.addMarker(new MarkerOptions().position(position).draggable(true));
      // The high z-index draws this circle above map shapes with a lower z-index.
      circle = map.addCircle(new CircleOptions().zIndex(9999).center(position).radius(radiusInMeters).strokeWidth(strokeWidth).strokeColor(strokeColor).fillColor(fillColor));
    }
    
    public void removeFromMap()
    {
      circle.remove();
      marker.remove();
    }
    
    /**
     * On a match the circle is re-centred on the marker's current position, which is how the
     * circle follows a drag.
     */
    public boolean matchesMarker(Marker marker)
    {
      if (marker.equals(this.marker))
      {
        circle.setCenter(marker.getPosition());
        return true;
      }
      return false;
    }
  }
  
  private final int timeoutMs = 1000;
}
