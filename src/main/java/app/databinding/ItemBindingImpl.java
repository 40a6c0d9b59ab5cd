/*
 * Builds the list item binding. mapBindings fills a 19-slot array from the 18 ids in
 * viewIdToIndex, and slot 0 holds the root. The private constructor casts each slot into
 * ItemBinding's fields, and the root becomes itemContainer. The class binds no variables, so its
 * only state is dirtyFlags: it is set at construction and by invalidateAll, and cleared by
 * executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.res.ResourceIds;

public class ItemBindingImpl extends ItemBinding {
    /**
     * Null, so mapBindings looks up no included layouts.
     */
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    // Maps each view id to its slot in the bindings array
    private static final SparseIntArray viewIdToIndex = new SparseIntArray();
    static {
        viewIdToIndex.put(ResourceIds.actionIcon1, 1);
        // The view with ResourceIds.itemTitleText fills slot 2, which becomes ItemBinding's
        // titleText field.
        viewIdToIndex.put(ResourceIds.itemTitleText, 2);
        viewIdToIndex.put(ResourceIds.subtitleText, 3);
        viewIdToIndex.put(ResourceIds.statusIcon, 4);
        viewIdToIndex.put(ResourceIds.statusText, 5);
        viewIdToIndex.put(ResourceIds.badgeIcon, 6);
        viewIdToIndex.put(ResourceIds.badgeLabel, 7);
        viewIdToIndex.put(ResourceIds.leadingIcon, 8);
        viewIdToIndex.put(ResourceIds.leadingLabel, 9);
        viewIdToIndex.put(ResourceIds.secondaryIcon, 10);
        viewIdToIndex.put(ResourceIds.valueText, 11);
        viewIdToIndex.put(ResourceIds.actionIcon2, 12);
        viewIdToIndex.put(ResourceIds.detailText1, 13);
        viewIdToIndex.put(ResourceIds.actionIcon3, 14);
        viewIdToIndex.put(ResourceIds.detailText2, 15);
        viewIdToIndex.put(ResourceIds.iconRow, 16);
        viewIdToIndex.put(ResourceIds.trailingIcon, 17);
        viewIdToIndex.put(ResourceIds.captionText, 18);
    }
    /**
     * Starts at -1, every bit set, so a new instance is pending until executeBindings zeroes it.
     */
    private long dirtyFlags = -1L;

    @Override
    public boolean setVariable(int variableId, Object value) {

        // Stores nothing and returns true whatever id or value is passed.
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
        // Requested after the flag is set under the lock, so the scheduled pass finds the binding
        // dirty.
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
        // No observable fields are registered, so this returns false and nothing is rebound.
        return false;
    }
    public ItemBindingImpl(DataBindingComponent bindingComponent, View root) {

        // 19 = root at slot 0 plus the 18 mapped ids at 1 to 18.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, includedLayouts, viewIdToIndex));
    }
    private ItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow ItemBinding's parameter order, not slot order. For example, actionIcon1
        // takes bindings[1], and leadingLabel takes bindings[9] from ResourceIds.leadingLabel.
        // itemContainer has no mapped id and is the root from bindings[0]. A missing view gives
        // null, and a wrong view class throws ClassCastException.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (TextView) bindings[9]
            , (ImageView) bindings[8]
            , (LinearLayout) bindings[16]
            , (ImageView) bindings[17]
            , (TextView) bindings[18]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[13]
            , (ImageView) bindings[12]
            , (TextView) bindings[7]
            , (ImageView) bindings[6]
            , (TextView) bindings[3]
            , (TextView) bindings[5]
            , (ImageView) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[15]
            , (ImageView) bindings[14]
            , (TextView) bindings[11]
            , (ImageView) bindings[10]
            );

        // Clears the root's plain tag once mapping has used it; setRootTag then stores this
        // binding on the root.
        this.itemContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
