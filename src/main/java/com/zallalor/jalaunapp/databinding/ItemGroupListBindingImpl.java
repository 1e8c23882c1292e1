/*
 * Fills one group-list row: a circular image chosen by the group id, the title and the
 * description. setGroup, called directly or through setVariable with id 5, stores the group, sets
 * dirty bit 0x1 and asks for a rebind. invalidateAll sets bit 0x2. executeBindings takes and
 * clears the bits under the lock, reads title, description and id when the group is not null,
 * builds the image path and writes all three views. Only tvGroupSubTitle is reachable from
 * outside; the image, the title view and the root are private to this class.
 */
package com.zallalor.jalaunapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemGroupListBindingImpl extends ItemGroupListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.zallalor.jalaunapp.views.CircleImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;

    /**
     * Starts as all bits set so the first executeBindings pass writes every view even before any
     * variable is assigned.
     */
    private long mDirtyFlags = -1L;

    public ItemGroupListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: root, group image, title, subtitle.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    /**
     * The subtitle comes from slot 3 and is handed to the parent. Slots 0 to 2 hold the root, the
     * CircleImageView and the title.
     */
    private ItemGroupListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.zallalor.jalaunapp.views.CircleImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        // tvGroupSubTitle is assigned by the parent constructor, so its tag can only be cleared
        // after super returns.
        this.tvGroupSubTitle.setTag(null);
        setRootTag(root);
        // Placed after every view is assigned, so the scheduled first pass can write all of them.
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
            // A value of any other type under id 5 throws ClassCastException here.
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
            // OR-ing keeps an earlier invalidateAll bit alongside this one.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (count 0), so this never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and reset happen under the setters' lock, so a concurrent setGroup sets its
        // bit again for a following pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zallalor.jalaunapp.models.Group group = mGroup;
        java.lang.String groupTitle = null;
        java.lang.String groupDescription = null;
        java.lang.String groupId = null;
        java.lang.String groupImageFirebaseUrl = null;

        // For a group with id "g12" the path is "groupImages/g12/thumb_image.png". With no group
        // the id stays null, and string concatenation puts "null" in its place.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null group all three reads are skipped, and the title and description are
                // written as null.
                if (group != null) {
                    // read group.title
                    groupTitle = group.getTitle();
                    // read group.description
                    groupDescription = group.getDescription();
                    // read group.id
                    groupId = group.getId();
                }


                // storage path of the group's thumbnail
                groupImageFirebaseUrl = "groupImages/" + groupId + "/thumb_image.png";
        }
        if ((dirtyFlags & 0x3L) != 0) {

            com.zallalor.jalaunapp.BindingsKt.setImageUrlFromFirebase(this.mboundView1, groupImageFirebaseUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, groupTitle);
            // The description goes into the subtitle view, and the title went into slot 2 just
            // above.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvGroupSubTitle, groupDescription);
        }
    }
}
