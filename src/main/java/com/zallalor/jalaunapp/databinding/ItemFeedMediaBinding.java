package com.zallalor.jalaunapp.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zallalor.jalaunapp.models.FeedMedia;

/**
 * Binding for the item_feed_media layout; the feed media is the only bound variable.
 */
public abstract class ItemFeedMediaBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvGroupTitle;

  @Bindable
  protected FeedMedia mMedia;

  /**
   * The view order here must match the order the subclass reads them out of its bindings array.
   */
  protected ItemFeedMediaBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rootView, TextView tvGroupTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootView = rootView;
    this.tvGroupTitle = tvGroupTitle;
  }

  /**
   * Passing null is allowed; the caption is cleared and the image path falls back to the null media id.
   */
  public abstract void setMedia(@Nullable FeedMedia media);

  @Nullable
  public FeedMedia getMedia() {
    return mMedia;
  }
}
