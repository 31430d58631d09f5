/*
 * Fifth tour page: given a container, it broadcasts a viewed event for page 5 and inflates its
 * layout. Unlike pages two to four, it sets no page counter.
 */
package com.fendaTro.OpenMobile.Ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollevel.events.OMTakeATourViewedEvent;

import app.core.events.EventBus;

import de.telekom.gca.R;

public class TakeATourPageFiveFragment extends BaseTourFragment{
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (container == null) {
            // Without a container there is nothing to attach the view to.
            return null;
        }

        OMTakeATourViewedEvent omCheckTakeATourViewedEvent=new OMTakeATourViewedEvent(5);
        EventBus.getInstance().broadcast(omCheckTakeATourViewedEvent);

        // The last argument is false because the fragment manager attaches the returned view to
        // the container.
        View root=inflater.inflate(R.layout.take_a_tour_frag5_layout,container, false);

        return(root);
    }

}
