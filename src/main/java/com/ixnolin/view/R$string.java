/*
 * Declares no members, and the private constructor stops any instantiation.
 */
package com.ixnolin.view;

public final class R$string {
  private R$string() {
  }
}
