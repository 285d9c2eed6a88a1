/*
 * Playback states, each carrying an integer code from 0 to 3.
 */
package qrcode.reader.repository.db.entity

enum class DMPlayStatus(val status : Int) {
    INIT(0),
    PLAYING(1),
    STOP(2),
    PAUSE(3);
}
