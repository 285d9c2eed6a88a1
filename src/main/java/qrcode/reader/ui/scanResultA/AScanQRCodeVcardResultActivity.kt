/*
 * Shows a vCard QR code as a form of titled rows and offers actions on it. initView parses
 * scanContent with ez-vcard and fills the rows: the first telephone, email and address, plus the
 * first URL, organization, title, birthday, nickname and note. It then wires the click handlers:
 * dial, email, add to contacts, save or share the bitmap from showQRCode, and a "more" dialog.
 * buildVcard works the other way, turning the row text back into vCard 3.0 text. initView runs
 * from both onCreate and onNewIntent, so each intent refills the rows and registers the listeners
 * again.
 */
package qrcode.reader.ui.scanResultA

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.ContactsContract
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ImageView

import ezvcard.VCardVersion

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import app.typeutil.clickWithTrigger

import kotlinx.android.synthetic.main.a_activity_qrcode_vcard_result.*

import ezvcard.Ezvcard
import ezvcard.VCard
import ezvcard.property.Address
import ezvcard.property.Birthday
import ezvcard.property.Email
import ezvcard.property.Note
import ezvcard.property.StructuredName
import ezvcard.property.Telephone

import lib.ui.setup.Bootstrap
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.scanResult.BaseScanResultActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils

class AScanQRCodeVcardResultActivity : BaseScanResultActivity() {

    /**
     * Stays null when initView gets a null intent, because the safe call yields null. Only the
     * exact value true triggers the block at the end of initView.
     */
    private var isCreate: Boolean? = null
    /**
     * Set only by showQRCode. The save and share buttons do nothing while it is null.
     */
    private var qrBitmap: Bitmap? = null
    /**
     * English month-name pattern with no space after the comma, e.g. "March 5,1990". It formats
     * the scanned birthday for display, and buildVcard parses the same text back, so both sides
     * must use this one pattern.
     */
    private val dateFormat5: SimpleDateFormat = SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH)

    companion object {
    }

    override fun getLayoutRes(): Int {
        return R.layout.a_activity_qrcode_vcard_result
    }

    /**
     * Keeps the bitmap for the save and share handlers as well as displaying it.
     */
    override fun showQRCode(bitmap: Bitmap?) {
        qrBitmap = bitmap
        ivQrCode.setImageBitmap(qrBitmap)
    }

    /**
     * Rebuilds a vCard from the current row text. The formatted name is first + " " + last, so an
     * empty last name leaves a trailing space. Telephone, email, address, URL, organization,
     * title, nickname and note are added whatever their text. The birthday is added only when its
     * row is non-empty.
     */
    fun buildVcard(): String {
        val vcard = VCard()
        val vname = StructuredName()
        vname.family = clLastName.getContentString()
        vname.given = clFirstName.getContentString()
        vcard.setProperty(StructuredName::class.java, vname)
        vcard.setFormattedName("${clFirstName.getContentString()} ${clLastName.getContentString()}")
        val vphone = Telephone(clPhone.getContentString())
        vcard.addProperty(vphone)
        val vEmail = Email(clEmail.getContentString())
        vcard.addProperty(vEmail)
        val np = Address()
        np.streetAddress = clAddress.getContentString()
        np.postalCode = clZipcode.getContentString()
        np.locality = clCity.getContentString()
        np.region = clState.getContentString()
        np.country = clCountry.getContentString()
        vcard.addProperty(np)
        vcard.addUrl(clUrl.getContentString())
        vcard.setOrganization(clOrganisation.getContentString())
        vcard.addTitle(clRole.getContentString())
        if (clBirthday.getContentString().isNotEmpty()) {
            // The text must match dateFormat5. "March 5,1990" becomes midnight of that day in the
            // default time zone. Text that does not match throws ParseException out of buildVcard.
            vcard.setProperty(Birthday::class.java, Birthday(dateFormat5.parse(clBirthday.getContentString())))
        }
        vcard.setNickname(clNickname.getContentString())
        val vnote = Note(clNote.getContentString())
        vcard.addProperty(vnote)

        // write returns a chained writer: version(V3_0) must be set before go() serializes the
        // card to a string.
        val vcResult = Ezvcard.write(vcard)
        vcResult.version(VCardVersion.V3_0)
        return vcResult.go()
    }


    /**
     * Called again on every new intent, so each click handler below is re-registered and each row
     * is refilled from scanContent.
     */
    fun initView(intent: Intent?) {

        isCreate = intent?.getBooleanExtra("isCreate", false)

        // VIP users open the custom-design screen with the content, insertId and createEntity.
        // Everyone else is sent to the PRO screen tagged "myCodesCus".
        clCustomQrcode.clickWithTrigger {
            if (LocalConfig.instance.isVip) {
                scanContent?.let { it1 ->
                    CustomQrcodeActivity.start(
                        this,
                        it1,
                        null,
                        insertId,
                        createEntity
                    )
                }
            } else {
                PROActivity.start(this, "myCodesCus")
            }
        }

        tvTopTitle.text = getString(R.string.vcard)
        tvSend.text = getString(R.string.add_to_contacts)
        ivBack.clickWithTrigger {
            finish()
        }

        this.scanContent?.let { scanContent ->
            if (scanContent.isNotEmpty()) {
                // Only the first vCard in the text is shown. If the text holds none, first() gives
                // null, and every check below then fails, so phone and email are hidden and no
                // other row is revealed.
                val vCard: VCard? = Ezvcard.parse(scanContent).first()
                clFirstName.setContentText(vCard?.structuredName?.given)
                clLastName.setContentText(vCard?.structuredName?.family)


                // The "== true" comparison also covers a null list, and only index 0 is read. A
                // card with two TEL lines shows just the first. Phone and email rows are hidden
                // when missing, while the later rows are only ever switched to VISIBLE.
                if (vCard?.telephoneNumbers?.isNotEmpty() == true && vCard?.telephoneNumbers?.size!! > 0) {
                    clPhone.setContentText(vCard?.telephoneNumbers?.get(0)?.text)
                } else {
                    clPhone.visibility = View.GONE
                }

                if (vCard?.emails?.isNotEmpty() == true && vCard?.emails?.size!! > 0) {
                    clEmail.setContentText(vCard?.emails?.get(0)?.value)
                } else {
                    clEmail.visibility = View.GONE
                }

                // Each of the five parts of the first address is checked on its own. An address
                // with only a city and country reveals just those two rows.
                if (vCard?.addresses?.isNotEmpty() == true && vCard?.addresses?.size!! > 0) {
                    // streetAddress
                    if (vCard?.addresses?.get(0)?.streetAddress?.isNotEmpty() == true) {
                        clAddress.visibility = View.VISIBLE
                        clAddress.setContentText(vCard?.addresses?.get(0)?.streetAddress)
                    }

                    // postalCode
                    if (vCard?.addresses?.get(0)?.postalCode?.isNotEmpty() == true) {
                        clZipcode.visibility = View.VISIBLE
                        clZipcode.setContentText(vCard?.addresses?.get(0)?.postalCode)
                    }

                    // locality
                    if (vCard?.addresses?.get(0)?.locality?.isNotEmpty() == true) {
                        clCity.visibility = View.VISIBLE
                        clCity.setContentText(vCard?.addresses?.get(0)?.locality)
                    }

                    // region
                    if (vCard?.addresses?.get(0)?.region?.isNotEmpty() == true) {
                        clState.visibility = View.VISIBLE
                        clState.setContentText(vCard?.addresses?.get(0)?.region)
                    }


                    // country
                    if (vCard?.addresses?.get(0)?.country?.isNotEmpty() == true) {
                        clCountry.visibility = View.VISIBLE
                        clCountry.setContentText(vCard?.addresses?.get(0)?.country)
                    }
                }



                if (vCard?.urls?.isNotEmpty() == true && vCard?.urls?.size!! > 0) {

                    if (vCard?.urls?.get(0)?.value?.isNotEmpty() == true) {
                        clUrl.visibility = View.VISIBLE
                        clUrl.setContentText(vCard?.urls?.get(0)?.value)
                    }
                }


                if (vCard?.organizations?.isNotEmpty() == true && vCard?.organizations?.size!! > 0) {
                    // ORG values are components of one organization. Only the first component of
                    // the first ORG is shown, and any later units are dropped.
                    if (vCard?.organizations?.get(0)?.values?.isNotEmpty() == true == true && vCard?.organizations?.get(0)?.values?.size!! > 0) {
                        clOrganisation.visibility = View.VISIBLE
                        clOrganisation.setContentText(vCard?.organizations?.get(0)?.values?.get(0))
                    }
                }


                if (vCard?.titles?.isNotEmpty() == true && vCard?.titles?.size!! > 0) {
                    if (vCard?.titles?.get(0)?.value?.isNotEmpty() == true) {
                        clRole.visibility = View.VISIBLE
                        clRole.setContentText(vCard?.titles?.get(0)?.value)
                    }
                }

                // Matches Date.toString() output. A birthday date prints as "Tue Mar 05 00:00:00
                // GMT 1990", is parsed back here, and dateFormat5 turns it into "March 5,1990".
                val t = SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US)
                // A birthday that carries only free text and no date has a null date and leaves
                // the row untouched.
                if (vCard?.birthdays?.isNotEmpty() == true && vCard?.birthdays?.size!! > 0 && vCard?.birthdays?.get(0)?.date != null) {
                    clBirthday.visibility = View.VISIBLE
                    clBirthday.setContentText(
                        dateFormat5.format(
                            t.parse(
                                vCard?.birthdays?.get(0)?.date.toString()
                            )
                        )
                    )
                }

                // The nickname is the first value of the first nickname entry.
                if (vCard?.nicknames?.isNotEmpty() == true && vCard?.nicknames?.size!! > 0) {
                    if (vCard?.nicknames?.getOrNull(0)?.values?.isNotEmpty() == true == true && vCard?.nicknames?.get(0)?.values?.size!! > 0) {
                        val ps = vCard?.nicknames?.get(0)?.values?.get(0)
                        if ("$ps".isNotEmpty()) {
                            clNickname.visibility = View.VISIBLE
                            clNickname.setContentText(vCard?.nicknames?.get(0)?.values?.get(0).toString())
                        }
                    }
                }

                // Only the first NOTE is shown, and only when its text is non-empty.
                if (vCard?.notes?.isNotEmpty() == true && vCard?.notes?.size!! > 0) {
                    if (vCard?.notes?.get(0)?.value?.isNotEmpty() == true) {
                        clNote.visibility = View.VISIBLE
                        clNote.setContentText(vCard?.notes?.get(0)?.value)
                    }
                }

            }

        }


        // Runs after the rows are filled, so bindAdLabel receives the scanned phone and email text
        // rather than empty rows.
        bindAdLabel(
            clPhone?.getContentString(),
            R.drawable.icon_call_phone,
            clPhone?.getImageView(),
            clPhone?.getTextContentView(),
            clPhone?.getTextContentViewId()
        )

        bindAdLabel(
            clEmail?.getContentString(),
            R.drawable.icon_send_email,
            clEmail?.getImageView(),
            clEmail?.getTextContentView(),
            clEmail?.getTextContentViewId()
        )

        // The listener reads the row text at click time, not the value present when it was
        // registered.
        clPhone?.mClickListener = {
            dialNumber(clPhone?.getContentString())
            clPhone?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }

        clEmail?.mClickListener = {
            sendEmail(clEmail?.getContentString())
            clEmail?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }

        // Builds an ACTION_INSERT intent on the contacts URI from the current row text. The
        // standard extras carry name, phone, email, street and notes, and the "data" list adds
        // structured rows the plain extras cannot hold.
        tvSend.clickWithTrigger {
            val intent = Intent(
                Intent.ACTION_INSERT,
                ContactsContract.Contacts.CONTENT_URI
            )
            // The literal "name" is the same key as ContactsContract.Intents.Insert.NAME. The
            // value is "first last".
            intent.putExtra("name", "${clFirstName.getContentString()} ${clLastName.getContentString()}")
            intent.putExtra(
                ContactsContract.Intents.Insert.PHONE, clPhone.getContentString()
            )
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, clEmail.getContentString())
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, clAddress.getContentString())
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, clNote.getContentString())

            val data = ArrayList<ContentValues>()

            val values = ContentValues()
            values.put(
                ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
            )
            // The non-empty parts are joined with ", ", from street to country.
            values.put(
                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, listOf(clAddress.getContentString(), clCity.getContentString(), clState.getContentString(), clZipcode.getContentString(), clCountry.getContentString()).filter { it.isNotEmpty() }.joinToString(", ")
            )
            // The postal row is added every time, with each part stored separately as well as in
            // the joined formatted address.
            values.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, "${clCountry.getContentString()}")
            values.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, "${clState.getContentString()}")
            values.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, "${clCity.getContentString()}")
            values.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, "${clZipcode.getContentString()}")
            data.add(values)


            //网址
            if (!clUrl.getContentString().isNullOrEmpty()) {
                val values1 = ContentValues(2)
                values1.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                values1.put(ContactsContract.CommonDataKinds.Website.URL, clUrl.getContentString())
                data.add(values1)
            }

            //公司
            val values1 = ContentValues()
            values1.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
            values1.put(ContactsContract.CommonDataKinds.Organization.COMPANY, clOrganisation.getContentString())
            values1.put(ContactsContract.CommonDataKinds.Organization.TITLE, clRole.getContentString())
            data.add(values1)

            //出生日期
            if (!clBirthday.getContentString().isNullOrEmpty()) {
                // START_DATE receives the displayed text as is, e.g. "March 5,1990", not a
                // reformatted date.
                val values2 = ContentValues(3)
                values2.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                values2.put(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                values2.put(ContactsContract.CommonDataKinds.Event.START_DATE, clBirthday.getContentString())
                data.add(values2)
            }


            //昵称
            if (!clNickname.getContentString().isNullOrEmpty()) {
                // The nickname row is added only when the nickname text is non-empty.
                val values2 = ContentValues(3)
                values2.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                values2.put(ContactsContract.CommonDataKinds.Nickname.TYPE, ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT)
                values2.put(ContactsContract.CommonDataKinds.Nickname.NAME, clNickname.getContentString())
                data.add(values2)
            }

            if (data.isNotEmpty()) {
                // "data" is the key the contacts insert screen reads for extra data rows
                // (ContactsContract.Intents.Insert.DATA).
                intent.putParcelableArrayListExtra("data", data)
            }
            startActivity(intent)
        }

        clSave.clickWithTrigger {

            // Saves the bitmap tagged with the content, the VCARD type name and scanFormat.
            // Nothing happens before showQRCode has supplied a bitmap.
            qrBitmap?.let { saveImage(this, it, scanContent, QRCodeType.VCARD.name, scanFormat) }
        }

        clShare.clickWithTrigger {

            qrBitmap?.let { it1 ->
                shareBitmap(it1)
            }
        }

        // Built once, from the rows as they stand when initView runs: 15 "Title - value" lines in
        // row order. Empty or hidden rows still produce a line, e.g. "Phone - " with nothing after
        // the dash.
        val shareContent = String.format(
            "%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s",
            clFirstName.getTitleText(), clFirstName.getContentString(),
            clLastName.getTitleText(), clLastName.getContentString(),
            clPhone.getTitleText(), clPhone.getContentString(),
            clEmail.getTitleText(), clEmail.getContentString(),
            clAddress.getTitleText(), clAddress.getContentString(),
            clZipcode.getTitleText(), clZipcode.getContentString(),
            clCity.getTitleText(), clCity.getContentString(),
            clState.getTitleText(), clState.getContentString(),
            clCountry.getTitleText(), clCountry.getContentString(),
            clUrl.getTitleText(), clUrl.getContentString(),
            clOrganisation.getTitleText(), clOrganisation.getContentString(),
            clRole.getTitleText(), clRole.getContentString(),
            clBirthday.getTitleText(), clBirthday.getContentString(),
            clNickname.getTitleText(), clNickname.getContentString(),
            clNote.getTitleText(), clNote.getContentString()
        )

        val ivMore = findViewById<ImageView>(R.id.ivMore)

        // The "more" menu is wired only when the source is not "myCodes". Its three callbacks copy
        // the text, share the text, and reopen the code in AShowCodeActivity with the edit flag
        // true.
        if ("myCodes" != source) {
            ivMore?.clickWithTrigger {
                DialogUtils.showScanResultMoreDialog(
                    this,
                    shareContent ?: "",
                    {
                        ShareUtils.copyText(
                            this,
                            shareContent ?: "",
                            source,
                            QRCodeType.VCARD.name,
                            scanFormat
                        )
                    },
                    {
                        ShareUtils.shareText(
                            this,
                            getString(R.string.share),
                            shareContent ?: "",
                            source,
                            QRCodeType.VCARD.name,
                            scanFormat
                        )
                    },
                    {
                        //edit 编辑二维码
                        AShowCodeActivity.start(
                            this,
                            scanContent,
                            scanFormat,
                            source,
                            QRCodeType.VCARD.name,
                            true
                        )
                    }
                )
            }
        }
        // Applies only when the intent asked for create mode. It reveals the QR block and then
        // calls buildVcard on the filled rows.
        if (isCreate == true) {
            clQRCode.visibility = View.VISIBLE

            buildVcard()

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        initView(intent)

    }

    /**
     * Passes the new intent so isCreate is read from it. The rows are refilled from scanContent as
     * the base class holds it at this point.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initView(intent)
    }
}
