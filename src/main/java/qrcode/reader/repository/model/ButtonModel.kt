package qrcode.reader.repository.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One action button of a result screen: what it does, its icon and its label. Same shape as
 * LinkModel.
 */
data class ButtonModel(
  var name: ButtonType? = null,
  @DrawableRes
  var img: Int? = null,
  @StringRes
  var buttonText: Int? = null
)
{
  enum class ButtonType
  {
    COPY,
    SEARCH_IN_BROWSER,
    SHOWCODE,
    CALL,
    ADDCONTATS,
    OPEN_IN_BROWSER,
    OPEN_VIBER,
    OPEN_WHATSAPP,
    OPEN_SPOTIFY,
    OPEN_CALENDAR,
    CONNECT,
    SENDEMAIL,
    SENDMESSAGE,
    SHOW_ON_MAP,
    OPEN_FACEBOOK,
    OPEN_INSTAGRAM,
    OPEN_TWITTER,
    OPEN_YOUTUBE
  }
}
