/*
 * Covers the first launch and code entry. On first start SplashScreen shows a consent dialog whose
 * positive button refuses to go on until the checkbox is ticked, then moves to CodeActivity. A
 * second launch moves there without a dialog. A typed code is passed to LoadingDataActivity under
 * the code extra. waitForStartedActivity polls because the splash screen navigates from its own
 * timer thread.
 */
package pl.solsano.cepe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start and consent, code entry. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void consentIsAskedOnceThenCodeEntryFollows() throws Exception {
        ActivityController<SplashScreen> first = Robolectric.buildActivity(SplashScreen.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.textViewMessage);
        assertTrue(message.getText().toString().contains("polityka prywatności"));

        // With the box unticked, the button only shows a toast and the dialog stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Zaakceptowaniue warunków jest wymagane", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Waiting 1.5 s, past the splash delay, and idling proves that the refusal blocks the
        // navigation rather than delaying it.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(first.get()).getNextStartedActivity());

        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        Intent next = waitForStartedActivity(first.get());
        assertEquals(CodeActivity.class.getName(), next.getComponent().getClassName());

        // After the reset, a null latest dialog proves the second launch showed none, so the
        // consent given earlier was kept.
        ShadowDialog.reset();
        ActivityController<SplashScreen> second = Robolectric.buildActivity(SplashScreen.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(CodeActivity.class.getName(), waitForStartedActivity(second.get()).getComponent().getClassName());
    }

    @Test
    public void typedCodeGoesToLoading() {
        CodeActivity activity = Robolectric.buildActivity(CodeActivity.class).setup().get();
        assertEquals("v 1.3.1", ((TextView) activity.findViewById(R.id.versionText)).getText().toString());
        ((TextView) activity.findViewById(R.id.editText)).setText("KONF2030");
        activity.findViewById(R.id.buttonWejdz).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadingDataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("KONF2030", next.getStringExtra("code"));
        // The code screen finishes after handing the code on, so it is left off the back stack.
        assertTrue(activity.isFinishing());
    }

    /** The splash screen navigates from its own timer thread after about a second. */
    static Intent waitForStartedActivity(android.app.Activity activity) throws InterruptedException {
        // Up to 50 tries 100 ms apart, about 5 s; each try idles the main looper so work posted by
        // the timer thread runs. Null is returned when nothing started, and the caller then fails.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
