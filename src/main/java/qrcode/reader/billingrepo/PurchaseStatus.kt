/*
 * Purchase status values with integer codes: -1 idle, 1 ok, 0 fail.
 */
package qrcode.reader.billingrepo

enum class PurchaseStatus(val status: Int) {
    IDLE(-1),
    OK(1),
    FAIL(0),
}
