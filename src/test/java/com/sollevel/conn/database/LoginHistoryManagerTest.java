package com.sollevel.conn.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.sollevel.conn.database.dao.LoginHistoryDao;
import com.sollevel.conn.database.entity.LoginHistoryRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LoginHistoryManagerTest {

    private LoginHistoryManager manager;

    @Before
    public void setUp() throws Exception {
        Field f = LoginHistoryManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        manager = LoginHistoryManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginsAreStoredAndReadBack() {
        LoginHistoryDao dao = manager.getDb().getLoginHistoryDao();
        dao.insertHistory(new LoginHistoryRecord("CorpNet", "GIS", 1000L, 2500L, 17050, "c1", "k1"));
        dao.insertHistory(new LoginHistoryRecord("Cafe", "FHIS", 2000L, 900L, 17100, null, null));

        assertEquals(2, dao.getAllCount());
        Cursor c = manager.getDb().query("SELECT ssid, authMethod, errorCode, ttl, clocHash FROM amionHistory ORDER BY timestamp", null);
        try {
            assertTrue(c.moveToNext());
            assertEquals("CorpNet", c.getString(0));
            assertEquals("GIS", c.getString(1));
            assertEquals(17050, c.getInt(2));
            assertEquals(2500L, c.getLong(3));
            assertEquals("c1", c.getString(4));
            assertTrue(c.moveToNext());
            assertEquals("Cafe", c.getString(0));
            assertTrue(c.isNull(4));
            assertFalse(c.moveToNext());
        } finally {
            c.close();
        }
    }

    @Test
    public void pruningDropsOnlyTheLowPriorityCode() {
        LoginHistoryDao dao = manager.getDb().getLoginHistoryDao();
        dao.insertHistory(new LoginHistoryRecord("A", "GIS", 1L, 10L, 18100, null, null));
        dao.insertHistory(new LoginHistoryRecord("B", "GIS", 2L, 10L, 17050, null, null));
        dao.insertHistory(new LoginHistoryRecord("C", "GIS", 3L, 10L, 18100, null, null));

        dao.deleteLowPrioErrorCodes(18100);

        assertEquals(1, dao.getAllCount());
    }
}
