/*
 * Turns a layout id into the matching binding for an inflated view. Before building the binding,
 * getDataBinder checks that the view's tag names the same layout. A view inflated from another
 * layout therefore fails early instead of being bound to the wrong views, and checkTag throws for
 * a missing or wrong tag.
 */
package com.zallalor.jalaunapp;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zallalor.jalaunapp.databinding.ItemCategoryBindingImpl;
import com.zallalor.jalaunapp.databinding.ItemFeaturedGroupBindingImpl;
import com.zallalor.jalaunapp.databinding.ItemFeedMediaBindingImpl;
import com.zallalor.jalaunapp.databinding.ItemGroupAnnouncementBindingImpl;
import com.zallalor.jalaunapp.databinding.ItemGroupListBindingImpl;
import com.zallalor.jalaunapp.databinding.ItemGroupMemberBindingImpl;
import com.zallalor.jalaunapp.databinding.ItemHomeFeedBindingImpl;
import com.zallalor.jalaunapp.databinding.ItemNewsListBindingImpl;
import com.zallalor.jalaunapp.databinding.ItemPlaceListBindingImpl;
import com.zallalor.jalaunapp.databinding.ItemPlaceRoomMessageBindingImpl;

/**
 * Maps each data-binding layout to its binding class. A layout not listed here has no binding and
 * gives null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Each case pairs one layout id with its Impl class and the layout name expected in the root's
    // tag.
    switch (layoutId) {
      case R.layout.item_category:
        checkTag(view, "item_category");
        // The view becomes the binding's root; the Impl constructor finds its child views from it
        // through mapBindings.
        return new ItemCategoryBindingImpl(component, view);
      case R.layout.item_featured_group:
        checkTag(view, "item_featured_group");
        return new ItemFeaturedGroupBindingImpl(component, view);
      case R.layout.item_feed_media:
        checkTag(view, "item_feed_media");
        return new ItemFeedMediaBindingImpl(component, view);
      case R.layout.item_group_announcement:
        checkTag(view, "item_group_announcement");
        return new ItemGroupAnnouncementBindingImpl(component, view);
      case R.layout.item_group_list:
        checkTag(view, "item_group_list");
        return new ItemGroupListBindingImpl(component, view);
      case R.layout.item_group_member:
        checkTag(view, "item_group_member");
        return new ItemGroupMemberBindingImpl(component, view);
      case R.layout.item_home_feed:
        checkTag(view, "item_home_feed");
        return new ItemHomeFeedBindingImpl(component, view);
      case R.layout.item_news_list:
        checkTag(view, "item_news_list");
        return new ItemNewsListBindingImpl(component, view);
      case R.layout.item_place_list:
        checkTag(view, "item_place_list");
        return new ItemPlaceListBindingImpl(component, view);
      case R.layout.item_place_room_message:
        checkTag(view, "item_place_room_message");
        return new ItemPlaceRoomMessageBindingImpl(component, view);
      default:
        return null;
    }
  }

  /**
   * The root of a binding layout carries the tag "layout/<name>_0"; any other root was not
   * inflated from that layout.
   */
  private static void checkTag(View view, String name) {
    Object tag = view.getTag();
    // A null tag gives a RuntimeException, and a present but different tag gives an
    // IllegalArgumentException naming the received value.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // For example, name item_category expects exactly layout/item_category_0; calling equals on
    // the built string also rejects a tag that is not a String.
    if (!("layout/" + name + "_0").equals(tag)) {
      throw new IllegalArgumentException("The tag for " + name + " is invalid. Received: " + tag);
    }
  }
}
