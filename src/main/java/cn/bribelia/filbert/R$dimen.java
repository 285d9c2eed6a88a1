/*
 * Declares no members, and the private constructor stops any instantiation.
 */
package cn.bribelia.filbert;

public final class R$dimen {
  private R$dimen() {
  }
}
