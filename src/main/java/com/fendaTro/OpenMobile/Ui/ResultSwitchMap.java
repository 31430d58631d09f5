package com.fendaTro.OpenMobile.Ui;

import app.provision.ProvisionManager.ProvisionResult;

class ResultSwitchMap {
  /**
   * Maps each ProvisionResult ordinal to a case number from 1 to 5, and unlisted statuses stay 0.
   * Each entry catches NoSuchFieldError for a constant missing at run time, so the remaining
   * entries still load.
   */
  static final int[] $SwitchMap$lib$core$activation$status$ActivationStatus =
  new int[ProvisionResult.values().length];
  static {
    try {
        $SwitchMap$lib$core$activation$status$ActivationStatus[ProvisionResult.SUCCESS.ordinal()] = 1;
    } catch (NoSuchFieldError e) { }
    try {
        $SwitchMap$lib$core$activation$status$ActivationStatus[ProvisionResult.NO_INTERNET_CONNECTION.ordinal()] = 2;
    } catch (NoSuchFieldError e) { }
    try {
        $SwitchMap$lib$core$activation$status$ActivationStatus[ProvisionResult.ACTIVATION_ERROR.ordinal()] = 3;
    } catch (NoSuchFieldError e) { }
    try {
        $SwitchMap$lib$core$activation$status$ActivationStatus[ProvisionResult.FAILED.ordinal()] = 4;
    } catch (NoSuchFieldError e) { }
    try {
        $SwitchMap$lib$core$activation$status$ActivationStatus[ProvisionResult.INTERNAL_ERROR.ordinal()] = 5;
    } catch (NoSuchFieldError e) { }
}
}
