/*
 * One street of a district: an index, a name and a category URL.
 */
package com.oblalor.android.data.datamode;

import org.json.JSONObject;

public class GJStreet{
    private static final String KEY_SSI="ssi";
    private static final String KEY_SN="sn";
    
    private int streetIndex;
    private String StreetName;
    private String categoryUrl;
    /**
     * Only this constructor and setCategoryUrl set categoryUrl; the JSON constructor reads just
     * ssi and sn and leaves it null.
     */
    public GJStreet(int id ,String name,String url){
    	streetIndex=id;
    	StreetName=name;
    	categoryUrl=url;
    }
    public GJStreet(){
    
    }
    public GJStreet(JSONObject jsonObj){
        if(jsonObj!=null){
            // Missing keys give 0 for the index and an empty string for the name.
            streetIndex=jsonObj.optInt(KEY_SSI);
            StreetName=jsonObj.optString(KEY_SN);
        }
    }
    public int getStreetIndex() {
        return streetIndex;
    }
    public void setStreetIndex(int streetIndex) {
        this.streetIndex = streetIndex;
    }
    public String getStreetName() {
        return StreetName;
    }
    public void setStreetName(String streetName) {
        StreetName = streetName;
    }
	public String getCategoryUrl() {
		return categoryUrl;
	}
	public void setCategoryUrl(String categoryUrl) {
		this.categoryUrl = categoryUrl;
	}
    
    
}
