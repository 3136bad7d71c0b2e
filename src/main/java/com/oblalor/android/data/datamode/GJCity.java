/*
 * Builds a city's district and street tree from JSON shaped as {"v": version, "g": [districts]},
 * where each district object becomes a GJDistrict that in turn reads its own streets. parseGJCity
 * takes a string or a stream, returns null for empty text or malformed JSON, and otherwise hands
 * the parsed object to the JSON constructor.
 */
package com.oblalor.android.data.datamode;

import android.text.TextUtils;

import com.oblalor.android.lib.util.StreamUtil;

import java.io.InputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GJCity {
    private static final String KEY_V = "v";
    private static final String KEY_G = "g";
    public String versionId;
    private int cityIndex;
    /**
     * Raw Vector of GJDistrict that stays null until the first addDistrict, so getDistrictVector
     * returns null for a city with no districts.
     */
    private Vector districtVector;

    public GJCity(String versionId, int cityIndex) {
        this.versionId = versionId;
        this.cityIndex = cityIndex;
    }

    public GJCity() {

    }

    public GJCity(JSONObject jsonObj) {
        if (jsonObj != null) {
            String vId = jsonObj.optString(KEY_V);
            if (!TextUtils.isEmpty(vId)) {
                versionId = vId;
            } else {
                return;
            }
            JSONArray arr = jsonObj.optJSONArray(KEY_G);
            if (arr != null && arr.length() > 0) {
                int count = arr.length();
                for (int i = 0; i < count; i++) {
                    // optJSONObject gives null for entries that are not objects, so those are
                    // skipped and the rest still load in array order.
                    JSONObject subObj = arr.optJSONObject(i);
                    if (subObj != null) {
                        GJDistrict district = new GJDistrict(subObj);
                        if (district != null) {
                            addDistrict(district);
                        }
                    }
                }
            }
        }
    }

    public static GJCity parseGJCity(InputStream is) {
        // Converts the stream with StreamUtil and then takes the same path as the string overload
        // below.
        String strIm = StreamUtil.getStringFromInputStream(is);
        return parseGJCity(strIm);
    }

    public static GJCity parseGJCity(String strIm) {
        if (!TextUtils.isEmpty(strIm)) {
            try {
                JSONObject jsonObj = new JSONObject(strIm);
                if (jsonObj != null) {
                    GJCity city = new GJCity(jsonObj);
                    return city;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Stores the argument into cityIndex, the value read back by getCityIndex.
     */
    public void setCityId(int cityId) {
        cityIndex = cityId;
    }

    public int getCityIndex() {
        return cityIndex;
    }

    public Vector getDistrictVector() {
        return districtVector;
    }

    public void setDistrictVector(Vector vec) {
        districtVector = vec;
    }

    public void addDistrict(GJDistrict district) {
        if (districtVector == null) {
            districtVector = new Vector();
        }
        districtVector.addElement(district);
    }

}
