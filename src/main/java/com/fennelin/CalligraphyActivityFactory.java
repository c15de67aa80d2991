package com.fennelin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Provides a way to do custom view inflation inside of an Activity.
 */
interface CalligraphyActivityFactory {
  /**
   * If you want to provide custom view creation in an Activity context you can return a view (or null)
   * here based on the parameter that are provided.
   *
   * @param parent  parent view
   * @param view    view
   * @param name    name
   * @param context context
   * @param attrs   attrs
   * @return inflated view (or null)
   */
  View onActivityCreateView(View parent, View view, String name, Context context, AttributeSet attrs);
}
