/*
 * Fills one featured-group row: it writes the group's title into tvGroupTitle and passes an image
 * path built from the group id to setImageUrlFromFirebase for the ImageView. setGroup, called
 * directly or through setVariable with id 5, stores the group, sets dirty bit 0x1 and schedules a
 * rebind. invalidateAll sets bit 0x2 instead. executeBindings takes and clears those bits under
 * the object lock, then recomputes both values and writes both views if either bit was set. The
 * constructor assigns every view before it calls invalidateAll, because the first pass reads those
 * views.
 */
package com.zallalor.jalaunapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemFeaturedGroupBindingImpl extends ItemFeaturedGroupBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.ImageView mboundView1;

    /**
     * Starts as all bits set so the first executeBindings pass writes every view even before any
     * variable is assigned.
     */
    private long mDirtyFlags = -1L;

    public ItemFeaturedGroupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: root, group image, title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    /**
     * Slot 0, the root LinearLayout, and slot 2, the title, go to the parent's fields. Slot 1, the
     * ImageView, has no public field and is kept here. Clearing each tag removes the layout marker
     * that mapBindings matched to find the view.
     */
    private ItemFeaturedGroupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.rootView.setTag(null);
        this.tvGroupTitle.setTag(null);
        // Links the root view to this binding so the library can find the binding again from that
        // view.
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
        // Variable id 5 is the group; any other id is reported as not set.
        if (5 == variableId) {
            setGroup((com.zallalor.jalaunapp.models.Group) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setGroup(@Nullable com.zallalor.jalaunapp.models.Group Group) {
        this.mGroup = Group;
        synchronized(this) {
            // OR-ing keeps a pending 0x2 from invalidateAll, so a full rebind queued earlier is
            // not dropped.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because the parent was given a local field count of 0, so no observable
        // field is watched. Changes made inside a Group do not rebind; only setGroup does.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and resetting under the same lock the setters use means a setGroup that arrives
        // during this pass sets its bit afresh and causes another pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zallalor.jalaunapp.models.Group group = mGroup;
        java.lang.String groupTitle = null;
        java.lang.String groupId = null;
        java.lang.String groupImageFirebaseUrl = null;

        // Either bit leads to the same full recompute, since the group is the only input. For
        // example, a group with id "g7" gives "groupImages/g7/thumb_image.png".
        if ((dirtyFlags & 0x3L) != 0) {



                if (group != null) {
                    // read group.title
                    groupTitle = group.getTitle();
                    // read group.id
                    groupId = group.getId();
                }


                // storage path of the group's thumbnail
                groupImageFirebaseUrl = "groupImages/" + groupId + "/thumb_image.png";
        }
        if ((dirtyFlags & 0x3L) != 0) {

            com.zallalor.jalaunapp.BindingsKt.setImageUrlFromFirebase(this.mboundView1, groupImageFirebaseUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvGroupTitle, groupTitle);
        }
    }
}
