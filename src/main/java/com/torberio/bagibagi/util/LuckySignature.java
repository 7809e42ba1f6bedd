/*
 * Builds the count and claim signatures. Each one joins the user id, the lucky key, an
 * action-specific part and the signature time with ':' separators, Base64-encodes the result and
 * then hashes it repeatedly with the lucky key as prefix. The keys are assembled from
 * ConstantStrings fields in a fixed order, so reordering any append changes every signature
 * produced. hashRepeatedly takes its round count from signatureTime, not from the user id.
 */
package com.torberio.bagibagi.util;

import android.util.Base64;
import android.util.Log;

public class LuckySignature {

    /**
     * The count signature places totalCount between the lucky key and the count key; a signature
     * time of 1700000042, for example, gives 42 hashing rounds.
     */
    public static String buildCountSignature(int userId, int signatureTime, int totalCount) {

        String DATA_SIGNATURE = userId + String.valueOf(separator()) + buildLuckyKey() + separator() + totalCount + separator() + buildCountKey() + separator() +signatureTime ;

        byte[] data = DATA_SIGNATURE.getBytes();
        String bs64 = Base64.encodeToString(data, Base64.DEFAULT);
        // Base64.DEFAULT ends its output with a newline, and trim removes it so it is not hashed.
        bs64 = bs64.trim();
        return hashRepeatedly(signatureTime, bs64, buildLuckyKey());

    }

    public static String buildClaimSignature(int userId, int signatureTime) {


        // Same layout as the count signature, but with the claim key in place of the count and
        // count key.
        String DATA_SIGNATURE = userId + String.valueOf(separator()) + buildLuckyKey() + separator() + buildClaimKey() + separator() +signatureTime ;

        byte[] data = DATA_SIGNATURE.getBytes();
        String bs64 = Base64.encodeToString(data, Base64.DEFAULT);
        bs64 = bs64.trim();
        return hashRepeatedly(signatureTime, bs64, buildLuckyKey());

    }

    public static String buildLuckyKey(){

        ConstantStrings cs = new ConstantStrings();
        String key = cs.d;
        key+= cs.a;
        key+= cs.ab;
        key+= cs.aa;
        key+= buildPrefixKey();
        key+= cs.d;
        key+= cs.ah;
        key+= cs.ah;
        key+= cs.af;
        key+= cs.ab;
        key+= buildSuffixKey();
        key+= cs.af;
        key+= cs.aj;
        key+= cs.ag;
        key+= cs.ab;
        key+= cs.e;
        key+= cs.d;

        return key;
    }
    private static String buildSuffixKey() {

        ConstantStrings cs = new ConstantStrings();
        String key = cs.c;
        key+= cs.ad;

        return key;
    }

    private static String buildPrefixKey() {

        ConstantStrings cs = new ConstantStrings();
        String key = cs.ae;
        key+= cs.a;

        return key;
    }

    public static String buildCountKey() {

        ConstantStrings cs = new ConstantStrings();
        String key = cs.ai;
        key+= cs.c;
        key+= cs.ad;
        key+= cs.aa;
        key+= cs.ah;
        key+= cs.ah;
        key+= cs.ab;
        key+= cs.ag;
        key+= cs.ah;
        key+= cs.aj;
        key+= cs.d;
        key+= cs.af;
        key+= cs.d;
        key+= cs.f;
        key+= cs.aj;
        key+= cs.ah;
        key+= cs.c;

        return key;
    }

    public static String buildClaimKey() {

        ConstantStrings cs = new ConstantStrings();
        String key = cs.af;
        key+= cs.ab;
        key+= cs.ad;
        key+= cs.aa;
        key+= cs.ah;
        key+= cs.ah;
        key+= cs.ab;
        key+= cs.ag;
        key+= cs.ah;
        key+= cs.aj;
        key+= cs.d;
        // The claim key embeds the separator key, so changing buildSeparatorKey also changes every
        // claim signature.
        key+= buildSeparatorKey();
        key+= cs.e;
        key+= cs.k;
        key+= cs.q;
        key+= cs.l;

        return key;
    }

    public static String buildSeparatorKey() {

        ConstantStrings cs = new ConstantStrings();
        String key = cs.af;
        key+= cs.d;
        key+= cs.ab;

        return key;
    }


    private static char separator() {
        return ':';
    }

    // Chains the hash; the number of rounds comes from the last two digits of the id (10 when below 1).
    private static String hashRepeatedly(int userId, String original, String secretKey) {
        String hasData = "";
        String lastTwoLetter = "";

        lastTwoLetter = String.valueOf(userId);

        lastTwoLetter = lastTwoLetter.substring(Math.max(0, lastTwoLetter.length() - 2), lastTwoLetter.length());
        // Only the last two characters are parsed: 100 gives "00", so 0 and then 10 rounds; 7
        // gives 7 rounds; -5 gives "-5", which is below 1, so 10 rounds.
        int index = Integer.parseInt(lastTwoLetter);
        if (index < 1) {
            index = 10;
        }
        for (int i = 0; i < index; i++) {
            // Each round puts the secret key in front of the previous result and trims before
            // hashing; the last round's hash is returned.
            String hashCode = secretKey + original;
            hashCode = hashCode.trim();
            hasData = ConstantStrings.hash(hashCode);
            Log.d("", "hasData result-->" + hasData+"  index:"+i);
            original = hasData;

        }
        return hasData;
    }

}
