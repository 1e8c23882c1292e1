/*
 * Fills one place-room row: the room name as the title, the text of the room's latest message as
 * the subtitle, and a profile image chosen by the room's user id. setPlaceroom, called directly or
 * through setVariable with id 8, stores the room in the inherited mPlaceroom, sets dirty bit 0x1,
 * notifies listeners and schedules a rebind. invalidateAll sets bit 0x2. executeBindings takes and
 * clears the bits under the lock and reads name, userid and latestMessage when the room is not
 * null. It then reads the message text, builds the path and writes all three views.
 */
package com.zallalor.jalaunapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemPlaceRoomMessageBindingImpl extends ItemPlaceRoomMessageBinding {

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

    /**
     * Starts as all bits set so the first executeBindings pass writes every view even before any
     * variable is assigned.
     */
    private long mDirtyFlags = -1L;

    public ItemPlaceRoomMessageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: root, profile image, title, subtitle.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    /**
     * The image (slot 1) and both text views (slots 3 and 2) are passed up in the order the parent
     * constructor takes them. Only the root LinearLayout from slot 0 stays in this class.
     * ivProfileImage, tvSubTitle and tvTitle are assigned by super, so their tags are cleared
     * after it returns.
     */
    private ItemPlaceRoomMessageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.zallalor.jalaunapp.views.CircleImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.ivProfileImage.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvSubTitle.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        // Runs last so that every view, including those set by super, is in place for the first
        // pass.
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
        // Variable id 8 is the place room; any other id is reported as not set.
        if (8 == variableId) {
            // A value of any other type under id 8 throws ClassCastException here.
            setPlaceroom((com.zallalor.jalaunapp.models.PlaceRoom) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPlaceroom(@Nullable com.zallalor.jalaunapp.models.PlaceRoom Placeroom) {
        this.mPlaceroom = Placeroom;
        synchronized(this) {
            // OR-ing preserves a pending 0x2 from invalidateAll.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is tracked (the count is 0), so edits to the room or to its latest
        // message do not rebind by themselves. Another setPlaceroom is needed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the bits under the setters' lock means a setPlaceroom during this
        // pass is kept for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zallalor.jalaunapp.models.PlaceRoom placeroom = mPlaceroom;
        com.zallalor.jalaunapp.models.Message placeroomLatestMessage = null;
        java.lang.String placeroomName = null;
        java.lang.String placeroomUserid = null;
        java.lang.String latestMessageMessage = null;
        java.lang.String profileImageFirebaseUrl = null;

        // Both bits lead to the same recompute. The room and then its latest message are
        // null-checked in turn, so a null room leaves every value null. Example: userid "u9" gives
        // "profileImages/u9/thumb_profile.png".
        if ((dirtyFlags & 0x3L) != 0) {



                if (placeroom != null) {
                    // read placeroom.name
                    placeroomName = placeroom.getName();
                    // read placeroom.userid
                    placeroomUserid = placeroom.getUserid();
                    // read placeroom.latestMessage
                    placeroomLatestMessage = placeroom.getLatestMessage();
                }


                // A room without a latest message leaves the subtitle empty.
                if (placeroomLatestMessage != null) {
                    // read placeroom.latestMessage.message
                    latestMessageMessage = placeroomLatestMessage.getMessage();
                }


                // storage path of the room user's profile thumbnail
                profileImageFirebaseUrl = "profileImages/" + placeroomUserid + "/thumb_profile.png";
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The image path uses the room's userid, not any id taken from the latest message.
            com.zallalor.jalaunapp.BindingsKt.setImageUrlFromFirebase(this.ivProfileImage, profileImageFirebaseUrl);
            // The latest message text goes into the subtitle, and the room name into the title on
            // the next line.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSubTitle, latestMessageMessage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, placeroomName);
        }
    }
}
