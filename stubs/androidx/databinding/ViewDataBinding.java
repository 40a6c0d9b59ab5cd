// Stand-in for the data binding runtime's binding base (the runtime is not on Maven Central): collects a layout's views and runs pending bindings on the root's next frame.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the generated bindings. mapBindings fills the views array the generated constructors
 * read; invalidateAll marks work and requestRebind runs it from the root view's queue.
 */
public abstract class ViewDataBinding {

    private final View root;
    private boolean pendingRebind;

    /**
     * bindingComponent and localFieldCount are ignored; the real class keeps an observer per local
     * field, and none exist here.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    /**
     * The layout's root view.
     */
    public View getRoot() {
        return root;
    }

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract void executeBindings();

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /**
     * Runs the bindings now if any are pending.
     */
    public void executePendingBindings() {
        pendingRebind = false;
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /**
     * Schedules executePendingBindings on the root view; requests before it runs share one run.
     */
    protected void requestRebind() {
        if (pendingRebind) {
            return;
        }
        pendingRebind = true;
        root.post(this::executePendingBindings);
    }

    /**
     * Ties the root view to this binding through its tag.
     */
    protected void setRootTag(View view) {
        // Overwrites the plain tag, unlike the real class, which stores the binding under the
        // R.id.dataBinding key and leaves getTag() free.
        view.setTag(this);
    }

    /**
     * Walks the tree under root: the root goes to slot 0, a view tagged "binding_N" to slot N and
     * a view whose id is in viewsWithIds to that id's slot. The first view found for a slot keeps it.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        // includes is ignored, unlike the real class, which also maps the bindings of included
        // layouts.
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int index = -1;
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith("binding_")) {
            index = Integer.parseInt(((String) tag).substring("binding_".length()));
        } else if (view.getId() != View.NO_ID && viewsWithIds != null) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    /**
     * Layouts included in a bound layout; the app's bindings include none.
     */
    public static class IncludedLayouts {
    }
}
