/*
 * Google Maps support fragment that notifies an optional listener each time its view is created.
 */
package app.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class MapFragment extends SupportMapFragment
{
    public abstract static class ViewCreatedListener
    {
        public abstract void onViewCreated();
    }

    private ViewCreatedListener listener = null;

    public void setViewCreatedListener(ViewCreatedListener listener)
    {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The listener runs right after the map view exists but before it is returned to the
        // framework. A listener set after creation misses that call.
        if (listener != null)
        {
            listener.onViewCreated();
        }

        return view;
    }
}
