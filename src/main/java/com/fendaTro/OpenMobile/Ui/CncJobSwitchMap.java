package com.fendaTro.OpenMobile.Ui;

import com.sollevel.events.OMCncJobEvent;

import app.core.model.JobState;

class CncJobSwitchMap {
  /**
   * Two ordinal tables: JobState.COMPLETED maps to 1 and CncJobType.job_not_available maps to 1.
   * Every other value stays 0, and missing constants are skipped.
   */
  static final int[] $SwitchMap$lib$core$connection$TaskStatus =
  new int[JobState.values().length];
  static final int[] $SwitchMap$com$sollevel$events$OMCncJobEvent$JobStatus;
  static {
    try {
        $SwitchMap$lib$core$connection$TaskStatus[JobState.COMPLETED.ordinal()] = 1;
    } catch (NoSuchFieldError e) { }
    $SwitchMap$com$sollevel$events$OMCncJobEvent$JobStatus = new int[OMCncJobEvent.CncJobType.values().length];
    try {
        $SwitchMap$com$sollevel$events$OMCncJobEvent$JobStatus[OMCncJobEvent.CncJobType.job_not_available.ordinal()] = 1;
    } catch (NoSuchFieldError e) { }
}
}
