/*
 * Base for the tour page fragments: on creation it stores its own simple class name and that of
 * its host activity.
 */
package com.fendaTro.OpenMobile.Ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseTourFragment extends Fragment{
	
	private String fragmentName;
	private String activityName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentName = getClass().getSimpleName();
		activityName = getActivity().getClass().getSimpleName();
	}

	@Override
    public void onResume() {
        super.onResume();
    }
}
