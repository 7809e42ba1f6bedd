/*
 * Holds one dated count, built either empty or from a JSON object, and turns it back into JSON
 * carrying only create_date and count, so the row id read in is not written out.
 */
package com.torberio.bagibagi.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CountEntry {

    private String create_date;
    private int count;
    // the stored row's _id, 0 for an entry not read from the treasure table
    private long id;

    public CountEntry(){

    }

    /**
     * Fields stay at their defaults unless "count" is present and non-null; if a read fails
     * midway, the exception is printed and any fields assigned before it keep their values.
     */
    public CountEntry(JSONObject obj) {
        if (obj != null) {
            try {
                if (!obj.isNull("count")) {
                    this.create_date = obj.getString("create_date");
                    this.count = obj.getInt("count");
                    this.id = obj.optLong("_id");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getCreateDate() {
        return create_date;
    }

    public void setCreateDate(String create_date) {
        this.create_date = create_date;
    }

    public long getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("create_date", this.getCreateDate());
            json.put("count", this.getCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
