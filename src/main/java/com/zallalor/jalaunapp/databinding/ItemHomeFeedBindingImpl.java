/*
 * Implements the home feed item binding with a two-bit dirty mask, where 0x1 marks a newly set
 * feed item and 0x2 marks a full invalidation. setFeed and invalidateAll set their bit and request
 * a rebind. executeBindings later takes and clears the mask under the object's lock, reads the
 * title and subtitle from the current item, and writes them into the two text views. A null item
 * leaves both strings null, so both views are set to no text.
 */
package com.zallalor.jalaunapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemHomeFeedBindingImpl extends ItemHomeFeedBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Starts at -1 so every bit reads as dirty until the constructor's invalidateAll narrows the
     * mask to 0x2.
     */
    private long mDirtyFlags = -1L;

    public ItemHomeFeedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    /**
     * The three-slot bindings array holds the card at index 0, the title at 1 and the subtitle at
     * 2; the order of the super arguments maps index 2 to tvSubtitle and index 1 to tvTitle.
     */
    private ItemHomeFeedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.card.MaterialCardView) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tags these views carried from the layout once they have been mapped.
        this.cardView.setTag(null);
        this.tvSubtitle.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        // Schedules a first bind, so the views are written even if setFeed is never called.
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
        // Only id 2, the feed variable, is accepted; any other id leaves the binding untouched and
        // returns false.
        if (2 == variableId) {
            setFeed((com.zallalor.jalaunapp.models.HomeInfo.HomeFeedItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFeed(@Nullable com.zallalor.jalaunapp.models.HomeInfo.HomeFeedItem Feed) {
        this.mFeed = Feed;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners on the bindable feed property are told of the change before the rebind is
        // requested.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and cleared in one locked step, so a setFeed that arrives during a
        // bind sets a fresh bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String feedSubtitle = null;
        java.lang.String feedTitle = null;
        com.zallalor.jalaunapp.models.HomeInfo.HomeFeedItem feed = mFeed;

        // The 0x3 mask covers both bits: after setFeed alone the mask is 0x1, and 0x1 & 0x3 is
        // non-zero, so the texts are refreshed.
        if ((dirtyFlags & 0x3L) != 0) {



                if (feed != null) {
                    // read feed.subtitle
                    feedSubtitle = feed.getSubtitle();
                    // read feed.title
                    feedTitle = feed.getTitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSubtitle, feedSubtitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, feedTitle);
        }
    }
}
