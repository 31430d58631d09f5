package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Logger2Test {

    private Context context;
    private int oldLevel;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        oldLevel = Logger2.getLogLevel();
        Logger2.init(context);
    }

    @After
    public void tearDown() {
        Logger2.close();
        Logger2.setLogLevel(oldLevel);
    }

    @Test
    public void linesBelowTheLevelAreNotWrittenAndTheFilterPicksTheRest() throws Exception {
        Logger2.setLogLevel(Log.WARN);
        Logger2.i("OM.Test", "line below the level");
        Logger2.w("OM.Test", "line at the level ", 5);
        Logger2.e("OM.Test", "line above the level");
        Logger2.e("OM.Test", "other text");

        String lines = Logger2.getFilteredLogLines("LINE");
        assertFalse(lines.contains("line below the level"));
        assertTrue(lines.contains("W/OM.Test: line at the level 5"));
        assertTrue(lines.contains("E/OM.Test: line above the level"));
        assertFalse(lines.contains("other text"));

        // The lines are in the "LOG" directory that log sending zips.
        File[] files = context.getDir("LOG", Context.MODE_PRIVATE).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);
    }

    @Test
    public void privateDataGoesToTheFileOnlyAndWithoutAFileToLogcat() throws Exception {
        Logger2.setLogLevel(Log.VERBOSE);
        ShadowLog.clear();
        Logger2.d(1, "OM.Test", "pin is:1234");
        assertTrue(Logger2.getFilteredLogLines("pin is").contains("pin is:1234"));
        assertTrue(ShadowLog.getLogsForTag("OM.Test").isEmpty());

        Logger2.close();
        Logger2.i("OM.Test", "after close");
        assertEquals("after close", ShadowLog.getLogsForTag("OM.Test").get(0).msg);
    }
}
