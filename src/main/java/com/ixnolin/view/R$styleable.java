/*
 * Holds one public int array constant, and its private constructor stops instantiation.
 */
package com.ixnolin.view;

public final class R$styleable {
  public static final int[] CardView = {
      2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103,
      2130969104
  };

  private R$styleable() {
  }
}
