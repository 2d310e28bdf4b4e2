/*
 * Opens external apps for the rating flow: a store details page through a market: URI, and a mail
 * composer through a mailto: URI. Both methods add FLAG_ACTIVITY_NEW_TASK so that a context which
 * is not an Activity can start them. Both check that some activity resolves the intent, and show a
 * short toast when none does or when starting it still throws ActivityNotFoundException.
 */
package com.calvofen.beauty.video.callflash.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

public class IntentHelper {
    /**
     * Opens the store page for packageName, handled by marketPackage when that is given. It does
     * nothing for a null context or an empty packageName.
     */
    public static void openMarket(Context context, String packageName, String marketPackage) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // With a marketPackage, only that app may handle the URI; if it is not installed,
        // resolveActivity returns null and the toast is shown.
        if (!TextUtils.isEmpty(marketPackage))
            intent.setPackage(marketPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, "Please install the application market.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Please install the application market.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendFeedbackEmail(Context context, String[] recipients, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only recipients[0] is used, so the array needs at least one entry or this throws.
        // Subject and body are percent-encoded so that spaces or & in them do not break the query.
        String uri = "mailto:" + recipients[0] +
                "?subject=" + Uri.encode(subject);
        if (body != null && !body.isEmpty()) {
            uri += "&body=" + Uri.encode(body);
        }
        intent.setData(Uri.parse(uri));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, "Sorry\uff0cthere is no email application.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Sorry\uff0cthere is no email application.", Toast.LENGTH_SHORT).show();
        }
    }
}
