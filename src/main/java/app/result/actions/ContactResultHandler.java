/*
 * Handles actions for a scanned result by treating it as an email result and adding its data to a
 * contact. Action 0 passes the recipients, copies, blind copies, subject and body to
 * addContactDetails. Action 1 calls addContact with only the recipient list filled in.
 */
package app.result.actions;

import android.app.Activity;

import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;

public final class ContactResultHandler extends BaseResultHandler
{
    public ContactResultHandler(Activity activity, ParsedResult parsedResult)
    {
        super(activity, parsedResult, null);
    }

    @Override
    public final void performAction(int i)
    {
        // The cast throws ClassCastException if the handler was built with any other ParsedResult
        // type.
        EmailAddressParsedResult emailResult = (EmailAddressParsedResult)result;
        switch (i)
        {
        case 0:
            addContactDetails(emailResult.getTos(), emailResult.getCCs(), emailResult.getBCCs(), emailResult.getSubject(), emailResult.getBody());
            break;
        // Only the recipients are passed, in the sixth argument; every other contact field is
        // null. Indexes other than 0 and 1 do nothing.
        case 1:
            addContact(null, null, null, null, null, emailResult.getTos(), null, null, null, null, null, null, null, null, null, null);
            break;
        }
    }
}
