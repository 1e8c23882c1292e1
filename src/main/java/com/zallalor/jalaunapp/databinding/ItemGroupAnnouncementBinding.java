package com.zallalor.jalaunapp.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zallalor.jalaunapp.models.Message;

/**
 * Binding for the item_group_announcement layout; the message is the only bound variable. The time
 * text is not bound: the adapter writes it.
 */
public abstract class ItemGroupAnnouncementBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvTime;

  @Bindable
  protected Message mMessage;

  /**
   * The view order here must match the order the subclass reads them out of its bindings array.
   */
  protected ItemGroupAnnouncementBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      TextView tvTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTime = tvTime;
  }

  /**
   * Passing null is allowed; the sender name and message text are then set to null text on the next
   * rebind.
   */
  public abstract void setMessage(@Nullable Message message);

  @Nullable
  public Message getMessage() {
    return mMessage;
  }
}
