/*
 * Tracks CNC jobs in a static map keyed by job id, sends newly assigned jobs to CncJobExecutioner
 * and updates them as OMCncJobReportEvent reports arrive. processJobs registers incoming jobs,
 * marks unseen ones ASSIGNED and dispatches every ASSIGNED job in the map. On a COMPLETED report
 * the job is saved as an {id,status,error} entry in a JSON array in CncJobPrefs, removed from the
 * map, and the listener is notified on a separate thread through CompletionRunnable. Saved entries
 * stay until acknowledgeCompletedJob removes them.
 */
package com.sollevel.cnc;

import android.content.Context;

import app.core.events.EventBus;
import app.core.model.JobState;
import app.core.subscriber.EventSubscriber;
import app.device.NamedThread;
import app.device.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.cytaren.proguard.NonObfuscateable;
import com.sollevel.cnc.jobs.Job;
import com.sollevel.cnc.storage.CncJobPrefs;
import com.sollevel.events.OMCncJobReportEvent;
import com.sollevel.jsonlog.logging.CncTransaction;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A class that handles CNC jobs.
 */
class CncJobHandler
{
    /**
     * Package-visible because CompletionRunnable calls it directly from its own thread.
     */
    JobCompletionListener listener;
    private CncJobExecutioner jobExecutioner;
    private Context context;
    /**
     * Static, so every handler instance and CncJobReporter (through getJob) share the same job
     * map.
     */
    private static ConcurrentHashMap<String, Job> jobs = new ConcurrentHashMap<String, Job>();

    CncJobHandler(Context context, JobCompletionListener listener)
    {
        this.context = context;
        this.listener = listener;
        jobExecutioner = new CncJobExecutioner();
        // Each constructed handler subscribes its own listener, so two handlers would each react
        // to every report event.
        EventBus.getInstance().subscribe(OMCncJobReportEvent.class, new JobReportListener());
    }

    /**
     * Changes the given array in place and returns that same array.
     */
    private JsonArray addJobEntry(JsonArray jwarray, String id, String status, String error)
    {
        JsonObject newElem = new JsonObject();
        newElem.addProperty("id", id);
        newElem.addProperty("status", status);
        newElem.addProperty("error", error);
        jwarray.add(newElem);

        return jwarray;
    }

    /**
     * Processes the jobs sent by the CNC server
     * 
     * @param jobList
     *            ArrayList of jobs that were parsed from the JSON
     */
    void processJobs(ArrayList<Job> jobList)
    {
        CncTransaction.i("SMC.CncJobHandler", "Processing jobs. Current job list size:", jobList.size());
        registerJobs(jobList);
    }
    
    static Job getJob(String jobId)
    {
        return jobs.get(jobId);
    }
    
    /**
     * Returns the live shared map, not a copy, so changes made by the caller affect job tracking.
     */
    ConcurrentHashMap<String, Job> getJobs()
    {
        return jobs;
    }
    
    private void updateJobState(String jobId, JobState newState)
    {
        if (!StringUtils.isNullOrEmpty(jobId) && jobs.containsKey(jobId)) {
            Job currentJob = jobs.get(jobId);
            currentJob.setState(newState);
            // The job was already changed in place by setState; the put stores the same object
            // again.
            jobs.put(jobId, currentJob);
        }
    }
    
    private void dispatchJobs(ArrayList<Job> jList)
    {
        jobExecutioner.submitJobs(jList);
    }
    
    /**
     * Rewrites the stored array without entries whose id matches; for example [{id:a},{id:b}] with
     * id "a" becomes [{id:b}]. An empty or missing stored list is left unwritten.
     */
    private void removeCompletedJobEntry(String id)
    {
        String jsonList = CncJobPrefs.getInstance(context).getCompletedJobIdList();
        JsonArray jwarray = new JsonArray();
        
        if (!StringUtils.isNullOrEmpty(jsonList))
        {
            JsonArray jarray = new JsonParser().parse(jsonList).getAsJsonArray();
            // Remove jsonObject with id equivalent to input job from array
            if (jarray != null && jarray.size() > 0)
            {
                for (JsonElement elem : jarray)
                {
                    JsonObject jsonObj = elem.getAsJsonObject();
                    String currId = jsonObj.get("id").getAsString();
                    if (currId.equals(id))
                    {
                        continue;
                    }
                    else
                    {
                        jwarray.add(jsonObj);
                    }
                }
            }
            CncJobPrefs.getInstance(context).setCompletedJobIdList(jwarray.toString());
        }
    }

    /**
     * An empty incoming list does nothing, even if ASSIGNED jobs remain in the map. Jobs already
     * in the map keep their current state.
     */
    private void registerJobs(ArrayList<Job> jobList)
    {
        if (jobList.size() > 0)
        {
            ArrayList<Job> jList = new ArrayList<Job>();

            // Add any new job to current job list
            for (Job item : jobList)
            {
                if (!jobs.containsKey(item.getJobId()))
                {
                    // New job not in current job list
                    item.setState(JobState.ASSIGNED);
                    jobs.put(item.getJobId(), item);
                }
            }
            
            // Collect ASSIGNED jobs
            for (Map.Entry<String, Job> jentry : jobs.entrySet())
            {
                Job currJob = jentry.getValue();
                JobState currState = currJob.getState();
    
                switch (currState)
                {
                    case ASSIGNED:
                        jList.add(currJob);
                        break;
                    case IN_PROGRESS:
                        CncTransaction.i("SMC.CncJobHandler", "Job already in progress:", currJob.getJobId());
                        break;
                    default:
                        break;
                }
            }
            
            // Dispatch all jobs in ASSIGNED state for execution
            if (jList.size() > 0)
            {
                dispatchJobs(jList);
            }
        }
    }
    
    private void removeJob(String id)
    {
        if (!StringUtils.isNullOrEmpty(id) && jobs.containsKey(id)) {
            jobs.remove(id);
        }        
    }
    
    /**
     * Runs on its own named thread so the listener does not block the event thread; with a null
     * listener the reports are dropped.
     */
    private void notifyJobCompletion(ArrayList<JobReport> jReports)
    {
        if (listener != null)
        {
            (new NamedThread(new CompletionRunnable(this, jReports), "SMC.CncJobNotificationThread")).start();
        }
    }
    
    /**
     * Gson form of one job outcome, under the keys jobId, status and message.
     */
    class JobReport implements NonObfuscateable
    {
        @SerializedName("jobId")
        private String jobId;
        
        @SerializedName("status")
        private String status;
        
        @SerializedName("message")
        private String message;
        
        JobReport(String id, String status, String message)
        {
            this.jobId = id;
            this.status = status;
            this.message = message;
        }
    }
    
    /**
     * Rebuilds reports from the persisted array; every stored element must carry id, status and
     * error, as addJobEntry writes them.
     */
    ArrayList<JobReport> getCompletedJobs()
    {
        ArrayList<JobReport> jr = new ArrayList<JobReport>();
        String jsonList = CncJobPrefs.getInstance(context).getCompletedJobIdList();
        
        if (!StringUtils.isNullOrEmpty(jsonList))
        {
            JsonArray jarray = new JsonParser().parse(jsonList).getAsJsonArray();
            if (jarray != null && jarray.size() > 0)
            {
                for (JsonElement elem : jarray)
                {
                    JsonObject jsonObj = elem.getAsJsonObject();
                    String id = jsonObj.get("id").getAsString();
                    String status = jsonObj.get("status").getAsString();
                    String error = jsonObj.get("error").getAsString();
                    
                    jr.add(new JobReport(id, status, error));
                }                   
            }
        }
        
        return jr;
    }
    
    /**
     * Saves a completed job so that it can be retained until the jobs
     * removal message is received from cnc.
     * 
     * @param id
     *            Id of the completed job
     * @param flag
     *            Result of the job (success/failed)
     * @param error
     *            Error message of the job
     */
    void saveCompletedJob(String id, String flag, String error)
    {
        // Check if job id already exists in local list of completed jobs
        String jsonList = CncJobPrefs.getInstance(context).getCompletedJobIdList();
        // Entries are unique by id: if the id is already stored, the earlier status and error are
        // kept and the new ones ignored.
        JsonArray jwarray;
        
        if (!StringUtils.isNullOrEmpty(jsonList))
        {
            JsonArray jarray = new JsonParser().parse(jsonList).getAsJsonArray();
            if (jarray != null && jarray.size() > 0)
            {
                boolean isJobAlreadyComplete = false;
                for (JsonElement elem : jarray)
                {
                    JsonObject jsonObj = elem.getAsJsonObject();
                    String itemId = jsonObj.get("id").getAsString();
                    
                    if (itemId.equals(id))
                    {
                        isJobAlreadyComplete = true;
                        break;
                    }
                }
                
                if (!isJobAlreadyComplete)
                {
                    jwarray = addJobEntry(jarray, id, flag, error);
                }
                else
                {
                    // Job entry already exists
                    jwarray = jarray;
                }
            }
            else
            {
                // A stored but empty array gets the new entry here without the non-empty id check
                // that the empty-store branch applies.
                jwarray = new JsonArray();
                jwarray = addJobEntry(jwarray, id, flag, error);
            }
        }
        else
        {
            jwarray = new JsonArray();
            
            // Only add an entry for a non-empty id
            if (!StringUtils.isNullOrEmpty(id))
            {
                // Only a non-empty id is added here; otherwise an empty array "[]" is still
                // written back.
                jwarray = addJobEntry(jwarray, id, flag, error);
            }
        }
        
        CncJobPrefs.getInstance(context).setCompletedJobIdList(jwarray.toString());
    }
    
    boolean acknowledgeCompletedJob(String id)
    {
        if (!StringUtils.isNullOrEmpty(id))
        {
            removeCompletedJobEntry(id);
            // Returns true for any non-empty id, whether or not a matching entry was stored.
            return true;
        }
        else
        {
            return false;
        }
    }
    
    // Removes completed jobs from job queue
    private class JobReportListener extends EventSubscriber<OMCncJobReportEvent>
    {
        @Override
        public void onEvent(OMCncJobReportEvent event)
        {
            // Locks this listener instance, so report events delivered to it are handled one at a
            // time.
            synchronized (this)
            {
                if (event != null)
                {
                    JobState eventState = event.getJobState();
                    
                    switch (eventState)
                    {
                        case IN_PROGRESS:
                            // Maintain state
                            updateJobState(event.getJobId(), eventState);
                            break;
                        case COMPLETED:
                            // Update state before removing
                            updateJobState(event.getJobId(), eventState);
                            
                            // The boolean success flag becomes the "success" or "failed" status
                            // persisted and sent in the report.
                            String status = event.isSuccess() ? "success" : "failed";
                            
                            // Persist the completed job
                            saveCompletedJob(event.getJobId(), status, event.getErrorMessage());
                            
                            ArrayList<JobReport> reports = new ArrayList<JobReport>();
                            JobReport jr = new JobReport(event.getJobId(), status, event.getErrorMessage());
                            reports.add(jr);
                            // The job is saved to prefs before leaving the map, so its outcome
                            // survives until acknowledgement.
                            removeJob(event.getJobId());
                            notifyJobCompletion(reports);
                            break;
                        default:
                            break;
                    }
                }
            }
       }
    }
}
