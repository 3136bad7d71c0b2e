package com.oblalor.android.data.datamodel;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <P>
 * 类型版本号类<br>
 * <li>获取数据版本号</li>
 * </P>
 */
public class GJCategroyVersion implements Serializable {
	// 版本号
	public String versionId;

	// 一级分类类型id
	private int catagroyId;
	// 一级分类类型名
	private String catagroyName;
	// 附近搜索？
	private boolean isEnableNearbySearch;

	/**
	 * Starts as "" and setNearName ignores null, so it is never null unless set through a
	 * subclass.
	 */
	private String nearName = "";
	// 发布？
	private boolean isEnablePost;
	// 描述
	private String describe;
	private String searchWord;
	// 是否可以返回列表搜索
	private boolean isEnableList;

	// 二级分类信息
	private Vector subCategroyVector;

	public static final String key_msubId="msi";
	/**
	 * Shared by every instance and overwritten by each call to createGJCategroyVersionFromJSON,
	 * including the recursive calls for children, so after a parse it holds the "msi" value of the
	 * last object read, or 0 when that object had none.
	 */
	public static int msi;

	// 一级分类父ID
	private int parentCatagroyId = -1;

	private boolean isUpdate;

	// cid
	public static final String key_cid = "cid";

	// v
	public static final String key_version_id = "v";

	// nb
	public static final String key_nb = "nb";

	// p
	public static final String key_post = "p";

	// l
	public static final String key_list = "l";

	// n
	public static final String key_name = "n";

	// e
	public static final String key_describe = "e";

	// ms
	public static final String key_ms = "ms";

	/**
	 * The "cidx" value is stored in scriptIndex, the category's position in the script.
	 */
	public static final String key_sricptIndex = "cidx";

	private int scriptIndex;

	private static final long serialVersionUID = 7198643164181618126L;

	/**
	 * 构造
	 */
	public GJCategroyVersion() {
	}

	/**
	 * 构造
	 * 
	 * @param categroyId
	 * @param categroyName
	 */
	public GJCategroyVersion(String versionId, int categroyId,
			String categroyName, boolean isEnableNearbySearch,
			boolean isEnablePost) {
		this.versionId = versionId;
		this.catagroyId = categroyId;
		this.catagroyName = categroyName;
		this.isEnableNearbySearch = isEnableNearbySearch;
		this.isEnablePost = isEnablePost;
		setEnablePost(isEnablePost);
	}

	/**
	 * Delegates the shared fields to the five-argument constructor, then adds the list flag,
	 * script index and description.
	 */
	public GJCategroyVersion(String versionId, int categroyId,
			String categroyName, boolean isEnableNearbySearch,
			boolean isEnablePost, boolean isEnableList, int categroyIndex,
			String describe) {
		this(versionId, categroyId, categroyName, isEnableNearbySearch,
				isEnablePost);
		scriptIndex = categroyIndex;
		this.describe = describe;
		setEnableList(isEnableList);
		setEnablePost(isEnablePost);
	}

	/**
	 * 构造
	 * 
	 * @param categroyId
	 * @param categroyName
	 * @param parentCatagroyId
	 */
	public GJCategroyVersion(int categroyId, String categroyName,
			int parentCatagroyId, int scriptIndex) {
		this.catagroyId = categroyId;
		this.catagroyName = categroyName;
		this.parentCatagroyId = parentCatagroyId;
		this.scriptIndex = scriptIndex;
	}

	/**
	 * get category id
	 * 
	 * @return category id
	 */
	public int getCatagroyId() {
		return catagroyId;
	}

	/**
	 * #分类ID
	 * 
	 * @param catagroyId
	 *            分类ID
	 */
	public void setCatagroyId(int catagroyId) {
		this.catagroyId = catagroyId;
	}

	/**
	 * get category name
	 * 
	 * @return category name
	 */
	public String getCatagroyName() {
		return catagroyName;
	}

	/**
	 * #分类名称
	 * 
	 * @param catagroyName
	 *            分类名称
	 */
	public void setCatagroyName(String catagroyName) {
		this.catagroyName = catagroyName;
	}

	/**
	 * get enable nearby search
	 * 
	 * @return true if can use nearbysearch,false otherwise
	 */
	public boolean getEnableNearbySearch() {
		return isEnableNearbySearch;
	}

	/**
	 * #是否支持附近搜索
	 * 
	 * @param isEnableNearbySearch
	 */
	public void setEnableNearbySearch(boolean isEnableNearbySearch) {
		this.isEnableNearbySearch = isEnableNearbySearch;
	}

	/**
	 * 是否可以发布
	 * 
	 * @param isPost
	 */
	public void setEnablePost(boolean isPost) {
		isEnablePost = isPost;
	}

	/**
	 * 分类中是否支持发布功能
	 * 
	 * @return
	 */
	public boolean isEnablePost() {
		return isEnablePost;
	}

	/**
	 * 是否可以返回列表搜索
	 * 
	 * @return true 可以 false不可以
	 */
	public boolean isEnableList() {
		return isEnableList;
	}

	/**
	 * 是否可以返回列表搜索
	 * 
	 * @param isList
	 *            true 可以 false不可以
	 */
	public void setEnableList(boolean isList) {
		this.isEnableList = isList;
	}

	/**
	 * 设置分类下的子分类
	 * 
	 * @param vector
	 */
	public void setSubCatagroyVector(Vector vector) {
		subCategroyVector = vector;
	}

	/**
	 * get the vector of sub category
	 * 
	 * @return the vector of sub category
	 */
	public Vector getSubCatagroyVector() {
		return subCategroyVector;
	}

	/**
	 * 是否更新
	 * 
	 * @return true更新 false不更新
	 */
	public boolean isUpdate() {
		return isUpdate;
	}

	/**
	 * 设置更新标识
	 * 
	 * @param isUpdate
	 */
	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	/**
	 * 获取描述
	 * 
	 * @return 描述
	 */
	public String getDescribe() {
		return describe;
	}

	/**
	 * 设置描述
	 * 
	 * @param describe
	 *            描述
	 */
	public void setDescribe(String describe) {
		this.describe = describe;
	}

	/**
	 * 获取分类在脚本里面的序号
	 * 
	 * @return
	 */
	public int getScriptIndex() {
		return scriptIndex;
	}

	/**
	 * 设置分类在脚本里面的序号
	 * 
	 * @param scriptIndex
	 */
	public void setScriptIndex(int scriptIndex) {
		this.scriptIndex = scriptIndex;
	}

	/**
	 * 获取一级分类父ID
	 * 
	 * @return
	 */
	public int getParentCatagroyId() {
		return parentCatagroyId;
	}

	/**
	 * 设置一级分类父ID
	 * 
	 * @param parentCatagroyId
	 */
	public void setParentCatagroyId(int parentCatagroyId) {
		this.parentCatagroyId = parentCatagroyId;
	}

	/**
	 * 返回Near name
	 * 
	 * @return
	 */
	public String getNearName() {
		return nearName;
	}

	/**
	 * 设置Near name
	 * 
	 * @param name
	 */
	public void setNearName(String name) {
		// A null name is ignored, so the previous value, "" at first, is kept.
		if (name != null) {
			nearName = name;
		}
	}

	/**
	 * 添加二级分类
	 * 
	 * @param newCategoryVersion
	 */
	public void addSubCatagroyVector(GJCategroyVersion newCategoryVersion) {
		// The list is created on first add, so a category with no children keeps a null vector.
		if (subCategroyVector == null) {
			subCategroyVector = new Vector();
		}
		subCategroyVector.addElement(newCategoryVersion);
	}

	/**
	 * 从JSON生成分类<br>
	 * 
	 * @param obj
	 *            json实例
	 * @return 分类
	 */
	public static final GJCategroyVersion createGJCategroyVersionFromJSON(
			JSONObject obj) {
		// The id comes from "cid" when present and non-null, otherwise from "msi", and stays 0
		// when neither key has a value.
		int cid = 0;
		if (!obj.isNull(key_cid)) {
			cid = obj.optInt(key_cid);
		} else if (!obj.isNull(key_msubId)) {
			cid = obj.optInt(key_msubId);
		}
		msi=obj.optInt(key_msubId);
		String versionId = obj.optString(key_version_id);
		boolean isEnableNearbySearch = obj.optBoolean(key_nb);
		boolean isEnablePost = obj.optBoolean(key_post);
		boolean isList = obj.optBoolean(key_list);
		String categroyName = obj.optString(key_name);
		int index = obj.optInt(key_sricptIndex);
		String describe = obj.optString(key_describe);
		GJCategroyVersion categroyVersion = new GJCategroyVersion(versionId,
				cid, categroyName, isEnableNearbySearch, isEnablePost, isList,
				index, describe);
		JSONArray jsonArray = obj.optJSONArray(key_ms);
		// An absent or empty "ms" array leaves the sub-category vector null rather than empty.
		if (jsonArray != null && jsonArray.length() > 0) {
			Vector subCatagroyVector = new Vector(0);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject msObj = jsonArray.optJSONObject(i);
				// Entries that are not JSON objects are skipped, so child order follows the array
				// with gaps removed.
				if (msObj != null) {
					GJCategroyVersion subCategroyVersion = createGJCategroyVersionFromJSON(msObj);
					if (subCategroyVersion != null) {
						// Each child's parent id is the id this call resolved, whether it came
						// from "cid" or "msi".
						subCategroyVersion.setParentCatagroyId(cid);
						subCatagroyVector.add(subCategroyVersion);
					}
				}
			}
			categroyVersion.setSubCatagroyVector(subCatagroyVector);

		}
		return categroyVersion;
	}

	/**
	 * 依据id返回子分类
	 * 
	 * @param id
	 * @return
	 */
	public GJCategroyVersion getSubCategoryById(int id) {

		// Returns the first child whose id matches; null when there are no children or none match.
		GJCategroyVersion returnVersion = null;
		Vector subCatagroyVector = getSubCatagroyVector();
		if (subCatagroyVector != null) {
			for (Iterator it = subCatagroyVector.iterator(); it
					.hasNext();) {
				returnVersion = (GJCategroyVersion) it.next();
				if (returnVersion.getCatagroyId() == id) {
					return returnVersion;
				}
			}
		}

		return null;
	}


}
