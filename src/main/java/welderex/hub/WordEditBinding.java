/*
 * Holds typed references to the views of the word_edit layout, whose root is a LinearLayout.
 * inflate loads the layout and passes the root to bind. bind looks up each required child by id
 * and builds the binding only when all are found. The root also serves as container, so getRoot
 * and container return the same view.
 */
package welderex.hub;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

public final class WordEditBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final android.widget.LinearLayout rootView;

  @androidx.annotation.NonNull
  public final android.widget.LinearLayout container;

  @androidx.annotation.NonNull
  public final android.view.View divider;

  @androidx.annotation.NonNull
  public final android.widget.EditText etSearch;

  @androidx.annotation.NonNull
  public final android.widget.EditText etWord;

  @androidx.annotation.NonNull
  public final android.widget.ImageView ivImg;

  @androidx.annotation.NonNull
  public final android.widget.ImageView ivLi;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvHz;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvPy;

  private WordEditBinding(@androidx.annotation.NonNull android.widget.LinearLayout rootView,
      @androidx.annotation.NonNull android.widget.LinearLayout container,
      @androidx.annotation.NonNull android.view.View divider,
      @androidx.annotation.NonNull android.widget.EditText etSearch,
      @androidx.annotation.NonNull android.widget.EditText etWord,
      @androidx.annotation.NonNull android.widget.ImageView ivImg,
      @androidx.annotation.NonNull android.widget.ImageView ivLi,
      @androidx.annotation.NonNull android.widget.TextView tvHz,
      @androidx.annotation.NonNull android.widget.TextView tvPy) {
    this.rootView = rootView;
    this.container = container;
    this.divider = divider;
    this.etSearch = etSearch;
    this.etWord = etWord;
    this.ivImg = ivImg;
    this.ivLi = ivLi;
    this.tvHz = tvHz;
    this.tvPy = tvPy;
  }

  @Override
  @androidx.annotation.NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static WordEditBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static WordEditBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and adds the view itself, so bind receives the
    // layout's own root in both cases. Passing attachToParent true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.word_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static WordEditBinding bind(@androidx.annotation.NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so breaking out of this block leaves id naming the first
    // view that was not found.
    missingId: {
      // The root itself is the container; a root that is not a LinearLayout throws
      // ClassCastException here.
      android.widget.LinearLayout container = (android.widget.LinearLayout) rootView;
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }
      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }
      id = R.id.et_word;
      EditText etWord = ViewBindings.findChildViewById(rootView, id);
      if (etWord == null) {
        break missingId;
      }
      id = R.id.iv_img;
      ImageView ivImg = ViewBindings.findChildViewById(rootView, id);
      if (ivImg == null) {
        break missingId;
      }
      id = R.id.iv_li;
      ImageView ivLi = ViewBindings.findChildViewById(rootView, id);
      if (ivLi == null) {
        break missingId;
      }
      id = R.id.tv_hz;
      TextView tvHz = ViewBindings.findChildViewById(rootView, id);
      if (tvHz == null) {
        break missingId;
      }
      id = R.id.tv_py;
      TextView tvPy = ViewBindings.findChildViewById(rootView, id);
      if (tvPy == null) {
        break missingId;
      }

      return new WordEditBinding((LinearLayout) rootView, container, divider, etSearch, etWord,
          ivImg, ivLi, tvHz, tvPy);
    }
    // Turns the id into its resource name so the error names the view instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
