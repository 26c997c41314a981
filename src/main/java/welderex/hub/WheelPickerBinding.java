/*
 * View binding for a layout whose root is a LinearLayout, exposing three WheelViews, a
 * LinearLayout and three TextViews as final fields. inflate loads the layout and hands it to bind.
 * bind looks up each child by id and builds the binding only when every one is found; otherwise it
 * throws, naming the first missing id.
 */
package welderex.hub;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.contrarywind.view.WheelView;

public final class WheelPickerBinding implements androidx.viewbinding.ViewBinding {

  /**
   * Exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WheelView wheelFirst;

  @NonNull
  public final WheelView wheelSecond;

  @NonNull
  public final WheelView wheelThird;

  @NonNull
  public final LinearLayout pickerContainer;

  @NonNull
  public final TextView labelFirst;

  @NonNull
  public final TextView labelSecond;

  @NonNull
  public final TextView labelThird;

  private WheelPickerBinding(@NonNull LinearLayout rootView, @NonNull WheelView wheelFirst,
      @NonNull WheelView wheelSecond, @NonNull WheelView wheelThird,
      @NonNull LinearLayout pickerContainer, @NonNull TextView labelFirst,
      @NonNull TextView labelSecond, @NonNull TextView labelThird) {
    this.rootView = rootView;
    this.wheelFirst = wheelFirst;
    this.wheelSecond = wheelSecond;
    this.wheelThird = wheelThird;
    this.pickerContainer = pickerContainer;
    this.labelFirst = labelFirst;
    this.labelSecond = labelSecond;
    this.labelThird = labelThird;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WheelPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WheelPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach the view; given a parent, it only supplies layout
    // parameters. Attaching is done by addView when attachToParent is true, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.n1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WheelPickerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of this block leaves id holding
    // the first view that was not found.
    missingId: {
      id = R.id.g9;
      WheelView wheelFirst = ViewBindings.findChildViewById(rootView, id);
      if (wheelFirst == null) {
        break missingId;
      }

      id = R.id.h9;
      WheelView wheelSecond = ViewBindings.findChildViewById(rootView, id);
      if (wheelSecond == null) {
        break missingId;
      }

      id = R.id.i9;
      WheelView wheelThird = ViewBindings.findChildViewById(rootView, id);
      if (wheelThird == null) {
        break missingId;
      }

      id = R.id.j9;
      LinearLayout pickerContainer = ViewBindings.findChildViewById(rootView, id);
      if (pickerContainer == null) {
        break missingId;
      }

      id = R.id.y9;
      TextView labelFirst = ViewBindings.findChildViewById(rootView, id);
      if (labelFirst == null) {
        break missingId;
      }

      id = R.id.od;
      TextView labelSecond = ViewBindings.findChildViewById(rootView, id);
      if (labelSecond == null) {
        break missingId;
      }

      id = R.id.vd;
      TextView labelThird = ViewBindings.findChildViewById(rootView, id);
      if (labelThird == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a view of another type fails with
      // ClassCastException.
      return new WheelPickerBinding((LinearLayout) rootView, wheelFirst, wheelSecond, wheelThird,
          pickerContainer, labelFirst, labelSecond, labelThird);
    }
    // Resolves the id to its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
