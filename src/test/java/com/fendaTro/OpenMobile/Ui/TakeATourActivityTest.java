package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.policy.ActivationState;

import com.sollevel.events.OMTakeATourViewedEvent;

import de.telekom.gca.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tour: five pages, each numbered and reported when it is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeATourActivityTest {
    private final List<Integer> viewed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ActivationState.getInstance(RuntimeEnvironment.getApplication()).setFirstLaunchDone();
        EventBus.getInstance().subscribe(OMTakeATourViewedEvent.class, new EventSubscriber<OMTakeATourViewedEvent>() {
            @Override
            public void onEvent(OMTakeATourViewedEvent event) {
                viewed.add(event.getPageViewed());
            }
        });
    }

    @Test
    public void pagesAreNumberedAndReportedAsTheyAreShown() {
        TakeATourActivity activity = Robolectric.setupActivity(TakeATourActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        // the first page and its neighbour are built
        assertEquals(Arrays.asList(1, 2), viewed);
        assertEquals("1", ((TextView) activity.findViewById(R.id.currentPageTextView)).getText().toString());
        assertEquals(" / 5", ((TextView) activity.findViewById(R.id.pageNumberTextView)).getText().toString());

        TakeATourActivity.pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewed.contains(5));
    }
}
