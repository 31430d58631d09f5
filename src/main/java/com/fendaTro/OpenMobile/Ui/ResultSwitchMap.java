package com.fendaTro.OpenMobile.Ui;

import lib.core.activation.status.ActivationStatus;

class ResultSwitchMap {
  /**
   * Maps each ActivationStatus ordinal to a case number from 1 to 5, and unlisted statuses stay 0.
   * Each entry catches NoSuchFieldError for a constant missing at run time, so the remaining
   * entries still load.
   */
  static final int[] $SwitchMap$lib$core$activation$status$ActivationStatus =
  new int[ActivationStatus.values().length];
  static {
    try {
        $SwitchMap$lib$core$activation$status$ActivationStatus[ActivationStatus.SUCCESS.ordinal()] = 1;
    } catch (NoSuchFieldError e) { }
    try {
        $SwitchMap$lib$core$activation$status$ActivationStatus[ActivationStatus.NO_INTERNET_CONNECTION.ordinal()] = 2;
    } catch (NoSuchFieldError e) { }
    try {
        $SwitchMap$lib$core$activation$status$ActivationStatus[ActivationStatus.ACTIVATION_ERROR.ordinal()] = 3;
    } catch (NoSuchFieldError e) { }
    try {
        $SwitchMap$lib$core$activation$status$ActivationStatus[ActivationStatus.FAILED.ordinal()] = 4;
    } catch (NoSuchFieldError e) { }
    try {
        $SwitchMap$lib$core$activation$status$ActivationStatus[ActivationStatus.INTERNAL_ERROR.ordinal()] = 5;
    } catch (NoSuchFieldError e) { }
}
}
