package passpoint.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RealmListCodecTest {

    @Test
    public void serializedListsParseBackInOrder() {
        RealmListCodec writer = new RealmListCodec();
        String realms = writer.serializeNAIRealmList(Arrays.asList("a.example", "b.example"));
        String rcois = writer.serializeRCOIList(Arrays.asList("001BC5"));
        assertNull(writer.serializeRCOIList(Arrays.<String>asList()));

        RealmListCodec reader = new RealmListCodec();
        assertEquals(Arrays.asList("a.example", "b.example"), reader.getNAIRealmList(realms));
        assertEquals(Arrays.asList("001BC5"), reader.getRCOIList(rcois));
    }
}
