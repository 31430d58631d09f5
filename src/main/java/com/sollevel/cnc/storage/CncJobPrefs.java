/*
 * Persists cnc job bookkeeping in the cnc_job_pref SharedPreferences file: the last message id,
 * the list of completed job ids kept as one string, and the last saved cnc token. One instance is
 * shared through getInstance. Each setter commits its single value at once, and getters return an
 * empty string for anything never written.
 */
package com.sollevel.cnc.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * <br>
 * Persistent cnc job store <br>
 */
public class CncJobPrefs {
  private SharedPreferences prefs;
  /**
   * Created on the first getInstance call with that call's context. Contexts passed later are
   * ignored.
   */
  private static CncJobPrefs instance = null;

  private CncJobPrefs(Context context) {
    prefs = context.getSharedPreferences("cnc_job_pref", 0);
  }

  /**
   * <br>
   * Singleton for class <br>
   */
  public static synchronized CncJobPrefs getInstance(Context context) {
    if (instance == null)
      instance = new CncJobPrefs(context);
    return instance;
  }

  /**
   * <br>
   * Last known message id, get from store <br>
   */
  public String getLastMessageId() {
    return prefs.getString("cnc_message_id", "");
  }

  public void setMessageId(String id) {
    Editor editor = prefs.edit();
    editor.putString("cnc_message_id", id);
    editor.commit();
  }

  public String getCompletedJobIdList() {
    return prefs.getString("completed_cnc_job_list", "");
  }

  public void setCompletedJobIdList(String list) {
    Editor editor = prefs.edit();
    editor.putString("completed_cnc_job_list", list);
    editor.commit();
  }

  public void saveCncToken(String cncToken) {
    Editor editor = prefs.edit();
    editor.putString("last_saved_cnc_token", cncToken);
    editor.commit();
  }

  public String getLastSavedCncToken() {
    return prefs.getString("last_saved_cnc_token", "");
  }
}
