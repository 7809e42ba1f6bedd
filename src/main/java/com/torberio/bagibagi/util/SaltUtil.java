/*
 * Derives a salt from a lucky id, a lucky key and a user id. The three values and a secret key are
 * joined with ':' separators, Base64-encoded, trimmed and then hashed repeatedly with the secret
 * key as prefix. The secret key is assembled from ConstantStrings fields plus two helper pieces in
 * a fixed order, so any change to that order changes every salt.
 */
package com.torberio.bagibagi.util;

import android.util.Base64;
import android.util.Log;

public class SaltUtil {

    /**
     * The round count comes from userId: 1234 gives 34 rounds, while 300 gives "00" and so 10
     * rounds.
     */
    public static String createSalt(int luckyId, String luckyKey, int userId) {

        String DATA_SIGNATURE = luckyId + String.valueOf(separator()) + buildSecretKey() + separator() + luckyKey + separator() + userId;

        byte[] data = DATA_SIGNATURE.getBytes();
        String bs64 = Base64.encodeToString(data, Base64.DEFAULT);
        bs64 = bs64.trim();

        return hashRepeatedly(userId, bs64, buildSecretKey());

    }

    // Chains the hash; the number of rounds comes from the last two digits of the id (10 when below 1).
    private static String hashRepeatedly(int userId, String original, String secretKey) {
        String hasData = "";
        String lastTwoLetter = "";

        lastTwoLetter = String.valueOf(userId);

        lastTwoLetter = lastTwoLetter.substring(Math.max(0, lastTwoLetter.length() - 2), lastTwoLetter.length());
        int index = Integer.parseInt(lastTwoLetter);
        if (index < 1) {
            index = 10;
        }
        for (int i = 0; i < index; i++) {
            // Each round hashes the secret key followed by the previous result without trimming,
            // so the first round hashes the key followed by the trimmed Base64 text.
            String hashCode = secretKey + original;
            hasData = ConstantStrings.hash(hashCode);
            Log.i("", " (hasData result-->" + hasData);
            original = hasData;

        }
        return hasData;
    }

    public static String buildSecretKey() {

        ConstantStrings cs = new ConstantStrings();
        String secretKey = cs.W;
        secretKey += cs.g;
        secretKey += cs.h;
        secretKey += cs.q;
        secretKey += cs.L;
        secretKey += cs.ai;
        secretKey += cs.P;
        // The two helper pieces are spliced in at these positions, so moving either call changes
        // the key and every salt built from it.
        secretKey += buildKeyPrefix();
        secretKey += cs.r;
        secretKey += cs.Z;
        secretKey += cs.N;
        secretKey += cs.Y;
        secretKey += cs.Z;
        secretKey += cs.ab;
        secretKey += cs.O;
        secretKey += buildKeySuffix();
        secretKey += cs.C;
        secretKey += cs.a;

        return secretKey;
    }

    public static String buildKeyPrefix() {
        String keySuffix = "";

        ConstantStrings cs = new ConstantStrings();
        keySuffix += cs.K;
        keySuffix += cs.t;

        return keySuffix;
    }

    public static String buildKeySuffix() {
        String keySuffix = "";

        ConstantStrings cs = new ConstantStrings();
        keySuffix += cs.z;
        keySuffix += cs.g;

        return keySuffix;
    }

    private static char separator() {
        return ':';
    }

}
