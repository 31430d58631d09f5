/*
 * Persists the button a user chose for a notification in private SharedPreferences files, one file
 * per named store. Each entry is keyed by the notification id's key and holds the ButtonType name.
 * Only "AgreementsStore" and "DonotAskAgainStore" are accepted, and findStoredResponse reads both
 * to return a previously chosen button.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton.ButtonType;

public class ResponseStores {

	public static class ResponseStore {

        private String name = null;

        private ResponseStore(String name)
        {
            this.name = name;
        }

        private SharedPreferences prefs() {
			 return App.getContext().getSharedPreferences(
	                   this.name, Context.MODE_PRIVATE);
	   }

       private ButtonType readResponse(NotificationBuilder builder)
		 {
	       NotificationId id = builder.getNotificationId();
         SharedPreferences prefs = prefs();
         // A missing key reads as Uninitialized, which the callers treat as no stored answer.
         return ButtonType.valueOf(prefs.getString(id.getKey(), ButtonType.Uninitialized.toString()));
		 }


		boolean writeResponse(NotificationId id, NotificationButton button)
		{
            boolean retVal = false;
            if(button != null)
            {
               SharedPreferences.Editor e = prefs().edit();
               e.putString(id.getKey(), button.getType().toString());
               // commit writes synchronously and returns whether it succeeded; a null button
               // writes nothing and returns false.
               retVal = e.commit();
            }

            return retVal;
        }

		public void deleteStoredResponse()
		{
			SharedPreferences.Editor e = prefs().edit();
			e.clear();
			e.commit();
		}


	}

	static boolean isKnownStore(String name) {
	  return (name != null &&
	 		  ((name.compareTo("DonotAskAgainStore") == 0) || (name.compareTo("AgreementsStore") == 0))
	 		  );
	}



	static NotificationButton findStoredResponse(NotificationBuilder builder) {

		// The agreements store is checked first, so its answer wins over a do-not-ask-again
		// answer.
		ResponseStore[] knownStores = { new ResponseStore("AgreementsStore"), new ResponseStore("DonotAskAgainStore") };

		ButtonType lastAction = ButtonType.Uninitialized;

		for (ResponseStore store : knownStores) {
			lastAction = store.readResponse(builder);
			if( NotificationButton.ButtonType.Uninitialized != lastAction )
				break;
		}

		if(NotificationButton.ButtonType.Uninitialized != lastAction)
		{
			for(NotificationButton button : builder.getButtons())
			{
				// Returns null when the stored type matches none of the builder's current buttons.
				if(button.getType() == lastAction)
				{
					return button;
				}
			}
		}

		return null;

	}

    public static ResponseStore getResponseStore(String name)
	{
		if (isKnownStore(name))
		{
			return new ResponseStore(name);
		}
		return null;
	}

}
