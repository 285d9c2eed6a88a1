/*
 * Five outcome states: idle, and success or failure for posting and consuming.
 */
package qrcode.reader.billingrepo

enum class PostInAppResult {
    IDLE,
    POST_SUCCEED,
    POST_FAIL,
    CONSUME_SUCCEED,
    CONSUME_FAIL,
}
