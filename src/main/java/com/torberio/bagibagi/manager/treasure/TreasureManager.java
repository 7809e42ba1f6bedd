package com.torberio.bagibagi.manager.treasure;

import android.content.Context;
import android.util.Log;

import com.torberio.bagibagi.database.DatabaseOps;
import com.torberio.bagibagi.database.TableName;
import com.torberio.bagibagi.manager.RequestHelper;
import com.torberio.bagibagi.model.CountEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores CountEntry records in the treasure table and uploads them. The rows sent are removed only
 * after TreasureSendCallback reports success.
 */
public class TreasureManager {


    /**
     * Returns false for a null entry or when the insert throws. The single entry is wrapped in a
     * one-element array because insert takes a JSONArray.
     */
    public static boolean saveTreasure(Context context, CountEntry countEntry) {
        if (countEntry != null) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(countEntry.toJson());
            try {
                Log.d("TreasureBanner", " TreasureManager save:" + jsonArray);
                DatabaseOps.insert(context, TableName.treasure, jsonArray);
                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Never returns null. Any failure, such as missing "response" or "data" keys or a bad entry,
     * returns the entries parsed so far, possibly none.
     */
    public static List<CountEntry> fetchTreasures(Context context) {
        List<CountEntry> rewardList = new ArrayList<>();
        try {

            JSONObject jsonObject = DatabaseOps.query(context, TableName.treasure, "", "");

            JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                rewardList.add(new CountEntry(jsonArray.getJSONObject(i)));
            }
            Log.d("TreasureBanner", "TreasureManager fetchCounterDisplayBannerTreasure:" + jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return rewardList;
    }

    // Delete the stored counter treasures that were sent; rows saved since then stay
    public static void deleteCounterTreasure(Context context, List<CountEntry> sent) {
        try {
            for (CountEntry entry : sent) {
                DatabaseOps.delete(context, TableName.treasure, "_id = ?", String.valueOf(entry.getId()));
            }
            Log.i("", "TreasureManager delete counter treasure success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendCounterTreasures(Context context, List<CountEntry> treasureList) {
        // A null or empty list sends no request at all.
        if (treasureList != null && !treasureList.isEmpty()) {
            RequestHelper.sendTreasures(context, treasureList, new TreasureSendCallback(context, treasureList));
        }

    }

}
