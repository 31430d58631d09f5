/*
 * First page of the tour. It inflates its layout, shows the page counter as 1 over the total
 * number of slides and broadcasts that page 1 was viewed.
 */
package com.fendaTro.OpenMobile.Ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.events.EventBus;

import com.sollevel.events.OMTakeATourViewedEvent;

import de.telekom.gca.R;

public class TakeATourFragment1 extends BaseTourFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without a container there is nothing to attach to, so no view is built and no viewed
        // event is sent.
        if(container == null) {
            return null;
        }
        View v =inflater.inflate(R.layout.take_a_tour_frag1_layout, container, false);
        
        TextView pageNumber =  (TextView ) v.findViewById(R.id.pageNumberTextView);
        TextView currentPageNumber =  (TextView ) v.findViewById(R.id.currentPageTextView);

        // Example: with 4 slides the two text views read "1" and " / 4".
        String pageNumString = " / " + Integer.toString(TakeATourActivity.getTotalNoOfSlides());
        pageNumber.setText(pageNumString);
        currentPageNumber.setText("1");
        
        // Sent on each view creation, so a recreated fragment reports page 1 again.
        OMTakeATourViewedEvent event = new OMTakeATourViewedEvent(1);
        EventBus.getInstance().broadcast(event);
        return v;
    }     
}
