package com.fendaTro.OpenMobile.clienttracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import app.core.analytics.AnalyticsTracker;
import app.core.analytics.CustomDimension;
import app.core.events.EventBus;
import app.core.policy.AccountChangeParams;

import com.fendaTro.OpenMobile.Ui.FAQActivity;
import com.sollevel.events.OMAccountChangeEvent;
import com.sollevel.events.OMEvent;
import com.sollevel.events.OMUsageLimitSetEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientTrackerServiceTest {
    // the tracker App started the service with
    private AnalyticsTracker tracker;

    @Before
    public void setUp() throws Exception {
        Field sender = ClientTrackerService.class.getDeclaredField("sender");
        sender.setAccessible(true);
        tracker = (AnalyticsTracker) sender.get(ClientTrackerService.getInstance());
    }

    private AnalyticsTracker.Hit lastHitAfter(OMEvent event) {
        EventBus.getInstance().broadcast(event);
        shadowOf(ClientTrackerService.getInstance().getLooper()).idle();
        List<AnalyticsTracker.Hit> hits = tracker.getRecordedHits();
        return hits.get(hits.size() - 1);
    }

    @Test
    public void usageLimitBroadcastReachesTheTrackerRecord() {
        AnalyticsTracker.Hit hit = lastHitAfter(new OMUsageLimitSetEvent(500f));

        assertEquals(AnalyticsTracker.HIT_EVENT, hit.type);
        assertEquals("USAGE_LIMIT", hit.category);
        assertEquals("Usage_Limit_Set", hit.action);
        assertEquals("500.0", hit.label);
        assertEquals("500.0", hit.dimensions.get(CustomDimension.Usage_Limit.index()));
    }

    @Test
    public void accountChangeIsLabelledWithWhereTheAccountScreenWasOpened() {
        AccountChangeParams params = new AccountChangeParams();
        params.passwordChanged = true;
        params.launchSource = AccountChangeParams.LaunchSource.DIALOG_PROMPT;

        AnalyticsTracker.Hit hit = lastHitAfter(new OMAccountChangeEvent(params));

        assertEquals("account", hit.category);
        assertEquals("dialog", hit.label);
        assertEquals("&usr=0&pwd=1&atd=0", hit.dimensions.get(CustomDimension.Account_Params.index()));
    }

    @Test
    public void screenVisitReachesTheTracker() {
        // the user opens a screen and leaves it
        Robolectric.buildActivity(FAQActivity.class).setup().pause().stop();
        shadowOf(ClientTrackerService.getInstance().getLooper()).idle();

        List<AnalyticsTracker.Hit> hits = tracker.getRecordedHits();
        AnalyticsTracker.Hit start = hits.get(hits.size() - 2);
        AnalyticsTracker.Hit stop = hits.get(hits.size() - 1);
        assertEquals(AnalyticsTracker.HIT_SCREEN_VIEW, start.type);
        assertEquals("FAQActivity", start.label);
        assertEquals(AnalyticsTracker.HIT_ACTIVITY_STOP, stop.type);
        assertEquals("FAQActivity", stop.label);
    }
}
