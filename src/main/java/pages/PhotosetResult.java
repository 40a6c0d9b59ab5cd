/*
 * Welcome page whose view is the fragment_welcome_photoset layout, inflated unattached so the
 * fragment manager can add it to the container.
 */
package pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import res.Layouts;

/**
 * First welcome page: the photo introduction shown before the unit page.
 */
public class PhotosetResult extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragment_welcome_photoset, container, false);
    }
}
