/*
 * Binds the bottom action bar layout. bind requires the text child and reuses the root itself as
 * the bar, and only then builds the object. It throws NullPointerException naming the resource
 * when the text view is absent.
 */
package com.ce.android.base.app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ce.android.base.app.R;

/**
 * Holds the views of view_bottom_action, the tappable bar at the bottom of the milestone screen.
 * Built only by bind, which checks every view first.
 */
public final class ViewBottomActionBinding implements ViewBinding {
  /**
   * The same object as viewBottomAction; getRoot returns it for the caller to attach.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvBottomAction;

  /**
   * The same object as rootView: an include may give the root another id, so bind casts the root
   * instead of looking it up.
   */
  @NonNull
  public final LinearLayout viewBottomAction;

  private ViewBottomActionBinding(@NonNull LinearLayout rootView, @NonNull TextView tvBottomAction,
      @NonNull LinearLayout viewBottomAction) {
    this.rootView = rootView;
    this.tvBottomAction = tvBottomAction;
    this.viewBottomAction = viewBottomAction;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBottomActionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_bottom_action;
      TextView tvBottomAction = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomAction == null) {
        break missingId;
      }

      // This cast throws ClassCastException when the root is not a LinearLayout, and it runs only
      // after the text view was found.
      LinearLayout viewBottomAction = (LinearLayout) rootView;

      return new ViewBottomActionBinding((LinearLayout) rootView, tvBottomAction, viewBottomAction);
    }
    // tv_bottom_action is the only lookup that can break out, so this message always names that
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
