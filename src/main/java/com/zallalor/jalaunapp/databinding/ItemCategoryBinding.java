package com.zallalor.jalaunapp.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the item_category layout; the category name is the only bound variable.
 */
public abstract class ItemCategoryBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView tvGroupImage;

  @NonNull
  public final TextView tvGroupTitle;

  @Bindable
  protected String mCategory;

  /**
   * The view order here must match the order the subclass reads them out of its bindings array.
   */
  protected ItemCategoryBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rootView, ImageView tvGroupImage, TextView tvGroupTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootView = rootView;
    this.tvGroupImage = tvGroupImage;
    this.tvGroupTitle = tvGroupTitle;
  }

  /**
   * Passing null is allowed; the title is then set to null text on the next rebind.
   */
  public abstract void setCategory(@Nullable String category);

  @Nullable
  public String getCategory() {
    return mCategory;
  }
}
