package com.fennelin;

import android.graphics.Typeface;

/**
 * An interface that classes can use to let Calligraphy know they have a concept of "setting" a typeFace.
 */
public interface HasTypeface {
  /**
   * Calligraphy calls this to apply a typeface to the implementing class.
   */
  void setTypeface(Typeface typeface);
}
