/*
 * Builds the form binding. mapBindings walks the inflated tree, placing the root at slot 0 and
 * each of 15 ids at the slot viewIdToIndex gives it. The private constructor casts those slots
 * into FormBinding's fields and keeps slot 0 as the ConstraintLayout root. Because no variables or
 * observables exist, dirtyFlags alone tracks state: it is nonzero after construction or
 * invalidateAll and zero after executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

import app.res.ResourceIds;

public class FormBindingImpl extends FormBinding {
    /**
     * Null, so no included layouts are resolved when the array is built.
     */
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    // Maps each view id to its slot in the bindings array
    private static final SparseIntArray viewIdToIndex = new SparseIntArray();
    static {
        // appBar's slot comes from ResourceIds.formAppBar, not from an id named appBar.
        viewIdToIndex.put(ResourceIds.formAppBar, 1);
        viewIdToIndex.put(ResourceIds.toolbar, 2);
        viewIdToIndex.put(ResourceIds.inputLayout6, 3);
        viewIdToIndex.put(ResourceIds.inputField6, 4);
        viewIdToIndex.put(ResourceIds.inputLayout1, 5);
        viewIdToIndex.put(ResourceIds.dropdownField, 6);
        viewIdToIndex.put(ResourceIds.inputLayout5, 7);
        viewIdToIndex.put(ResourceIds.inputField5, 8);
        viewIdToIndex.put(ResourceIds.inputLayout3, 9);
        viewIdToIndex.put(ResourceIds.inputField3, 10);
        viewIdToIndex.put(ResourceIds.inputLayout4, 11);
        viewIdToIndex.put(ResourceIds.inputField4, 12);
        viewIdToIndex.put(ResourceIds.inputLayout2, 13);
        viewIdToIndex.put(ResourceIds.inputField1, 14);
        viewIdToIndex.put(ResourceIds.submitButton, 15);
    }
    private final ConstraintLayout rootLayout;

    /**
     * Every bit set (-1) at start; any nonzero value means a rebind is pending.
     */
    private long dirtyFlags = -1L;

    @Override
    public boolean setVariable(int variableId, Object value) {

        // Accepts any variable id and value, keeps nothing, and returns true.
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
        // The flag is set under the lock first, so a rebind scheduled here already sees it as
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
        // Nothing is observed, so this never reports a change.
        return false;
    }
    public FormBindingImpl(DataBindingComponent bindingComponent, View root) {

        // The array size must exceed the highest slot in viewIdToIndex (15); 16 leaves room for it
        // plus the root at 0.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, includedLayouts, viewIdToIndex));
    }
    private FormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow FormBinding's parameter order. For example, dropdownField comes from
        // bindings[6], which mapBindings filled from ResourceIds.dropdownField. An id missing from
        // the layout leaves its slot null, and a mismatched view class throws ClassCastException.
        super(bindingComponent, root, 0
            , (AppBarLayout) bindings[1]
            , (AutoCompleteTextView) bindings[6]
            , (EditText) bindings[14]
            , (EditText) bindings[10]
            , (EditText) bindings[12]
            , (EditText) bindings[8]
            , (EditText) bindings[4]
            , (Button) bindings[15]
            , (TextInputLayout) bindings[5]
            , (TextInputLayout) bindings[13]
            , (TextInputLayout) bindings[9]
            , (TextInputLayout) bindings[11]
            , (TextInputLayout) bindings[7]
            , (TextInputLayout) bindings[3]
            , (Toolbar) bindings[2]
            );

        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves a rebind pending, so executeBindings runs once after construction and clears the
        // flag.
        invalidateAll();
    }

}
