/*
 * Binds a News to a list row: its title, its description and its author's name go to three text
 * views, and a storage path built from the author's id goes to BindingsKt.setImageUrlFromFirebase
 * for the circular group image. It uses the same two-bit dirty mask as the other item bindings:
 * 0x1 for a new News and 0x2 for a full invalidation. executeBindings clears that mask under lock
 * and then rewrites all four views. The media image and the time text are reached only by id and
 * are not written here.
 */
package com.zallalor.jalaunapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zallalor.jalaunapp.R;

public class ItemNewsListBindingImpl extends ItemNewsListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no bound value are placed at slots 5 and 6 of the seven-slot
        // bindings array, so they can be exposed as ivNewsMedia and tvTime.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivNewsMedia, 5);
        sViewsWithIds.put(R.id.tvTime, 6);
    }
    /**
     * The root and the three text views that receive values have no ids, so they are held here by
     * slot: 0 is the root, 1 the title, 2 the description and 4 the author name.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView4;

    /**
     * Starts at -1 so everything reads as dirty until invalidateAll in the constructor sets 0x2.
     */
    private long mDirtyFlags = -1L;

    public ItemNewsListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemNewsListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.zallalor.jalaunapp.views.CircleImageView) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        this.ivGroupImage.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // Requests a first bind, so the row is written even before setNews is called.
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
        // Only id 1, the news variable, is accepted; other ids return false and change nothing.
        if (1 == variableId) {
            setNews((com.zallalor.jalaunapp.models.News) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setNews(@Nullable com.zallalor.jalaunapp.models.News News) {
        this.mNews = News;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of the bindable news property, then schedules the rebind that reads
        // it.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the mask under the same lock keeps a concurrent setNews from being
        // lost, since its bit is set on the cleared mask and triggers another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zallalor.jalaunapp.models.News.Author newsAuthor = null;
        com.zallalor.jalaunapp.models.News news = mNews;
        java.lang.String newsTitle = null;
        java.lang.String authorId = null;
        java.lang.String newsDescription = null;
        java.lang.String profileImageFirebaseUrl = null;
        java.lang.String authorName = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null News leaves the title, the description and the author null, so the texts
                // are set to nothing.
                if (news != null) {
                    // read news.description
                    newsDescription = news.getDescription();
                    // read news.title
                    newsTitle = news.getTitle();
                    // read news.author
                    newsAuthor = news.getAuthor();
                }


                // The author is read only when present; with no author, both the name and the id
                // stay null.
                if (newsAuthor != null) {
                    // read news.author.name
                    authorName = newsAuthor.getName();
                    // read news.author.id
                    authorId = newsAuthor.getId();
                }


                // storage path of the author's profile thumbnail
                profileImageFirebaseUrl = "profileImages/" + authorId + "/thumb_profile.png";
        }
        // For an author id of u1, the image adapter receives profileImages/u1/thumb_profile.png,
        // and all four views are rewritten whenever either dirty bit is set.
        if ((dirtyFlags & 0x3L) != 0) {

            com.zallalor.jalaunapp.BindingsKt.setImageUrlFromFirebase(this.ivGroupImage, profileImageFirebaseUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, newsTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, newsDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, authorName);
        }
    }
}
