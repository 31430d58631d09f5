/*
 * Shows a five-page introduction tour in a ViewPager, one fragment per page. The page count and
 * the pager are kept in static fields, so other classes can read the count without holding this
 * activity.
 */
package com.fendaTro.OpenMobile.Ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.fendaTro.OpenMobile.Ui.adapters.FragmentListPagerAdapter;

import de.telekom.gca.R;

import java.util.List;
import java.util.Vector;

public class TakeATourActivity extends BaseActivity
{
	/**
	 * Static, so onDestroy clears it only when it still points to this instance's pager.
	 */
	static ViewPager pager;
	public static int  totalSlides;
	
	private void setupSlides()
	{
		// Add slides using 'mFragments.add(Fragment.instantiate'
		List<Fragment> mFragments = new Vector<Fragment>();
		
		// The order of the add calls sets the page order: the first call is page one and the last
		// is page five.
		mFragments.add(Fragment.instantiate(this,TakeATourFragment1.class.getName()));
		mFragments.add(Fragment.instantiate(this,TakeATourPageTwoFragment.class.getName()));
		mFragments.add(Fragment.instantiate(this,TakeATourPageThreeFragment.class.getName()));
		mFragments.add(Fragment.instantiate(this,TakeATourPageFourFragment.class.getName()));
		mFragments.add(Fragment.instantiate(this,TakeATourPageFiveFragment.class.getName()));

		// Stores 5, the number of pages added above, for getTotalNoOfSlides.
		setTotalNoOfSlides(mFragments.size());
		
		FragmentListPagerAdapter mAdapter = new FragmentListPagerAdapter(super.getSupportFragmentManager(), mFragments);

		pager = (ViewPager) super.findViewById(R.id.viewpager);		
		pager.setAdapter(mAdapter);
	}

	private void setTotalNoOfSlides(int setSlides)
	{
		TakeATourActivity.totalSlides = setSlides;
	}
	
	public static int getTotalNoOfSlides()
	{
		return TakeATourActivity.totalSlides;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.actionbar_title_take_a_tour);
		setContentView(R.layout.viewpager_layout);
		
		setupSlides();
	}

	@Override
	protected void onDestroy()
	{
		// Checks that the pager is this activity's view, so a newer tour instance that has already
		// replaced it keeps its pager.
		if (pager == super.findViewById(R.id.viewpager))
		{
			pager = null;
		}
		super.onDestroy();
	}
}
