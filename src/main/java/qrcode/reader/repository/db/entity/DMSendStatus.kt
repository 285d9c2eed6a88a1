/*
 * Send outcome states with integer codes; failure uses -1.
 */
package qrcode.reader.repository.db.entity

enum class DMSendStatus(val status : Int) {
    SENDING(0),
    SUCCESS(1),
    FAIL(-1);
}
