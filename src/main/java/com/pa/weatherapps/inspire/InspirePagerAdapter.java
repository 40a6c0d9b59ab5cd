/*
 * Supplies ViewPager pages for a list of InspirePhoto, one page per item. instantiateItem inflates
 * a page, tints its top bar with the primary color, loads the getUrlL image with Glide and renders
 * the HTML description with tappable links. It then adds the page to the container and returns the
 * page view itself as the key, which isViewFromObject and destroyItem both depend on.
 * getItemPosition always answers POSITION_NONE, so every page is rebuilt when the data set
 * changes.
 */
package com.pa.weatherapps.inspire;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.pa.weatherapps.helpers.ColorPrefs;

import app.res.LayoutRes;
import app.res.ResourceIds;

import java.util.ArrayList;

public class InspirePagerAdapter extends PagerAdapter {
    
    private final Context context;
    /**
     * Holds the list as passed in, so getCount and the pages follow that list.
     */
    private final ArrayList items;
    
    public InspirePagerAdapter(Context context, ArrayList mData) {
        this.context = context;
        this.items = mData;
    }
    
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,
                            @NonNull Object object) {
        // The key is the page view itself, so it can be removed directly.
        container.removeView((View) object);
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
    
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        InspirePhoto p = (InspirePhoto) items.get(position);
        return p.getTitle();
    }
    
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container,
                                  int position) {
        InspirePhoto p = (InspirePhoto) items.get(position);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup layout = (ViewGroup) inflater.inflate(LayoutRes.inspire_pager_item, container, false);
        
        View topBar = layout.findViewById(ResourceIds.pager_top_bar);
        topBar.setBackgroundColor(ColorPrefs.getPrimaryColor(context));
        
        TextView title = layout.findViewById(ResourceIds.photo_title);
        TextView desc = layout.findViewById(ResourceIds.photo_description);
        ImageView image = layout.findViewById(ResourceIds.photo_image);
        
        Glide.with(context).load(p.getUrlL()).into(image);
        title.setText(p.getTitle());
        // LinkMovementMethod makes the links in the HTML description tappable.
        desc.setMovementMethod(LinkMovementMethod.getInstance());
        
        // FROM_HTML_MODE_LEGACY is available from API 24; older versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            desc.setText(Html.fromHtml(
                    p.getDescription().getContent(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            desc.setText(Html.fromHtml(p.getDescription().getContent()));
        }
        
        container.addView(layout);
        return layout;
    }
    
    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes ViewPager drop and recreate every page after notifyDataSetChanged instead of
        // keeping old ones.
        return PagerAdapter.POSITION_NONE;
    }
    
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
    
}
