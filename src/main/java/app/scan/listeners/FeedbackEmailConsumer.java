/*
 * Builds and launches a feedback email chooser from the settings fragment. It receives a file path
 * that may be empty. A non-empty path is attached as a stream. The subject is built from the app
 * name and a shortened version. The body holds device details, the full version and a per-install
 * device id, which is created and saved in LocalConfig the first time it is missing. If no app can
 * handle the intent, the failure is only logged.
 */
package app.scan.listeners;

import timber.log.Timber;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

import io.reactivex.functions.Consumer;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import app.scan.util.BarcodeHelper;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.main.MainSettingFragment;

public final class FeedbackEmailConsumer<T> implements Consumer {
    public final MainSettingFragment settingFragment;

    public FeedbackEmailConsumer(MainSettingFragment mainSettingFragment) {
        this.settingFragment = mainSettingFragment;
    }

    @Override
    public void accept(Object o) {
        String str = (String) o;
        Fragment fragment = this.settingFragment;
        int defaultIndex = MainSettingFragment.DEFAULT_INDEX;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@qrapp.example"});
        intent.setType("text/plain");
        // The second setType replaces the first, so the intent is sent with the octet-stream type.
        intent.setType("application/octet-stream");
        // An empty path, such as the one LogZipCallable returns when it made no archive, sends the
        // email with no attachment.
        if (str.length() != 0) {
            File file = new File(str);
            Uri uri = Uri.fromFile(file);
            // From API 24 on, the file URI is replaced by a content URI from the FileProvider
            // whose authority is the package name plus ".logfileprovider". That provider must be
            // declared for this authority, or getUriForFile throws.
            if (Build.VERSION.SDK_INT >= 24) {
                Context context = fragment.requireContext();
                Context requireContext = fragment.requireContext();
                uri = FileProvider.getUriForFile(context, requireContext.getPackageName() + ".logfileprovider", file);
            }
            intent.putExtra("android.intent.extra.STREAM", uri);
            // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving mail app
            // read the attached content URI.
            intent.addFlags(1);
        }
        Object[] subjectArgs = new Object[3];
        subjectArgs[0] = "Feedback";
        subjectArgs[1] = fragment.getString(qrcode.barcode.qr.scanner.reader.scan.free.R.string.app_name);
        BarcodeHelper barcodeHelper = BarcodeHelper.INSTANCE;
        Context context = fragment.requireContext();
        String versionName = barcodeHelper.getAppVersionName(context);
        // Keeps the version up to the first '-', or the whole name if there is none. For example,
        // "2.3.1-beta" becomes "2.3.1", giving a subject like "Feedback - AppName(A2.3.1)".
        subjectArgs[2] = StringsKt.substringBefore(versionName, '-', versionName);
        String format = String.format("%s - %s(A%s)", Arrays.copyOf(subjectArgs, 3));
        intent.putExtra("android.intent.extra.SUBJECT", format);
        Object[] bodyArgs = new Object[3];
        // The body line reads like "product(release) - board - vFullVersion - deviceId", followed
        // by a "---" separator line.
        bodyArgs[0] = String.format("%s(%s) - %s", Build.PRODUCT, Build.VERSION.RELEASE, Build.BOARD);
        Context context2 = fragment.requireContext();
        bodyArgs[1] = barcodeHelper.getAppVersionName(context2);
        LocalConfig config = LocalConfig.INSTANCE;
        String newDeviceId = "";
        String deviceId = config.getString("device_id", "");
        // create and store a device id when none is saved yet
        if (deviceId == null || StringsKt.isBlank(deviceId)) {
            String uuid = UUID.randomUUID().toString();
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] bytes = uuid.getBytes(Charsets.UTF_8);
                digest.update(bytes);
                byte[] hash = digest.digest();
                StringBuilder builder = new StringBuilder();
                // Each byte becomes one or two hex digits with no padding. For example, byte 0x0A
                // gives "a", so the id may be shorter than 32 characters.
                for (byte b : hash) {
                    builder.append(Integer.toHexString(b & 0xff));
                }
                newDeviceId = builder.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // If MD5 is unavailable, the empty string is saved. The id stays blank, so the next
            // call tries again.
            LocalConfig.INSTANCE.saveString("device_id", newDeviceId);
            deviceId = newDeviceId;
        }
        bodyArgs[2] = deviceId;
        String format3 = String.format("%s - v%s - %s\r\n---\r\n", Arrays.copyOf(bodyArgs, 3));
        intent.putExtra("android.intent.extra.TEXT", format3);
        try {
            fragment.startActivity(Intent.createChooser(intent,
                    fragment.getString(qrcode.barcode.qr.scanner.reader.scan.free.R.string.contact)));
        } catch (ActivityNotFoundException e) {
            Object[] args = new Object[0];
            Timber.d("Email can't be sent due to device problem");
        }
    }
}
