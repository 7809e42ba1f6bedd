/*
 * Keeps PointHistory records in the activities table, keyed by their id. saveHistories first
 * deletes any stored record whose id matches an incoming one and then inserts the whole list, so
 * repeated saves replace rows instead of duplicating them. Existence checks go through
 * fetchHistoryById, and isHistoryExist is a null test on its result. Every method catches and logs
 * its own exceptions, so a failure shows only as a null from the fetch methods and not at all from
 * the others.
 */
package com.torberio.bagibagi.manager;

import android.content.Context;
import android.util.Log;

import com.torberio.bagibagi.database.DatabaseOps;
import com.torberio.bagibagi.database.TableName;
import com.torberio.bagibagi.model.PointHistory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryManager {


    public static void saveHistories(Context ctx, ArrayList<PointHistory> histories) {
        // histories must not be null: size() and the loop read it before any null check.
        Log.i("", "saveHistories params size: -  " + histories.size());
        // Each incoming record costs one query, plus one delete when the id is already stored.
        // This runs before the insert so that the new copies replace the old ones.
        for (PointHistory pointHist : histories) {
            if (isHistoryExist(ctx, pointHist.getId())) {
                Log.i("", "saveHistories isHistoryExist params:  -  id:" + pointHist.toJson());
                deleteHistoryById(ctx, pointHist.getId());
            }
        }
        if (histories != null && histories.isEmpty() == false) {
            JSONArray param = PointHistory.toJsonArray(histories);
            try {
                DatabaseOps.insert(ctx, TableName.activities, param);
                fetchHistories(ctx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void deleteAllHistories(Context ctx) {
        try {
            DatabaseOps.delete(ctx, TableName.activities, "");
            Log.i("", "delete deleteAllHistories success ");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("", "delete deleteAllHistories fail ");
        }
    }

    public static void deleteHistoryById(Context ctx, int id) {
        try {
            // id is an int, so the clause is always a plain number such as id=42.
            String whereClause = "id=" + id;
            DatabaseOps.delete(ctx, TableName.activities, whereClause);
            Log.i("", "deleteHistoryByID success id:" + id);

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("", "deleteHistoryByID failed id:" + id);
        }
    }


    /**
     * Rows come ordered by "data_recorded" as passed to query. Returns null on any failure, so
     * callers must tell null apart from an empty list.
     */
    public static ArrayList<PointHistory> fetchHistories(Context ctx) {
        ArrayList<PointHistory> histories = null;

        try {
            JSONObject response = DatabaseOps.query(ctx, TableName.activities, "", "data_recorded");
            JSONArray dataArray = (JSONArray) (((JSONObject) response.get("response")).get("data"));
            histories = new ArrayList<PointHistory>();

            // A table with no rows gives an empty list, not null.
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject activityObject = dataArray.getJSONObject(i);
                PointHistory p = new PointHistory(activityObject);
                histories.add(p);
            }
            Log.d("fetchHistories", "fetchHistories saveHistories fetch - data:" + response);
        } catch (Exception e) {
            e.printStackTrace();
            histories = null;
        }


        return histories;
    }

    public static PointHistory fetchHistoryById(Context ctx, int id) {
        PointHistory history = null;

        try {
            String whereClause = "id=" + id;
            JSONObject response = DatabaseOps.query(ctx, TableName.activities, whereClause, "");
            JSONArray dataArray = (JSONArray) (((JSONObject) response.get("response")).get("data"));

            // isNull(0) is true for an empty array, so no match leaves history null; with several
            // matches only the first one is used.
            if (!dataArray.isNull(0)) {
                history = new PointHistory(dataArray.getJSONObject(0));
            }

        } catch (Exception e) {
            e.printStackTrace();
            history = null;
        }

        return history;
    }

    /**
     * Runs a full query and builds a PointHistory just to test presence.
     */
    public static boolean isHistoryExist(Context ctx, int id) {
        return (fetchHistoryById(ctx, id) != null);
    }

}
