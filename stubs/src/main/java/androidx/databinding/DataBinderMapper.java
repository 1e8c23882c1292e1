// Stands in for the androidx data-binding runtime's DataBinderMapper (not served): maps a layout
// id to the binding class the app provides for it (the app's DataBinderMapperImpl).
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /** Returns the binding for a root view inflated from layoutId, or null if it has none. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId);
}
