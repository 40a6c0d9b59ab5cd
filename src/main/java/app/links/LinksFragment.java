/*
 * Shows a fixed list of six links, each with an icon, title and subtitle taken from resources, and
 * opens the tapped link's URL through a view intent. onCreateView refills four parallel lists, one
 * per attribute, in the same order, so index i in each list describes the same link. The inner
 * adapter reads those lists by position and a row holder caches each row's child views. onDestroy
 * drops the lists and the adapter.
 */
package app.links;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.ResourceIds2;

public class LinksFragment extends Fragment {


    /**
     * Created in onCreateView and cleared in onDestroy.
     */
    LinkAdapter adapter;

    /**
     * The four lists are raw and parallel: entries at one index belong to one link, so every add
     * must go to all four in step, and getView's casts rely on titles and subtitles holding
     * strings and icons holding drawables.
     */
    ArrayList titles =new ArrayList<>();
    ArrayList subtitles =new ArrayList<>();
    ArrayList urls =new ArrayList<>();
    ArrayList icons =new ArrayList<>();



    public LinksFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutRes.fragment_links, container, false);

        ListView listView = view.findViewById(ResourceIds.links_list);

        // Cleared first because a fragment's view can be created again for the same instance,
        // which would otherwise append a second copy of all six links.
        titles.clear();
        subtitles.clear();
        urls.clear();
        icons.clear();



        titles.add(getString(ResourceIds2.first_link_title));
        subtitles.add(getString(ResourceIds2.first_link_subtitle));
        urls.add(getString(ResourceIds2.first_link_url));
        // requireActivity throws if the fragment is not attached; ContextCompat.getDrawable may
        // return null, which getView would then set as an empty image.
        icons.add(ContextCompat.getDrawable(requireActivity(), DrawableRes.first_link_icon));


        titles.add(getString(ResourceIds2.second_link_title));
        subtitles.add(getString(ResourceIds2.second_link_subtitle));
        urls.add(getString(ResourceIds2.second_link_url));
        icons.add(ContextCompat.getDrawable(requireActivity(), DrawableRes.second_link_icon));


        titles.add(getString(ResourceIds2.third_link_title));
        subtitles.add(getString(ResourceIds2.third_link_subtitle));
        urls.add(getString(ResourceIds2.third_link_url));
        icons.add(ContextCompat.getDrawable(requireActivity(), DrawableRes.third_link_icon));


        titles.add(getString(ResourceIds2.fourth_link_title));
        subtitles.add(getString(ResourceIds2.fourth_link_subtitle));
        urls.add(getString(ResourceIds2.fourth_link_url));
        icons.add(ContextCompat.getDrawable(requireActivity(), DrawableRes.fourth_link_icon));


        titles.add(getString(ResourceIds2.fifth_link_title));
        subtitles.add(getString(ResourceIds2.fifth_link_subtitle));
        urls.add(getString(ResourceIds2.fifth_link_url));
        icons.add(ContextCompat.getDrawable(requireActivity(), DrawableRes.fifth_link_icon));


        titles.add(getString(ResourceIds2.sixth_link_title));
        subtitles.add(getString(ResourceIds2.sixth_link_subtitle));
        urls.add(getString(ResourceIds2.sixth_link_url));
        icons.add(ContextCompat.getDrawable(requireActivity(), DrawableRes.sixth_link_icon));

        // The adapter keeps references to these same list objects, so it always shows whatever the
        // fields' lists hold.
        adapter = new LinkAdapter(titles, subtitles, urls, icons);
        listView.setAdapter(adapter);

        return view;
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the fragment's own list fields are null, while any adapter still in use keeps
        // its references to the old lists.
        adapter = null;
        titles = null;
        subtitles = null;
        urls = null;
        icons = null;
    }




    /**
     * Count comes from titles alone, so the other three lists must be at least as long as titles.
     */
    private class LinkAdapter extends BaseAdapter {

    private final ArrayList titles;
    private final ArrayList subtitles;
    private final ArrayList urls;
    private final ArrayList icons;

    LinkAdapter (ArrayList titles, ArrayList subtitles, ArrayList urls, ArrayList icons){
        this.titles = titles;
        this.subtitles = subtitles;
        this.urls = urls;
        this.icons = icons;
    }

    @Override
    public String getItem(int i) {
        // String.valueOf turns a null entry into the text "null" instead of throwing.
        return String.valueOf(titles.get(i));
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public long getItemId(int i) {
        // The ID is simply the position, so IDs only stay tied to a link while the list order is
        // fixed.
        return i;
    }

    @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        final RowViewHolder holder;

        // Inflates only when the ListView has no recycled row; recycled rows carry their
        // RowViewHolder in the view tag set below, so findViewById runs once per row view.
        if (convertView == null) {
            // Get view from XML
            view = requireActivity().getLayoutInflater().inflate(LayoutRes.links_row, parent, false);
            holder =new RowViewHolder(view);
            view.setTag(holder);
        } else { // use old view
            holder = (RowViewHolder) view.getTag();
        }

        holder.icon.setImageDrawable((Drawable) this.icons.get(position));
        holder.title.setText((CharSequence) titles.get(position));
        holder.subtitle.setText((CharSequence) subtitles.get(position));

        // The click listener is replaced on each bind, so a recycled row opens the link at its
        // current position, not the one it was first built for.
        view.setOnClickListener(v -> openLink(position, v));
        return view;
    }

        private void openLink(int position, View v) {

            // ACTION_VIEW with the parsed URL lets the system choose the app; startActivity throws
            // ActivityNotFoundException if no app handles it.
            Intent i = new Intent(Intent.ACTION_VIEW);
            String url = (String) urls.get(position);
            i.setData(Uri.parse(url));
            startActivity(i);
        }


    }

/**
 * Static so it holds no reference to the fragment; it caches the three child views of one row.
 */
private static class RowViewHolder {
    final ImageView icon;
    final TextView title;
    final TextView subtitle;

    RowViewHolder(View view) {

        icon = view.findViewById(ResourceIds.link_icon);
        title = view.findViewById(ResourceIds.link_title);
        subtitle = view.findViewById(ResourceIds.link_subtitle);

    }

}



}
