/*
 * Fills one group-member row with the user's name and a circular profile image whose path comes
 * from the user's uid. setUser, called directly or through setVariable with id 9, stores the user,
 * sets dirty bit 0x1, notifies listeners of property 9 and schedules a rebind. invalidateAll sets
 * bit 0x2. executeBindings reads and clears the bits under the lock, then reads the name and uid
 * and writes both views. The parent class receives no views, so no view is exposed through a
 * public field.
 */
package com.zallalor.jalaunapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemGroupMemberBindingImpl extends ItemGroupMemberBinding {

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

    public ItemGroupMemberBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: root, profile image, name.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    /**
     * The parent takes no views, so all three slots (root, image, name) are held here. Each view's
     * tag is cleared once it is mapped.
     */
    private ItemGroupMemberBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.zallalor.jalaunapp.views.CircleImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Comes after the view assignments so the first scheduled pass has every view to write.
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
        // Variable id 9 is the user; any other id is reported as not set.
        if (9 == variableId) {
            // Any other type passed under id 9 throws ClassCastException at this cast.
            setUser((com.zallalor.jalaunapp.models.User) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setUser(@Nullable com.zallalor.jalaunapp.models.User User) {
        this.mUser = User;
        synchronized(this) {
            // The OR keeps bit 0x2 if a full invalidate is still pending.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed local fields, changes inside a User never rebind on their own; a new
        // setUser is needed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The read and the reset share one lock with the setters, so a setUser during this pass
        // sets its bit again and is handled next time.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zallalor.jalaunapp.models.User user = mUser;
        java.lang.String userName = null;
        java.lang.String userUid = null;
        java.lang.String profileImageFirebaseUrl = null;

        // Example: uid "u42" gives "profileImages/u42/thumb_profile.png". Both bits lead to this
        // same recompute.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null user skips both reads, so the name is written as null and the path
                // carries "null" in place of the uid.
                if (user != null) {
                    // read user.name
                    userName = user.getName();
                    // read user.uid
                    userUid = user.getUid();
                }


                // storage path of the user's profile thumbnail
                profileImageFirebaseUrl = "profileImages/" + userUid + "/thumb_profile.png";
        }
        if ((dirtyFlags & 0x3L) != 0) {

            com.zallalor.jalaunapp.BindingsKt.setImageUrlFromFirebase(this.mboundView1, profileImageFirebaseUrl);
            // Slot 1 is the CircleImageView and slot 2 the name text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, userName);
        }
    }
}
