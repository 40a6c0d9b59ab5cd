/*
 * Builds the card binding by mapping six view ids into a 7-slot array and casting each slot to the
 * field CardBinding declares. The root view lands in slot 0 and becomes contentLayout. Binding
 * state is just dirtyFlags: it is set on construction and by invalidateAll, and cleared by
 * executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

import app.res.ResourceIds;

public class CardBindingImpl extends CardBinding {
    /**
     * Null, so mapBindings resolves no included layouts.
     */
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    // Maps each view id to its slot in the bindings array
    private static final SparseIntArray viewIdToIndex = new SparseIntArray();
    static {
        viewIdToIndex.put(ResourceIds.appBar, 1);
        viewIdToIndex.put(ResourceIds.toolbar, 2);
        viewIdToIndex.put(ResourceIds.actionButton, 3);
        viewIdToIndex.put(ResourceIds.cardView, 4);
        viewIdToIndex.put(ResourceIds.progressBar, 5);
        viewIdToIndex.put(ResourceIds.titleText, 6);
    }
    /**
     * Every bit set at start, so hasPendingBindings reports true until the first executeBindings.
     */
    private long dirtyFlags = -1L;

    @Override
    public boolean setVariable(int variableId, Object value) {

        return true;
    }
    @Override
    protected void executeBindings() {

        // No variables are bound; only the dirty flag is cleared
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
    @Override
    public void invalidateAll() {

        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {

        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed here, so a field change never schedules a rebind.
        return false;
    }
    public CardBindingImpl(DataBindingComponent bindingComponent, View root) {

        // 7 slots = root at 0 plus the six mapped ids at 1 to 6.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includedLayouts, viewIdToIndex));
    }
    private CardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // contentLayout has no entry in the id map; it is filled from slot 0, the root.
        // actionButton comes from slot 3, which holds the view with ResourceIds.actionButton.
        super(bindingComponent, root, 0
            , (Button) bindings[3]
            , (ConstraintLayout) bindings[0]
            , (ProgressBar) bindings[5]
            , (CardView) bindings[4]
            , (TextView) bindings[6]
            , (Toolbar) bindings[2]
            , (AppBarLayout) bindings[1]
            );

        // Clears the root's plain tag after mapping; from here on contentLayout and the root are
        // the same view.
        this.contentLayout.setTag(null);
        setRootTag(root);
        // Must follow setRootTag so the pending rebind belongs to a binding already attached to
        // its root.
        invalidateAll();
    }

}
