// Stand-in for the data binding runtime's mapper base (the runtime is not on Maven Central): turns a layout id and its root view into a binding.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * One module's table from layout ids to binding classes.
 */
public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    /**
     * The mappers of the modules this one depends on; none unless overridden.
     */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
