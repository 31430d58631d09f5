/*
 * Fourth tour page: given a container, it inflates its layout and sets the page counter to 4 out
 * of TakeATourActivity's total slide count. It then broadcasts a viewed event for page 4.
 */
package com.fendaTro.OpenMobile.Ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollevel.events.OMTakeATourViewedEvent;

import app.core.events.EventBus;

import de.telekom.gca.R;

public class TakeATourPageFourFragment extends BaseTourFragment{
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (container == null) {
            // Without a container there is nothing to attach the view to.
            return null;
        }

        // The cast requires the layout's root to be a LinearLayout.
        LinearLayout root=(LinearLayout)inflater.inflate(R.layout.take_a_tour_frag4_layout,container, false);
        TextView noOfSlides = (TextView)root.findViewById(R.id.pageNumberTextView);
        TextView slideNumber = (TextView)root.findViewById(R.id.currentPageTextView);

        // With 5 total slides, the two views read 4 and / 5.
        noOfSlides.setText(" / "+Integer.toString(TakeATourActivity.getTotalNoOfSlides()));
        slideNumber.setText("4");

        // Sent each time this view is created.
        OMTakeATourViewedEvent omCheckTakeATourViewedEvent = new OMTakeATourViewedEvent(4);
        EventBus.getInstance().broadcast(omCheckTakeATourViewedEvent);

        return(root);
    }

}
