/*
 * Reads one district from JSON: dsi is its index, dn its name, and each object in the ss array
 * becomes a GJStreet added in array order.
 */
package com.oblalor.android.data.datamode;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GJDistrict {

    private static final String KEY_DSI = "dsi";
    private static final String KEY_DN = "dn";
    private static final String KEY_SS = "ss";
    private int districtIndex;
    private String districtName;
    /**
     * Raw Vector of GJStreet that stays null until the first addStreet, so a district parsed
     * without ss returns null from getStreetVector.
     */
    private Vector streetVector;

    public GJDistrict(JSONObject jsonObj) {
        if (jsonObj != null) {
            // optInt and optString give 0 and an empty string for missing keys, so a district with
            // no dsi or dn still builds.
            districtIndex = jsonObj.optInt(KEY_DSI);
            districtName = jsonObj.optString(KEY_DN);
            JSONArray arr = jsonObj.optJSONArray(KEY_SS);
            if (arr != null && arr.length() > 0) {
                int count = arr.length();
                for (int i = 0; i < count; i++) {
                    JSONObject subObj = arr.optJSONObject(i);
                    // Entries of ss that are not objects come back null from optJSONObject and are
                    // skipped.
                    if (subObj != null) {
                        GJStreet street = new GJStreet(subObj);
                        if (street != null) {
                            addStreet(street);
                        }
                    }
                }
            }
        }
    }

    public GJDistrict(int fIndex, String fName) {
        districtIndex = fIndex;
        districtName = fName;
    }

    public GJDistrict() {
    }

    public void addStreet(GJStreet street) {
        if (streetVector == null) {
            streetVector = new Vector();
        }
        streetVector.addElement(street);
    }

    public Vector getStreetVector() {
        return streetVector;
    }

    public int getDistrictIndex() {
        return districtIndex;
    }

    public void setDistrictIndex(int districtIndex) {
        this.districtIndex = districtIndex;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
}
