/*
 * Shows photos in a RecyclerView in one of two modes chosen at construction. In mode 1 it reads
 * PhotoInfo entries from the list given to the three-argument constructor; the four-argument
 * constructor instead fills a PhotoClusterItem list and an optional dialog. onCreateViewHolder
 * picks the row layout, and bindItem fills the title, thumbnail and a time-and-date line using a
 * shared Calendar. A tap on a row asks the hosting GpsPhotoToolActivity to show options for that
 * photo, and in the dialog-backed list it also closes the dialog.
 */
package app.ui;

import app.photos.ui.PhotoClusterItem;
import app.photos.ui.PhotoInfo;
import app.res.LayoutRes;
import app.res.ResourceIds;
import res.StringRes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pa.weatherapps.gps_photo_tool.GpsPhotoToolActivity;
import com.pa.weatherapps.helpers.WeatherUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.TimeZone;

/**
 * An adapter that lists photos: the saved photos (view mode 1) or the photos of a group shown in a dialog
 *
 */
public class PhotoListAdapter extends RecyclerView.Adapter {
    /**
     * Compared with 1 when choosing the layout and the list to bind, and with 0 when counting
     * items.
     */
    private final int viewMode;
    private ArrayList photos;
    private ArrayList items;
    private final Context context;
    /**
     * Reused for every bound row; each bind sets its time before formatting, so no value carries
     * over between rows.
     */
    private final Calendar calendar = Calendar.getInstance();
    private AlertDialog dialog;
    /**
     * Constructor for the adapter.
     * <p>
     */
    public PhotoListAdapter(Context context, Collection photos, int viewMode, AlertDialog dialog) {
        this.viewMode=viewMode;
        // The collection is cast rather than copied, so it must be an ArrayList and later changes
        // to it show in the list; photos stays null with this constructor.
        this.items = (ArrayList)photos;
        this.context = context;
        this.dialog = dialog;
    }

    public PhotoListAdapter(Context context, ArrayList photos, int viewMode) {
        this.viewMode=viewMode;
        // items and dialog stay null with this constructor.
        this.photos = photos;
        this.context = context;
    }

    /**
     * Generate the view for each item
     *
     */
    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=null;
        if (viewMode==1) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.photoListItem, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.clusterPhotoItem, parent, false);
        }
        PhotoViewHolder vh = new PhotoViewHolder(view);
        return vh;
    }

    /**
     * Bind the photo of each item
     *
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((PhotoViewHolder)holder, position);
    }

    /**
     * Populate item values
     *
     */
    public void bindItem(PhotoViewHolder vh, int position) {
        // Uses the holder's current binding position rather than the position argument.
        final int pos = vh.getBindingAdapterPosition();
        if (viewMode==1) {
            PhotoInfo pi = (PhotoInfo)photos.get(pos);
            String locName = pi.getLocationsName();
            // Names of one character or fewer are replaced by the fallback string resource.
            if (locName != null && locName.length() > 1) {
                PhotoViewHolder.getTitleView(vh).setText(locName);
            }
            else {
                PhotoViewHolder.getTitleView(vh).setText(context.getResources().getString(StringRes.locationFallback));
            }
            // A URI is preferred; the stored bitmap is used only when there is no URI.
            if (pi.getUri()!=null) {
                PhotoViewHolder.getImageView(vh).setImageURI(pi.getUri());
            }
            else {
                PhotoViewHolder.getImageView(vh).setImageBitmap(pi.getBitmap());
            }
            // The date field holds epoch milliseconds as a decimal string; a non-numeric value
            // makes Long.parseLong throw NumberFormatException.
            calendar.setTimeInMillis(Long.parseLong(pi.getDate()));
            String dateText = WeatherUtilities.formatTimePattern(context, calendar, TimeZone.getDefault())
                    + "\r\n" + WeatherUtilities.formatDateByLocale(context, calendar, TimeZone.getDefault());
            PhotoViewHolder.getDateView(vh).setText(dateText);
            // The listener is replaced on every bind, so a recycled row opens the photo it
            // currently shows.
            PhotoViewHolder.getContainer(vh).setOnClickListener((v) -> {
                onPhotoClicked(pi, v);
            });
        } else {

            PhotoClusterItem photoItem = (PhotoClusterItem) items.get(pos);
            if (photoItem.getUri() != null) {
                PhotoViewHolder.getImageView(vh).setImageURI(photoItem.getUri());
            } else {
                PhotoViewHolder.getImageView(vh).setImageBitmap(photoItem.getThumbnail());
            }
            // In this mode the file name carries the epoch-millisecond timestamp, parsed the same
            // way as the photo date above.
            calendar.setTimeInMillis(Long.parseLong(photoItem.getFileName()));
            String dateText = WeatherUtilities.formatTimePattern(context, calendar, TimeZone.getDefault())
                    + "\r\n" + WeatherUtilities.formatDateByLocale(context, calendar, TimeZone.getDefault());
            PhotoViewHolder.getDateView(vh).setText(dateText);
            PhotoViewHolder.getContainer(vh).setOnClickListener((v) -> {
                onItemClicked(photoItem, v);
            });
        }
    }

    /**
     * Casts the context, so clicks only work when the adapter was given a GpsPhotoToolActivity as
     * its context.
     */
    private void onPhotoClicked(PhotoInfo pi, View v) {
        ((GpsPhotoToolActivity)context).showPhotoOptions(pi.getPhotoId());
    }

    private void onItemClicked(PhotoClusterItem pci, View v) {
        ((GpsPhotoToolActivity)context).showPhotoOptions(pci.getPhotoId());
        // Only the dialog-backed list closes its dialog after handing the photo id to the
        // activity.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Get number of items
     *
     */
    @Override
    public int getItemCount() {
        // Mode 0 counts the items list; every other mode counts photos.
        if (viewMode==0)
            return items.size();
        return photos.size();
    }

    /**
     * Each item in the recycler is defined by a view holder.
     * We get all the views from it and use it in onBind to populate the items
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView dateView;
        private final ImageView imageView;
        private final RelativeLayout container;

        /**
         * Constructor for the view holder
         */
        public PhotoViewHolder(View itemView) {
            super(itemView);
            //assign views from itemView to viewholder variables
            this.titleView = itemView.findViewById(ResourceIds.title);
            this.dateView = itemView.findViewById(ResourceIds.date);
            this.imageView = itemView.findViewById(ResourceIds.thumbnail);
            this.container = itemView.findViewById(ResourceIds.itemContainer);
        }

        static TextView getDateView(PhotoViewHolder vh) {
            return vh.dateView;
        }

        static TextView getTitleView(PhotoViewHolder vh) {
            return vh.titleView;
        }

        static RelativeLayout getContainer(PhotoViewHolder vh) {
            return vh.container;
        }

        static ImageView getImageView(PhotoViewHolder vh) {
            return vh.imageView;
        }
    }
}
