/*
 * Binds the views of the fragment_milestone layout, whose root is a ConstraintLayout, into typed
 * non-null fields. These include a nested ViewBottomActionBinding for the bottom_action view. Both
 * inflate overloads end in bind, which looks up ten child ids in order and binds the nested view
 * along the way. It builds the object only when every id is found, and otherwise throws an
 * exception naming the first missing id.
 */
package com.ce.android.base.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ce.android.base.app.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.shinelw.colorarcprogressbar.ColorArcProgressBar;

public final class FragmentMilestoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView appContentList;

  @NonNull
  public final ColorArcProgressBar arcProgress;

  /**
   * Not a view but the binding of the child at bottom_action, made by ViewBottomActionBinding.bind
   * while this class's bind runs. That child's own views are reached through it.
   */
  @NonNull
  public final ViewBottomActionBinding bottomAction;

  @NonNull
  public final LinearLayout bottomView;

  @NonNull
  public final TextView pointsDescriptionText;

  @NonNull
  public final CircularProgressIndicator progressIndicator;

  @NonNull
  public final TextView rewardsListTitle;

  @NonNull
  public final ConstraintLayout scrollContainer;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  /**
   * Arguments are stored in the order bind passes them. The two TextView parameters, or the two
   * ConstraintLayout ones, could be swapped without a compile error.
   */
  private FragmentMilestoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView appContentList, @NonNull ColorArcProgressBar arcProgress,
      @NonNull ViewBottomActionBinding bottomAction, @NonNull LinearLayout bottomView,
      @NonNull TextView pointsDescriptionText, @NonNull CircularProgressIndicator progressIndicator,
      @NonNull TextView rewardsListTitle, @NonNull ConstraintLayout scrollContainer,
      @NonNull NestedScrollView scrollView, @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.appContentList = appContentList;
    this.arcProgress = arcProgress;
    this.bottomAction = bottomAction;
    this.bottomView = bottomView;
    this.pointsDescriptionText = pointsDescriptionText;
    this.progressIndicator = progressIndicator;
    this.rewardsListTitle = rewardsListTitle;
    this.scrollContainer = scrollContainer;
    this.scrollView = scrollView;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMilestoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMilestoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds by hand, so root stays the layout's own root. A true
    // attachToParent with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_milestone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMilestoneBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.appContentList;
      RecyclerView appContentList = ViewBindings.findChildViewById(rootView, id);
      if (appContentList == null) {
        break missingId;
      }

      id = R.id.arcProgress;
      ColorArcProgressBar arcProgress = ViewBindings.findChildViewById(rootView, id);
      if (arcProgress == null) {
        break missingId;
      }

      id = R.id.bottom_action;
      // Looked up as a plain View, because only the nested binding needs its concrete type.
      View bottomAction = ViewBindings.findChildViewById(rootView, id);
      if (bottomAction == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so any failure inside that bind surfaces before the ids
      // after bottom_action are checked.
      ViewBottomActionBinding binding_bottomAction = ViewBottomActionBinding.bind(bottomAction);

      id = R.id.bottom_view;
      LinearLayout bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.points_description_text;
      TextView pointsDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (pointsDescriptionText == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.rewardsListTitle;
      TextView rewardsListTitle = ViewBindings.findChildViewById(rootView, id);
      if (rewardsListTitle == null) {
        break missingId;
      }

      id = R.id.scrollContainer;
      ConstraintLayout scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every lookup, so a root of another
      // type passes all ten lookups and then fails with ClassCastException.
      return new FragmentMilestoneBinding((ConstraintLayout) rootView, appContentList, arcProgress,
          binding_bottomAction, bottomView, pointsDescriptionText, progressIndicator,
          rewardsListTitle, scrollContainer, scrollView, swipeContainer);
    }
    // Example: if appContentList is missing, id still holds R.id.appContentList and no later id is
    // checked. The message ends with a resource name such as <package>:id/appContentList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
