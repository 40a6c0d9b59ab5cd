package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the list item layout.
 *
 * Holds direct references to the item's icons and texts; the root is a
 * {@link ConstraintLayout}.
 */
public abstract class ItemBinding extends ViewDataBinding {

    /**
     * ItemBindingImpl fills actionIcon1, actionIcon2 and actionIcon3 from slots 1, 12 and 14.
     */
    public final ImageView actionIcon1;

    public final TextView leadingLabel;

    public final ImageView leadingIcon;

    /**
     * This is the only LinearLayout here. ItemBindingImpl casts slot 16 to it.
     */
    public final LinearLayout iconRow;

    public final ImageView trailingIcon;

    public final TextView captionText;

    /**
     * In ItemBindingImpl this is the root view from slot 0, not a view found by id.
     */
    public final ConstraintLayout itemContainer;

    public final TextView detailText1;

    public final ImageView actionIcon2;

    public final TextView badgeLabel;

    public final ImageView badgeIcon;

    public final TextView subtitleText;

    public final TextView statusText;

    public final ImageView statusIcon;

    /**
     * ItemBindingImpl fills this from the itemTitleText id, not from an id named titleText.
     */
    public final TextView titleText;

    public final TextView detailText2;

    public final ImageView actionIcon3;

    public final TextView valueText;

    public final ImageView secondaryIcon;

    /**
     * Constructor for the binding class.
     *
     * @param actionIcon1 view instance
     * @param leadingLabel view instance
     * @param leadingIcon view instance
     * @param iconRow view instance
     * @param trailingIcon view instance
     * @param captionText view instance
     * @param itemContainer view instance
     * @param detailText1 view instance
     * @param actionIcon2 view instance
     * @param badgeLabel view instance
     * @param badgeIcon view instance
     * @param subtitleText view instance
     * @param statusText view instance
     * @param statusIcon view instance
     * @param titleText view instance
     * @param detailText2 view instance
     * @param actionIcon3 view instance
     * @param valueText view instance
     * @param secondaryIcon view instance
     */
    protected ItemBinding(
        Object bindingComponent,
        View root,
        int sdkInt,
        ImageView actionIcon1,
        TextView leadingLabel,
        ImageView leadingIcon,
        LinearLayout iconRow,
        ImageView trailingIcon,
        TextView captionText,
        ConstraintLayout itemContainer,
        TextView detailText1,
        ImageView actionIcon2,
        TextView badgeLabel,
        ImageView badgeIcon,
        TextView subtitleText,
        TextView statusText,
        ImageView statusIcon,
        TextView titleText,
        TextView detailText2,
        ImageView actionIcon3,
        TextView valueText,
        ImageView secondaryIcon
    ) {
        // The nineteen views are stored as given, with no null check. This parameter order fixes
        // the cast order in ItemBindingImpl, so both must change together.
        super(bindingComponent, root, sdkInt);
        this.actionIcon1 = actionIcon1;
        this.leadingLabel = leadingLabel;
        this.leadingIcon = leadingIcon;
        this.iconRow = iconRow;
        this.trailingIcon = trailingIcon;
        this.captionText = captionText;
        this.itemContainer = itemContainer;
        this.detailText1 = detailText1;
        this.actionIcon2 = actionIcon2;
        this.badgeLabel = badgeLabel;
        this.badgeIcon = badgeIcon;
        this.subtitleText = subtitleText;
        this.statusText = statusText;
        this.statusIcon = statusIcon;
        this.titleText = titleText;
        this.detailText2 = detailText2;
        this.actionIcon3 = actionIcon3;
        this.valueText = valueText;
        this.secondaryIcon = secondaryIcon;
    }
}
