package com.zallalor.jalaunapp.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zallalor.jalaunapp.models.Group;

/**
 * Binding for the item_group_list layout; the group is the only bound variable.
 */
public abstract class ItemGroupListBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvGroupSubTitle;

  @Bindable
  protected Group mGroup;

  /**
   * The view order here must match the order the subclass reads them out of its bindings array.
   */
  protected ItemGroupListBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      TextView tvGroupSubTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvGroupSubTitle = tvGroupSubTitle;
  }

  /**
   * Passing null is allowed; the texts are cleared and the image path falls back to the null group id.
   */
  public abstract void setGroup(@Nullable Group group);

  @Nullable
  public Group getGroup() {
    return mGroup;
  }
}
