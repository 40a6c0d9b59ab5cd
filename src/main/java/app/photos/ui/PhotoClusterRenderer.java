/*
 * Draws each unclustered photo on the map as a marker whose icon is the photo's own thumbnail. A
 * single ImageView, sized and padded from dimension resources, is set once as the IconGenerator's
 * content. Each marker render puts the item's bitmap into that view and snapshots it into a new
 * icon. Groups of two or more photos are drawn as clusters instead.
 */
package app.photos.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import app.res.DimenRes;

public class PhotoClusterRenderer
		extends DefaultClusterRenderer<PhotoClusterItem> {
	
	private final IconGenerator iconGenerator;
	private final ImageView thumbView;
	
	public PhotoClusterRenderer(Context context, GoogleMap map, ClusterManager clusterManager) {
		super(context, map, clusterManager);
		iconGenerator = new IconGenerator(context);
		// getDimension already returns pixels and COMPLEX_UNIT_PX leaves the value unchanged, so
		// the only effect is the int cast, which truncates: 48.6 px becomes 48.
		int dimenSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenRes.markerThumbSize), context.getResources().getDisplayMetrics());
		thumbView = new ImageView(context);
		thumbView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		thumbView.setMaxHeight(dimenSize);
		thumbView.setMaxWidth(dimenSize);
		int border = (int) context.getResources().getDimension(DimenRes.markerThumbPadding);
		
		thumbView.setPadding(border, border, border, border);
		iconGenerator.setContentView(thumbView);
	}
	
	protected void applyMarkerIcon(PhotoClusterItem clusterItem, MarkerOptions markerOptions) {
		// The shared view must hold this item's bitmap before makeIcon runs, because the generator
		// renders whatever the view shows at that moment.
		thumbView.setImageBitmap(clusterItem.getThumbnail());
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
	}
	
	@Override
	protected void onBeforeClusterItemRendered(@NonNull PhotoClusterItem photoClusterItem, @NonNull MarkerOptions markerOptions) {
		applyMarkerIcon(photoClusterItem, markerOptions);
	}
	
	@Override
	protected boolean shouldRenderAsCluster(Cluster cluster) {
		return cluster.getSize() > 1;
	}
	
}
