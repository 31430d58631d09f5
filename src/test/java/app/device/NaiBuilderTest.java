package app.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NaiBuilderTest {

    private static NaiBuilder builder(String format) {
        NaiBuilder b = new NaiBuilder();
        b.setAuthFormat(format);
        b.setCustomerPrefix("P/");
        b.setUserName("joe");
        b.setDomain("example.net");
        return b;
    }

    @Test
    public void formatPartsAreFilledInBothSpellings() {
        assertEquals("P/joe@example.net", builder("%a%u@%d").naiString(null));
        assertEquals("P/joe@example.net", builder("<Prefix>Username@Domain").naiString(null));
    }

    @Test
    public void missingDomainDropsTheAtAndIseelUsesTheEncryptedName() {
        NaiBuilder b = builder("%u@%d");
        b.setDomain(null);
        b.setiSEELEnabled(true);
        b.setEccUserName("x9");
        b.setProviderPrefix("ROUTE/");
        b.setNetworkUSIDEnabled(true);
        b.setUniqueSID("##USID##");
        assertEquals("##USID##ROUTE/x9", b.naiString(null));
    }
}
