package app.network.alert;

import app.common.callback.AlertCallback;

/**
 * Shows and dismisses the alert a policy raises, by its title.
 */
public interface AlertDisplay
{
  /**
   * @return true if the alert is shown; the callback then receives the user's answer
   */
  boolean showAlert(String title, AlertCallback callback);

  void dismissAlert(String title);
}
