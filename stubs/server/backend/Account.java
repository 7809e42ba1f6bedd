package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One user of the backend stand-in: identity, session, points and what they have done. */
class Account {
    // point history status values (8 = spent, the only one the app shows as minus)
    static final int GAIN_PERIODIC = 1, GAIN_MISSION = 2, GAIN_REFERRAL = 3, GAIN_TREASURE = 4, GAIN_SHARE = 5;
    static final int SPENT_REDEEM = 8;

    final int id;
    final String phone;          // "+62..."
    final String referralCode;
    final JSONObject provider;   // {id, name} or null
    Account referredBy;
    boolean firstClaimDone;

    boolean verified;
    String smsCode;
    String accessToken;
    String refreshToken;
    long accessExpiry;

    int totalPoint;
    int periodicBase;            // periodic points held at periodicSince
    long periodicSince;          // clock millis from which regrowth counts

    final List<JSONObject> histories = new ArrayList<>();   // oldest first
    final Set<Integer> completedTasks = new HashSet<>();
    final Map<Integer, String> lastShareDay = new HashMap<>();
    int luckyChecks;
    int luckyWins;
    int luckyPending;            // reward won by the last lucky check and not yet claimed
    int chestCount;

    Account(int id, String phone, String referralCode, JSONObject provider) {
        this.id = id;
        this.phone = phone;
        this.referralCode = referralCode;
        this.provider = provider;
    }

    /** Adds points (negative = spent) and keeps the record the history endpoint pages through. */
    void record(int points, int status, String description, String created) {
        totalPoint += status == SPENT_REDEEM ? -points : points;
        JSONObject h = new JSONObject();
        try {
            h.put("id", histories.size() + 1);
            h.put("point", points);
            h.put("status", status);
            h.put("description", description);
            h.put("created", created);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        histories.add(h);
    }
}
