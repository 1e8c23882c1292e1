/*
 * Gives typed access to the circular profile image, the title and the subtitle of the
 * item_place_room_message layout, and holds the PlaceRoom the row shows. The static inflate
 * overloads build a new view tree from that layout, and the bind overloads wrap a view already
 * inflated from it. Each overload without a component argument passes DataBindingUtil's default
 * component along. setPlaceroom is abstract, so a subclass decides when and how the stored room is
 * written into the views.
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

import com.zallalor.jalaunapp.R;
import com.zallalor.jalaunapp.models.PlaceRoom;
import com.zallalor.jalaunapp.views.CircleImageView;

public abstract class ItemPlaceRoomMessageBinding extends ViewDataBinding {
  @NonNull
  public final CircleImageView ivProfileImage;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Bindable so that replacing the room can raise a property-change notification; getPlaceroom
   * returns the last value stored, or null before any set.
   */
  @Bindable
  protected PlaceRoom mPlaceroom;

  protected ItemPlaceRoomMessageBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      CircleImageView ivProfileImage, TextView tvSubTitle, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivProfileImage = ivProfileImage;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  public abstract void setPlaceroom(@Nullable PlaceRoom placeroom);

  @Nullable
  public PlaceRoom getPlaceroom() {
    return mPlaceroom;
  }

  @NonNull
  public static ItemPlaceRoomMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing a root with attachToRoot false still lets root supply layout parameters without
    // adding the row to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemPlaceRoomMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return DataBindingUtil.<ItemPlaceRoomMessageBinding>inflate(inflater, R.layout.item_place_room_message, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPlaceRoomMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemPlaceRoomMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Inflates with no parent and does not attach, so the caller must add the returned root view
    // to a container itself.
    return DataBindingUtil.<ItemPlaceRoomMessageBinding>inflate(inflater, R.layout.item_place_room_message, null, false, component);
  }

  public static ItemPlaceRoomMessageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ItemPlaceRoomMessageBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // The view must have been inflated from item_place_room_message, since the binding is resolved
    // for that layout id and cast to this type.
    return (ItemPlaceRoomMessageBinding)bind(component, view, R.layout.item_place_room_message);
  }
}
