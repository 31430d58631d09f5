/*
 * Plain stand-in for the provider's CNC server, which commands devices. It hands out the jobs a
 * test or run queues, in the answer to every hello until a job acknowledgement reports them, and
 * records the hellos and the acknowledgements it receives.
 *
 *   POST (hello path)  {"version":1,"statusCode":200,"messageId":...,"cncToken":...,
 *                       "nextPoll":3600,"jobs":[{"id":...,"command":...,"type":"cnc","data":{...}}]}
 *   POST (ack path)    ackType "message": {"status":"success","messageId":...}
 *                      ackType "job": removes the reported jobs, {"status":"success","jobIds":[...]}
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CncServer extends StandInServer {
    public static final String HELLO_PATH = "/cnc/hello";
    public static final String ACK_PATH = "/cnc/ack";

    private final Map<String, JsonObject> jobs = new LinkedHashMap<>();
    private final List<JsonObject> hellos = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> jobAcks = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger messages = new AtomicInteger();
    private final String cncToken = "cnc-token-1";

    public String helloUrl() {
        return baseUrl() + HELLO_PATH;
    }

    public String ackUrl() {
        return baseUrl() + ACK_PATH;
    }

    public synchronized void queueJob(String id, String command, Map<String, String> data) {
        JsonObject job = new JsonObject();
        job.addProperty("id", id);
        job.addProperty("command", command);
        job.addProperty("type", "cnc");
        JsonObject jobData = new JsonObject();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                jobData.addProperty(entry.getKey(), entry.getValue());
            }
        }
        job.add("data", jobData);
        jobs.put(id, job);
    }

    public synchronized List<String> pendingJobIds() {
        return new ArrayList<>(jobs.keySet());
    }

    public List<JsonObject> getHellos() {
        return new ArrayList<>(hellos);
    }

    /**
     * The job status entries of the job acknowledgements, in arrival order.
     */
    public List<JsonObject> getJobAcks() {
        return new ArrayList<>(jobAcks);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject request;
        try {
            request = JsonParser.parseString(body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            respond(exchange, 400, "application/json", "{\"status\":\"failed\"}");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("version", 1);
        answer.addProperty("statusCode", 200);
        if (path.equals(HELLO_PATH)) {
            hellos.add(request);
            answer.addProperty("messageId", "msg-" + messages.incrementAndGet());
            answer.addProperty("cncToken", cncToken);
            answer.addProperty("nextPoll", 3600);
            JsonArray list = new JsonArray();
            synchronized (this) {
                for (JsonObject job : jobs.values()) {
                    list.add(job.deepCopy());
                }
            }
            answer.add("jobs", list);
        } else if (path.equals(ACK_PATH)) {
            String type = request.has("ackType") ? request.get("ackType").getAsString() : "";
            answer.add("messageId", request.get("messageId"));
            if (type.equals("message")) {
                answer.addProperty("status", "success");
            } else if (type.equals("job")) {
                JsonArray ids = new JsonArray();
                if (request.has("jobStatus")) {
                    for (JsonElement element : request.getAsJsonArray("jobStatus")) {
                        JsonObject status = element.getAsJsonObject();
                        jobAcks.add(status);
                        String id = status.get("jobId").getAsString();
                        synchronized (this) {
                            jobs.remove(id);
                        }
                        ids.add(id);
                    }
                }
                answer.addProperty("status", "success");
                answer.add("jobIds", ids);
            } else {
                answer.addProperty("status", "failed");
            }
        } else {
            respond(exchange, 404, "application/json", "{\"status\":\"failed\"}");
            return;
        }
        respond(exchange, 200, "application/json", answer.toString());
    }
}
