/*
 * Models one mission or ad slot in the task list; a task can be built from server JSON, copied
 * from another task, or made as a placeholder banner, and can be serialized back to JSON.
 * parseTasks passes each element of a response's tasks array through the JSON constructor.
 * toJsonArray stamps each task with an activity type before serializing it. Fields are public and
 * written directly, as toJsonArray and createDefaultBanner do.
 */
package com.torberio.bagibagi.model;

import android.util.Log;

import com.torberio.bagibagi.util.ConstantStrings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task {
    public int id;
    public int taskType;
    public String name;
    public String imageIcons;
    public String description;

    public int displayedTime;
    public String termsAndCondition;
    public String adxmiCategory;
    public int campaignId;
    public String adxmiTracklink;
    public String imageHighres;
    public String packageName;

    public int pointReward;

    public String adxmiId;
    public boolean enabled;
    public boolean active;
    public String startTime;
    public String endTime;
    public String activityType;
    public String dataRecorded;

    /**
     * The no-argument and JSON constructors create these lists empty; only the JSON constructor
     * fills them, and it skips empty strings.
     */
    public ArrayList<String> previews;
    public ArrayList<String> displayedCountries;
    public boolean isDisplayed;
    public String endUrl;
    public String startUrl;

    public String titleTermsAndCondition;
    public boolean isGpsRequired;
    public boolean isPendingVerification;

    public Task() {
        previews = new ArrayList<>();
        displayedCountries = new ArrayList<>();
    }

    /**
     * Copies field by field, but previews and displayedCountries end up as the source's own list
     * objects, so adding to one task's lists changes the other's; the lists created on the first
     * two lines are replaced right away.
     */
    public Task(Task task) {
        previews = new ArrayList<>();
        displayedCountries = new ArrayList<>();
        id = task.id;
        taskType = task.taskType;
        name = task.name;
        description = task.description;
        imageIcons = task.imageIcons;
        previews = task.previews;
        displayedCountries  = task.displayedCountries ;
        campaignId = task.campaignId;
        isDisplayed = task.isDisplayed;
        endUrl = task.endUrl;
        startUrl = task.startUrl;
        adxmiCategory = task.adxmiCategory;
        imageHighres = task.imageHighres;
        adxmiTracklink = task.adxmiTracklink;
        packageName = task.packageName;
        pointReward = task.pointReward;
        adxmiId = task.adxmiId;
        enabled = task.enabled;
        active = task.active;
        startTime = task.startTime;
        endTime = task.endTime;
        activityType = task.activityType;
        termsAndCondition = task.termsAndCondition;
        displayedTime = task.displayedTime;
        dataRecorded = task.dataRecorded;
        titleTermsAndCondition = task.titleTermsAndCondition;
        isGpsRequired = task.isGpsRequired;
        isPendingVerification = task.isPendingVerification;
    }

    /**
     * A null object yields an empty task. Each key is read only when present and not JSON null; a
     * value of the wrong type throws, parsing stops there, and fields read before it are kept.
     */
    public Task(JSONObject jsonObject) {
        previews = new ArrayList<>();
        displayedCountries = new ArrayList<>();

        if (jsonObject != null) {

            try {
                if (!jsonObject.isNull("id")) {
                    id = jsonObject.getInt("id");
                }

                if (!jsonObject.isNull("adxmi_id")) {
                    adxmiId = jsonObject.getString("adxmi_id");
                }

                if (!jsonObject.isNull("name")) {
                    name = jsonObject.getString("name");
                }

                if (!jsonObject.isNull("task_type")) {
                    taskType = jsonObject.getInt("task_type");
                }

                if (!jsonObject.isNull("terms_and_condition")) {
                    termsAndCondition = jsonObject.getString("terms_and_condition");
                }

                if (!jsonObject.isNull("title_terms_and_condition")) {
                    titleTermsAndCondition = jsonObject.getString("title_terms_and_condition");
                }

                if (!jsonObject.isNull("displayed_time")) {
                    displayedTime = jsonObject.getInt("displayed_time");
                }

                // An empty image_icons string leaves imageIcons null rather than empty.
                if (!jsonObject.isNull("image_icons") && !jsonObject.getString("image_icons").isEmpty()) {
                    imageIcons = jsonObject.getString("image_icons");
                }

                if (!jsonObject.isNull("image_highres")) {
                    imageHighres = jsonObject.getString("image_highres");
                }
                if (!jsonObject.isNull("description")) {
                    description = jsonObject.getString("description");
                }
                if (!jsonObject.isNull("start_url")) {
                    startUrl = jsonObject.getString("start_url");
                }
                if (!jsonObject.isNull("is_displayed")) {
                    isDisplayed = jsonObject.getBoolean("is_displayed");
                }
                if (!jsonObject.isNull("end_url")) {
                    endUrl = jsonObject.getString("end_url");
                }
                if (!jsonObject.isNull("point_reward")) {
                    pointReward = jsonObject.getInt("point_reward");
                }
                if (!jsonObject.isNull("campaign_id")) {
                    campaignId = jsonObject.getInt("campaign_id");
                }
                if (!jsonObject.isNull("adxmi_tracklink")) {
                    Log.i("","ADXMI_TRACKLINK:"+jsonObject.getString("adxmi_tracklink"));
                    adxmiTracklink = jsonObject.getString("adxmi_tracklink");
                }
                if (!jsonObject.isNull("package_name")) {
                    packageName = jsonObject.getString("package_name");
                }
                if (!jsonObject.isNull("data_recorded")) {
                    dataRecorded = jsonObject.getString("data_recorded");
                }

                // Both arrays are read only when their first element is non-null, so an empty
                // array, or one that starts with null, adds nothing; any element that is an empty
                // string is skipped.
                if (!jsonObject.isNull("previews")) {
                    if (!jsonObject.getJSONArray("previews").isNull(0)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("previews");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            if (!jsonArray.getString(j).equals("")) {
                                previews.add(jsonArray.getString(j).toString());
                            }
                        }
                    }
                }
                if (!jsonObject.isNull("displayed_country")) {
                    if (!jsonObject.getJSONArray("displayed_country").isNull(0)) {
                        JSONArray displayedCountryArray = jsonObject.getJSONArray("displayed_country");
                        for (int i = 0; i < displayedCountryArray.length(); i++) {
                            if (!displayedCountryArray.getString(i).equals("")) {
                                displayedCountries .add(displayedCountryArray.getString(i).toString());
                            }
                        }
                    }
                }

                if (!jsonObject.isNull("adxmi_category")) {
                    adxmiCategory = jsonObject.getString("adxmi_category");
                }

                if (!jsonObject.isNull("point_reward")) {
                    pointReward = jsonObject.getInt("point_reward");
                }

                if (!jsonObject.isNull("start_time")) {
                    startTime = jsonObject.getString("start_time");
                }

                if (!jsonObject.isNull("end_time")) {
                    endTime = jsonObject.getString("end_time");
                }

                if (!jsonObject.isNull("activity_type")) {
                    activityType = jsonObject.getString("activity_type");
                }

                if (!jsonObject.isNull("is_pending_verification")) {
                    isPendingVerification = jsonObject.getBoolean("is_pending_verification");
                }

                if (!jsonObject.isNull("is_gps_required")) {
                    isGpsRequired = jsonObject.getBoolean("is_gps_required");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Strings passed through nullToEmpty are always written. name, start_time, end_time and
     * activity_type are written raw, and org.json drops a key whose value is null. data_recorded
     * is the current timestamp, not the stored field. On any JSONException the method returns null
     * instead of a partial object.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {

            json.put("id", id);
            json.put("name", name);
            json.put("start_time", startTime);
            json.put("end_time", endTime);
            json.put("activity_type", activityType);
            json.put("task_type", taskType);


            json.put("image_icons", nullToEmpty(imageIcons));
            json.put("description", nullToEmpty(description));
            json.put("start_url", nullToEmpty(startUrl));
            json.put("is_displayed", isDisplayed);
            json.put("end_url",nullToEmpty(endUrl));
            json.put("point_reward", pointReward);
            json.put("campaign_id", campaignId);
            json.put("adxmi_category", nullToEmpty(adxmiCategory));

            json.put("image_highres", nullToEmpty(imageHighres));
            json.put("adxmi_tracklink", nullToEmpty(adxmiTracklink));
            json.put("terms_and_condition", nullToEmpty(termsAndCondition));

            json.put("package_name", nullToEmpty(packageName));
            json.put("adxmi_id", nullToEmpty(adxmiId));

            json.put("displayed_time", displayedTime);
            json.put("title_terms_and_condition", nullToEmpty(titleTermsAndCondition));
            json.put("data_recorded", ConstantStrings.currentTimestamp());

            json.put("is_gps_required", isGpsRequired);
            json.put("is_pending_verification", isPendingVerification);

        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Overwrites activityType on each task in the caller's list before serializing it, so the
     * change is still there after the call.
     */
    public static JSONArray toJsonArray(ArrayList<Task> list, String activityType) {
        JSONArray json = new JSONArray();

        for(int i = 0; i < list.size(); i++) {
            Task task = list.get(i);
            task.activityType = activityType;
            json.put(task.toJson());
        }
        return json;
    }

    /**
     * Returns an empty list when tasks is absent, null, empty or starts with null. If tasks is not
     * an array or an element is not an object, the exception is printed and the tasks parsed so
     * far are returned.
     */
    public static ArrayList<Task> parseTasks(JSONObject result) {

        ArrayList<Task> tasks = new ArrayList<>();

        try {
            if (!result.isNull("tasks") &&
                    !result.getJSONArray("tasks").isNull(0)) {
                JSONArray jsonTasks = result.getJSONArray("tasks");
                Log.i("", "prepareListMission:" + jsonTasks.length());

                for (int i = 0; i < jsonTasks.length(); i++) {
                    tasks.add(new Task(jsonTasks.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Builds a placeholder of task type 7 for a banner slot with the caller's id: displayed,
     * campaign 1, zero points and zero display time, with dataRecorded stamped now. activityType
     * and titleTermsAndCondition stay null, the other strings are empty, and every boolean except
     * isDisplayed stays false.
     */
    public static Task createDefaultBanner(int id) {
        Task task = new Task();
        task.name = "DFP Banner 320x50 " ;
        task.id = id;
        task.taskType = 7;
        task.isDisplayed= true;
        task.termsAndCondition = "";
        task.description = "";
        task.imageIcons = "" ;
        task.campaignId = 1;
        task.endUrl = "";
        task.startUrl = "";
        task.adxmiCategory = "";
        task.imageHighres = "";
        task.adxmiTracklink= "";
        task.packageName= "";
        task.pointReward = 0;
        task.adxmiId = "";
        task.startTime = "";
        task.endTime = "";
        task.termsAndCondition = "";
        task.displayedTime = 0;
        task.dataRecorded = ConstantStrings.currentTimestamp();
        return task;
    }
}
