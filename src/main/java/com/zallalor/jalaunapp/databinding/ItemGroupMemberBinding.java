package com.zallalor.jalaunapp.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zallalor.jalaunapp.models.User;

/**
 * Binding for the item_group_member layout; the user is the only bound variable and no view has an
 * id.
 */
public abstract class ItemGroupMemberBinding extends ViewDataBinding {
  @Bindable
  protected User mUser;

  protected ItemGroupMemberBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Passing null is allowed; the name is cleared and the image path falls back to the null user id.
   */
  public abstract void setUser(@Nullable User user);

  @Nullable
  public User getUser() {
    return mUser;
  }
}
