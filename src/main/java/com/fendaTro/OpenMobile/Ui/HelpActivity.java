/*
 * Help screen hosting a list fragment that fills itself from the menu helper's help items and
 * hands each tapped position back to the helper. The fragment is added to the content container
 * only when none is there, so a recreated activity keeps the restored fragment instead of adding a
 * second.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.telekom.gca.R;

import sdk.core.util.Logger;

import java.util.List;

public class HelpActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.option_help);

		setContentView(R.layout.help_list_fragment);
		// weaving a Fragment object into this dummy activity
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.findFragmentById(android.R.id.content) == null) {
			HelpListFragment fragment = new HelpListFragment();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(android.R.id.content, fragment);
			transaction.commit();
		}
	}

	public static class HelpListFragment extends ListFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.help_list_fragment, container, false);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Context context = getActivity().getApplicationContext();
			List helpMenu = MenuHelper.getInstance().getHelpMenuItems(context);
			// Each item appears in the help_list_item layout's tv_help text view, shown through
			// the item's toString().
			setListAdapter(new ArrayAdapter<>(getActivity(), R.layout.help_list_item, R.id.tv_help, helpMenu));
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Logger.i("OM.HelpActivity", "clicked:", position);
			// The position is passed as is, so the list order must match the helper's help menu
			// order.
			MenuHelper.getInstance().onHelpSelected(position, getActivity());
		}
	}
}
