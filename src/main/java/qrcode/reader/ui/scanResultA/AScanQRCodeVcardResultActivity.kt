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

import kotlin.reflect.jvm.internal.impl.types.typeUtil.x

import kotlinx.android.synthetic.main.a_activity_qrcode_vcard_result.*

import l.a_2
import l.c_2
import l.e.e.d
import l.g.a1
import l.g.b
import l.g.f
import l.g.j0
import l.g.p_2
import l.g.z0

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.scanResult.BaseScanResultActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils

class AScanQRCodeVcardResultActivity : BaseScanResultActivity() {

    private var isCreate: Boolean? = null
    private var qrBitmap: Bitmap? = null
    /**
     * This one pattern both displays the birthday and parses it back in buildVcard, so the two
     * must stay identical. Example: "March 5,1990". Locale.ENGLISH keeps month names parseable
     * whatever the device language.
     */
    private val dateFormat5: SimpleDateFormat = SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH)

    companion object {
    }

    override fun getLayoutRes(): Int {
        return R.layout.a_activity_qrcode_vcard_result
    }

    override fun showQRCode(bitmap: Bitmap) {
        qrBitmap = bitmap
        ivQrCode.setImageBitmap(qrBitmap)
    }

    fun buildVcard(): String {
        val vcard: c_2 = c_2()
        val vname: z0 = z0()
        vname.d = clFirstName.getContentString()
        vname.c = clLastName.getContentString()
        vcard.C(z0::class.java, vname)
        // The formatted name is first and last joined by one space, e.g. "Ann" and "Lee" give "Ann
        // Lee". Two empty fields give " ".
        vcard.z("${clFirstName.getContentString()} ${clLastName.getContentString()}")
        val vphone = a1(clPhone.getContentString())
        vcard.b.c(a1::class.java, vphone)
        val vEmail = p_2(clEmail.getContentString())
        vcard.b.c(p_2::class.java, vEmail)
        val np = b()
        b.m(np.e, clAddress.getContentString())
        b.m(np.h, clZipcode.getContentString())
        b.m(np.f, clCity.getContentString())
        b.m(np.g, clState.getContentString())
        b.m(np.i, clCountry.getContentString())
        vcard.b.c(b::class.java, np)
        vcard.b(clUrl.getContentString())
        vcard.B(clOrganisation.getContentString())
        vcard.a(clRole.getContentString())
        // Parsing an empty string would throw, so the birthday is added only when the field has
        // text.
        if (clBirthday.getContentString().isNotEmpty()) {
            vcard.C(f::class.java, f(dateFormat5.parse(clBirthday.getContentString())))
        }
        vcard.A(clNickname.getContentString())
        val vnote = j0(clNote.getContentString())
        vcard.b.c(j0::class.java, vnote)

        val vcResult: d = a_2.a(vcard)
        // The version is set before serialising, so the returned text is vCard 3.0.
        vcResult.d = VCardVersion.V3_0
        return vcResult.a()
    }


    fun initView(intent: Intent?) {

        // A null intent leaves isCreate null, and only true shows the QR section below.
        isCreate = intent?.getBooleanExtra("isCreate", false)

        clCustomQrcode.x {
            // Custom styling is for VIP users only; others are sent to PROActivity tagged
            // "myCodesCus".
            if (LocalConfig.instance.isVip()) {
                content?.let { it1 ->
                    CustomQrcodeActivity.start(
                        this,
                        it1,
                        null,
                        customQrcodeArg,
                        customQrcodeExtra
                    )
                }
            } else {
                PROActivity.start(this, "myCodesCus")
            }
        }

        tvTopTitle.text = getString(R.string.vcard)
        tvSend.text = getString(R.string.add_to_contacts)
        ivBack.x {
            finish()
        }

        // Fields are filled only for non-empty scanned text. Phone and email are hidden when
        // absent. The other fields are made visible only when they carry a value.
        content?.let { scanContent ->
            if (scanContent.isNotEmpty()) {
                val vCard: c_2? = l.e.e.c_2(scanContent).b()
                clFirstName.setContentText(vCard?.v()?.d)
                clLastName.setContentText(vCard?.v()?.c)


                // Only the first phone number is shown; any others are ignored.
                if (vCard?.w()?.isNotEmpty() == true && vCard?.w()?.size!! > 0) {
                    clPhone.setContentText(vCard?.w()?.get(0)?.c)
                } else {
                    clPhone.visibility = View.GONE
                }

                if (vCard?.p()?.isNotEmpty() == true && vCard?.p()?.size!! > 0) {
                    clEmail.setContentText(vCard?.p()?.get(0)?.c)
                } else {
                    clEmail.visibility = View.GONE
                }

                // Only the first address is read, and each part gets its own row when non-empty.
                if (vCard?.c()?.isNotEmpty() == true && vCard?.c()?.size!! > 0) {
                    // streetAddress
                    if (vCard?.c()?.get(0)?.l()?.isNotEmpty() == true) {
                        clAddress.visibility = View.VISIBLE
                        clAddress.setContentText(vCard?.c()?.get(0)?.l())
                    }

                    // postalCode
                    if (vCard?.c()?.get(0)?.j()?.isNotEmpty() == true) {
                        clZipcode.visibility = View.VISIBLE
                        clZipcode.setContentText(vCard?.c()?.get(0)?.j())
                    }

                    // locality
                    if (vCard?.c()?.get(0)?.h()?.isNotEmpty() == true) {
                        clCity.visibility = View.VISIBLE
                        clCity.setContentText(vCard?.c()?.get(0)?.h())
                    }

                    // region
                    if (vCard?.c()?.get(0)?.k()?.isNotEmpty() == true) {
                        clState.visibility = View.VISIBLE
                        clState.setContentText(vCard?.c()?.get(0)?.k())
                    }


                    // country
                    if (vCard?.c()?.get(0)?.d()?.isNotEmpty() == true) {
                        clCountry.visibility = View.VISIBLE
                        clCountry.setContentText(vCard?.c()?.get(0)?.d())
                    }
                }



                if (vCard?.y()?.isNotEmpty() == true && vCard?.y()?.size!! > 0) {

                    if (vCard?.y()?.get(0)?.c?.isNotEmpty() == true) {
                        clUrl.visibility = View.VISIBLE
                        clUrl.setContentText(vCard?.y()?.get(0)?.c)
                    }
                }


                if (vCard?.t()?.isNotEmpty() == true && vCard?.t()?.size!! > 0) {
                    // The first organisation value of the first entry is shown.
                    if (vCard?.t()?.get(0)?.c?.isNotEmpty() == true == true && vCard?.t()?.get(0)?.c?.size!! > 0) {
                        clOrganisation.visibility = View.VISIBLE
                        clOrganisation.setContentText(vCard?.t()?.get(0)?.c?.get(0))
                    }
                }


                if (vCard?.x()?.isNotEmpty() == true && vCard?.x()?.size!! > 0) {
                    if (vCard?.x()?.get(0)?.c?.isNotEmpty() == true) {
                        clRole.visibility = View.VISIBLE
                        clRole.setContentText(vCard?.x()?.get(0)?.c)
                    }
                }

                // The pattern reads text in the form "Tue Mar 05 00:00:00 GMT 1990", and Locale.US
                // lets English day and month names parse on any device locale. The result is shown
                // through dateFormat5 as "March 5,1990". Text in any other form makes parse throw
                // ParseException.
                val t = SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US)
                if (vCard?.f()?.isNotEmpty() == true && vCard?.f()?.size!! > 0) {
                    clBirthday.visibility = View.VISIBLE
                    clBirthday.setContentText(
                        dateFormat5.format(
                            t.parse(
                                vCard?.f()?.get(0)?.d().toString()
                            )
                        )
                    )
                }

                // The nickname comes from q() first, and r()'s first value is used only when q()
                // is empty.
                if (vCard?.q()?.isNotEmpty() == true && vCard?.q()?.size!! > 0) {
                    clNickname.visibility = View.VISIBLE
                    clNickname.setContentText(vCard?.q()?.get(0)?.c)
                } else if (vCard?.r()?.isNotEmpty() == true && vCard?.r()?.size!! > 0) {
                    if (vCard?.r()?.getOrNull(0)?.c?.isNotEmpty() == true == true && vCard?.r()?.get(0)?.c?.size!! > 0) {
                        val ps = vCard?.r()?.get(0)?.c?.get(0)
                        if ("$ps".isNotEmpty()) {
                            clNickname.visibility = View.VISIBLE
                            clNickname.setContentText(vCard?.r()?.get(0)?.c?.get(0).toString())
                        }
                    }
                }

                if (vCard?.s()?.isNotEmpty() == true && vCard?.s()?.size!! > 0) {
                    if (vCard?.s()?.get(0)?.c?.isNotEmpty() == true) {
                        clNote.visibility = View.VISIBLE
                        clNote.setContentText(vCard?.s()?.get(0)?.c)
                    }
                }

            }

        }


        // This runs after the fields are filled, so it gets the scanned phone and email.
        setupItem(
            clPhone?.getContentString(),
            R.drawable.icon_call_phone,
            clPhone?.getImageView(),
            clPhone?.getTextContentView(),
            clPhone?.getTextContentViewId()
        )

        setupItem(
            clEmail?.getContentString(),
            R.drawable.icon_send_email,
            clEmail?.getImageView(),
            clEmail?.getTextContentView(),
            clEmail?.getTextContentViewId()
        )

        clPhone?.setMClickListener {
            dialNumber(clPhone?.getContentString())
            clPhone?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }

        clEmail?.setMClickListener {
            sendEmail(clEmail?.getContentString())
            clEmail?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }

        // The literal keys "name" and "data" equal ContactsContract.Intents.Insert.NAME and
        // Insert.DATA. Each ContentValues in "data" becomes one row of the new contact.
        tvSend.x {
            val intent = Intent(
                Intent.ACTION_INSERT,
                ContactsContract.Contacts.CONTENT_URI
            )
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
            // The parts are joined with no separator. Country "US", state "CA", city "LA" and zip
            // "90001" give "USCALA90001". The street goes only through the POSTAL extra.
            values.put(
                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, "${clCountry.getContentString()}${clState.getContentString()}${clCity.getContentString()}${clZipcode.getContentString()}"
            )
            values.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, "${clCountry.getContentString()}")
            values.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, "${clState.getContentString()}")
            values.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, "${clCity.getContentString()}")
            values.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, "${clZipcode.getContentString()}")
            // The postal row is added even when every address field is empty.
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
            // The organisation row is always added, with empty strings when both fields are blank.
            values1.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
            values1.put(ContactsContract.CommonDataKinds.Organization.COMPANY, clOrganisation.getContentString())
            values1.put(ContactsContract.CommonDataKinds.Organization.TITLE, clRole.getContentString())
            data.add(values1)

            //出生日期
            if (!clBirthday.getContentString().isNullOrEmpty()) {
                val values2 = ContentValues(3)
                values2.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                values2.put(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                // START_DATE gets the displayed text in "MMMM d,yyyy" form, e.g. "March 5,1990".
                values2.put(ContactsContract.CommonDataKinds.Event.START_DATE, clBirthday.getContentString())
                data.add(values2)
            }


            //昵称
            if (!clNickname.getContentString().isNullOrEmpty()) {
                val values2 = ContentValues(3)
                values2.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                values2.put(ContactsContract.CommonDataKinds.Nickname.TYPE, ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT)
                values2.put(ContactsContract.CommonDataKinds.Nickname.NAME, clNickname.getContentString())
                data.add(values2)
            }

            if (data.isNotEmpty()) {
                intent.putParcelableArrayListExtra("data", data)
            }
            startActivity(intent)
        }

        clSave.x {

            // Nothing is saved until showQRCode has supplied a bitmap; taps before that do
            // nothing.
            qrBitmap?.let { saveImage(this, it, content, QRCodeType.VCARD.name, scanFormat) }
        }

        clShare.x {

            // Sharing, like saving, waits for showQRCode to supply the bitmap.
            qrBitmap?.let { it1 ->
                shareBitmap(it1)
            }
        }

        // There are fifteen "title - value" lines, one per field in layout order. The text is
        // captured once here, so copy and share use the values from when initView ran.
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

        // The more menu with copy, share and edit is wired only when the screen was not opened
        // from "myCodes".
        if ("myCodes" != source) {
            ivMore?.x {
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
                            content,
                            scanFormat,
                            source,
                            QRCodeType.VCARD.name,
                            true
                        )
                    }
                )
            }
        }
        if (isCreate == true) {
            clQRCode.visibility = View.VISIBLE

            buildVcard()

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        j.m.a.a_2.a(this)
        initView(intent)

    }

    /**
     * initView runs again on the same instance and reattaches every listener. isCreate is reread
     * from the new intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        initView(intent)
    }
}
