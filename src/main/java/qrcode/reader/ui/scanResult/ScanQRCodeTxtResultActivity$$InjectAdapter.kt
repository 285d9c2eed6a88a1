/*
 * Builds and member-injects ScanQRCodeTxtResultActivity through Dagger's binding API. attach
 * resolves the OtpSource binding and the BaseScanResultActivity members binding. injectMembers
 * then sets otpProvider and delegates the inherited fields. get creates and injects a fresh
 * instance.
 */
package qrcode.reader.ui.scanResult

import dagger.internal.Binding
import dagger.internal.Linker
import qrcode.reader.otp.OtpSource

// Dagger finds this adapter by its "$$InjectAdapter" class name.
class `ScanQRCodeTxtResultActivity$$InjectAdapter` : Binding<ScanQRCodeTxtResultActivity>(
    "qrcode.reader.ui.scanResult.ScanQRCodeTxtResultActivity",
    "members/qrcode.reader.ui.scanResult.ScanQRCodeTxtResultActivity",
    false,
    ScanQRCodeTxtResultActivity::class.java
) {

    @JvmField
    var otpSourceBinding: Binding<OtpSource>? = null
    @JvmField
    var baseActivityBinding: Binding<BaseScanResultActivity>? = null

    /**
     * This must run before injectMembers or get, because both dereference these fields with !!,
     * which throws a NullPointerException while they are still null.
     */
    override fun attach(linker: Linker) {
        otpSourceBinding = linker.requestBinding(
            "qrcode.reader.otp.OtpSource",
            ScanQRCodeTxtResultActivity::class.java,
            javaClass.classLoader
        ) as Binding<OtpSource>?

        baseActivityBinding = linker.requestBinding(
            "members/qrcode.reader.ui.scanResult.BaseScanResultActivity",
            ScanQRCodeTxtResultActivity::class.java,
            javaClass.classLoader,
            false,
            true
        ) as Binding<BaseScanResultActivity>?
    }

    /**
     * The subclass's own field is set first, and then the base binding fills the inherited members
     * on the same receiver.
     */
    override fun injectMembers(receiver: ScanQRCodeTxtResultActivity) {
        receiver.otpProvider = otpSourceBinding!!.get()
        baseActivityBinding!!.injectMembers(receiver)
    }

    /**
     * Both bindings count only as members-injection dependencies, and getBindings stays empty
     * because get uses the no-argument constructor.
     */
    override fun getDependencies(
        getBindings: MutableSet<Binding<*>?>,
        injectMembersBindings: MutableSet<Binding<*>?>
    ) {
        injectMembersBindings.add(otpSourceBinding)
        injectMembersBindings.add(baseActivityBinding)
    }

    override fun get(): ScanQRCodeTxtResultActivity {
        val result = ScanQRCodeTxtResultActivity()
        injectMembers(result)
        return result
    }
}
