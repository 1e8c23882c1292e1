/*
 * Gives typed access to the group image, the media image and the time text of the item_news_list
 * layout, and holds the News shown in that row. The inflate overloads create a new view tree from
 * the layout, and the bind overloads wrap an existing one. Overloads without a component use
 * DataBindingUtil's default component. setNews is abstract, so a subclass controls how the stored
 * news reaches the views.
 */
package com.zallalor.jalaunapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zallalor.jalaunapp.R;
import com.zallalor.jalaunapp.models.News;
import com.zallalor.jalaunapp.views.CircleImageView;

public abstract class ItemNewsListBinding extends ViewDataBinding {
  @NonNull
  public final CircleImageView ivGroupImage;

  @NonNull
  public final ImageView ivNewsMedia;

  @NonNull
  public final TextView tvTime;

  /**
   * Bindable so that a new News can raise a property-change notification; getNews returns the last
   * value stored, or null before any set.
   */
  @Bindable
  protected News mNews;

  protected ItemNewsListBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      CircleImageView ivGroupImage, ImageView ivNewsMedia, TextView tvTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivGroupImage = ivGroupImage;
    this.ivNewsMedia = ivNewsMedia;
    this.tvTime = tvTime;
  }

  public abstract void setNews(@Nullable News news);

  @Nullable
  public News getNews() {
    return mNews;
  }

  @NonNull
  public static ItemNewsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated row is added to root at once; with false, root only
    // supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemNewsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return DataBindingUtil.<ItemNewsListBinding>inflate(inflater, R.layout.item_news_list, root, attachToRoot, component);
  }

  @NonNull
  public static ItemNewsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemNewsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Inflates with no parent and does not attach, so the caller must place the returned root view
    // itself.
    return DataBindingUtil.<ItemNewsListBinding>inflate(inflater, R.layout.item_news_list, null, false, component);
  }

  public static ItemNewsListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ItemNewsListBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // The view must have been inflated from item_news_list, since the binding is resolved for that
    // layout id and then cast.
    return (ItemNewsListBinding)bind(component, view, R.layout.item_news_list);
  }
}
