package qrcode.reader.otp

import android.content.Context
import dagger.Module
import dagger.Provides
import qrcode.reader.ui.scanResult.ScanQRCodeTxtResultActivity

/**
 * Dagger 1 module of the authenticator: serves the TOTP code source (30-second steps on the
 * device clock) to the screens that inject it.
 */
@Module(injects = [ScanQRCodeTxtResultActivity::class], library = true)
class AuthenticatorModule(private val context: Context) {

    @Provides
    fun provideTotpClock(): TotpClock = TotpClock(context)

    @Provides
    fun provideOtpSource(totpClock: TotpClock): OtpSource = OtpProvider(OtpProvider.DEFAULT_PERIOD, totpClock)
}
