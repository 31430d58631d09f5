/*
 * Third tour page: given a container, it inflates its layout and sets the page counter to 3 out of
 * TakeATourActivity's total slide count. It then broadcasts a viewed event for page 3.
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

public class TakeATourPageThreeFragment extends BaseTourFragment{
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (container == null) {
            // Without a container there is nothing to attach the view to.
            return null;
        }

        // The view is not attached here; the fragment manager adds the returned view to the
        // container.
        View root=inflater.inflate(R.layout.take_a_tour_frag3_layout,container, false);

        TextView noOfSlides = (TextView)root.findViewById(R.id.pageNumberTextView);
        TextView slideNumber = (TextView)root.findViewById(R.id.currentPageTextView);


        // With 7 total slides, the counter reads / 7 beside 3.
        noOfSlides.setText(" / "+Integer.toString(TakeATourActivity.getTotalNoOfSlides()));
        slideNumber.setText("3");

        OMTakeATourViewedEvent omCheckTakeATourViewedEvent = new OMTakeATourViewedEvent(3);
        EventBus.getInstance().broadcast(omCheckTakeATourViewedEvent);

        return(root);
    }

}
