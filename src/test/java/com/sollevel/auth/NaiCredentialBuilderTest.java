package com.sollevel.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.policy.ActiveProfileManager;
import app.policy.AuthConfig;
import app.policy.DirectoryManager;

import com.cytaren.aca.DynamicPasswordProvider;

import connection.Credentials;

import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The NAI credential rules: the NAI follows the auth format (with the unique session id in front
 * when USID is on), the password is the account's, a generated dynamic password (a one-time
 * password for "1M" sessions), or the ISEEL-encrypted one, which also puts the encrypted user name
 * into the NAI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NaiCredentialBuilderTest {

    private Context context;
    private final Credentials account = new Credentials("P/", "joe", "secret", "example.net", false);

    private final DynamicPasswordProvider provider = new DynamicPasswordProvider() {
        @Override
        public String getDynamicPassword(String userip, String username, int mobileNum, String secretStr, String osVersion) {
            return "dyn:" + userip + ":" + username + ":" + secretStr + ":" + osVersion;
        }

        @Override
        public String getOTPPassword(String userip, String username, int mobileNum, String secretStr, String osVersion) {
            return "otp:" + userip + ":" + username;
        }
    };

    @Before
    public void setUp() throws Exception {
        for (Class<?> singleton : new Class<?>[] { ActiveProfileManager.class, DirectoryManager.class }) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        context = RuntimeEnvironment.getApplication();
    }

    private Map<String, String> creds(NaiCredentialBuilder builder, Credentials credentials, boolean iseel,
                                      String publicKey, boolean expected) {
        Map<String, String> out = new HashMap<>();
        boolean ok = builder.getAuthCreds(provider, context, DirectoryManager.getInstance(context),
                ActiveProfileManager.getInstance(context), "1Msession", "Net", "P/", credentials, iseel, out,
                publicKey, "7", "RSA");
        assertEquals(expected, ok);
        return out;
    }

    @Test
    public void staticPasswordAndNaiFromFormat() {
        Map<String, String> plain = creds(new NaiCredentialBuilder(false, false, "%a%u@%d", AuthConfig.NwPasswordMode.Static),
                account, false, null, true);
        assertEquals("P/joe@example.net", plain.get("NAI"));
        assertEquals("P/joe@example.net", plain.get("OUTER_NAI"));
        assertEquals("secret", plain.get("PASSWORD"));

        Map<String, String> usid = creds(new NaiCredentialBuilder(false, true, "%u@%d", AuthConfig.NwPasswordMode.Static),
                account, false, null, true);
        assertEquals("1Msessionjoe@example.net", usid.get("NAI"));

        creds(new NaiCredentialBuilder(false, false, "%u@%d", AuthConfig.NwPasswordMode.Static), null, false, null, false);
    }

    @Test
    public void dynamicPasswordModeUsesGeneratedPasswordAndOtpForOneMSessions() {
        context.getSharedPreferences("user_option_pref", Context.MODE_PRIVATE).edit()
                .putString("aca_secret", "S").putString("aca_user_auth_token", "T").commit();
        NaiCredentialBuilder builder = new NaiCredentialBuilder(false, false, "%u@%d", AuthConfig.NwPasswordMode.DynPwd);

        Map<String, String> dynamic = creds(builder, account, false, null, true);
        // the provider gets the network's ssid, then the customer prefix
        assertEquals("dyn:T:S:Net:P/", dynamic.get("PASSWORD"));
        assertEquals("joe@example.net", dynamic.get("NAI"));

        context.getSharedPreferences("user_option_pref", Context.MODE_PRIVATE).edit()
                .putString("session_identifier_prefix", "1M").commit();
        assertEquals("otp:T:S", creds(builder, account, false, null, true).get("PASSWORD"));
    }

    @Test
    public void iseelEncryptsUserNameIntoNaiAndPassword() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        String publicKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        NaiCredentialBuilder builder = new NaiCredentialBuilder(true, false, "%u@%d", AuthConfig.NwPasswordMode.Static);

        Map<String, String> iseel = creds(builder, account, true, publicKey, true);
        assertTrue(iseel.get("NAI"), iseel.get("NAI").startsWith("7."));
        assertTrue(iseel.get("NAI").endsWith("@example.net"));
        assertFalse(iseel.get("NAI").contains("joe"));
        assertNotEquals("secret", iseel.get("PASSWORD"));

        Map<String, String> noKey = creds(builder, account, true, "", false);
        assertFalse(noKey.containsKey("NAI"));
    }
}
