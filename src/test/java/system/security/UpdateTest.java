/*
 * Checks the start-up dialog that UnityPlayerActivity's onCreate shows through Update.SoundEnable.
 * The dialog must be showing and not cancelable, its message must carry two clickable links, and
 * only its positive button may dismiss it.
 */
package system.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Test
    public void launcherShowsNonCancelableDialogWithClickableLinksThatItsButtonDismisses() {
        Robolectric.setupActivity(UnityPlayerActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());

        TextView message = dialog.findViewById(android.R.id.message);
        // LinkMovementMethod is what makes URLSpans in a TextView respond to taps.
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) message.getText();
        assertTrue(text.getSpans(0, text.length(), URLSpan.class).length == 2);

        // Because the dialog is not cancelable, back must leave it showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dismissal is posted to the main looper, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
