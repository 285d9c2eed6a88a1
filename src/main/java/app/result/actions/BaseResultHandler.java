package app.result.actions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

import app.utils.GoogleDomainHelper;
import qrcode.barcode.qr.scanner.reader.scan.free.R;

/**
 * What a scanned code can do: holds the parsed result and builds the intents of its actions.
 * Subclasses map an action index to one of the helpers here.
 */
public abstract class BaseResultHandler
{
    public final Activity activity;
    public final ParsedResult result;
    public final Result rawResult;

    protected BaseResultHandler(Activity activity, ParsedResult result, Result rawResult)
    {
        this.activity = activity;
        this.result = result;
        this.rawResult = rawResult;
    }

    public ParsedResult getParsedResult()
    {
        return result;
    }

    /** The parsed result as shown to the user, without carriage returns. */
    public CharSequence getDisplayText()
    {
        return result.getDisplayResult().replace("\r", "");
    }

    public abstract void performAction(int index);

    /** Starts the intent; when no app handles it the user is told so. */
    protected void startIntent(Intent intent)
    {
        try
        {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /** Starts the intent and ignores the case where no app handles it. */
    protected void startIntentSafely(Intent intent)
    {
        try
        {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException ignored)
        {
        }
    }

    /** A Google Shopping search for the product id. */
    protected Intent buildShoppingIntent(String query)
    {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google."
                + GoogleDomainHelper.getDomain(GoogleDomainHelper.PRODUCT_DOMAINS, activity)
                + "/search?tbm=shop&q=" + Uri.encode(query)));
    }

    /** Opens the e-mail composer with the recipients, subject and body filled in. */
    protected void addContactDetails(String[] tos, String[] ccs, String[] bccs, String subject, String body)
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (tos != null && tos.length > 0)
        {
            intent.putExtra(Intent.EXTRA_EMAIL, tos);
        }
        if (ccs != null && ccs.length > 0)
        {
            intent.putExtra(Intent.EXTRA_CC, ccs);
        }
        if (bccs != null && bccs.length > 0)
        {
            intent.putExtra(Intent.EXTRA_BCC, bccs);
        }
        if (subject != null)
        {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null)
        {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        startIntent(intent);
    }

    /** Opens the contacts app's "new contact" screen with the given fields; null fields stay empty. */
    protected void addContact(String[] names, String[] nicknames, String pronunciation, String[] phoneNumbers,
                              String[] phoneTypes, String[] emails, String[] emailTypes, String note,
                              String instantMessenger, String address, String addressType, String org,
                              String title, String[] urls, String birthday, String[] geo)
    {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        if (names != null && names.length > 0)
        {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, names[0]);
        }
        if (pronunciation != null)
        {
            intent.putExtra(ContactsContract.Intents.Insert.PHONETIC_NAME, pronunciation);
        }
        String[] phoneKeys = {ContactsContract.Intents.Insert.PHONE, ContactsContract.Intents.Insert.SECONDARY_PHONE,
                ContactsContract.Intents.Insert.TERTIARY_PHONE};
        for (int i = 0; phoneNumbers != null && i < Math.min(phoneNumbers.length, phoneKeys.length); i++)
        {
            intent.putExtra(phoneKeys[i], phoneNumbers[i]);
        }
        String[] emailKeys = {ContactsContract.Intents.Insert.EMAIL, ContactsContract.Intents.Insert.SECONDARY_EMAIL,
                ContactsContract.Intents.Insert.TERTIARY_EMAIL};
        for (int i = 0; emails != null && i < Math.min(emails.length, emailKeys.length); i++)
        {
            intent.putExtra(emailKeys[i], emails[i]);
        }
        if (note != null)
        {
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, note);
        }
        if (instantMessenger != null)
        {
            intent.putExtra(ContactsContract.Intents.Insert.IM_HANDLE, instantMessenger);
        }
        if (address != null)
        {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
        }
        if (org != null)
        {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, org);
        }
        if (title != null)
        {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);
        }
        startIntent(intent);
    }
}
