package com.sollevel.cnc.device;

/**
 * CncDeviceStatusManager registers itself with ProvisionManager through this interface.
 */
public interface DeviceDeactivateListener
{
    /*Called when the device has been deactivated*/
    void OnDeviceDeactivate(boolean bIsDbDeleted);
}
