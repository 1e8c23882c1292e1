/*
 * Fills one announcement row with the sender's name and the message text taken from a Message. The
 * time view is only exposed, by id, for other code to set. setMessage, called directly or through
 * setVariable with id 7, stores the message, marks dirty bit 0x1 and schedules a rebind, while
 * invalidateAll marks bit 0x2. executeBindings swaps the bits out under the lock, reads the
 * message and then message.sentby, and writes both texts. Nothing inside a Message is observed, so
 * edits to it show only after another setMessage.
 */
package com.zallalor.jalaunapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zallalor.jalaunapp.R;

public class ItemGroupAnnouncementBindingImpl extends ItemGroupAnnouncementBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The time has an id but no binding expression; the adapter writes it, from slot 3.
        sViewsWithIds.put(R.id.tvTime, 3);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;

    /**
     * Starts as all bits set so the first executeBindings pass writes every view even before any
     * variable is assigned.
     */
    private long mDirtyFlags = -1L;

    public ItemGroupAnnouncementBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: root, sender name, message text and the id-only time.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    /**
     * Slot 3, the time view, is passed up as tvTime. Slots 0 to 2 (root, sender name, message
     * text) are held only in this class.
     */
    private ItemGroupAnnouncementBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Called after all views are assigned, so the first pass finds them in place.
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
        // Variable id 7 is the message; any other id is reported as not set.
        if (7 == variableId) {
            // A value of any other type under id 7 throws ClassCastException at this cast.
            setMessage((com.zallalor.jalaunapp.models.Message) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMessage(@Nullable com.zallalor.jalaunapp.models.Message Message) {
        this.mMessage = Message;
        synchronized(this) {
            // The OR leaves bit 0x2 set if invalidateAll is still pending.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count given to the parent is 0, so there are no observed fields to react
        // to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are read and zeroed together under the lock, so a setter call racing this pass
        // schedules a fresh pass rather than being cleared.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zallalor.jalaunapp.models.Message message = mMessage;
        com.zallalor.jalaunapp.models.Message.Sender messageSentby = null;
        java.lang.String messageMessage = null;
        java.lang.String sentbyName = null;

        // Bit 0x1 (new message) and bit 0x2 (full invalidate) both lead to the same recompute of
        // the two texts.
        if ((dirtyFlags & 0x3L) != 0) {



                if (message != null) {
                    // read message.message
                    messageMessage = message.getMessage();
                    // read message.sentby
                    messageSentby = message.getSentby();
                }


                // Checked separately from the message: when a message has a null sentby, the name
                // is written as null while the message text still shows.
                if (messageSentby != null) {
                    // read message.sentby.name
                    sentbyName = messageSentby.getName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Slot 1 takes the sender name and slot 2 the message text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, sentbyName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, messageMessage);
        }
    }
}
