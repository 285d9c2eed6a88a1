/*
 * Enumerates eighteen content categories, TEXT through PRODUCT, as plain constants carrying no
 * data.
 */
package qrcode.reader.repository.model

enum class QRCodeType {
    TEXT,
    URL,
    EMAIL,
    PHONE,
    MESSAGE,
    VCARD,
    GEO,
    WIFI,
    CLIPBOARD,
    FACEBOOK,
    INSTAGRAM,
    SPOTIFY,
    VIBER,
    TWITTER,
    YOUTUBE,
    WHATSAPP,
    CALENDAR,
    PRODUCT
}
