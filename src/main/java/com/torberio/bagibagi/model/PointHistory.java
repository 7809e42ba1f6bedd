/*
 * Models one point history entry read from a JSON object and written back out as JSON.
 * parseHistories turns a response's histories array into a list by passing each element through
 * the constructor, and toJsonArray reverses that through toJson.
 */
package com.torberio.bagibagi.model;

import com.torberio.bagibagi.util.ConstantStrings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointHistory {
    private int id;
    private int point;
    private String description;
    private String created;
    private int status;
    private String dataRecorded;

    /**
     * Each key is read only when present and not JSON null, so missing keys leave 0 or null. A
     * value of the wrong type throws, parsing stops there, and fields read before it are kept.
     */
    public PointHistory(JSONObject object) {

        try {
            if (!object.isNull("point")) {
                setPoint(object.getInt("point"));
            }

            if (!object.isNull("id")) {
                setId(object.getInt("id"));
            }

            if (!object.isNull("created")) {
                setCreated(object.getString("created"));
            }

            if (!object.isNull("status")) {
                setStatus(object.getInt("status"));
            }

            if (!object.isNull("description")) {
                setDescription(object.getString("description"));
            }

            if (!object.isNull("data_recorded")) {
                setDataRecorded(object.getString("data_recorded"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * data_recorded is written as the current timestamp, not the stored dataRecorded, and null
     * strings are written as empty strings; if a put fails, the partly filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", getId());
            json.put("created", nullToEmpty(getCreated()));
            json.put("description", nullToEmpty(getDescription()));
            json.put("status", getStatus());
            json.put("point", getPoint());
            json.put("data_recorded", ConstantStrings.currentTimestamp());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Entries are written in list order; a null list throws.
     */
    public static JSONArray toJsonArray(ArrayList<PointHistory> list) {
        JSONArray json = new JSONArray();

        for(int i = 0; i < list.size(); i++) {
            json.put(list.get(i).toJson());
        }
        return json;
    }

    public String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Returns an empty list when histories is absent, null, empty or starts with null, since
     * isNull(0) is also true for an out-of-range index. If histories is not an array or an element
     * is not an object, the exception is printed and the entries parsed so far are returned.
     */
    public static ArrayList<PointHistory> parseHistories(JSONObject result) {

        ArrayList<PointHistory> histories = new ArrayList<>();

        try {
            if (!result.isNull("histories") &&
                    !result.getJSONArray("histories").isNull(0)) {
                JSONArray jsonHistories = result.getJSONArray("histories");
                for (int i = 0; i < jsonHistories.length(); i++) {
                    histories.add(new PointHistory(jsonHistories.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return histories;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDataRecorded() {
        return dataRecorded;
    }

    public void setDataRecorded(String dataRecorded) {
        this.dataRecorded = dataRecorded;
    }
}
