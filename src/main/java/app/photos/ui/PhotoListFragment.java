/*
 * Shows a grid of photos under a count heading. onCreateView inflates the layout and finds both
 * views. onViewCreated then either fills the grid from the host GpsPhotoToolActivity's photo list
 * or reattaches an adapter kept from an earlier view. populateList can also be called later with a
 * new list, which replaces the adapter.
 */
package app.photos.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pa.weatherapps.gps_photo_tool.GpsPhotoToolActivity;

import java.util.ArrayList;

import app.res.IntegerRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import res.StringRes;
import app.ui.PhotoListAdapter;

public class PhotoListFragment extends Fragment {

    public static Fragment newInstance() {return new PhotoListFragment();}

    private TextView textTitle;
    private RecyclerView recyclerView;
    private PhotoListAdapter adapter;

    public PhotoListFragment() {
        // Required empty public constructor
    }

    /**
     * Needs onCreateView to have run and the fragment to be attached. requireActivity throws
     * IllegalStateException when detached, which the first catch logs, and a null recyclerView
     * ends in the second catch, so no exception leaves this method.
     */
    public void populateList(ArrayList photoDetails) {
        Log.e("GpsPhotoToolLFra1", "populateList");
        try {
            // From here on the old adapter is detached, so an exception on a later step leaves the
            // grid empty.
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(),
                    getResources().getInteger(IntegerRes.photoGridColumns)));
            adapter = new PhotoListAdapter(requireActivity(), photoDetails, 1);
            recyclerView.setAdapter(adapter);
            // The singular word is used only for exactly one photo; zero and larger counts use the
            // plural, e.g. 0 gives "0 " plus the plural string.
            String titleText = photoDetails.size() == 1 ? "1 " + getString(StringRes.photoSingular) :
                    photoDetails.size() + " " + getString(StringRes.photoPlural);
            textTitle.setText(titleText);

        } catch (IllegalStateException e1) {
            Log.e("GpsPhotoToolLFra1", "populateList:e1:" + e1.getLocalizedMessage());
            e1.printStackTrace();

        } catch (Exception e2) {
            Log.e("GpsPhotoToolLFra1", "populateList:e2:" + e2.getLocalizedMessage());

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.photoList, container, false);// Inflate the layout for this fragment
        textTitle = view.findViewById(ResourceIds.photoCountText);
        recyclerView = view.findViewById(ResourceIds.photoRecyclerView);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With any other host activity the grid is left unfilled, since photos are only pulled
        // from GpsPhotoToolActivity.
        if (requireActivity() instanceof GpsPhotoToolActivity) {
            // Skips refilling when the adapter already holds items. That keeps the list that was
            // filled before the view was recreated, and attaches it to the new view.
            if (adapter == null || adapter.getItemCount() == 0) {
                GpsPhotoToolActivity activity = (GpsPhotoToolActivity) requireActivity();
                populateList(activity.getPhotos());
            } else {
                // The recreated RecyclerView gets its own layout manager here, because one
                // LayoutManager instance cannot serve two RecyclerViews.
                recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(),
                        getResources().getInteger(IntegerRes.photoGridColumns)));
                recyclerView.setAdapter(adapter);
                int count = adapter.getItemCount();
                textTitle.setText(count == 1 ? "1 " + getString(StringRes.photoSingular) :
                        count + " " + getString(StringRes.photoPlural));
            }
        }
    }

}
