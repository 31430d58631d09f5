package com.sollevel.cnc.response;

import java.util.HashMap;

/**
 * <br>
 * Common cnc interface <br>
 */
public interface CncResponse {


  /**
   * Interface for hello response
   */

  public interface HelloResponse {
    public String getCncToken();
    public CncJob[] getJobs();
    public long getNextPoll();
    public String getMessageId();
  }
  
  /**
   * Interface for job acknowledgement.
   */
  public interface JobAck {
    public String getStatus();
    /**
     * Returns every job id the acknowledgement covers. It is an array and may hold several ids,
     * even though the method name is singular.
     */
    public String[] getJobId();
  }
  
  /**
   * Interface for message acknowledgement
   */
  public interface MessageAck {
    public String getStatus();
  }

  /**
   * Interface for the job information.
   */
  public interface CncJob {
    public String getCommand();
    /**
     * Both keys and values are strings.
     */
    public HashMap<String, String> getJobData();
    public String getJobId();
  }
}
