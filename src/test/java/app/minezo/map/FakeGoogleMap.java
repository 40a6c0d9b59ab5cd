/*
 * Builds a GoogleMap whose delegate is a java.lang.reflect.Proxy that appends each call's method
 * name and argument array to calls. Tests can then read what the app asked of the map and fire the
 * listeners it set. recorder answers every call with a default value or a further recording proxy,
 * so objects the map returns also record into the same list. last finds the newest argument of a
 * named call, and fire unwraps that argument to the app's listener and invokes one callback on it.
 * The constructor also passes recording delegates to CameraUpdateFactory and
 * BitmapDescriptorFactory.
 */
package app.minezo.map;

import android.graphics.Point;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Google's map renderer is not here: a GoogleMap over a delegate that records each call (name and
 * arguments) and answers interfaces with further recording delegates, so the app's own map
 * callbacks can be driven.
 */
public final class FakeGoogleMap {
    /** Copy-on-write: the cluster renderer records from its own thread while a test reads. */
    public final List<Object[]> calls = new CopyOnWriteArrayList<>();
    public final GoogleMap map = new GoogleMap(recorder(IGoogleMapDelegate.class));

    public FakeGoogleMap() {
        CameraUpdateFactory.zza(recorder(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(recorder(com.google.android.gms.internal.maps.zzi.class));
    }

    /** The last argument given to the named delegate method (a listener the app set), or null. */
    public Object last(String method) {
        // Walks backwards so a listener set twice yields the newest one; index 1 holds the
        // argument array, and its first element is returned.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(method)) return ((Object[]) calls.get(i)[1])[0];
        }
        return null;
    }

    /** Calls the listener set on the map under setterName with the given argument; returns its answer. */
    public Object fire(String setterName, String callback, Object argument) throws Exception {
        Object wrapper = last(setterName);
        Object listener = wrapper;
        // The map hands the delegate a wrapper holding the app's listener in a field.
        for (java.lang.reflect.Field field : wrapper.getClass().getDeclaredFields()) {
            // A field typed with a GoogleMap nested interface, such as OnMapLongClickListener,
            // holds the app's listener; when no field matches, the argument itself is treated as
            // the listener.
            if (field.getType().getName().startsWith(GoogleMap.class.getName() + "$")) {
                field.setAccessible(true);
                listener = field.get(wrapper);
            }
        }
        // The first public one-argument method with the callback's name is used, and its return
        // value is handed back, for example the View from getInfoWindow.
        for (Method method : listener.getClass().getMethods()) {
            if (method.getName().equals(callback) && method.getParameterCount() == 1) {
                // Needed because reflection refuses to invoke even a public method through a class
                // that is not public, as anonymous listener classes are.
                method.setAccessible(true);
                return method.invoke(listener, argument);
            }
        }
        throw new AssertionError("no " + callback + " on " + listener);
    }

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // A call without arguments is stored as a one-element array holding null, so last can
            // always read index 0 and returns null for it.
            calls.add(new Object[]{method.getName(), args == null ? new Object[]{null} : args});
            Class<?> result = method.getReturnType();
            // A Proxy handler that returns null for a primitive return type throws
            // NullPointerException, so each primitive type gets its zero value.
            if (result == boolean.class) return false;
            if (result == int.class) return 0;
            if (result == float.class) return 0f;
            if (result == long.class) return 0L;
            if (result == double.class) return 0d;
            // Checked before the interface branch: toScreenLocation returns an interface, and a
            // recording proxy in its place would not wrap a Point.
            if (method.getName().equals("toScreenLocation")) return ObjectWrapper.wrap(new Point());
            // Other interface results, such as created markers or overlays, get a new recorder
            // whose calls land in the same list.
            if (result.isInterface()) return recorder(result);
            if (result == LatLng.class) return new LatLng(0, 0);
            // The camera always reports 47.7, 13.1 at zoom 8.
            if (result == CameraPosition.class) return CameraPosition.fromLatLngZoom(new LatLng(47.7, 13.1), 8);
            if (result == VisibleRegion.class) {
                // Nearly the whole world is visible. The east edge is 179.9 because LatLng wraps a
                // longitude of 180 to -180, which would make both edges the same meridian.
                LatLngBounds world = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 179.9));
                return new VisibleRegion(world.southwest, world.southwest, world.northeast, world.northeast, world);
            }
            return null;
        });
    }
}
