package qrcode.reader.ui.scanResultA

/** Extra keys of AProductAllActivity. */
object ProductConstant {
    const val TITLE = "title"
    const val PRODUCT_STRING = "product_list"
}
