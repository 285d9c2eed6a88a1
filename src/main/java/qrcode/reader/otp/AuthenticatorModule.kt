package qrcode.reader.otp

import android.content.Context
import dagger.Module
import dagger.Provides

/**
 * Dagger 1 module of the authenticator: serves the TOTP code source (30-second steps on the
 * device clock). Dagger reads it through AuthenticatorModule$$ModuleAdapter, which also lists the
 * screens it injects.
 */
@Module(library = true)
class AuthenticatorModule(private val context: Context) {

    @Provides
    fun provideOtpSource(): OtpSource = OtpProvider(OtpProvider.DEFAULT_PERIOD, TotpClock(context))
}
