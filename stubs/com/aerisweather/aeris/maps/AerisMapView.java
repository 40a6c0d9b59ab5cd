// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.aerisweather.aeris.communication.AerisRequest;
import com.aerisweather.aeris.communication.AerisServer;
import com.aerisweather.aeris.communication.EndpointType;
import com.aerisweather.aeris.communication.parameter.Parameter;
import com.aerisweather.aeris.communication.parameter.PlaceParameter;
import com.aerisweather.aeris.maps.handlers.AdvisoriesHandler;
import com.aerisweather.aeris.maps.handlers.AerisPointHandler;
import com.aerisweather.aeris.maps.handlers.AirQualityPointHandler;
import com.aerisweather.aeris.maps.handlers.EarthquakesPointHandler;
import com.aerisweather.aeris.maps.handlers.FiresPointHandler;
import com.aerisweather.aeris.maps.handlers.LightningPointHandler;
import com.aerisweather.aeris.maps.handlers.RecordsPointHandler;
import com.aerisweather.aeris.maps.handlers.RiversPointHandler;
import com.aerisweather.aeris.maps.handlers.StormCellPointHandler;
import com.aerisweather.aeris.maps.handlers.StormReportsPointHandler;
import com.aerisweather.aeris.maps.handlers.TropicalPointHandler;
import com.aerisweather.aeris.maps.interfaces.OnAerisMapLongClickListener;
import com.aerisweather.aeris.maps.interfaces.OnAerisMarkerInfoWindowClickListener;
import com.aerisweather.aeris.maps.markers.AerisMarker;
import com.aerisweather.aeris.maps.markers.AerisPolygon;
import com.aerisweather.aeris.response.EarthquakesResponse;
import com.aerisweather.aeris.response.FiresResponse;
import com.aerisweather.aeris.response.RecordsResponse;
import com.aerisweather.aeris.response.StormCellResponse;
import com.aerisweather.aeris.response.StormReportsResponse;
import com.aerisweather.aeris.tiles.AerisAmp;
import com.aerisweather.aeris.tiles.AerisAmpAnimationInfo;
import com.aerisweather.aeris.tiles.AerisAmpLayer;
import com.aerisweather.aeris.tiles.AerisPointData;
import com.aerisweather.aeris.tiles.AerisPolygonData;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A Google MapView with the weather layers over it: tiles from {base}/tiles/{layer}/{z}/{x}/{y}.png,
 * point and polygon data from the endpoints around the camera's centre, and an animation of frames
 * from {base}/frames/{layers}/{width}x{height}/{south},{west},{north},{east}/{offset}.png, the
 * offset in seconds from now.
 */
public class AerisMapView extends FrameLayout {
    public enum AerisMapType {
        GOOGLE
    }

    private static final int FRAME_RATE = 500;
    private static final int POINT_LIMIT = 100;

    private MapView googleMapView;
    private GoogleMap map;
    private final ImageView frameView;
    private final ProgressBar progressView;
    private AnimationStepView stepView;
    private AnimationControlView controlView;
    private boolean useMapOptions;
    private final AerisGoogleInfoAdapter infoAdapter = new AerisGoogleInfoAdapter();
    private OnAerisMapLongClickListener longClickListener;
    private OnAerisMarkerInfoWindowClickListener windowClickListener;

    private AerisAmp amp;
    private AerisPointData pointData = AerisPointData.NONE;
    private AerisPolygonData polygonData = AerisPolygonData.NONE;
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final Map<Marker, AerisMarker> pointMarkers = new HashMap<>();
    private final List<Polygon> pointShapes = new ArrayList<>();
    private final List<Polyline> pointLines = new ArrayList<>();
    private final Map<String, List<Polyline>> namedLines = new HashMap<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private int pointRequest;
    private int polygonRequest;

    private AerisAnimateHandler animateHandler;
    private int frameRequest;

    public AerisMapView(Context context) {
        this(context, null);
    }

    public AerisMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        frameView.setVisibility(View.GONE);
        addView(frameView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressView = new ProgressBar(context);
        progressView.setVisibility(View.GONE);
        addView(progressView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setGoogleMapView(MapView mapView) {
        googleMapView = mapView;
        if (mapView.getParent() == null) addView(mapView, 0);
        else if (mapView.getParent() == this) {
            frameView.bringToFront();
            progressView.bringToFront();
        }
    }

    /** Finds the animation step bar and control inside container, if it holds them. */
    public void setAnimationContainer(View container) {
        stepView = find(container, AnimationStepView.class);
        controlView = find(container, AnimationControlView.class);
        if (stepView != null) stepView.setMapView(this);
        if (controlView != null) controlView.setMapView(this);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** When set, the animation takes its times from the saved AerisMapOptions. */
    public void setUseMapOptions(boolean useMapOptions) {
        this.useMapOptions = useMapOptions;
    }

    public void onCreate(Bundle savedInstanceState) {
        googleMapView.onCreate(savedInstanceState);
    }

    public void onResume() {
        googleMapView.onResume();
    }

    public void onPause() {
        googleMapView.onPause();
    }

    public void onDestroy() {
        onCameraMove();
        googleMapView.onDestroy();
    }

    public void onLowMemory() {
        googleMapView.onLowMemory();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        googleMapView.getMapAsync(callback);
    }

    public void init(GoogleMap googleMap) {
        map = googleMap;
        map.setInfoWindowAdapter(infoAdapter);
        map.setOnMapLongClickListener(latLng -> {
            if (longClickListener != null) longClickListener.onMapLongClick(latLng.latitude, latLng.longitude);
        });
        map.setOnInfoWindowClickListener(this::onInfoWindowClick);
    }

    public GoogleMap getMap() {
        return map;
    }

    private void onInfoWindowClick(Marker marker) {
        infoAdapter.infoAdapterClicked(marker);
        AerisMarker aerisMarker = pointMarkers.get(marker);
        if (aerisMarker == null || windowClickListener == null || aerisMarker.getPointDataType() == null) return;
        switch (aerisMarker.getPointDataType()) {
            case EARTHQUAKES:
                windowClickListener.earthquakeWindowPressed(new EarthquakesResponse(aerisMarker.getData()), aerisMarker);
                break;
            case RECORDS:
                windowClickListener.recordsWindowPressed(new RecordsResponse(aerisMarker.getData()), aerisMarker);
                break;
            case STORM_CELLS:
                windowClickListener.stormCellsWindowPressed(new StormCellResponse(aerisMarker.getData()), aerisMarker);
                break;
            case STORM_REPORTS:
                windowClickListener.stormReportsWindowPressed(new StormReportsResponse(aerisMarker.getData()), aerisMarker);
                break;
            case FIRE:
                windowClickListener.wildfireWindowPressed(new FiresResponse(aerisMarker.getData()), aerisMarker);
                break;
            default:
                break;
        }
    }

    public void setOnAerisMapLongClickListener(OnAerisMapLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnAerisWindowClickListener(OnAerisMarkerInfoWindowClickListener listener) {
        windowClickListener = listener;
    }

    public void addWindowInfoAdapter(AerisMarkerWindow window) {
        infoAdapter.addAdapter(window);
    }

    @SuppressLint("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        map.setMyLocationEnabled(enabled);
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        map.getUiSettings().setMyLocationButtonEnabled(enabled);
    }

    /** Moves the camera and reloads the point and polygon data around the new centre. */
    public void moveToLocation(LatLng location, int zoom) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
        if (pointData != AerisPointData.NONE) addLayer(pointData);
        if (polygonData != AerisPolygonData.NONE) addLayer(polygonData);
    }

    /* ---- tiles ---- */

    public void addLayer(AerisAmp aerisAmp) {
        removeTileLayer();
        amp = aerisAmp;
        for (AerisAmpLayer layer : amp.getActiveMapLayers()) {
            String layerId = layer.getLayerId();
            UrlTileProvider provider = new UrlTileProvider(256, 256) {
                @Override
                public URL getTileUrl(int x, int y, int zoom) {
                    try {
                        // Tile URLs use the AerisServer base; the real view asks the vendor's map
                        // host, with the account's id and secret in the path.
                        return new URL(AerisServer.baseUrl() + "/tiles/" + layerId + "/" + zoom + "/" + x + "/" + y
                                + ".png?" + amp.getAccountQuery());
                    } catch (MalformedURLException e) {
                        return null;
                    }
                }
            };
            tileOverlays.add(map.addTileOverlay(new TileOverlayOptions().tileProvider(provider)
                    .transparency(1f - layer.getLayerOpacity() / 100f)));
        }
    }

    public void removeTileLayer() {
        onCameraMove();
        for (TileOverlay overlay : tileOverlays) overlay.remove();
        tileOverlays.clear();
    }

    /* ---- points ---- */

    public void addLayer(AerisPointData data) {
        removePointsLayer();
        pointData = data;
        if (data == AerisPointData.NONE) return;
        AerisPointHandler handler = pointHandler(data);
        int request = pointRequest;
        new AerisRequest(data.getEndpoint(), "closest", aroundCentre()).execute((type, response) -> {
            if (request == pointRequest) handler.onResult(type, response);
        });
    }

    private AerisPointHandler pointHandler(AerisPointData data) {
        switch (data) {
            case STORM_CELLS: return new StormCellPointHandler(this);
            case LIGHTNING_STRIKES: return new LightningPointHandler(this);
            case EARTHQUAKES: return new EarthquakesPointHandler(this);
            case FIRE: return new FiresPointHandler(this);
            case RECORDS: return new RecordsPointHandler(this);
            case RIVERS: return new RiversPointHandler(this);
            case TROPICAL_CYCLONES: return new TropicalPointHandler(this);
            case AIR_QUALITY: return new AirQualityPointHandler(this);
            default: return new StormReportsPointHandler(this);
        }
    }

    private Parameter[] aroundCentre() {
        LatLng centre = map.getCameraPosition().target;
        return new Parameter[]{new PlaceParameter(centre.latitude, centre.longitude),
                new Parameter("limit", String.valueOf(POINT_LIMIT))};
    }

    public void displayMarkers(List<AerisMarker> markers) {
        clearPointShapes();
        for (AerisMarker aerisMarker : markers) {
            pointMarkers.put(map.addMarker(aerisMarker.toMarkerOptions()), aerisMarker);
            if (aerisMarker.getPointsPolyline() != null) {
                pointLines.add(map.addPolyline(aerisMarker.getPointsPolyline().toPolylineOptions()));
            }
        }
    }

    public void displayMarkers(List<AerisMarker> markers, List<AerisPolygon> shapes) {
        displayMarkers(markers);
        for (AerisPolygon shape : shapes) pointShapes.add(map.addPolygon(shape.toPolygonOptions()));
    }

    private void clearPointShapes() {
        for (Marker marker : pointMarkers.keySet()) marker.remove();
        pointMarkers.clear();
        for (Polygon shape : pointShapes) shape.remove();
        pointShapes.clear();
        for (Polyline line : pointLines) line.remove();
        pointLines.clear();
    }

    public void drawLine(String id, AerisMarker from, AerisMarker to) {
        Polyline line = map.addPolyline(new PolylineOptions().add(from.getLatLng(), to.getLatLng()).color(Color.WHITE).width(3));
        namedLines.computeIfAbsent(id, key -> new ArrayList<>()).add(line);
    }

    public void removePolyline(String id) {
        List<Polyline> lines = namedLines.remove(id);
        if (lines != null) for (Polyline line : lines) line.remove();
    }

    public void removePointsLayer() {
        pointRequest++;
        pointData = AerisPointData.NONE;
        clearPointShapes();
        for (String id : new ArrayList<>(namedLines.keySet())) removePolyline(id);
    }

    /* ---- polygons ---- */

    public void addLayer(AerisPolygonData data) {
        removePolygonLayer();
        polygonData = data;
        if (data != AerisPolygonData.WARNINGS) return;
        AdvisoriesHandler handler = new AdvisoriesHandler(this);
        int request = polygonRequest;
        new AerisRequest(EndpointType.ADVISORIES, "closest", aroundCentre()).execute((type, response) -> {
            if (request == polygonRequest) handler.onResult(type, response);
        });
    }

    /** Replaces the shapes of the polygon layer. */
    public void displayPolygon(List<AerisPolygon> shapes) {
        for (Polygon polygon : polygons) polygon.remove();
        polygons.clear();
        for (AerisPolygon shape : shapes) polygons.add(map.addPolygon(shape.toPolygonOptions()));
    }

    public void removePolygonLayer() {
        polygonRequest++;
        polygonData = AerisPolygonData.NONE;
        displayPolygon(new ArrayList<>());
    }

    /* ---- animation ---- */

    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /** Plays the animation from where it stands; the first play loads the frames of the visible area. */
    public void onPlayPressed() {
        if (animateHandler != null) {
            animateHandler.removeCallbacksAndMessages(null);
            animateHandler.sendMessageDelayed(Message.obtain(animateHandler, 0, AerisAnimateHandler.START, 0), FRAME_RATE);
            return;
        }
        if (amp == null || amp.getActiveMapLayers().isEmpty()) return;
        AerisMapOptions options = new AerisMapOptions();
        if (useMapOptions) options.getMapPreferences(getContext());
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        StringBuilder layers = new StringBuilder();
        for (AerisAmpLayer layer : amp.getActiveMapLayers()) {
            if (layers.length() > 0) layers.append(',');
            layers.append(layer.getLayerId());
        }
        String path = String.format(Locale.US, "/frames/%s/%dx%d/%.5f,%.5f,%.5f,%.5f/", layers, getWidth(), getHeight(),
                bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
        long now = System.currentTimeMillis() / 1000;
        int request = ++frameRequest;
        float alpha = amp.getActiveMapLayers().get(0).getLayerOpacity() / 100f;
        AerisServer.runAsync(() -> {
            List<AerisAmpAnimationInfo> frames = new ArrayList<>();
            try {
                for (int offset = -options.getAnimationStartOffset(); offset <= options.getAnimationStopOffset();
                     offset += options.getAnimationInterval()) {
                    byte[] png = AerisServer.fetch(path + offset + ".png?" + amp.getAccountQuery());
                    frames.add(new AerisAmpAnimationInfo(BitmapFactory.decodeByteArray(png, 0, png.length), now + offset));
                }
            } catch (IOException e) {
                frames.clear();
            }
            return frames;
        }, frames -> {
            if (request != frameRequest) return;
            if (frames.isEmpty()) {
                hideProgress();
                return;
            }
            for (TileOverlay overlay : tileOverlays) overlay.setVisible(false);
            frameView.setAlpha(alpha);
            animateHandler = new AerisAnimateHandler(frames, frameView);
            animateHandler.setStepDelegate(stepView);
            animateHandler.setTitleDisplayDelegate(controlView);
            animateHandler.start(FRAME_RATE);
        });
    }

    /** Pauses on the frame at step (the step bar's position). */
    void showAnimationStep(int step) {
        if (animateHandler == null) return;
        animateHandler.removeCallbacksAndMessages(null);
        animateHandler.setCurrentIndex(step);
    }

    /** Ends the animation and shows the tiles again. */
    public void onCameraMove() {
        frameRequest++;
        if (animateHandler == null) return;
        animateHandler.removeCallbacksAndMessages(null);
        animateHandler.recycle();
        animateHandler = null;
        for (TileOverlay overlay : tileOverlays) overlay.setVisible(true);
    }
}
