/*
 * Shows the given text as a long-duration toast on the given context.
 */
package ca.fenvomex.atlys.data.utils;

import android.content.Context;
import android.widget.Toast;

public class Message {
    public static void message(Context context, String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
