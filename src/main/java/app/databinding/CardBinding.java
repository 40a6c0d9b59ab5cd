package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Binding for the card layout.
 *
 * Holds direct references to the layout's views; the root is a
 * {@link ConstraintLayout}.
 */
public abstract class CardBinding extends ViewDataBinding {

    public final Button actionButton;

    /**
     * CardBindingImpl takes this view from slot 0, the root, rather than finding it by id like the
     * other fields.
     */
    public final ConstraintLayout contentLayout;

    public final ProgressBar progressBar;

    public final CardView cardView;

    public final TextView titleText;

    public final Toolbar toolbar;

    public final AppBarLayout appBar;

    /**
     * Constructor for the binding class.
     *
     * @param actionButton view instance
     * @param contentLayout view instance
     * @param progressBar view instance
     * @param cardView view instance
     * @param titleText view instance
     * @param toolbar view instance
     * @param appBar view instance
     */
    protected CardBinding(
        Object bindingComponent,
        View root,
        int sdkInt,
        Button actionButton,
        ConstraintLayout contentLayout,
        ProgressBar progressBar,
        CardView cardView,
        TextView titleText,
        Toolbar toolbar,
        AppBarLayout appBar
    ) {
        // Views are stored as passed, with no null check. Each field is final and is assigned only
        // here.
        super(bindingComponent, root, sdkInt);
        this.actionButton = actionButton;
        this.contentLayout = contentLayout;
        this.progressBar = progressBar;
        this.cardView = cardView;
        this.titleText = titleText;
        this.toolbar = toolbar;
        this.appBar = appBar;
    }
}
