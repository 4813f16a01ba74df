/*
 * Builds and shows a modal alert dialog with a centered custom title, an HTML-formatted message
 * containing links, and one button that only dismisses it; the message view is adjusted after
 * showing so its links respond to taps.
 */
package system.security;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.TextView;

public class Update {
    /**
     * The context must be able to host a dialog, such as an Activity, and the theme set below
     * changes that context's theme, not only this dialog's.
     */
    public static void SoundEnable(Context context) {

        //Setting Dialog Theme
        context.setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        //Setting up Dialog Title
        TextView title = new TextView(context);
        title.setText(Html.fromHtml("\uD83D\uDD14 <b><u>WARNING</u></b> \uD83D\uDD14"));
        // Padding is in pixels, while the text size is in scaled pixels.
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);

        //Setting up Dialog Message
        alert.setMessage(Html.fromHtml("<br/><font color=green>\u2606</font><font color=white>\u2606</font><font color=red>\u2606</font> MOD by <font color=red><a href=https://forum.kestrel.example/members/kestrel.1>KESTREL</a></font> <font color=green>\u2606</font><font color=white>\u2606</font><font color=red>\u2606</font><br/><br/>This mod apk file is provided by Kestrel, only for Kestrel.example users! If you downloaded it from other sources, please uninstall it immediately because it will damage your device as other sites inject malicious code, and visit kestrel.example to download the genuine mod apk file!<br/><br/><b>Want more awesome mods?<br/><br/><font color=#5FC71B><a href=https://forum.kestrel.example>Tap here to visit kestrel.example!</a></font><br/></b>"));

        // The back key and outside taps are ignored, so the button is the only way to close the
        // dialog.
        alert.setCancelable(false);
        // A null listener still dismisses the dialog when the button is tapped.
        alert.setPositiveButton(
                Html.fromHtml("<b>Thanks, Kestrel.example \u263A</b>"), null);

        alert.setCustomTitle(title);
        AlertDialog alertDialog = alert.create();
        alertDialog.show();

        //Allow hyperlink to open when user tap on it
        TextView message = alertDialog.findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
        // The HTML anchors become URL spans, but they open on tap only once this movement method
        // is set.
        message.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
