package com.fendaTro.OpenMobile.Ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.fendaTro.OpenMobile.Ui.BaseActivity;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton.ButtonType;

import de.telekom.gca.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification dialogs as the screens show them: posted to the manager, queued by priority, shown
 * on the resumed screen, answered by a button; the answers the user asked to keep are stored and
 * answer the next posting without a dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationDialogsTest {
    private ActivityController<BaseActivity> screen;
    private final List<String> answers = new ArrayList<String>();

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(BaseActivity.class);
        screen.get().setTheme(R.style.Theme_AppCompat_Light);
        screen.setup();
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
    }

    private NotificationBuilder dialog(String name, NotificationStyle style, NotificationPriority priority) {
        NotificationBuilder builder = new NotificationBuilder(new NotificationId(name), style);
        builder.setTitle(new TextItem(name));
        builder.addMessage(new NotificationMessage("Text of " + name));
        builder.addButton(new NotificationButton(ButtonType.Accept, R.string.Ok));
        builder.addButton(new NotificationButton(ButtonType.Reject, R.string.Cancel));
        builder.setPriority(priority);
        return builder;
    }

    private void post(final String name, NotificationBuilder builder) {
        NotificationsManager.getInstance().postNotification(builder, new DismissListener() {
            @Override
            public void onNotificationDismissed(NotificationButton button) {
                synchronized (answers) {
                    answers.add(name + ":" + button.getType());
                }
            }
        });
    }

    private void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    private AlertDialog waitForDialog(String title) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()))) {
                return dialog;
            }
        }
        fail("no dialog " + title);
        return null;
    }

    private void waitForAnswers(int count) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            synchronized (answers) {
                if (answers.size() >= count) {
                    return;
                }
            }
        }
        fail("answers: " + answers);
    }

    private void answer(AlertDialog dialog, int button) throws InterruptedException {
        dialog.getButton(button).performClick();
        idle();
    }

    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CheckBox found = findCheckBox(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void queuedByPriorityThenTheKeptAnswerIsStored() throws Exception {
        post("first", dialog("first", NotificationStyle.Dialog, NotificationPriority.Normal));
        AlertDialog first = waitForDialog("first");

        // queued while the first is up: the high one comes before the low one
        NotificationBuilder low = dialog("low", NotificationStyle.Dialog, NotificationPriority.Low);
        NotificationBuilder high = dialog("high", NotificationStyle.DialogWithDonotAskAgain, NotificationPriority.High);
        high.addCheckBox(new NotificationCheckBox(new ResourceRef("dont_ask")));
        post("low", low);
        post("high", high);
        PriorityQueueManager queue = NotificationsManager.getInstance().queue;
        for (int i = 0; i < 500 && !(queue.updateNotification(low) && queue.updateNotification(high)); i++) {
            idle();
        }

        answer(first, AlertDialog.BUTTON_POSITIVE);
        AlertDialog next = waitForDialog("high");
        findCheckBox(next.getWindow().getDecorView()).setChecked(true);
        answer(next, AlertDialog.BUTTON_POSITIVE);
        answer(waitForDialog("low"), AlertDialog.BUTTON_NEGATIVE);
        waitForAnswers(3);
        assertEquals("[first:Accept, high:Accept, low:Reject]", answers.toString());

        // do not ask again: the stored answer comes back at once, and the unticked one is not kept
        assertNotNull(ResponseStores.findStoredResponse(high));
        assertNull(ResponseStores.findStoredResponse(low));
        post("high", dialog("high", NotificationStyle.DialogWithDonotAskAgain, NotificationPriority.High));
        waitForAnswers(4);
        assertEquals("high:Accept", answers.get(3));
    }

    @Test
    public void agreementAcceptedOrDeclinedIsRemembered() throws Exception {
        post("terms", dialog("terms", NotificationStyle.AgreementDialog, NotificationPriority.Normal));
        answer(waitForDialog("terms"), AlertDialog.BUTTON_POSITIVE);
        waitForAnswers(1);
        post("offer", dialog("offer", NotificationStyle.AgreementDialog, NotificationPriority.Normal));
        answer(waitForDialog("offer"), AlertDialog.BUTTON_NEGATIVE);
        waitForAnswers(2);

        post("terms", dialog("terms", NotificationStyle.AgreementDialog, NotificationPriority.Normal));
        waitForAnswers(3);
        post("offer", dialog("offer", NotificationStyle.AgreementDialog, NotificationPriority.Normal));
        waitForAnswers(4);
        assertEquals("[terms:Accept, offer:Reject, terms:Accept, offer:Reject]", answers.toString());
    }
}
