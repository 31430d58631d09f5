package com.sollevel.jsonlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import app.device.Logger2;

import com.sollevel.jsonlog.logger.ActivationTransaction;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.jsonlog.logging.CncTransaction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogCollectorTest {

    private Context context;
    private int oldLevel;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        oldLevel = Logger2.getLogLevel();
        Logger2.setLogLevel(Log.INFO);
        for (String type : new String[]{"connection", "cnc", "activation"})
            JsonLogger.getTransaction(type).takeLines();
        for (File file : LogCollector.getInstance(context).getLogFiles())
            file.delete();
    }

    @After
    public void tearDown() {
        Logger2.setLogLevel(oldLevel);
    }

    private static JSONObject read(String path) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
    }

    @Test
    public void aCollectionWritesItsOwnTransactionsLinesOnceIntoAFileThatLogSendingPicksUp() throws Exception {
        LogCollector collector = LogCollector.getInstance(context);
        CncTransaction.incrementCounter();
        int id = CncTransaction.getTransactionId();
        CncTransaction.i("SMC.CncMediator", "hello failed, code ", 500);
        CncTransaction.d("SMC.CncMediator", "below the level");
        JsonLogger.i("SMC.WifiConnectionManager", "a connection line");
        collector.collectCncLogsInSync(id, "hello", "timeout", "500", true, "activated");
        CncTransaction.resetTransactionId();

        List<String> files = JsonLogger.getSendLogFiles(context);
        assertEquals(1, files.size());
        JSONObject json = read(files.get(0));
        assertEquals("cnc", json.getString("logType"));
        assertEquals(id, json.getInt("transactionId"));
        assertEquals("hello", json.getString("failureType"));
        assertEquals("500", json.getString("httpStatusCode"));
        JSONArray logs = json.getJSONArray("logs");
        assertEquals(1, logs.length());
        assertTrue(logs.getString(0).endsWith("I/SMC.CncMediator: [" + id + "] hello failed, code 500"));

        // The lines went into that file: the next collection starts empty. Activation logs are
        // collected through the collector that exists, with the status as their reason.
        ActivationTransaction.collectLog("PROVISION_FAILED");
        files = JsonLogger.getSendLogFiles(context);
        assertEquals(2, files.size());
        JSONObject activation = read(files.get(1));
        assertEquals("PROVISION_FAILED", activation.getString("reason"));
        assertFalse(activation.getJSONArray("logs").toString().contains("hello failed"));
    }

    @Test
    public void maintenanceDropsFilesOlderThanAWeekAndTheOldestBeyondTwenty() {
        LogCollector collector = LogCollector.getInstance(context);
        for (int i = 0; i < 22; i++)
            collector.collectActivationLogsInSync(i, "r" + i);
        List<File> files = collector.getLogFiles();
        File stale = files.get(10);
        stale.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);

        collector.performMaintenance();

        List<File> expected = new ArrayList<File>(files.subList(1, 22));
        expected.remove(stale);
        assertEquals(expected, collector.getLogFiles());
    }
}
