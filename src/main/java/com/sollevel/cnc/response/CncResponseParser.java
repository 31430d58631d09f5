/*
 * Turns cnc JSON responses (hello, job ack and message ack) into typed objects with Gson. Each
 * parse method builds a fresh Gson, maps JSON keys to fields through SerializedName, logs the
 * result and returns it. It returns null when the text is not valid JSON. A hello response carries
 * an array of job entries, each with a command, id, type and a string-to-string data map.
 */
package com.sollevel.cnc.response;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.cytaren.proguard.NonObfuscateable;
import com.sollevel.jsonlog.logger.Log;

import java.util.HashMap;

/**
 * CncResponse declares no methods of its own, so implementing it only brings its nested interface
 * names into scope.
 */
public  class CncResponseParser implements CncResponse {
  private static final String TAG = "SMC.CncResponseParser";

  public class HelloResponseData implements HelloResponse, NonObfuscateable {
    @SerializedName("version")
    private int version;

    @SerializedName("statusCode")
    private int statusCode;

    @SerializedName("messageId")
    private String messageId;

    @SerializedName("cncToken")
    private String cncToken;

    /**
     * Left at 0 when the key is absent, as are version and statusCode.
     */
    @SerializedName("nextPoll")
    private long nextPoll;

    /**
     * Gson fills this with CncJobEntry objects. getJobs returns the same array typed as CncJob[],
     * and it is null when the JSON has no jobs key.
     */
    @SerializedName("jobs")
    private CncJobEntry[] jobs;

    private HelloResponseData() {
    }

    public int getVersion() {
      return version;
    }

    public int getStatusCode() {
      return statusCode;
    }

    @Override
    public String getMessageId() {
      return messageId;
    }

    @Override
    public String getCncToken() {
      return cncToken;
    }

    @Override
    public long getNextPoll() {
      return nextPoll;
    }

    @Override
    public CncJob[] getJobs() {
      return jobs;
    }
  }

  public class MessageAckResponse implements MessageAck, NonObfuscateable {
    @SerializedName("version")
    private int version;

    @SerializedName("statusCode")
    private int statusCode;

    @SerializedName("messageId")
    private String messageId;

    @SerializedName("status")
    private String status;

    private MessageAckResponse() {
    }

    public int getVersion() {
      return version;
    }

    public int getStatusCode() {
      return statusCode;
    }

    public String getMessageId() {
      return messageId;
    }

    @Override
    public String getStatus() {
      return status;
    }

  }

  public class JobAckResponse implements JobAck, NonObfuscateable {
    @SerializedName("version")
    private int version;

    @SerializedName("statusCode")
    private int statusCode;

    @SerializedName("messageId")
    private String messageId;

    @SerializedName("status")
    private String status;

    /**
     * The JSON key is jobIds. The accessor getJobId returns this whole array, not a single id.
     */
    @SerializedName("jobIds")
    private String[] jobIds;

    private JobAckResponse() {
    }

    public int getVersion() {
      return version;
    }

    public int getStatusCode() {
      return statusCode;
    }

    public String getMessageId() {
      return messageId;
    }

    @Override
    public String getStatus() {
      return status;
    }

    @Override
    public String[] getJobId() {
      return jobIds;
    }
  }

  class CncJobEntry implements CncJob, NonObfuscateable {
    @SerializedName("command")
    private String command;

    /**
     * The JSON key id maps to jobId, type maps to jobType and data maps to jobData. Fields whose
     * keys are absent stay null.
     */
    @SerializedName("id")
    private String jobId;

    @SerializedName("type")
    private String jobType;

    @SerializedName("data")
    private HashMap<String, String> jobData;

    @Override
    public String getCommand() {
      return command;
    }

    @Override
    public HashMap<String, String> getJobData() {
      return jobData;
    }

    @Override
    public String getJobId() {
      return jobId;
    }

    public String getJobType() {
      return jobType;
    }
  }

  public HelloResponseData parseHelloResponse(String hello) {
    HelloResponseData data = null;
    try {
      Gson gson = new Gson();
      // Gson also returns null for a null or empty string, so callers must check for null in that
      // case as well as after a syntax error.
      data = gson.fromJson(hello, HelloResponseData.class);

      Log.d(TAG, "Cnc parsed hello response:", data);
    } catch (JsonSyntaxException e1) {
      // Only JsonSyntaxException is caught, and the method then returns null.
      Log.e(e1.getMessage());
    }
    return data;
  }

  public JobAckResponse parseJobAckResponse(String job) {
    JobAckResponse data = null;
    try {
      Gson gson = new Gson();
      data = gson.fromJson(job, JobAckResponse.class);
      Log.d(TAG, "Cnc parsed job ack response:", data);
    } catch (JsonSyntaxException e1) {
      Log.e(e1.getMessage());
    }
    return data;
  }

  public MessageAckResponse parseMessageAckResponse(String msg) {
    MessageAckResponse data = null;
    try {
      Gson gson = new Gson();
      data = gson.fromJson(msg, MessageAckResponse.class);

      Log.d(TAG, "Cnc parsed message ack response:", data);
    } catch (JsonSyntaxException e1) {
      Log.e(e1.getMessage());
    }
    return data;
  }
}
