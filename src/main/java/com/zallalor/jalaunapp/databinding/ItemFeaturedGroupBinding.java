package com.zallalor.jalaunapp.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zallalor.jalaunapp.models.Group;

/**
 * Binding for the item_featured_group layout; the group is the only bound variable.
 */
public abstract class ItemFeaturedGroupBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvGroupTitle;

  @Bindable
  protected Group mGroup;

  /**
   * The view order here must match the order the subclass reads them out of its bindings array.
   */
  protected ItemFeaturedGroupBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rootView, TextView tvGroupTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootView = rootView;
    this.tvGroupTitle = tvGroupTitle;
  }

  /**
   * Passing null is allowed; the title is cleared and the image path falls back to the null group id.
   */
  public abstract void setGroup(@Nullable Group group);

  @Nullable
  public Group getGroup() {
    return mGroup;
  }
}
