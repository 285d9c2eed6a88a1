/*
 * Shows a scanned or created vCard as labelled rows and offers actions on it: add to contacts,
 * call, email, show the code, open its URL, save or share the QR bitmap, and copy or share a text
 * summary. start builds the launch intent and chooses between this screen and
 * AScanQRCodeVcardResultActivity, and onCreate and onNewIntent both pass an intent to initView.
 * initView parses the scan text with ez-vcard and writes the first value of each property into the
 * rows. Every later action reads the rows back through getContentString rather than the parsed
 * card. dateFormat3 is shared by the birthday display and buildVcardText, which turns the rows
 * back into vCard 3.0 text.
 */
package qrcode.reader.ui.scanResult

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Event
import android.provider.ContactsContract.CommonDataKinds.Nickname
import android.provider.ContactsContract.CommonDataKinds.Organization
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import android.provider.ContactsContract.CommonDataKinds.Website
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.Intents
import android.view.HapticFeedbackConstants
import android.view.View

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import app.analytics.EventTracker
import app.util2.DisplayUtils

import ezvcard.Ezvcard
import ezvcard.VCard
import ezvcard.VCardVersion
import ezvcard.property.Address
import ezvcard.property.Birthday
import ezvcard.property.Email
import ezvcard.property.Note
import ezvcard.property.StructuredName
import ezvcard.property.Telephone

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.activity_qrcode_vcard_result.*

import com.google.zxing.Result as ScanResult
import lib.ui.setup.Bootstrap

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.ButtonModel
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.scanResultA.AScanQRCodeVcardResultActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils
import app.typeutil.clickWithTrigger

class ScanQRCodeVcardResultActivity : BaseScanResultActivity() {

    /**
     * The action list's models. They are cleared and refilled on every initView run, so a new
     * intent does not add the four buttons a second time.
     */
    private val buttons = mutableListOf<ButtonModel>()
    /**
     * The same adapter lives across initView runs. The item decoration also reads its data size to
     * find the last position.
     */
    private val buttonAdapter = ResultButtonAdapter()

    /**
     * Holds the bitmap last passed to showQRCode. The save and share listeners do nothing while it
     * is null.
     */
    private var qrBitmap: Bitmap? = null
    /**
     * Set from the "isCreate" extra in initView. It is null when initView gets a null intent, and
     * only true switches the screen to the created-code layout.
     */
    private var isCreate: Boolean? = null
    /**
     * Birthday display format, for example "March 5,1990" with no space after the comma.
     * buildVcardText parses the birthday row with this same object, so a new pattern changes both
     * the display and the round trip.
     */
    private var dateFormat3 = SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH)

    companion object {
        // Opens the vCard result screen. A null scanResult gives an empty "scan_content" and a
        // null "barcodeFormat"; every other argument goes in as an extra unchanged.
        fun start(
            context: Context,
            scanResult: ScanResult?,
            isCreate: Boolean? = false,
            source: String? = null,
            createEntity: CreateEntity? = null,
            insertId: Long? = null,
            isCreateSuccess: Boolean? = false,
        ) {
            // 根据配置选择结果页UI
            var intent: Intent
            // Only a style of "B", in any letter case, opens this class. Any other value opens
            // AScanQRCodeVcardResultActivity with the same extras.
            if (LocalConfig.resultViewStyle.equals("B", ignoreCase = true)) {
                intent = Intent(context, ScanQRCodeVcardResultActivity::class.java)
            } else {
                intent = Intent(context, AScanQRCodeVcardResultActivity::class.java)
            }

            intent.putExtra("scan_content", scanResult?.text ?: "")
            intent.putExtra("barcodeFormat", scanResult?.barcodeFormat)
            intent.putExtra("source", source)
            intent.putExtra("isCreate", isCreate)
            intent.putExtra("createEntity", createEntity)
            intent.putExtra("insert_id", insertId)
            intent.putExtra("isCreateSuccess", isCreateSuccess)
            context.startActivity(intent)
        }
    }

    /**
     * The synthetic view properties used below, such as clFirstName and ivQrCode, are imported
     * from this layout.
     */
    override fun getLayoutRes(): Int {
        return R.layout.activity_qrcode_vcard_result
    }

    /**
     * 显示二维码
     */
    override fun showQRCode(bm: Bitmap?) {
        // Stored before display so that the save and share listeners set in initView can reach the
        // bitmap later.
        this.qrBitmap = bm
        ivQrCode.setImageBitmap(qrBitmap)
    }

    /**
     * Runs from onCreate and again from onNewIntent on the same instance. The list clearing and
     * the decoration count check below stop repeated runs from stacking buttons or spacing.
     */
    fun initView(intent: Intent?) {
        isCreate = intent?.getBooleanExtra("isCreate", false)
        clCustomQrcode.clickWithTrigger {
            // VIP users go to the customise screen, but only when scanContent is non-null. Other
            // users are sent to PROActivity with the source "myCodesCus".
            if (LocalConfig.isVip) {
                scanContent?.also { text ->
                    CustomQrcodeActivity.start(
                        this,
                        text,
                        insertId = insertId,
                        createEntity = createEntity
                    )
                }
            } else {
                PROActivity.start(this, "myCodesCus")
            }
        }

        tvTopTitle.text = getString(R.string.vcard)
        ivBack.clickWithTrigger {
            finish()
        }
        // When the scan text is null or empty, parsing and row filling are skipped and every row
        // is left untouched.
        scanContent.takeIf { !it.isNullOrEmpty() }?.also {
            // Only the first vCard in the text is used. first() yields null when nothing parses,
            // and each block below checks vCard for null.
            val vCard = Ezvcard.parse(it).first()
            val firstName = vCard?.structuredName
            // The "first name" row holds the given name and the "last name" row holds the family
            // name. buildVcardText and the contact NAME extra read them back the same way, so the
            // mapping must change in all three places together.
            clFirstName.updateContent(firstName?.given)
            clLastName.updateContent(firstName?.family)
            if (vCard != null && vCard.telephoneNumbers.isNotEmpty()) {
                val phone = vCard.telephoneNumbers[0]
                clPhone.updateContent(phone?.text)
            } else {
                // The phone and email rows are hidden when the card lacks that property. The rows
                // below are only ever made visible.
                clPhone.setVisibility(View.GONE)
            }
            if (vCard != null && vCard.emails.isNotEmpty()) {
                val email = vCard.emails[0]
                clEmail.updateContent(email?.value)
            } else {
                clEmail.setVisibility(View.GONE)
            }
            // Only the first ADR is read. Each part is shown only when non-empty, and a missing
            // part leaves its row's visibility unchanged.
            if (vCard != null && vCard.addresses.isNotEmpty()) {
                val address = vCard.addresses[0]
                if (!address?.streetAddress.isNullOrEmpty()) {
                    clAddress.setVisibility(View.VISIBLE)
                    clAddress.updateContent(address?.streetAddress)
                }
                if (!address?.postalCode.isNullOrEmpty()) {
                    clZipcode.setVisibility(View.VISIBLE)
                    clZipcode.updateContent(address?.postalCode)
                }
                if (!address?.locality.isNullOrEmpty()) {
                    clCity.setVisibility(View.VISIBLE)
                    clCity.updateContent(address?.locality)
                }
                if (!address?.region.isNullOrEmpty()) {
                    clState.setVisibility(View.VISIBLE)
                    clState.updateContent(address?.region)
                }
                if (!address?.country.isNullOrEmpty()) {
                    clCountry.setVisibility(View.VISIBLE)
                    clCountry.updateContent(address?.country)
                }
            }

            if (vCard != null && vCard.urls.isNotEmpty()) {
                val url = vCard.urls[0]
                if (!url?.value.isNullOrEmpty()) {
                    clUrl.setVisibility(View.VISIBLE)
                    clUrl.updateContent(url?.value, true)
                }
            }
            if (vCard != null && vCard.organizations.isNotEmpty()) {
                val org = vCard.organizations[0]
                // Only the first value of the first ORG is shown, so any organisational units
                // after it are not displayed.
                if (org?.values?.isNotEmpty() == true) {
                    clOrganisation.setVisibility(View.VISIBLE)
                    clOrganisation.updateContent(org.values[0])
                }
            }
            if (vCard != null && vCard.titles.isNotEmpty()) {
                val title = vCard.titles[0]
                if (!title?.value.isNullOrEmpty()) {
                    clRole.setVisibility(View.VISIBLE)
                    clRole.updateContent(title?.value)
                }
            }
            // Birthday.date is a java.util.Date, whose toString output matches this pattern, so
            // the date is turned into text and parsed back before reformatting. Example: "Mon Mar
            // 05 00:00:00 GMT 1990" parses, and dateFormat3 then gives "March 5,1990".
            val simpleDateFormat =
                SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
            // The row is filled only when the first BDAY carries a date. A BDAY given as text or
            // as a partial date has a null date and is skipped.
            if (vCard != null && vCard.birthdays.isNotEmpty() && vCard.birthdays[0]?.date != null) {
                val bir = vCard.birthdays[0]
                clBirthday.setVisibility(View.VISIBLE)
                val date = simpleDateFormat.parse(bir?.date.toString())
                val result = dateFormat3.format(date)
                clBirthday.updateContent(result)
            }
            // The nickname row shows the first NICKNAME value.
            if (vCard != null && vCard.nicknames.isNotEmpty()) {
                val nickName = vCard.nicknames.getOrNull(0)
                if (nickName?.values?.isNotEmpty() == true) {
                    val nickValue = nickName.values[0]
                    // The first value is converted with toString. An empty result leaves the
                    // nickname row as it was.
                    if (nickValue.toString().isNotEmpty()) {
                        clNickname.setVisibility(View.VISIBLE)
                        clNickname.updateContent(nickValue.toString())
                    }
                }
            }
            if (vCard != null && vCard.notes.isNotEmpty()) {
                val note = vCard.notes[0]
                if (!note?.value.isNullOrEmpty()) {
                    clNote.setVisibility(View.VISIBLE)
                    clNote.updateContent(note?.value)
                }
            }
        }

        // The four actions are added in this order. That order decides which button the decoration
        // below treats as last.
        buttons.clear()
        buttons.add(
            ButtonModel(
                name = ButtonModel.ButtonType.ADDCONTATS,
                img = R.drawable.icon_result_add_contacts,
                buttonText = R.string.add_to_contacts
            )
        )
        buttons.add(
            ButtonModel(
                name = ButtonModel.ButtonType.CALL,
                img = R.drawable.icon_result_call,
                buttonText = R.string.call
            )
        )
        buttons.add(
            ButtonModel(
                name = ButtonModel.ButtonType.SENDEMAIL,
                img = R.drawable.icon_result_send_email,
                buttonText = R.string.send_email
            )
        )
        buttons.add(
            ButtonModel(
                name = ButtonModel.ButtonType.SHOWCODE,
                img = R.drawable.icon_result_show_code,
                buttonText = R.string.show_code
            )
        )

        buttonAdapter.setNewInstance(buttons)
        recyclerViewButton?.adapter = buttonAdapter
        // The decoration is added only when none exists yet, so repeated initView runs do not add
        // the spacing twice.
        if (recyclerViewButton?.itemDecorationCount == 0) recyclerViewButton?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                // Left and right offsets are dp2px(8). The bottom offset is dp2px(12) for the last
                // adapter position and dp2px(20) for the rest, so with the four buttons only
                // position 3 gets the smaller gap.
                outRect.left = DisplayUtils.dp2px(8)
                outRect.right = DisplayUtils.dp2px(8)
                if (position == buttonAdapter.data.size - 1) {
                    outRect.bottom = DisplayUtils.dp2px(12)
                } else {
                    outRect.bottom = DisplayUtils.dp2px(20)
                }
            }
        })
        // The clicked model is looked up by position in the adapter's data. A null entry does
        // nothing, and any type not listed falls to the empty else branch.
        buttonAdapter.setOnItemClickListener { adapter, view, position ->
            val button = buttonAdapter.data[position] as ButtonModel?
            button?.let {
                when (button.name) {
                    // The insert intent carries simple extras for name, phone, email, street and
                    // notes, plus a DATA list for fields that have no simple extra. Every value is
                    // read back from the displayed rows.
                    ButtonModel.ButtonType.ADDCONTATS -> {
                        // 保存联系人
                        val addIntent = Intent(
                            Intent.ACTION_INSERT,
                            ContactsContract.Contacts.CONTENT_URI
                        )
                        // The name is the given name, then a space, then the family name. Example:
                        // given "Jane" and family "Doe" give "Jane Doe".
                        addIntent.putExtra(
                            ContactsContract.Intents.Insert.NAME,
                            clFirstName.getContentString() + " " + clLastName.getContentString()
                        )
                        addIntent.putExtra(
                            ContactsContract.Intents.Insert.PHONE,
                            clPhone.getContentString()
                        )
                        addIntent.putExtra(
                            ContactsContract.Intents.Insert.EMAIL,
                            clEmail.getContentString()
                        )
                        addIntent.putExtra(
                            ContactsContract.Intents.Insert.POSTAL,
                            clAddress.getContentString()
                        )
                        addIntent.putExtra(
                            ContactsContract.Intents.Insert.NOTES,
                            clNote.getContentString()
                        )

                        // The address and organisation entries are always added. The website,
                        // birthday and nickname entries are added only when their text is
                        // non-empty.
                        val contactData = ArrayList<ContentValues>()

                        // Example for the formatted address below: street "1 Main St", empty city
                        // and state, zip "12345" and country "US" give "1 Main St, 12345, US".
                        val addressValue = ContentValues()
                        addressValue.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                        // The non-empty parts are joined with ", ", from street to country.
                        addressValue.put(
                            StructuredPostal.FORMATTED_ADDRESS,
                            listOf(clAddress.getContentString(), clCity.getContentString(), clState.getContentString(),
                                    clZipcode.getContentString(), clCountry.getContentString()).filter { it.isNotEmpty() }.joinToString(", ")
                        )
                        // The structured parts are set next to FORMATTED_ADDRESS, but STREET is
                        // not. The street reaches the contact through the POSTAL extra above.
                        addressValue.put(StructuredPostal.COUNTRY, clCountry.getContentString())
                        addressValue.put(StructuredPostal.REGION, clState.getContentString())
                        addressValue.put(StructuredPostal.CITY, clCity.getContentString())
                        addressValue.put(StructuredPostal.POSTCODE, clZipcode.getContentString())
                        contactData.add(addressValue)

                        val urlContent = clUrl.getContentString()
                        if (!urlContent.isNullOrEmpty()) {
                            // The constructor argument only sets the initial capacity. The entry
                            // holds the MIME type and the URL.
                            val url = ContentValues(2)
                            url.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
                            url.put(
                                Website.URL,
                                urlContent
                            )
                            contactData.add(url)
                        }

                        val orgValue = ContentValues()
                        orgValue.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                        orgValue.put(Organization.COMPANY, clOrganisation.getContentString())
                        orgValue.put(Organization.TITLE, clRole.getContentString())
                        contactData.add(orgValue)

                        val birthdayContent = clBirthday.getContentString()
                        if (!birthdayContent.isNullOrEmpty()) {
                            // START_DATE receives the displayed text as it stands, for example
                            // "March 5,1990", not an ISO date.
                            val birth = ContentValues(3)
                            birth.put(
                                Data.MIMETYPE,
                                Event.CONTENT_ITEM_TYPE
                            )
                            birth.put(Event.TYPE, Event.TYPE_BIRTHDAY)
                            birth.put(
                                Event.START_DATE,
                                birthdayContent
                            )
                            contactData.add(birth)
                        }
                        val nickName = clNickname.getContentString()
                        if (!nickName.isNullOrEmpty()) {
                            val nickValue = ContentValues(3)
                            nickValue.put(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
                            nickValue.put(Nickname.TYPE, Nickname.TYPE_DEFAULT)
                            nickValue.put(Nickname.NAME, nickName)
                            contactData.add(nickValue)
                        }

                        if (contactData.isNotEmpty()) {
                            addIntent.putParcelableArrayListExtra(Intents.Insert.DATA, contactData)
                        }
                        startActivity(addIntent)
                    }

                    // The call button stays in the list even when the phone row was hidden for
                    // lack of a number, and it still reads that row. Haptic feedback is played on
                    // the phone row, not on the button.
                    ButtonModel.ButtonType.CALL -> {
                        // 打电话
                        dialNumber(clPhone?.getContentString())
                        clPhone?.performHapticFeedback(
                            HapticFeedbackConstants.VIRTUAL_KEY
                        )
                    }

                    // The email button works the same way as the call button: it reads the email
                    // row and plays feedback on it.
                    ButtonModel.ButtonType.SENDEMAIL -> {
                        // 发邮件
                        sendEmail(clEmail?.getContentString())
                        clEmail?.performHapticFeedback(
                            HapticFeedbackConstants.VIRTUAL_KEY
                        )
                    }

                    // The code screen gets the original scan content and format, not the row
                    // contents, with logType VCARD.
                    ButtonModel.ButtonType.SHOWCODE -> {
                        // 展示二维码
                        ShowCodeActivity.start(
                            context = this,
                            scanContent = this.scanContent,
                            scanFormat = this.scanFormat,
                            source = this.source,
                            logType = QRCodeType.VCARD.name,
                            isShowCode = true
                        )
                    }
                    else -> {}
                }
            }
        }
        // A URL tap is logged before the link opens, and a null source is logged as "history". The
        // row's content is sent as both the code and the url.
        clUrl.mSuperLinkClickListener = {
            EventTracker.instance.logEventWithCode(
                event = "urlLink_clk",
                source = this.source ?: "history",
                type = QRCodeType.VCARD.name,
                codeType = this.scanFormat?.name,
                code = clUrl.getContentString(),
                url = clUrl.getContentString()
            )
            openUrl(clUrl.getContentString(), true)
        }
        // 保存二维码
        clSave?.mClickListener = {
            qrBitmap?.let {
                // Saving passes the scan text and format along with the bitmap. With no bitmap
                // yet, the tap is ignored.
                saveImage(
                    this,
                    it,
                    this.scanContent,
                    QRCodeType.VCARD.name,
                    this.scanFormat
                )
            }
        }
        // 分享
        clShare?.mClickListener = {
            qrBitmap?.also {
                // Sharing also needs a bitmap from showQRCode first.
                shareBitmap(it)
            }
        }


        // Builds fifteen "title - value" lines, one per row in display order, from the rows as
        // filled above. Hidden rows still supply a line. A first-name row holding "Jane" gives a
        // line ending in " - Jane". The string is fixed at this point, so later row changes are
        // not reflected.
        var content: String? = null
        content = String.format(
            "%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s",
            clFirstName.getTitleText(),
            clFirstName.getContentString(),
            clLastName.getTitleText(),
            clLastName.getContentString(),
            clPhone.getTitleText(),
            clPhone.getContentString(),
            clEmail.getTitleText(),
            clEmail.getContentString(),
            clAddress.getTitleText(),
            clAddress.getContentString(),
            clZipcode.getTitleText(),
            clZipcode.getContentString(),

            clCity.getTitleText(),
            clCity.getContentString(),
            clState.getTitleText(),
            clState.getContentString(),
            clCountry.getTitleText(),
            clCountry.getContentString(),
            clUrl.getTitleText(),
            clUrl.getContentString(),

            clOrganisation.getTitleText(),
            clOrganisation.getContentString(),
            clRole.getTitleText(),
            clRole.getContentString(),
            clBirthday.getTitleText(),
            clBirthday.getContentString(),
            clNickname.getTitleText(),
            clNickname.getContentString(),
            clNote.getTitleText(),
            clNote.getContentString()
        )

        // The more menu is wired only when source is not "myCodes". For that source, ivMore gets
        // no listener from this method.
        if (source != "myCodes") {
            // 更多按钮
            ivMore?.clickWithTrigger {
                // The three lambdas are copy, share and show code, in that order. Copy and share
                // use the summary text; show code uses the original scan content.
                DialogUtils.showScanResultMoreDialog(this,
                    content ?: "",
                    {
                        // copy
                        ShareUtils.copyText(
                            context = this,
                            text = content,
                            source = this.source,
                            type = QRCodeType.VCARD.name,
                            format = this.scanFormat
                        )
                    },
                    {
                        // share
                        ShareUtils.shareText(
                            context = this,
                            title = getString(R.string.share),
                            content = content.orEmpty(),
                            source = this.source,
                            type = QRCodeType.VCARD.name,
                            format = this.scanFormat
                        )
                    },
                    {
                        // showCode
                        ShowCodeActivity.start(
                            context = this,
                            scanContent = this.scanContent,
                            scanFormat = this.scanFormat,
                            source = this.source,
                            logType = QRCodeType.VCARD.name,
                            isShowCode = true
                        )
                    })

            }
        }

        // The created-code layout shows clQRCode and hides line and the action buttons.
        // buildVcardText then rebuilds the card from the rows.
        if (isCreate == true) {
            clQRCode?.isVisible = true
            line?.isVisible = false
            recyclerViewButton?.isVisible = false
            buildVcardText()
        }
    }

    /**
     * Builds vCard text from the current row contents, not from the scanned text, so any property
     * without a row is dropped.
     */
    fun buildVcardText(): String {
        val vcard = VCard()
        // Family and given names are set from the rows that initView fills.
        val struturedName = StructuredName()
        struturedName.setFamily(clLastName.getContentString());
        struturedName.setGiven(clFirstName.getContentString());
        vcard.setProperty(StructuredName::class.java, struturedName);

        // FN is the given name, a space, then the family name, the same string sent as the contact
        // NAME.
        vcard.setFormattedName(clFirstName.getContentString() + " " + clLastName.getContentString())
        // Phone, email, address, URL, organisation, title, nickname and note are added even when
        // their rows are empty. Only the birthday is skipped when empty.
        vcard.telephoneNumbers.add(Telephone(clPhone.getContentString()))
        vcard.emails.add(Email(clEmail.getContentString()))
        val address = Address()
        address.streetAddress = clAddress.getContentString()
        address.postalCode = clZipcode.getContentString()
        address.locality = clCity.getContentString()
        address.region = clState.getContentString()
        address.country = clCountry.getContentString()
        vcard.addresses.add(address)

        vcard.addUrl(clUrl.getContentString())
        vcard.setOrganization(clOrganisation.getContentString())
        vcard.addTitle(clRole.getContentString())

        val birthdayContent = clBirthday.getContentString()
        if (!birthdayContent.isNullOrEmpty()) {
            // The birthday row must be in dateFormat3's shape, as initView writes it. "March
            // 5,1990" parses to that day at midnight, and any other non-empty text makes parse
            // throw ParseException.
            vcard.setProperty(Birthday::class.java, Birthday(dateFormat3.parse(birthdayContent)))
        }
        vcard.setNickname(clNickname.getContentString())
        vcard.notes.add(Note(clNote.getContentString()))

        val writer = Ezvcard.write(vcard);
        // The output is always version 3.0, whatever version the scanned card used.
        writer.version(VCardVersion.V3_0)
        return writer.go();
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Bootstrap.init(this)

        // The first initView run reads the launch intent. Later intents arrive through
        // onNewIntent.
        initView(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // super.onNewIntent does not replace getIntent(), so the new intent reaches initView only
        // through this argument, which is where isCreate is read.
        initView(intent)
    }
}
