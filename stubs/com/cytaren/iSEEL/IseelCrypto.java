/*
 * Stand-in for the ISEEL crypto library (com.cytaren.iSEEL.IseelCrypto), which cannot be had. It
 * encrypts the credentials for the provider's authentication server with the server's public key
 * from the engine configuration: RSA with PKCS#1 padding, the key given in Base64 (X.509), each
 * result Base64 without line breaks. Only the member the app calls.
 */
package com.cytaren.iSEEL;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;

import javax.crypto.Cipher;

public class IseelCrypto {

    /**
     * params: user name, password, realm (network), customer prefix, public key, key version,
     * algorithm. On success out gets two entries, the encrypted user name (prefixed with the key
     * version and a dot) and the encrypted password, and true is returned; false when the key or
     * the credentials are missing or the key cannot be used.
     */
    public static boolean SPAPEncrypt(ArrayList<String> params, ArrayList<StringBuilder> out) {
        if (params == null || params.size() < 6 || out == null || out.size() < 2) {
            return false;
        }
        String username = params.get(0);
        String password = params.get(1);
        String publicKey = params.get(4);
        String keyVersion = params.get(5);
        if (username == null || password == null || publicKey == null || publicKey.isEmpty()) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            String encUser = Base64.getEncoder().encodeToString(cipher.doFinal(username.getBytes(StandardCharsets.UTF_8)));
            cipher.init(Cipher.ENCRYPT_MODE, key);
            String encPassword = Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
            out.get(0).append(keyVersion == null ? "" : keyVersion + ".").append(encUser);
            out.get(1).append(encPassword);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
