/*
 * Welcome page whose view is the fragment_welcome_final layout, inflated without attaching to the
 * container because the fragment manager adds it.
 */
package pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import res.Layouts;

/**
 * Last welcome page, shown once the tips are done; Next then asks for the permissions.
 */
public class FinalFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragment_welcome_final, container, false);
    }
}
