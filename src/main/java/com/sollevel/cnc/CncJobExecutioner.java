/*
 * Runs each submitted job on a small thread pool, where the task logs the job's command and
 * broadcasts an OMCncJobEvent of type job_available on the EventBus. Running a job here means
 * announcing it; this class neither waits for nor tracks any result.
 */
package com.sollevel.cnc;

import app.core.events.EventBus;
import com.sollevel.cnc.jobs.Job;
import com.sollevel.events.OMCncJobEvent;
import com.sollevel.jsonlog.logging.CncTransaction;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A class that takes care of executing jobs dispatched from CncJobHandler.
 */
class CncJobExecutioner
{
    private ThreadPoolExecutor es;

    private class JobRunnable implements Runnable
    {
        private Job job;

        JobRunnable(Job job)
        {
            this.job = job;
        }

        @Override
        public void run()
        {
            executeCommand(job);
        }
    }

    CncJobExecutioner()
    {
        // Because the LinkedBlockingQueue is unbounded, the pool never grows beyond its 2 core
        // threads, so at most two jobs are announced at once and the limit of 4 and the 1-second
        // keep-alive do not apply.
        es = new ThreadPoolExecutor(2, 4, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    void submitJobs(ArrayList<Job> jobs)
    {
        for (Job job : jobs)
        {
            submitJob(job);
        }
    }

    private void submitJob(Job job)
    {
        // Null entries in the list are skipped without logging.
        if (job != null)
        {
            JobRunnable jobRunnable = new JobRunnable(job);
            es.execute(jobRunnable);
        }
    }

    private void executeCommand(Job job)
    {
        CncTransaction.i("SMC.CncJobExecutioner", "Executing command:", job.getCommand());

        // Broadcast job available event
        broadcastJobAvailable(job);
    }

    private void broadcastJobAvailable(Job job)
    {
        CncTransaction.i("SMC.CncJobExecutioner", "Broadcasting cnc job available event to listeners.");

        // Subscribers to OMCncJobEvent receive the job together with the job_available type.
        OMCncJobEvent cncEvent = new OMCncJobEvent(job, OMCncJobEvent.CncJobType.job_available);
        EventBus.getInstance().broadcast(cncEvent);
    }
}
