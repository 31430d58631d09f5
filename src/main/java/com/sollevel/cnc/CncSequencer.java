package com.sollevel.cnc;

import android.content.Context;

import com.sollevel.cnc.jobs.Job;
import com.sollevel.jsonlog.logging.CncTransaction;

import java.util.ArrayList;
import java.util.Map;

/**
 * <b>CncSequencer</b> passes the jobs received from cnc on to the job handler
 * and gives access to the jobs and job reports it holds.
 */
class CncSequencer implements CncSequencerContract
{

  private CncJobHandler jobStore;

  CncSequencer(Context context, JobCompletionListener jobCompletionListener)
  {
      jobStore = new CncJobHandler(context, jobCompletionListener);
  }

  /**
   * Looks up a job whose command matches jobCommand
   */
  Job findJob(String jobCommand)
  {
    CncTransaction.i("SMC.CncSequencer","Performing job look up for:", jobCommand);
      for (Map.Entry<String, Job> entry : jobStore.getJobs().entrySet())
      {
          Job job = entry.getValue();
          if (job.getCommand().equals(jobCommand))
          {
              //found a match
              return job;
          }
      }
      return null;
  }

  /**
   * Gets the list of completed jobs from the job handler
   */
  ArrayList<CncJobHandler.JobReport> getJobs()
  {
    return jobStore.getCompletedJobs();
  }

  /**
   * Acknowledges the completed job with the given job id
   */
  boolean clearJob(String jobId)
  {
    return jobStore.acknowledgeCompletedJob(jobId);
  }

  public void handleJobs(ArrayList<Job> jobList)
  {
    CncTransaction.i("SMC.CncSequencer","Handling jobs received from cnc");
    //Hands the received jobs to the job handler
    jobStore.processJobs(jobList);
  }
}
