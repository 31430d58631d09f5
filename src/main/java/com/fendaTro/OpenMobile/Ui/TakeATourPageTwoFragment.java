/*
 * Second tour page: given a container, it inflates its layout and sets the page counter to 2 out
 * of TakeATourActivity's total slide count. It then broadcasts a viewed event for page 2.
 */
package com.fendaTro.OpenMobile.Ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollevel.events.OMTakeATourViewedEvent;

import app.core.events.EventBus;

import de.telekom.gca.R;

public class TakeATourPageTwoFragment extends BaseTourFragment{

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (container == null) {
            // Without a container there is nothing to attach the view to.
            return null;
        }

        // The view is not attached here; the fragment manager adds the returned view to the
        // container.
        View root=inflater.inflate(R.layout.take_a_tour_frag2_layout,container, false);

        TextView noOfSlides = (TextView)root.findViewById(R.id.pageNumberTextView);
        TextView slideNumber = (TextView)root.findViewById(R.id.currentPageTextView);


        // The total is prefixed with space, slash, space, so 6 slides display as / 6 next to 2.
        noOfSlides.setText(" / "+Integer.toString(TakeATourActivity.getTotalNoOfSlides()));
        slideNumber.setText("2");

        // broadcast that this tour page was viewed
        OMTakeATourViewedEvent omCheckTakeATourViewedEvent = new OMTakeATourViewedEvent(2);
        EventBus.getInstance().broadcast(omCheckTakeATourViewedEvent);

        return(root);
    }

}
