/*
 * Fills one feed-media row: a caption text, and an image whose storage path depends on the media's
 * id and type. setMedia, called directly or through setVariable with id 6, stores the media, marks
 * dirty bit 0x1, notifies property listeners and schedules a rebind. invalidateAll marks bit 0x2.
 * On the next executeBindings the bits are taken and cleared under the lock, and the caption, id
 * and type are read. Then the ImageView is written through setImageUrlFromFirebase and the caption
 * goes into the field named tvGroupTitle.
 */
package com.zallalor.jalaunapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemFeedMediaBindingImpl extends ItemFeedMediaBinding {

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

    public ItemFeedMediaBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: root, media image, caption.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    /**
     * bindings[1] is the ImageView, which this class keeps privately. The root (slot 0) and the
     * caption view (slot 2) go to the parent's constructor. Swapping these indices would make the
     * casts fail at runtime, because the three slots hold different view types.
     */
    private ItemFeedMediaBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.rootView.setTag(null);
        this.tvGroupTitle.setTag(null);
        setRootTag(root);
        // Runs last so every view is assigned before the first scheduled pass reads it.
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
        // Variable id 6 is the feed media; any other id is reported as not set.
        if (6 == variableId) {
            setMedia((com.zallalor.jalaunapp.models.FeedMedia) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMedia(@Nullable com.zallalor.jalaunapp.models.FeedMedia Media) {
        this.mMedia = Media;
        synchronized(this) {
            // OR-ing keeps a full invalidate from invalidateAll pending alongside the new media.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The parent was given no local fields, so nothing inside a FeedMedia is observed. Only a
        // new setMedia call refreshes the row.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and reset share the setters' lock, so a setMedia during this pass leaves
        // its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zallalor.jalaunapp.models.FeedMedia media = mMedia;
        java.lang.String mediaCaption = null;
        java.lang.String mediaId = null;
        // Stays 0 when media is null, so a null media takes the media.ext branch below.
        int mediaType = 0;
        java.lang.String mediaFirebaseUrl = null;

        // Example: id "m1" with type 1 gives "feedMedia/m1/thumb_media.ext". Any other type, such
        // as 2, gives "feedMedia/m1/media.ext".
        if ((dirtyFlags & 0x3L) != 0) {



                if (media != null) {
                    // read media.caption
                    mediaCaption = media.getCaption();
                    // read media.id
                    mediaId = media.getId();
                    // read media.type
                    mediaType = media.getType();
                }


                // a video (type 1) shows its stored thumbnail, an image the picture itself
                mediaFirebaseUrl = ((mediaType) == (1)) ? ("feedMedia/" + mediaId + "/thumb_media.ext") : ("feedMedia/" + mediaId + "/media.ext");
        }
        if ((dirtyFlags & 0x3L) != 0) {

            com.zallalor.jalaunapp.BindingsKt.setImageUrlFromFirebase(this.mboundView1, mediaFirebaseUrl);
            // TextViewBindingAdapter.setText only writes when the shown text differs from the
            // caption.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvGroupTitle, mediaCaption);
        }
    }
}
