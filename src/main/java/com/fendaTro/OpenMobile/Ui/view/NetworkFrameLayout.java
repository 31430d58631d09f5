/*
 * Shows a network icon with an overlay image and, on click, opens a centered popup offering to
 * connect to that network. setNetworkIcon is the entry point: it stores the WifiNetwork, its
 * confidence and its bitmap, turns on the background and click handling, and sets the
 * accessibility description. onClick then broadcasts OMNetworkIconClickEvent(true) and builds the
 * popup from that stored state. dismissPopup closes the popup and broadcasts the matching false
 * event. setImageBitmap reuses the same two image views to show a plain, unclickable image.
 */
package com.fendaTro.OpenMobile.Ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.autoconnect.WifiNetwork;
import app.device.Logger2;
import app.policy.DirectoryEntry;
import app.policy.DirectoryIconProvider;
import app.policy.DirectoryManager;
import app.core.model.AccessType;
import app.core.model.NetworkType;
import app.core.events.EventBus;

import com.fendaTro.OpenMobile.Ui.NetworkIcon;
import com.fendaTro.OpenMobile.Ui.NetworksActivity;
import com.fendaTro.OpenMobile.Ui.roboto.RobotoButtonView;
import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;
import com.sollevel.conn.util.AccessProcedureUtil;
import com.sollevel.events.OMNetworkIconClickEvent;

import de.telekom.gca.R;

public class NetworkFrameLayout extends FrameLayout implements View.OnClickListener
{

    /**
     * Copied from the network in setNetworkIcon. The value 5 selects the full-bitmap look in both
     * the view and the popup, and every other value selects the low-confidence look.
     */
    private int confidence;
    /**
     * Kept from setNetworkIcon so showPopup can show the same bitmap in the popup's icon.
     */
    private Bitmap iconBitmap;
    private ImageView iconView;
    NetworkConnectListener networkConnectListener;
    WifiNetwork networkInfo;
    private ImageView overlayView;
    /**
     * Only the most recent popup is kept, and dismissPopup acts on that one.
     */
    private PopupWindow popupWindow;
    /**
     * Loaded once in the constructor and reapplied by setNetworkIcon, because setImageBitmap
     * removes the background.
     */
    private Drawable backgroundDrawable;

    /**
     * Callback type for passing a network on; an instance is stored by setNetworkConnectListener.
     */
    public interface NetworkConnectListener
    {
        void onNetworkConnect(final WifiNetwork networkInfo);
    }

    public NetworkFrameLayout(final Context context, final AttributeSet set)
    {
        this(context, set, 0);
    }

    public NetworkFrameLayout(final Context context, final AttributeSet set, final int someInt)
    {
        super(context, set, someInt);
        // Inflates network_icon with this view as the root, so the returned view is this layout
        // and both image views are found inside it.
        View somelayout = FrameLayout.inflate(getContext(), R.layout.network_icon, this);
        if (somelayout != null)
        {
            iconView = (ImageView) somelayout.findViewById(R.id.icon1);
            overlayView = (ImageView) somelayout.findViewById(R.id.icon_overlay);
        }
        backgroundDrawable = getResources().getDrawable(R.drawable.network_image_background_selector);
        // Keeps the view out of focus navigation; taps still reach onClick once setNetworkIcon
        // registers it.
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    public NetworkFrameLayout(final Context context)
    {
        this(context, null, 0);
    }

    /**
     * Dismisses the popup only if one is showing, but broadcasts OMNetworkIconClickEvent(false)
     * every time, so listeners see a closed state even when nothing was open.
     */
    final void dismissPopup()
    {
        if ((popupWindow != null) && (popupWindow.isShowing()))
        {
            Logger2.i("OM.NetworkFrameLayout", "dismiss popup");
            popupWindow.dismiss();
        }
        EventBus.getInstance().broadcast(new OMNetworkIconClickEvent(false));
    }

    /**
     * Builds the accessibility text as the entity name plus a suffix chosen by the directory
     * icon's file name. The icon comes from DirectoryIconProvider for the network's access type.
     * It is replaced by the FHIS directory's icon when that directory exists and either the access
     * type maps to FHIS2 or networkId is "-111". An icon name matching none of the three known
     * files leaves just the entity name.
     */
    private void setIconDescription(WifiNetwork mNetworkInfo, String networkId)
    {
        String description;
        String directoryEntryIcon = DirectoryIconProvider.getInstance(getContext()).getDirIcon(mNetworkInfo.getAccessType());
        if ((AccessProcedureUtil.getAccessType(mNetworkInfo.getAccessType()) == AccessType.FHIS2) || (networkId.equals("-111")))
        {
            DirectoryEntry cursor = DirectoryManager.getInstance(getContext()).getFHISDirectory();
            if (cursor != null)
                directoryEntryIcon = cursor.getIcon();
        }
        description = getContext().getResources().getString(R.string.entity_name);

        // Each case is reached through the string's hash and then confirmed with equals, so a
        // different name with the same hash adds no suffix.
        switch (directoryEntryIcon.hashCode())
        {
            default:
            {
                break;
            }
            case -625609621:
                if (directoryEntryIcon.equals("devicescape.png"))
                {
                    description += getContext().getResources().getString(R.string.openaccess_network_icon);
                }
                break;
            case 1511389550:
                if (directoryEntryIcon.equals("ipassdirectory.png"))
                {
                    description += getContext().getResources().getString(R.string.network_type_premium_network);
                }
                break;
            case 1649505290:
                if (directoryEntryIcon.equals("customerdirectory.png"))
                {
                    description += getContext().getResources().getString(R.string.network_type_customer_network);
                }
                break;
        }

        iconView.setContentDescription(description);
    }

    /**
     * Builds a fresh popup from network_popup on every call and replaces popupWindow with it. Any
     * exception, such as a missing button view, is logged and swallowed, so the click simply shows
     * nothing.
     */
    private void showPopup()
    {
        try
        {
            View inflater = FrameLayout.inflate(getContext(), R.layout.network_popup, null);
            FrameLayout networkIconFrame = (FrameLayout) inflater.findViewById(R.id.network_icon);
            // Without the network_icon frame, no popup is shown at all.
            if (networkIconFrame != null)
            {
                RobotoTextView ssidView = (RobotoTextView) inflater.findViewById(R.id.text1);
                String ssid = networkInfo.getSsid();
                if (ssid != null)
                    ssidView.setText(ssid);
                RobotoTextView annotationView = (RobotoTextView) inflater.findViewById(R.id.text2);
                SpannableString annotation = NetworksActivity.getAnnotation(networkInfo, getContext());
                if (annotation != null)
                    annotationView.setText(annotation);
                ImageView icon1 = (ImageView) networkIconFrame.findViewById(R.id.icon1);
                ImageView icon_overlay = (ImageView) networkIconFrame.findViewById(R.id.icon_overlay);
                String entityname = getResources().getString(R.string.entity_name);
                String confidencePopupString;
                // Mirrors setNetworkIcon: at confidence 5 the bitmap is the main icon with no
                // overlay. Otherwise the low-confidence drawable is the main icon and the bitmap
                // sits in the overlay. Either message is formatted with the entity name.
                if (confidence == 5)
                {
                    if (icon1 != null)
                        icon1.setImageBitmap(iconBitmap);
                    if (icon_overlay != null)
                        icon_overlay.setImageBitmap(null);
                    confidencePopupString = getResources().getString(R.string.nl_high_confidence_popup_msg);
                    confidencePopupString = String.format(confidencePopupString, entityname);
                }
                else
                {

                    if (icon1 != null)
                        icon1.setImageDrawable(getResources().getDrawable(R.drawable.icon_ipassnetwork_low_confidence));
                    if (icon_overlay != null)
                        icon_overlay.setImageBitmap(iconBitmap);
                    confidencePopupString = getResources().getString(R.string.nl_low_confidence_popup_msg);
                    confidencePopupString = String.format(confidencePopupString, entityname);
                }


                RobotoTextView popupText = (RobotoTextView) inflater.findViewById(R.id.tv_popup);
                if (popupText != null)
                    popupText.setText(confidencePopupString);
                ((RobotoButtonView) inflater.findViewById(R.id.btnConnect)).setOnClickListener(new ConnectClickListener(this));
                ((RobotoButtonView) inflater.findViewById(R.id.btnDismiss)).setOnClickListener(new NetworkFrameClickListener(this));
                // -2 is WRAP_CONTENT for both width and height, and the final true makes the popup
                // focusable.
                popupWindow = new PopupWindow(inflater, -2, -2, true);
                popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(false);
                // Any dismissal of this popup is reported to a PopupDismissListener built on this
                // view.
                popupWindow.setOnDismissListener(new PopupDismissListener(this));
                // Gravity 17 is Gravity.CENTER, so the popup is centered in the window that holds
                // this view, with no offset.
                popupWindow.showAtLocation(this, 17, 0, 0);

            }
        } catch (Exception e)
        {
            Logger2.e("OM.NetworkFrameLayout", "Exception:", e.getMessage());
        }
    }

    /**
     * The open event is broadcast before the popup is built, so listeners receive it even when
     * showPopup fails and only logs.
     */
    @Override
    public void onClick(View view)
    {
        Logger2.i("OM.NetworkFrameLayout", "clicked on confidence ", confidence, "network");
        EventBus.getInstance().broadcast(new OMNetworkIconClickEvent(true));
        showPopup();
    }

    /**
     * Always sets the main icon from positionIcon, then handles the overlay by network type. WIFI
     * puts paramBitmap in the overlay. MDS clears the overlay only when paramBitmap is null and
     * otherwise leaves it unchanged. Any other type returns with the overlay as it was.
     */
    public void setConnectedNetworkIcon(NetworkIcon positionIcon, Bitmap paramBitmap, NetworkType networkType)
    {
        iconView.setImageDrawable(positionIcon.getIcon());

        ImageView bitmap;
        switch (networkType)
        {
            default:
                return;
            case WIFI:
                bitmap = overlayView;
                break;
            case MDS:
                if (paramBitmap == null)
                {
                    bitmap = overlayView;
                    paramBitmap = null;
                } else
                {
                    return;
                }
                break;
        }
        bitmap.setImageBitmap(paramBitmap);
    }

    /**
     * Shows a plain image: it clears the overlay, removes the selector background and makes the
     * view unclickable. On API 16 and up, 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, which hides the
     * icon from accessibility services.
     */
    public void setImageBitmap(Bitmap paramBitmap)
    {
        iconView.setImageBitmap(paramBitmap);
        if (Build.VERSION.SDK_INT >= 16)
            iconView.setImportantForAccessibility(2);
        overlayView.setImageBitmap(null);
        setBackgroundDrawable(null);
        setClickable(false);
    }

    /**
     * Unlike setImageBitmap, this leaves the background, clickability and accessibility setting
     * unchanged.
     */
    public void setImageDrawable(Drawable paramDrawable)
    {
        iconView.setImageDrawable(paramDrawable);
        overlayView.setImageBitmap(null);
    }

    public void setNetworkConnectListener(NetworkConnectListener listener)
    {
        networkConnectListener = listener;
    }

    /**
     * Does nothing for a null network, so whatever was shown before stays. Otherwise it stores the
     * network, confidence and bitmap for the popup and restores the selector background. It then
     * registers this view as its own click listener, which also makes the view clickable again
     * after setImageBitmap.
     */
    public void setNetworkIcon(WifiNetwork networkInfo, Bitmap bitmap, String networkId)
    {
        if (networkInfo != null)
        {
            this.networkInfo = networkInfo;
            confidence = networkInfo.getConfidence();
            iconBitmap = bitmap;
            setBackgroundDrawable(backgroundDrawable);
            setOnClickListener(this);
            ImageView imageView;
            if (confidence == 5)
            {
                iconView.setImageBitmap(bitmap);
                imageView = overlayView;
                bitmap = null;
            } else
            {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_ipassnetwork_low_confidence);
                // Resets the image only when the current drawable is a different object from the
                // one just loaded.
                if (iconView.getDrawable() != drawable)
                    iconView.setImageDrawable(drawable);
                imageView = overlayView;
            }
            // At confidence 5, bitmap was set to null above, so this clears the overlay; otherwise
            // the overlay shows the network bitmap.
            imageView.setImageBitmap(bitmap);
            setIconDescription(this.networkInfo, networkId);
        }
    }
}
