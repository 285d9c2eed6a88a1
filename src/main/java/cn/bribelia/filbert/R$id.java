/*
 * Declares no members, and the private constructor stops any instantiation.
 */
package cn.bribelia.filbert;

public final class R$id {
  private R$id() {
  }
}
