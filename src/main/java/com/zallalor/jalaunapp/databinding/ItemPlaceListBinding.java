/*
 * Gives typed access to the image, title and subtitle views of the item_place_list layout and
 * holds the Place shown in the row. The inflate overloads create the view tree from that layout,
 * and the bind overloads wrap a view already built from it. Overloads without a component argument
 * forward DataBindingUtil's default component. setPlace is abstract, so a subclass decides how the
 * stored place reaches the views.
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
import com.zallalor.jalaunapp.models.Place;

public abstract class ItemPlaceListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Bindable so that a new Place can raise a property-change notification; getPlace returns the
   * last value stored, or null before any set.
   */
  @Bindable
  protected Place mPlace;

  protected ItemPlaceListBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView ivImage, TextView tvSubTitle, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivImage = ivImage;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  public abstract void setPlace(@Nullable Place place);

  @Nullable
  public Place getPlace() {
    return mPlace;
  }

  @NonNull
  public static ItemPlaceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemPlaceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // Forwards root and attachToRoot to DataBindingUtil unchanged; with attachToRoot false, the
    // row is created but not yet added to root.
    return DataBindingUtil.<ItemPlaceListBinding>inflate(inflater, R.layout.item_place_list, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPlaceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemPlaceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Inflates with no parent and does not attach, so the caller adds the root view to a container
    // itself.
    return DataBindingUtil.<ItemPlaceListBinding>inflate(inflater, R.layout.item_place_list, null, false, component);
  }

  public static ItemPlaceListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ItemPlaceListBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // The view must come from item_place_list, because the binding is looked up for that layout id
    // and then cast.
    return (ItemPlaceListBinding)bind(component, view, R.layout.item_place_list);
  }
}
