package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Binding for the button panel layout.
 *
 * Holds direct references to the layout's views.
 */
public abstract class ButtonPanelBinding extends ViewDataBinding {

    /**
     * Each view field is final and is set only by the constructor below. Callers read the views
     * directly instead of looking them up by id.
     */
    public final Button primaryButton;

    public final Button secondaryButton;

    public final Button tertiaryButton;

    public final Button cancelButton;

    public final ProgressBar progressBar;

    public final CardView cardView;

    public final TextView titleText;

    public final ScrollView scrollView;

    public final Toolbar toolbar;

    public final AppBarLayout appBar;

    /**
     * Constructor for the binding class.
     *
     * @param primaryButton view instance
     * @param secondaryButton view instance
     * @param tertiaryButton view instance
     * @param cancelButton view instance
     * @param progressBar view instance
     * @param cardView view instance
     * @param titleText view instance
     * @param scrollView view instance
     * @param toolbar view instance
     * @param appBar view instance
     */
    protected ButtonPanelBinding(
        Object bindingComponent,
        View root,
        int sdkInt,
        Button primaryButton,
        Button secondaryButton,
        Button tertiaryButton,
        Button cancelButton,
        ProgressBar progressBar,
        CardView cardView,
        TextView titleText,
        ScrollView scrollView,
        Toolbar toolbar,
        AppBarLayout appBar
    ) {
        // The superclass constructor must run first. The views that follow are stored as passed,
        // with no null check, so a null argument stays null in its field.
        super(bindingComponent, root, sdkInt);
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
        this.cancelButton = cancelButton;
        this.progressBar = progressBar;
        this.cardView = cardView;
        this.titleText = titleText;
        this.scrollView = scrollView;
        this.toolbar = toolbar;
        this.appBar = appBar;
    }
}
