/*
 * Shows one or two action buttons, each tied to an ActionType, and reports taps to the host
 * activity. The host must implement ActionClickListener; onAttach checks this. After onCreateView
 * has created the buttons, the host calls setAction or setActions. These store the types and label
 * the buttons through updateButton, which also shows the fragment if it is hidden. clear() empties
 * the labels and backgrounds and hides the fragment again.
 */
package com.fendaTro.OpenMobile.Ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.device.Logger2;
import app.device.StringUtils;
import app.device.DeviceUtils;

import de.telekom.gca.R;

/**
 * This creates and handles the action buttons.
 */
public class ActionFragment extends Fragment implements View.OnClickListener
{
	public static String TAG = "ActionFragment";

	/**
	 * True after setActions and false after setAction; onClick reads it to decide whether a tapped
	 * button disappears.
	 */
	private boolean twoActions;
	/**
	 * The types reported for button1 and button2. Only setActions assigns action2, so in
	 * single-action mode it keeps its earlier value, or null.
	 */
	private ActionType action1, action2;
	private ActionClickListener listener;

	private LinearLayout layout;
	private Button button1, button2;

	/**
	 * UNKNOWN has no label in updateButton: it reaches the default branch, is logged, and the
	 * button keeps its previous text.
	 */
	public enum ActionType
	{
		UNKNOWN, LOGIN, LAUNCH_BROWSER, DISCONNECT
	}

	///////////////////////////////////////////////////////////////////////////
	// Public Interface Definitions
	///////////////////////////////////////////////////////////////////////////
	public interface ActionClickListener
	{
		/*
		 * This lets the user of this interface know which button was pressed by
		 * means of passing out the enum value of the button's action.
		 */
		public void OnActionClickedListener(ActionType msg);
	}

	/*
	 * This method hides this fragment from view. This will only
	 * work if the fragment is visible.
	 */
	private void hideSelf()
	{
		// The transaction is committed only while the fragment is visible, so hiding an already
		// hidden fragment commits nothing. An exception here reaches the catch in clear.
		FragmentTransaction fragmentTransition = getFragmentManager().beginTransaction();
		if (fragmentTransition != null && !isHidden())
		{
			fragmentTransition.hide(this);
			fragmentTransition.commit();
		}
	}

	/*
	 * Shows the fragment if it is currently hidden, then makes the
	 * button visible and labels it for the given action.
	 */
	private void updateButton(Resources resources, Button button, ActionType actiontype)
	{
		try
		{
			// The manager is null while the fragment is not attached; in that case no show
			// transaction is made, and the button is still updated.
			FragmentTransaction fragmentTransition = (getFragmentManager() != null) ? getFragmentManager().beginTransaction() : null;
			if ((fragmentTransition != null) && isHidden())
			{
				fragmentTransition.show(this);
				fragmentTransition.commit();
			}

			// A null button, as before onCreateView, skips this step and then throws on the next
			// line. The catch below only logs it, so nothing is labelled.
			if (button != null && (button.getVisibility() != View.VISIBLE))
				button.setVisibility(View.VISIBLE);

			button.setBackgroundColor(resources.getColor(R.color.action_btn_background_color));

			// A null type throws inside the switch and is only logged, like every other exception
			// in this method.
			switch (actiontype)
			{
				case LOGIN:
					button.setText(R.string.nl_login);
					break;

				case LAUNCH_BROWSER:
					button.setText(R.string.action_launch_browser);
					break;

				case DISCONNECT:
					button.setText(R.string.nl_disconnect);
					break;

				default:
					Logger2.e(TAG, "unhandled type:", actiontype);
					break;
			}
		}
		catch (Exception e)
		{
			Logger2.e(TAG, e.getMessage());
		}
	}

	/**
	 * The runtime check picks setBackground on JELLY_BEAN and later, and setBackgroundDrawable
	 * before it. Comparing by reference skips the call when the drawable is already set, for
	 * example null passed twice.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setButtonBackground(Button button, Drawable drawable)
	{
		Drawable oldDrawable = button.getBackground();
		if (oldDrawable != drawable)
		{
			if (DeviceUtils.getAndroidSdkVersion() >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				button.setBackground(drawable);
			else
				button.setBackgroundDrawable(drawable);
		}
	}

	public static ActionFragment newInstance()
	{
		return new ActionFragment();
	}

	/**
	 * This method removes any text that was set into the action
	 * buttons, clears their backgrounds and hides the fragment.
	 * Any exception is logged.
	 */
	public void clear()
	{
		try
		{
			// The casts assume getText returns a String. Any other CharSequence throws, is logged,
			// and skips the rest of the clearing, including hiding.
			String t1 = (String)button1.getText();
			String t2 = (String)button2.getText();
			if (!StringUtils.isNullOrEmpty(t1))
				button1.setText("");

			if (!StringUtils.isNullOrEmpty(t2))
				button2.setText("");

			// Passing null removes the background, including the color that updateButton applied.
			setButtonBackground(button1, null);
			setButtonBackground(button2, null);

			hideSelf();
		}
		catch (Exception e)
		{
			Logger2.e(TAG, "Exception: ", e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			// The cast enforces the host contract. On failure the exception is rethrown with the
			// host's name in the message.
			listener = (ActionClickListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnUserClickedListener");
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		layout = (LinearLayout)inflater.inflate(R.layout.button_layout, container, false);
		button1 = (Button)layout.findViewById(R.id.button_action1);
		button2 = (Button)layout.findViewById(R.id.button_action2);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);

		return layout;
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			// Views do not override equals, so this is an identity check against the two buttons.
			if (view.equals(button1))
			{
				listener.OnActionClickedListener(action1);
			}
			else if (view.equals(button2))
			{
				listener.OnActionClickedListener(action2);
			}

			// In single-action mode the tapped button turns INVISIBLE, keeping its layout space,
			// and loses its background. It stays unusable until setAction or setActions calls
			// updateButton, which makes it visible again.
			if (!this.twoActions)
			{
				view.setVisibility(View.INVISIBLE);
				setButtonBackground((Button)view, null);
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		listener = null;
	}

	/**
	 * Must run after onCreateView, because button2 is used directly. GONE frees button2's space,
	 * whereas a tapped single button only becomes INVISIBLE.
	 */
	public void setAction(Resources resources, ActionType action)
	{
		this.action1 = action;
		updateButton(resources, button1, action);
		button2.setVisibility(View.GONE);
		this.twoActions = false;
	}

	/**
	 * With twoActions true, both buttons stay visible after taps.
	 */
	public void setActions(Resources resources, ActionType action1, ActionType action2)
	{
		this.action1 = action1;
		this.action2 = action2;
		updateButton(resources, button1, action1);
		updateButton(resources, button2, action2);
		this.twoActions = true;
	}
}
