package com.torberio.bagibagi.manager.mission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.torberio.bagibagi.EventOpenUrlActivity;
import com.torberio.bagibagi.database.DatabaseOps;
import com.torberio.bagibagi.database.TableName;
import com.torberio.bagibagi.model.Task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts a mission and keeps the mission list cache (table missions).
 */
public class MissionManager {

    /**
     * Opens the mission's page in EventOpenUrlActivity; its result (100 on back) goes to the fragment.
     */
    public static void startMission(Fragment fragment, Activity activity, Task task) {
        Intent intent = new Intent(activity, EventOpenUrlActivity.class);
        intent.putExtra("id", task.id);
        intent.putExtra("adxmi_id", task.adxmiId);
        intent.putExtra("name", task.name);
        intent.putExtra("start_url", task.startUrl);
        intent.putExtra("end_url", task.endUrl);
        intent.putExtra("campaign_id", task.campaignId);
        intent.putExtra("displayed_time", task.displayedTime);
        fragment.startActivityForResult(intent, 100);
    }

    /**
     * Cached missions in the order they were saved, or null when nothing is cached or the read fails.
     */
    public static ArrayList<Task> getMissions(Context context) {
        try {
            JSONObject response = DatabaseOps.query(context, TableName.missions, "", "").getJSONObject("response");
            if (response.getInt("code") != 200) {
                return null;
            }
            JSONArray data = response.getJSONArray("data");
            ArrayList<Task> missions = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                missions.add(new Task(data.getJSONObject(i)));
            }
            return missions;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appends the missions to the cache; callers clear it first to replace it.
     */
    public static void saveMissions(Context context, ArrayList<Task> missions) {
        JSONArray rows = new JSONArray();
        for (Task task : missions) {
            rows.put(task.toJson());
        }
        try {
            DatabaseOps.insert(context, TableName.missions, rows);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearMissions(Context context) {
        try {
            DatabaseOps.delete(context, TableName.missions, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
