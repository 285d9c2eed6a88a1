/*
 * Takes a view and a data value, ignores both and changes nothing.
 */
package qrcode.reader.ad

import android.view.View

object AdmobBuilderPlayerBuilderFacebookLayoutBuilder4 : Function2<View, Any, Unit> {
  override fun invoke(view: View, data: Any) {
  }
}
