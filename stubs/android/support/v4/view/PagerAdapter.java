// Stand-in for the old support library's PagerAdapter (served by no registry): AndroidX's under the old name.
package android.support.v4.view;

public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
