package com.sollevel.cnc;

/**
 * <b>CncController</b> is an interface to initialize the Cnc sub system
 * and to look up jobs received from cnc.
 */
public interface CncController
{

    /**
     * Initialize Cnc for use
     */
    void initialize(boolean startPolling);

    /**
     * This function searches for a job in cnc actions whose command matches
     * the supplied string jobUid. The result tells if the job is still being searched via <em/>looking</em>
     *
     */
    JobLookUpResult performJobLookUp(String jobUid, boolean waitForResult);
}
