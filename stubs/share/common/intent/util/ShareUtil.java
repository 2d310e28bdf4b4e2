// Stand-in for the maker's share helper, share.common.intent.util.ShareUtil (not served): opens a
// send chooser carrying a text, and a stream when one is given.
package share.common.intent.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ShareUtil {
    public static void share(Activity activity, Uri stream, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (stream != null) {
            intent.putExtra(Intent.EXTRA_STREAM, stream);
        }
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
