/*
 * Builds the button panel binding from an inflated view tree. The public constructor has
 * mapBindings fill an 11-slot array using viewIdToIndex. The private constructor then casts each
 * slot to the field ButtonPanelBinding expects and keeps slot 0 as the RelativeLayout root. No
 * variables or observed fields exist, so dirtyFlags is the only state: invalidateAll sets it,
 * executeBindings clears it and hasPendingBindings reads it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

import app.res.ResourceIds;

public class ButtonPanelBindingImpl extends ButtonPanelBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    // Maps each view id to its slot in the bindings array
    private static final SparseIntArray viewIdToIndex = new SparseIntArray();
    static {
        viewIdToIndex.put(ResourceIds.appBar, 1);
        viewIdToIndex.put(ResourceIds.toolbar, 2);
        viewIdToIndex.put(ResourceIds.scrollView, 3);
        viewIdToIndex.put(ResourceIds.tertiaryButton, 4);
        viewIdToIndex.put(ResourceIds.cancelButton, 5);
        viewIdToIndex.put(ResourceIds.primaryButton, 6);
        viewIdToIndex.put(ResourceIds.secondaryButton, 7);
        viewIdToIndex.put(ResourceIds.cardView, 8);
        viewIdToIndex.put(ResourceIds.progressBar, 9);
        viewIdToIndex.put(ResourceIds.titleText, 10);
    }
    private final RelativeLayout rootLayout;

    /**
     * Starts with every bit set (-1), so a new instance counts as pending even before the
     * constructor's invalidateAll sets it to 1.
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
        // Runs outside the lock; the base class schedules the rebind that later reaches
        // executeBindings and clears the flag.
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
        return false;
    }
    public ButtonPanelBindingImpl(DataBindingComponent bindingComponent, View root) {

        // 11 slots: slot 0 is left for the root, and the ten ids mapped above fill slots 1 to 10.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includedLayouts, viewIdToIndex));
    }
    private ButtonPanelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in ButtonPanelBinding's parameter order, not slot order. For example,
        // primaryButton takes bindings[6], which mapBindings filled from
        // ResourceIds.primaryButton. A view that is absent leaves its slot null, and a view of
        // another type throws ClassCastException.
        super(bindingComponent, root, 0
            , (Button) bindings[6]
            , (Button) bindings[7]
            , (Button) bindings[4]
            , (Button) bindings[5]
            , (ProgressBar) bindings[9]
            , (CardView) bindings[8]
            , (TextView) bindings[10]
            , (ScrollView) bindings[3]
            , (Toolbar) bindings[2]
            , (AppBarLayout) bindings[1]
            );

        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Attaches this binding to the root view after its plain tag has been cleared.
        setRootTag(root);
        invalidateAll();
    }

}
