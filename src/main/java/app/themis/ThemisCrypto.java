package app.themis;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.spongycastle.asn1.x9.ECNamedCurveTable;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.agreement.ECDHBasicAgreement;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.generators.ECKeyPairGenerator;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECKeyGenerationParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.util.BigIntegers;
import org.spongycastle.util.encoders.Hex;

/**
 * The elliptic-curve and hash operations of the Themis key exchange and of the signed status
 * requests, on spongycastle. The curve of the server's public key is the one of the latest
 * generateKeyPair call (P-521 when none was made).
 */
public class ThemisCrypto {
    private static ThemisCrypto instance;

    private final SecureRandom random = new SecureRandom();
    private ECDomainParameters domain = domainOf("P-521");

    private ThemisCrypto() {
    }

    public static synchronized ThemisCrypto getInstance() {
        if (instance == null) {
            instance = new ThemisCrypto();
        }
        return instance;
    }

    private static ECDomainParameters domainOf(String curveName) {
        X9ECParameters curve = ECNamedCurveTable.getByName(curveName);
        return new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH(), curve.getSeed());
    }

    /**
     * Lower-case hex, two digits a byte.
     */
    public static String toHex(byte[] data) {
        return Hex.toHexString(data);
    }

    /**
     * Left-pads with zero bytes to 66 bytes, the size of a P-521 coordinate. A leading zero sign
     * byte beyond 66 is dropped; a value of 66 bytes is returned as it is.
     */
    public static byte[] padTo66Bytes(byte[] value) {
        int start = 0;
        while (value.length - start > 66 && value[start] == 0) {
            start++;
        }
        int length = value.length - start;
        if (length >= 66) {
            if (start == 0) {
                return value;
            }
            byte[] trimmed = new byte[length];
            System.arraycopy(value, start, trimmed, 0, length);
            return trimmed;
        }
        byte[] padded = new byte[66];
        System.arraycopy(value, start, padded, 66 - length, length);
        return padded;
    }

    public synchronized AsymmetricCipherKeyPair generateKeyPair(String curveName) {
        domain = domainOf(curveName);
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(domain, random));
        return generator.generateKeyPair();
    }

    /**
     * The server's public key from its coordinates in hex.
     */
    public synchronized ECPublicKeyParameters getServerPublicKey(String xHex, String yHex) {
        BigInteger x = new BigInteger(xHex, 16);
        BigInteger y = new BigInteger(yHex, 16);
        return new ECPublicKeyParameters(domain.getCurve().validatePoint(x, y), domain);
    }

    /**
     * The shared secret (the x coordinate of the agreed point) as an unsigned byte array of its
     * minimal length, or null when the keys do not agree (e.g. a point of another curve).
     */
    public byte[] doECDH(CipherParameters privateKey, ECPublicKeyParameters publicKey) {
        try {
            ECDHBasicAgreement agreement = new ECDHBasicAgreement();
            agreement.init(privateKey);
            return BigIntegers.asUnsignedByteArray(agreement.calculateAgreement(publicKey));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public byte[] getSha256Digest(byte[] data) {
        SHA256Digest digest = new SHA256Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    /**
     * HMAC-SHA256 of the text (UTF-8) under the key given in hex, as hex: the signature of a status
     * request.
     */
    public String sign(String keyHex, String text) {
        HMac mac = new HMac(new SHA256Digest());
        mac.init(new KeyParameter(Hex.decode(keyHex)));
        byte[] data = text.getBytes(java.nio.charset.Charset.forName("UTF-8"));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return toHex(out);
    }
}
