/*
 * Drawer toggle that swaps the action bar title as the drawer opens and closes, and makes the
 * activity rebuild its options menu each time. It reads the owning NavigationDrawerFragment's
 * title and helpers, so the fragment must be attached while the drawer moves.
 */
package com.fendaTro.OpenMobile.Ui.fragments;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import de.telekom.gca.R;

class NavigationDrawerToggle extends ActionBarDrawerToggle {
    final NavigationDrawerFragment owner;

    NavigationDrawerToggle(NavigationDrawerFragment parent, Activity activity, DrawerLayout layout, int openDrawerContentDescRes, int closeDrawerContentDescRes){
        super(activity, layout, openDrawerContentDescRes, closeDrawerContentDescRes );
        owner = parent;
    }
    /*
    * (non-Javadoc)
    *
    * @see android.support.v7.app.ActionBarDrawerToggle#onDrawerClosed(android.view.View)
    */
    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // Restores the screen title through setTitle2, which wraps titles longer than fifteen
        // characters in a smaller font on narrow screens.
        owner.setTitle2(owner.title);
        owner.getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }

    /*
    * (non-Javadoc)
    *
    * @see android.support.v7.app.ActionBarDrawerToggle#onDrawerOpened(android.view.View)
    */
    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // Show the application name when the drawer is expanded
        owner.getActionBar().setTitle(owner.getString(R.string.entity_name));
        owner.getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }

}
