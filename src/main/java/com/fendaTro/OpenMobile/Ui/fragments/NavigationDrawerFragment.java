package com.fendaTro.OpenMobile.Ui.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Ui.MenuHelper;
import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;

import de.telekom.gca.R;

import java.util.ArrayList;

/**
 * Hosts the left-side expandable menu. initialize() creates drawerLayout and drawerToggle, so it
 * must run before the drawer can open and before the toggle-backed overrides below are used.
 */
public class NavigationDrawerFragment extends Fragment {
	private String logTag = "OM.NavigationDrawerFragment";
	// The maximum length of a title before it gets scaled to a smaller font
	static private int titleLengthLimit = 15;

	// This is the view holding the leftside menu, not the actual drawer layout
	private View drawerContainer;

	private ExpandableListView menuList;

	protected ActionBarDrawerToggle drawerToggle;

	private DrawerLayout drawerLayout;

	private ExpandableMenuAdapter adapter;

	// The title of the action bar
	String title;

	/*****************************************************************************
	 * Class Definitions
	 ****************************************************************************/

	/*
	 * This class is a BaseExpandableListAdapter
	 * 
	 * The "group" in this case is the category of the menu option (top level of
	 * the expandable list), and the "children" are the menu items. This class
	 * manages these internal category labels ("groups") and their respective
	 * "child" items.
	 */
	private class ExpandableMenuAdapter extends BaseExpandableListAdapter {
		// Internal array that holds the menu's heirarchy, refreshed anytime there is a change to the menu
		private SparseArray<ArrayList<String>> menuItems;
		private int activatedColor, transparentColor;

		/*
		 * Constructor
		 */
		public ExpandableMenuAdapter() {
			// Group positions are used as SparseArray keys, while group counts come from size().
			// The keys are therefore expected to run from 0 to size()-1 with no gaps.
			menuItems = MenuHelper.getInstance().getMenuItems();
			// Grab these in advance so that we don't have to keep calling a long expression for getting the color
			activatedColor = getResources().getColor(R.color.activated_color);
			transparentColor = getResources().getColor(R.color.transparent);
		}

		/*
		 * Call when the underlying data for the menu (phase and internal state) change.
		 */
		void refreshMenuItems() {
			// Force a refresh of the menu items
			menuItems = MenuHelper.getInstance().getMenuItems();
			// Makes the list ask again for counts and views, so a changed menu shape shows at
			// once.
			notifyDataSetChanged();
		}

		/*****************************************************************************
		 * BaseExpandableListAdapter Implementation
		 ****************************************************************************/

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.BaseExpandableListAdapter#getChild(int, int)
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Stays null when either position is out of range, and getChildView then shows a null
			// label.
			Object ret = null;

			if (groupPosition < menuItems.size()) {
				// Get the category/group representing these children
				ArrayList<String> group = menuItems.get(groupPosition);
				if (childPosition < group.size()) {
					// Get the item label
					ret = group.get(childPosition);
				}
			}

			return ret;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.BaseExpandableListAdapter#getChildId(int, int)
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids repeat across groups. hasStableIds() returns false, so the list does not
			// rely on them.
			return childPosition;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.BaseExpandableListAdapter#getChildView(int, int,
		 * boolean, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			final Context context = parent.getContext();
			String label = null;

			if (convertView == null) {
				MenuItemViewHolder holder = new MenuItemViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.drawer_menu_list_item, parent, false);
				holder.text = (RobotoTextView) convertView.findViewById(R.id.text1);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon1);

				// The holder kept in the tag lets recycled rows skip the findViewById lookups.
				convertView.setTag(holder);
			}

			// Set the default status of the background
			if (groupPosition == 0 && childPosition == 0)
				convertView.setBackgroundColor(activatedColor);
			else
				convertView.setBackgroundColor(transparentColor);

			// A recycled convertView keeps the last row's state, so the background above and the
			// text and icon below are set on every call.
			final MenuItemViewHolder holder = (MenuItemViewHolder) convertView.getTag();

			// Display the label
			label = (String) getChild(groupPosition, childPosition);
			holder.text.setText(label);

			// Identify and display the corresponding icon
			Drawable icon = MenuHelper.getInstance().getDrawable(context, label);
			// The icon is looked up by the label text, so labels and icon lookup must stay in
			// step.
			holder.icon.setImageDrawable(icon);

			return convertView;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.BaseExpandableListAdapter#getChildrenCount(int)
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			int ret = 0;

			// A group key that maps to null counts as zero children.
			if (groupPosition < menuItems.size()) {
				// Get the category/group representing these children
				ArrayList<String> group = menuItems.get(groupPosition);
				if (group != null)
					ret = group.size();
			}

			return ret;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ExpandableListAdapter#getGroup(int)
		 */
		@Override
		public Object getGroup(int groupPosition) {

			Object ret = null;

			if (groupPosition < menuItems.size()) {
				// Get the category/group representing these children
				ret = menuItems.get(groupPosition);
			}

			return ret;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ExpandableListAdapter#getGroupCount()
		 */
		@Override
		public int getGroupCount() {
			return menuItems.size();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ExpandableListAdapter#getGroupId(int)
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupTypeCount() {
			// Group 0 uses a bare View, the other groups use the header layout
			return 2;
		}

		@Override
		public int getGroupType(int groupPosition) {
			return groupPosition == 0 ? 0 : 1;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ExpandableListAdapter#getGroupView(int,
		 * boolean, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			final Context context = parent.getContext();
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Group 0 gets a bare View, so its items show with no header. Other groups use the
			// header layout.
			if (groupPosition == 0) {
				// The first group uses an empty view as its header
				if (convertView == null)
					convertView = new View(context);
			} else {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.drawer_group_view, parent, false);
				}
			}

			// Groups are expanded on every bind because the indicator is hidden and there is no
			// way to collapse them. A group whose key maps to null stays collapsed.
			ArrayList<String> items = menuItems.get(groupPosition);

			// Expand every group that has items
			if (items != null && !isExpanded)
				((ExpandableListView) parent).expandGroup(groupPosition);

			return convertView;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ExpandableListAdapter#hasStableIds()
		 */
		@Override
		public boolean hasStableIds() {
			// Ids are plain positions and change whenever refreshMenuItems() swaps the data.
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class MenuItemViewHolder {
			ImageView icon;
			RobotoTextView text;
		}
	};

	/*
	 * This class handles when a user clicks on any of the menu's items
	 */
	private class MenuChildClickListener implements ExpandableListView.OnChildClickListener {

		@Override
		// The item position is passed to the menu helper so it knows what action to take
		public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
			// Positions, not labels, are passed on, so MenuHelper reads them against the same
			// structure getMenuItems() returned.
			MenuHelper.getInstance().onMenuSelected(getActivity(), groupPosition, childPosition);
			// After performing the action, close the drawer
			drawerLayout.closeDrawer(drawerContainer);
			// Returning true marks the click as handled.
			return true;
		}
	};

	/**
	 * The host activity must be an AppCompatActivity, or this cast throws.
	 */
	final ActionBar getActionBar() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	private void setMenuItemsVisible(Menu menu, boolean visibile) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			item.setVisible(visibile);
		}
	}

	/*
	 * Set an action bar title, styling long titles with a smaller font
	 */
	final void setTitle2(String title) {
		String style;
		CharSequence styledTitle = title;
		// Style titles that are longer than a certain threshold
		if (title != null) {
			// A 16-character title on a screen that is not wide is wrapped in small text; a
			// 15-character title stays plain. A null title leaves the action bar title unchanged.
			if (title.length() > titleLengthLimit && !App.isWideScreen()) {
				style = "<small>" + title + "</small>";
				styledTitle = Html.fromHtml(style);
			}
			getActionBar().setTitle(styledTitle);
		}
	}

	private boolean isDrawerOpen() {
		// Stays false until initialize() has set drawerLayout.
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer);
	}

	private void configureActionBar() {
		ActionBar actionBar = getActionBar();
		// Make sure the mode is standard, and not tabbed
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// Make sure the title can be set. It's displayed when the drawer is open
		actionBar.setDisplayShowTitleEnabled(true);
	}

	/*****************************************************************************
	 * Public Methods - Fragment Overrides
	 ****************************************************************************/

	public void initialize(int fragmentId, DrawerLayout drawerLayout, String actionBarTitle) {
		// fragmentId is looked up in the activity's view tree, so the activity layout must already
		// be set. isDrawerOpen() and closeDrawer() act on this view.
		this.drawerContainer = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;
		title = actionBarTitle;
		// initialize the action bar (we call it so that it can format titles accordingly)
		setTitle2(title);
		configureActionBar();

		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		// Enable ActionBar app icon to behave as action to toggle nav drawer
		getActionBar().setHomeButtonEnabled(true);

		// drawerToggle exists only from here on. onConfigurationChanged, onOptionsItemSelected and
		// syncState all dereference it.
		drawerToggle = new NavigationDrawerToggle(this, getActivity(), this.drawerLayout, R.string.drawer_open,
				R.string.drawer_close);
		// Replaces any drawer listener set before.
		this.drawerLayout.setDrawerListener(drawerToggle);
	}

	/*****************************************************************************
	 * Overrides - Fragment
	 ****************************************************************************/

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Create the expandable list backing adapter
		adapter = new ExpandableMenuAdapter();
		// menuList is set in onCreateView, which runs before onActivityCreated.
		menuList.setAdapter(adapter);
		// Turn off the group indicator, since there are no expanding/collapsing sections
		menuList.setGroupIndicator(null);
		menuList.setOnChildClickListener(new MenuChildClickListener());

		// Show the options menu to enable the existing actions we have on the menu
		setHasOptionsMenu(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onConfigurationChanged(android.content .res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu , android.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Done before super so the title settings hold while the drawer covers the content.
		if (isDrawerOpen()) {
			// Restore the default action bar settings while the drawer is open
			configureActionBar();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Load the view that represents the drawer menu
		menuList = (ExpandableListView) inflater.inflate(R.layout.navigation_drawer_view, container, false);
		return menuList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Allow for the toggle to handle the menu item for opening the drawer
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onPrepareOptionsMenu(android.view. Menu)
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// adapter is null until onActivityCreated. The toggle's open and close callbacks
		// invalidate the options menu, which reaches this refresh.
		super.onPrepareOptionsMenu(menu);

		// Refresh the menu items
		if (adapter != null)
			adapter.refreshMenuItems();

		// Hide all of the menu's action buttons
		if (isDrawerOpen())
			setMenuItemsVisible(menu, false);
	}

	/*****************************************************************************
	 * Public Methods - NavigationDrawerFragment
	 ****************************************************************************/

	public void syncState() {
		// Syncs the toggle's indicator in the action bar with the drawer state
		drawerToggle.syncState();
	}

}
