package com.fendaTro.OpenMobile.Ui;

import com.sollevel.events.OMCncJobEvent;

import lib.core.connection.TaskStatus;

class CncJobSwitchMap {
  /**
   * Two ordinal tables: TaskStatus.COMPLETED maps to 1 and JobStatus.job_not_available maps to 1.
   * Every other value stays 0, and missing constants are skipped.
   */
  static final int[] $SwitchMap$lib$core$connection$TaskStatus =
  new int[TaskStatus.values().length];
  static final int[] $SwitchMap$com$sollevel$events$OMCncJobEvent$JobStatus;
  static {
    try {
        $SwitchMap$lib$core$connection$TaskStatus[TaskStatus.COMPLETED.ordinal()] = 1;
    } catch (NoSuchFieldError e) { }
    $SwitchMap$com$sollevel$events$OMCncJobEvent$JobStatus = new int[OMCncJobEvent.JobStatus.values().length];
    try {
        $SwitchMap$com$sollevel$events$OMCncJobEvent$JobStatus[OMCncJobEvent.JobStatus.job_not_available.ordinal()] = 1;
    } catch (NoSuchFieldError e) { }
}
}
