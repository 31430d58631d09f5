/*
 * Builds the concrete Job for one CncResponse.CncJob by matching its command string against nine
 * known commands. Each concrete class receives the job's id, command and data unchanged, so the
 * built job's getCommand returns exactly the received command.
 */
package com.sollevel.cnc.jobs;

import com.sollevel.cnc.response.CncResponse;
import com.sollevel.jsonlog.logging.CncTransaction;

/**
 * The factory here creates the requisite job and
 * sets internal data stored by the produced job
 */
public class JobFactory
{
    private static String logTag = "SMC.CncJobFactory";
    /**
     * Returns null for any command not listed, so callers must skip or otherwise handle unknown
     * jobs.
     */
    public static Job getJob(CncResponse.CncJob cncJob)
    {
        String command = cncJob.getCommand();

        CncTransaction.i(logTag, "Creating job for ", command);

        // The index only links the two switches below and its numbers have no meaning outside this
        // method; an unmatched command falls through to -1.
        int iJobIndex;
        switch (command)
        {
            case "service-config": iJobIndex = 0; break;
            case "device-activate": iJobIndex = 1; break;
            case "device-deactivate": iJobIndex = 6; break;
            case "device-resume" : iJobIndex = 8; break;
            // Example: device-suspend sets 7, which the second switch turns into a
            // DeviceSuspendJob.
            case "device-suspend": iJobIndex = 7; break;
            case "directory-update": iJobIndex = 5; break;
            case "entitlement-apply": iJobIndex = 3; break;
            case "entitlement-update": iJobIndex = 4; break;
            case "profile-update": iJobIndex = 2; break;
            default: iJobIndex = -1; break;
        }

        switch (iJobIndex)
        {
            // Although it is listed first, default still catches only indices without a case,
            // which here means -1.
            default: return null;

            case 0: return new ServiceConfigJob(cncJob.getJobId(), cncJob.getCommand(),
                                        cncJob.getJobData());
            case 1: return new DeviceActivateJob(cncJob.getJobId(), cncJob.getCommand(),
                                        cncJob.getJobData());
            case 2: return new ProfileUpdateJob(cncJob.getJobId(), cncJob.getCommand(),
                                        cncJob.getJobData());
            case 3: return new EntitlementApplyJob(cncJob.getJobId(), cncJob.getCommand(),
                                        cncJob.getJobData());

            case 4: return new EntitlementUpdateJob(cncJob.getJobId(), cncJob.getCommand(),
                                        cncJob.getJobData());

            case 5: return new DirectoryUpdateJob(cncJob.getJobId(), cncJob.getCommand(),
                                        cncJob.getJobData());

            case 6: return new DeviceDeactivateJob(cncJob.getJobId(), cncJob.getCommand(),
                                        cncJob.getJobData());

            case 7: return new DeviceSuspendJob(cncJob.getJobId(), cncJob.getCommand(),
                                        cncJob.getJobData());

            case 8: return new DeviceResumeJob(cncJob.getJobId(), cncJob.getCommand(),
                                        cncJob.getJobData());
        }
    }
}
