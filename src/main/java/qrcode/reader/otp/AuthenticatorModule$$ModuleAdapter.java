package qrcode.reader.otp;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * The adapter Dagger 1 loads for AuthenticatorModule by its "$$ModuleAdapter" name (Dagger has no
 * reflective fallback for modules): the members-injected screens, and the OtpSource binding.
 */
public final class AuthenticatorModule$$ModuleAdapter extends ModuleAdapter<AuthenticatorModule> {
    private static final String[] INJECTS = {
            "members/qrcode.reader.ui.scanResult.ScanQRCodeTxtResultActivity"
    };

    public AuthenticatorModule$$ModuleAdapter() {
        super(AuthenticatorModule.class, INJECTS, new Class<?>[0], false, new Class<?>[0], false, true);
    }

    @Override
    public void getBindings(BindingsGroup bindings, AuthenticatorModule module) {
        bindings.contributeProvidesBinding("qrcode.reader.otp.OtpSource", new ProvideOtpSourceAdapter(module));
    }

    /** Calls AuthenticatorModule.provideOtpSource() on each get(). */
    public static final class ProvideOtpSourceAdapter extends ProvidesBinding<OtpSource> {
        private final AuthenticatorModule module;

        public ProvideOtpSourceAdapter(AuthenticatorModule module) {
            super("qrcode.reader.otp.OtpSource", false, "qrcode.reader.otp.AuthenticatorModule", "provideOtpSource");
            this.module = module;
        }

        @Override
        public OtpSource get() {
            return module.provideOtpSource();
        }
    }
}
