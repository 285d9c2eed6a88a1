/*
 * Puts data into the view when the view is a TextView; data must then be a String.
 */
package qrcode.reader.ad

import android.view.View
import android.widget.TextView

object AdmobBuilderPlayerBuilderDefaultLayoutBuilder3 : Function2<View, Any, Unit> {
  override fun invoke(view: View, data: Any) {
    (view as? TextView)?.text = data as String
  }
}
