/*
 * Turns a profile response into a PtBasicProfile that also carries its service categories, their
 * price items and skill tags. decodeJSON reads the data object and fills most scalar fields only
 * when both base_profile and service_area are present. It then appends categories from
 * service_categorys, followed by little_category, into one shared list. Every kept price item is
 * stored twice: in its category's prices list and in the profile-wide priceItems map keyed by item
 * id. The constructor creates both collections, so decodeJSON and callers can add to them without
 * null checks.
 */
package com.oblalor.android.model;

import com.oblalor.android.lib.util.DLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PtBasicProfile implements Serializable {

	public static final String TAG = "PtBasicProfile";

	/**
	 * The response must contain a data object, since every read below goes through it; missing
	 * keys fall back to optInt/optString defaults rather than failing.
	 */
	public static PtBasicProfile decodeJSON(JSONObject json) {
		DLog.d(TAG, "profile:" + json.toString());
		PtBasicProfile profile = new PtBasicProfile();
		JSONObject jsonData = json.optJSONObject("data");
		// A missing user_type yields -2, which the switch further down turns into isNew = true.
		profile.userType = jsonData.optInt("user_type", -2);
		DLog.d(TAG, "user type: " + profile.userType);
		JSONObject baseProfile = jsonData.optJSONObject("base_profile");
		JSONObject serviceArea = jsonData.optJSONObject("service_area");
		// Without both nested objects every field in this block keeps its declared default, e.g.
		// cityId stays -1; with them, a missing key reads as 0 or an empty string, so cityId
		// becomes 0 instead.
		if (baseProfile != null && serviceArea != null) {
			profile.userId = jsonData.optString("user_id");
			profile.employeeId = jsonData.optString("employee_id");
			profile.name = jsonData.optString("name");
			profile.age = jsonData.optInt("age", 0);
			profile.phoneNumber = baseProfile.optString("phone");
			profile.birthday = jsonData.optString("brithday");
			profile.cityId = jsonData.optInt("city_id");
			profile.cityName = jsonData.optString("city_name");
			profile.LatLng = jsonData.optString("latlng");
			profile.latlngTime = jsonData.optInt("latlng_time", 0);
			profile.isMarried = baseProfile.optInt("is_married");
			profile.married = jsonData.optString("married");
			profile.academicId = baseProfile.optInt("academic_id");
			profile.academic = jsonData.optString("academic");
			profile.nativeId = baseProfile.optInt("native_id");
			profile.nativeProvince = jsonData.optString("native_name");
			profile.sex = baseProfile.optInt("sex");
			profile.sexName = jsonData.optString("sex_name");
			// District, street and whole name all come from service_area rather than data.
			profile.districtId = serviceArea.optInt("district_id");
			profile.districtName = serviceArea.optString("district_name");
			profile.streetId = serviceArea.optInt("street_id");
			profile.streetName = serviceArea.optString("street_name");
			profile.wholeName = serviceArea.optString("whole_name");
			profile.categoryId = jsonData.optInt("big_category_id");
			profile.categoryName = jsonData.optString("big_category_name");
			profile.improveData = jsonData.optInt("improve_data");
			// avatarUrl and avatarImg read the same avatar_photo key, one from data and one from
			// base_profile, so the two can hold different values.
			profile.avatarUrl = jsonData.optString("avatar_photo");
			profile.avatarImg = baseProfile.optString("avatar_photo");
			profile.startNum = jsonData.optInt("start_num");
			profile.idCardState = jsonData.optInt("audit_status");
			profile.auditReason = jsonData.optString("audit_reason");
			profile.licenseAuditReason = jsonData
					.optString("business_license_audit_reason");
			profile.work_year = jsonData.optInt("work_service_year");
			profile.work_year_name = jsonData.optString("work_service_year_name");
			profile.address = jsonData.optString("address");
			profile.goodAmount = jsonData.optInt("good_comment_num");
			profile.midAmount = jsonData.optInt("middle_comment_num");
			profile.badAmount = jsonData.optInt("bad_comment_num");
			profile.commentAount = jsonData.optInt("total_comment_num");
			profile.priceAmount = jsonData.optInt("service_item_price_num");
			profile.serviceAmount = jsonData.optInt("service_num");
			profile.pictureAmount = jsonData.optInt("image_num");
			profile.employeeAmount = jsonData.optInt("employee_num");
			profile.storeImage = jsonData.optString("store_image");
			profile.storeImageUrl = jsonData.optString("store_image_url");
			profile.storeName = jsonData.optString("store_name");
			profile.licenseStatus = jsonData.optInt("business_license_audit");
			profile.storeDescription = jsonData.optString("store_description");
			profile.employeeDescription = jsonData.optString("description");
			profile.address = baseProfile.optString("address");
			profile.listingStatus = baseProfile.optInt("listing_status");
		}
		// Each service category becomes a PtCategory that is added to profile.categories before
		// its prices and skills are filled in.
		JSONArray array = jsonData.optJSONArray("service_categorys");
		if (array != null) {
			DLog.d(TAG, "category length: " + array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject category = array.optJSONObject(i);
				// Entries that are not JSON objects are skipped.
				if (category != null) {
					PtCategory ptcategory = new PtCategory();
					profile.categories.add(ptcategory);
					ptcategory.id = category.optInt("lives_category_id");
					ptcategory.name = category.optString("category_name");
					ptcategory.status = category.optInt("status");
					ptcategory.statusName = category.optString("status_name");
					DLog.d(TAG, "category: " + ptcategory.name);
					JSONArray prices = category.optJSONArray("service_items");
					JSONArray tags = category.optJSONArray("tags");
					if (prices != null && prices.length() > 0) {
						PtServicePrice item = null;
						for (int k = 0; k < prices.length(); k++) {
							try {
								// getJSONObject throws for a non-object entry; the catch logs it
								// and moves on, so one bad entry does not drop the remaining
								// items.
								JSONObject p = prices.getJSONObject(k);
								item = new PtServicePrice();
								item.id = p.optInt("service_item_id", 0);
								item.unitId = p.optInt("unit_id");
								item.value = p.optInt("service_price");
								item.cantDelete = p.optInt("cant_delete", 0);
								// Only positive ids are kept, so an item without service_item_id
								// (read as 0) is dropped. If two categories list the same id, the
								// map keeps the later item while each category's list keeps its
								// own.
								if (item.id > 0) {
									profile.priceItems.put(item.id, item);
									ptcategory.prices.add(item);
									DLog.d(TAG, "price: " + item.value);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					if (tags != null && tags.length() > 0) {
						PtServiceSkill t = null;
						for (int k = 0; k < tags.length(); k++) {
							try {
								JSONObject p = tags.getJSONObject(k);
								t = new PtServiceSkill();
								t.id = p.optInt("id");
								// Every listed tag is marked checked.
								t.checked = true;
								ptcategory.skills.add(t);
								DLog.d(TAG, "skill: " + t.id);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// Only -2 is handled; any other user type leaves isNew false as set by the constructor.
		switch (profile.userType) {
		case -2:
			profile.isNew = true;
			break;
		}

		// Sub-categories are appended after the service categories in the same list, each linked
		// to the profile's big category id.
		JSONArray subCategories = jsonData.optJSONArray("little_category");
		if (subCategories != null) {
			JSONObject tmp = null;
			for (int i = 0; i < subCategories.length(); i++) {
				tmp = subCategories.optJSONObject(i);
				PtCategory category = new PtCategory();
				category.id = tmp.optInt("lives_category_id");
				category.name = tmp.optString("category_name");
				category.status = tmp.optInt("status");
				// Only statuses 1 and 5 count as not new: status 5 gives isNew false, status 2
				// gives true.
				category.isNew = !(category.status == 1 || category.status == 5);
				category.statusName = tmp.optString("status_name");
				category.workingYear = tmp.optInt("service_work_year");
				// If the guarded block above was skipped, categoryId is still -1 and every
				// sub-category's parent becomes -1 too.
				category.parent = profile.categoryId;
				profile.categories.add(category);
			}
		}
		DLog.d(TAG, "Category: " + profile.categories.size());
		DLog.d(TAG, "avator :" + profile.avatarUrl + profile.avatarImg);
		return profile;
	}

	public String wholeName;
	public int userType = -2;
	public String userId;
	public String employeeId;
	public String employeeImage;
	public String employeeUrl;
	public String employeeDescription;
	public String name;
	public String phoneVCode;
	public String storeName;
	public String storeDescription;
	/**
	 * -1 on this and the other id fields marks a value that decodeJSON did not set.
	 */
	public int cityId = -1;
	public String cityName;
	public int nativeId = -1;
	public String nativeProvince;
	public int age = 0;
	public String sexName;
	public int sex = -1;
	public String married;
	public String academic;
	public String birthday;
	public String LatLng = "";
	public int latlngTime = -1;
	public int startNum = 0;
	public int academicId = -1;
	public int isMarried = -1;
	public int idCardState = -1;
	public String IdCardImg;
	public String avatarUrl = "";
	public String avatarImg;
	public String phoneNumber;
	public int listingStatus = -1;

	public String address;
	public int work_year = -1;
	public String work_year_name;
	/**
	 * Holds service categories first, then sub-categories, in the order decodeJSON reads them.
	 */
	public List<PtCategory> categories;
	public String storeImage;
	public int districtId = -1;
	public String districtName;
	public int streetId = -1;
	public String streetName;
	public int commentAount = 0;
	public int goodAmount = 0;
	public int midAmount = 0;
	public int badAmount = 0;
	public int serviceAmount = 0;
	public int pictureAmount = 0;
	public int priceAmount = 0;
	public int employeeAmount = 0;
	public int pendingBigCategory = 0;
	public boolean isBossEmployee = false;
	public int improveData = 0;
	public int categoryId = -1;
	public String categoryName;
	public String auditReason;
	public int licenseStatus;
	public String storeImageUrl;

	/**
	 * Keyed by service item id; the values are the same objects held in the categories' prices
	 * lists.
	 */
	public Map<Integer, PtServicePrice> priceItems;
	public boolean isNew;

	public String licenseAuditReason;

	public PtBasicProfile() {
		priceItems = new HashMap<Integer, PtServicePrice>();
		isNew = false;
		categories = new ArrayList<PtCategory>();
	}

	/**
	 * Reports only userId, cityId and name.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SLEmployee{");
		sb.append("userid='").append(userId).append('\'');
		sb.append(", cityId='").append(cityId).append('\'');
		sb.append(", name='").append(name).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
