package contact.intent.keys

import android.provider.ContactsContract

/** The contact-insert extras that take a phone number, in order of preference. */
object VCard {
    @JvmField
    val TEL = arrayOf(
        ContactsContract.Intents.Insert.PHONE,
        ContactsContract.Intents.Insert.SECONDARY_PHONE,
        ContactsContract.Intents.Insert.TERTIARY_PHONE
    )
}
