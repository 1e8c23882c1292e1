/*
 * Binds a Place to a list row by writing its title and its description into two text views. It
 * uses a two-bit dirty mask: setPlace sets 0x1, invalidateAll sets 0x2, and each then requests a
 * rebind. executeBindings takes and clears the mask under lock and rewrites both texts whenever
 * either bit is set. The image view is reached only by id and is not written here.
 */
package com.zallalor.jalaunapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zallalor.jalaunapp.R;

public class ItemPlaceListBindingImpl extends ItemPlaceListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The image has an id but no bound value, so it is placed at slot 3 of the four-slot
        // bindings array.
        sViewsWithIds.put(R.id.ivImage, 3);
    }
    /**
     * The root layout has no id, so it is held privately from slot 0 instead of being exposed.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * Starts at -1 so all bits read as dirty until the constructor's invalidateAll sets 0x2.
     */
    private long mDirtyFlags = -1L;

    public ItemPlaceListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    /**
     * Slot 3 is the image, slot 2 the subtitle and slot 1 the title, in the order the super
     * arguments expect.
     */
    private ItemPlaceListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvSubTitle.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 4, the place variable, is accepted; any other id returns false and changes
        // nothing.
        if (4 == variableId) {
            setPlace((com.zallalor.jalaunapp.models.Place) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPlace(@Nullable com.zallalor.jalaunapp.models.Place Place) {
        this.mPlace = Place;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners on the bindable place property are told of the change before the rebind is
        // requested.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and zeroed in one locked step, so a setPlace made during binding sets
        // a fresh bit and triggers another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String placeDescription = null;
        com.zallalor.jalaunapp.models.Place place = mPlace;
        java.lang.String placeTitle = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null Place, both strings stay null and both text views are cleared.
                if (place != null) {
                    // read place.description
                    placeDescription = place.getDescription();
                    // read place.title
                    placeTitle = place.getTitle();
                }
        }
        // Mask 0x3 matches either bit: a setPlace alone gives 0x1, and a construction-time
        // invalidation gives 0x2.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSubTitle, placeDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, placeTitle);
        }
    }
}
