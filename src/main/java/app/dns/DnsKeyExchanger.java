package app.dns;

import android.content.Context;

import app.device.Logger2;
import app.device.StringUtils;
import app.policy.DirectoryManager;

import java.net.Inet6Address;
import java.net.InetAddress;

import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.encoders.Hex;

/**
 * One ECDH key exchange with the Themis server over DNS. The client's public key, as a compressed
 * point in hex, is the first labels of a name under "kx." and the profile's Kronos DNS suffix;
 * the server answers with IPv6 (AAAA) addresses whose first byte is their index and whose other 15
 * bytes carry, in order: the key's time to live in minutes (2 bytes), the caller id's length (1
 * byte), the caller id, and the server's public key as a compressed point.
 */
public class DnsKeyExchanger {
    private static final String TAG = "OM.ThemisDns.KeyExchange";

    private boolean successful = false;
    private String publicKeyX;
    private String publicKeyY;
    private String callerId;
    private long ttml = -1;

    public void performKeyExchange(Context context, ECPublicKeyParameters clientKey) {
        successful = false;
        try {
            String suffix = DirectoryManager.getInstance(context).getKronosDnsHostNameSuffix();
            if (StringUtils.isNullOrEmpty(suffix)) {
                Logger2.e(TAG, "no Kronos DNS suffix");
                return;
            }
            String encoded = Hex.toHexString(clientKey.getQ().getEncoded(true));
            StringBuilder name = new StringBuilder();
            for (int i = 0; i < encoded.length(); i += 63) {
                name.append(encoded, i, Math.min(encoded.length(), i + 63)).append('.');
            }
            name.append("kx.").append(suffix);

            InetAddress[] answers = InetAddress.getAllByName(name.toString());
            byte[][] chunks = new byte[answers.length][];
            int count = 0;
            for (InetAddress answer : answers) {
                byte[] address = answer.getAddress();
                int index = address[0] & 0xff;
                if (answer instanceof Inet6Address && index < chunks.length && chunks[index] == null) {
                    chunks[index] = address;
                    count++;
                }
            }
            if (count == 0) {
                Logger2.e(TAG, "no key in the answer");
                return;
            }
            byte[] payload = new byte[count * 15];
            for (int i = 0; i < count; i++) {
                if (chunks[i] == null) {
                    Logger2.e(TAG, "answer incomplete");
                    return;
                }
                System.arraycopy(chunks[i], 1, payload, i * 15, 15);
            }
            int minutes = ((payload[0] & 0xff) << 8) | (payload[1] & 0xff);
            int idLength = payload[2] & 0xff;
            callerId = new String(payload, 3, idLength, "UTF-8");
            int pointStart = 3 + idLength;
            int pointLength = clientKey.getQ().getEncoded(true).length;
            byte[] point = new byte[pointLength];
            System.arraycopy(payload, pointStart, point, 0, pointLength);
            ECPoint serverPoint = clientKey.getParameters().getCurve().decodePoint(point).normalize();
            publicKeyX = Hex.toHexString(serverPoint.getAffineXCoord().getEncoded());
            publicKeyY = Hex.toHexString(serverPoint.getAffineYCoord().getEncoded());
            ttml = minutes * 60L;
            successful = true;
        } catch (Exception e) {
            Logger2.e(TAG, "key exchange failed: ", e.getMessage());
        }
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * The server's x coordinate in hex.
     */
    public String getPublicKeyX() {
        return publicKeyX;
    }

    public String getPublicKeyY() {
        return publicKeyY;
    }

    public String getCallerId() {
        return callerId;
    }

    /**
     * The key's time to live in seconds; -1 when no answer was read.
     */
    public long getTtml() {
        return ttml;
    }
}
