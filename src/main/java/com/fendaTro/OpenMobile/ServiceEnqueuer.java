/*
 * Routes work to a JobIntentService by job id: 10340 goes to NotificationService, 10341 to
 * ClientProvisioning, and any other id finds no class, so its work is silently dropped. The same
 * id is passed on as the job id.
 */
package com.fendaTro.OpenMobile;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.sollevel.service.ClientProvisioning;

public class ServiceEnqueuer {

    public static void enqueueWork(Context context, int workJobId, Intent work) {
        Class classId = null;
        switch (workJobId) {
            case 10340:
                classId = NotificationService.class;
                break;
            case 10341:
                classId = ClientProvisioning.class;
                break;
            default:
        } 
        if (classId != null) {
            JobIntentService.enqueueWork(context, classId, workJobId, work);
        }
    }
}
