package app.result.actions;

import android.app.Activity;

import j.i.f.o.a.EmailAddressParsedResult;
import j.i.f.o.a.ParsedResult;

public final class ContactResultHandler extends BaseResultHandler
{
    public ContactResultHandler(Activity activity, ParsedResult parsedResult)
    {
        super(activity, parsedResult, null);
    }

    @Override
    public final void performAction(int i)
    {
        // Any other result type fails here with ClassCastException, before the index is looked at.
        EmailAddressParsedResult emailResult = (EmailAddressParsedResult)result;
        switch (i)
        {
        case 0:
            addContactDetails(emailResult.tos, emailResult.ccs, emailResult.bccs, emailResult.subject, emailResult.body);
            break;
        case 1:
            addContact(null, null, null, null, null, emailResult.tos, null, null, null, null, null, null, null, null, null, null);
            break;
        }
    }
}
