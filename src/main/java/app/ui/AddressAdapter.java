/*
 * Renders a list of android.location.Address objects as two-line rows. ArrayAdapter holds the
 * list, and getView inflates a new row or reuses a recycled one before handing it to an inner
 * holder. The holder fills the first line with a label built by addressLabel. It fills the second
 * line from the address lines or, when there are none, from formatCoordinates. The holder stores
 * itself as the row view's tag when it is created, and getView relies on that tag to reuse rows.
 */
package app.ui;

import app.res.LayoutRes;
import app.res.ResourceIds;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * An adapter that lists addresses with a short label and their address lines or coordinates
 *
 */
public class AddressAdapter extends ArrayAdapter {

    /**
     * Created once from the constructor's context and reused for every row inflated in getView.
     */
    private final LayoutInflater inflater;

    /**
     * Constructor for the adapter.
     * <p>
     */
    public AddressAdapter(Context context, List addresses) {
        // Layout resource 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's default text row.
        super(context, 0, addresses);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Generate the view for each items
     *
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        AddressViewHolder vh;

        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.addressItem, parent, false);
            vh = new AddressViewHolder(convertView);
        } else {
            // A recycled row already carries the holder that the AddressViewHolder constructor
            // attached with setTag, so the child views are not looked up again.
            vh = (AddressViewHolder)convertView.getTag();
        }

        vh.bindAddress(position);

        return convertView;
    }

    /**
     * Format coordinates to display
     *
     */
    private String formatCoordinates(double lat, double lon) {
        StringBuilder sb = new StringBuilder();
        sb.append("@");
        // Example: lat 48.1234567 and lon 11.5 give "@48.12346-11.50000"; String.format uses the
        // default locale, so the decimal separator can differ by device.
        sb.append(String.format("%.5f-%.5f", lat, lon));
        return sb.toString();
    }

    /**
     * Builds a comma-separated label: the country code when present, then the feature name, or,
     * when there is none, the locality, admin area and sub-admin area in that order; e.g. code
     * "US", no feature, locality "Austin", admin "Texas" gives "US, Austin, Texas".
     */
    private static String addressLabel(Address address) {
        StringBuilder label = new StringBuilder();
        if (address.getCountryCode() != null) {
            label.append(address.getCountryCode());
        }
        else if (address.getCountryName() != null) {
            label.append("");
        }
        if (address.getFeatureName() != null) {
            label.append(!label.toString().isEmpty() ? ", " : "");
            label.append(address.getFeatureName());
        } else {
            if (address.getLocality() != null) {
                label.append(!label.toString().isEmpty() ? ", " : "");
                label.append(address.getLocality());
            }
            if (address.getAdminArea() != null) {
                label.append(!label.toString().isEmpty() ? ", " : "");
                label.append(address.getAdminArea());
            }
            if (address.getSubAdminArea() != null) {
                label.append(!label.toString().isEmpty() ? ", " : "");
                label.append(address.getSubAdminArea());
            }
        }
        return "" + label;
    }

    private class AddressViewHolder {

        private final TextView primaryView;
        private final TextView secondaryView;

        public AddressViewHolder(View view) {
            primaryView = view.findViewById(ResourceIds.addressName);
            secondaryView = view.findViewById(ResourceIds.title);

            view.setTag(this);
        }

        public void bindAddress(int position) {
            final Address address = (Address)getItem(position);
            // A null item blanks both texts so a recycled row shows nothing left over from its
            // previous address.
            if ( address == null) {
                primaryView.setText("");
                secondaryView.setText("");
            }
            else {
                String primaryText = addressLabel(address);
                primaryView.setText(primaryText);

                StringBuilder secondaryText = new StringBuilder();
                // getMaxAddressLineIndex() is the last index, or -1 when there are no lines
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i > 0) {
                        secondaryText.append(", ");
                    }
                    secondaryText.append(address.getAddressLine(i));
                }
                if (secondaryText.length() == 0
                        && address.hasLongitude()
                        && address.hasLatitude()) {
                    secondaryText = new StringBuilder(formatCoordinates(address.getLatitude(), address.getLongitude()));
                }
                secondaryView.setText(secondaryText.toString());
            }
        }
    }
}
