/*
 * Gives typed access to the card, title and subtitle views of the item_home_feed layout and holds
 * the feed item those views show. The static inflate overloads build a new view tree from that
 * layout, and the bind overloads wrap a view that was already inflated from it. Each overload
 * without a component argument forwards DataBindingUtil's default component to the overload that
 * takes one. setFeed is abstract, so a subclass decides when the stored item is written into the
 * text views; callers should go through setFeed rather than assigning mFeed.
 */
package com.zallalor.jalaunapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.zallalor.jalaunapp.R;
import com.zallalor.jalaunapp.models.HomeInfo;

public abstract class ItemHomeFeedBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Marked bindable so that replacing the item can raise a property-change notification for the
   * feed; getFeed returns whatever was last stored, or null before any set.
   */
  @Bindable
  protected HomeInfo.HomeFeedItem mFeed;

  protected ItemHomeFeedBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardView, TextView tvSubtitle, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  public abstract void setFeed(@Nullable HomeInfo.HomeFeedItem feed);

  @Nullable
  public HomeInfo.HomeFeedItem getFeed() {
    return mFeed;
  }

  @NonNull
  public static ItemHomeFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemHomeFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return DataBindingUtil.<ItemHomeFeedBinding>inflate(inflater, R.layout.item_home_feed, root, attachToRoot, component);
  }

  @NonNull
  public static ItemHomeFeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemHomeFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a container itself.
    return DataBindingUtil.<ItemHomeFeedBinding>inflate(inflater, R.layout.item_home_feed, null, false, component);
  }

  public static ItemHomeFeedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ItemHomeFeedBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // The view must come from item_home_feed, because the binding is resolved for that layout id
    // and then cast to this type.
    return (ItemHomeFeedBinding)bind(component, view, R.layout.item_home_feed);
  }
}
