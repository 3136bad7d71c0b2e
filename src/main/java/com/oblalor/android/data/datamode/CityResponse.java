/*
 * Turns the city.properties table into ordered lists of cities and group headers; each key there
 * is a group such as Hot or a letter, and each value is a comma list of name-spell-id entries.
 * parse builds the index letters, one CityEntity per entry, a search list without the hot group,
 * and one PinnedEntity per group whose mMap and mCount locate that group's rows. resaveCityInfo
 * scans the same asset for a city name and stores the matching id through GJDataHelper.
 */
package com.oblalor.android.data.datamode;

import android.content.Context;

import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.pinned.PinnedEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

/**
 * 实体数据转换格式
 */
public class CityResponse implements Serializable {

    private static final long serialVersionUID = 8942994976203848983L;

    public String[] alphabet;

    public Vector<CityEntity> cityEntities;

    public ArrayList<PinnedEntity> mPinnedEntities; //需要传递到PinnedActivity中去的数据
    public Vector<CityEntity> searchCityEntities; //得到所有非热门城市的集合，用于搜索使用

    public void parse(Properties p) {
        alphabet = new String[p.keySet().size()];
        p.keySet().toArray(alphabet);
        Arrays.sort(alphabet);

        Vector<String> alphabets = new Vector<String>(alphabet.length + 1);
        for (int i = 0; i < alphabet.length; i++) {
            alphabets.add(alphabet[i]);
        }
        // Hot is taken out of sorted order and put first, then Loc before it, so keys A, Hot, B
        // end as Loc, Hot, A, B; Hot is inserted even when the table has no such key, and its
        // value is then read below.
        alphabets.remove("Hot");
        alphabets.insertElementAt("Hot", 0);
        alphabets.insertElementAt("Loc", 0);
        alphabet = new String[alphabets.size()];
        alphabets.copyInto(alphabet);
        mPinnedEntities = new ArrayList<PinnedEntity>(alphabet.length);
        cityEntities = new Vector<CityEntity>(alphabet.length);
        searchCityEntities = new Vector<CityEntity>(alphabet.length);

        //首先添加【定位当前所在城市】
        PinnedEntity pinnedEntity = new PinnedEntity();
        pinnedEntity.mLeftName = "定位当前所在城市";
        pinnedEntity.mMidderName = "定位";
        pinnedEntity.mRightName = "定位";
        // The location row takes position 0 of the flat list, which is why index below starts at
        // 1.
        pinnedEntity.mMap = 0;
        pinnedEntity.mCount = 1;
        mPinnedEntities.add(pinnedEntity);

        int index = 1;

        // Starting at 1 skips Loc, which has no value; every later key must map to a value, or
        // value.split fails.
        for (int i = 1; i < alphabets.size(); i++) {
            String key = alphabets.elementAt(i);
            String value = p.getProperty(key);
            PinnedEntity pe = new PinnedEntity(); //将需要传递到PinnedActivity中的数据保存到pe

            // mMap is where this group starts in the flat list counted with the location row: a
            // Hot group of 3 cities gets mMap 1 and moves index to 4, so the next group gets mMap
            // 4.
            pe.mMap = index;

            String[] b = value.split(",");
            int count = 0;
            for (String s : b) {
                index++;
                count++;
                // Each entry needs at least three dash parts (name, spell name and id), or tmp[1]
                // or tmp[2] throws ArrayIndexOutOfBoundsException.
                String[] tmp = s.split("-");
                CityEntity cityEntity = new CityEntity();
                cityEntity.cityName = tmp[0];
                cityEntity.spellName = tmp[1];
                cityEntity.cityId = tmp[2];
                // Hot cities go only into cityEntities, so searchCityEntities holds just the
                // letter groups, whose cityTitle is the key itself.
                if (key.equals("Hot")) {
                    cityEntity.cityTitle = "热门城市";
                } else {
                    cityEntity.cityTitle = key;
                    //将非热门城市添加到search集合
                    searchCityEntities.add(cityEntity);
                }
                cityEntities.add(cityEntity);
            }

            if (key.equals("Hot")) {
                pe.mLeftName = "热门城市";
                pe.mMidderName = "热门";
                pe.mRightName = "热门";
            } else {
                pe.mLeftName = key;
                pe.mMidderName = key;
                pe.mRightName = key;
            }
            pe.mCount = count;
            mPinnedEntities.add(pe);


            // split always yields at least one part, so the last element is this group's final
            // city; clearing its flag drops the line under each group's last row.
            CityEntity entity = cityEntities.elementAt(cityEntities.size() - 1);
            entity.isShowLine = false;
        }
    }

    public static void resaveCityInfo(Context context, Cityinfor cityInfor) {
        Properties p = new Properties();
        try {
            // Keys are read in the set's unsorted order; only the name part is compared, and on a
            // match cityInfor gets the third dash part as its id.
            InputStream ins = context.getAssets().open("city.properties");
            p.load(ins);
            String[] key = new String[p.keySet().size()];
            p.keySet().toArray(key);
            Vector<String> alphabets = new Vector<String>(key.length + 1);
            for (int i = 0; i < key.length; i++) {
                alphabets.add(key[i]);
            }

            // Starts at 0, so every key from the unsorted key set is searched.
            for (int i = 0; i < alphabets.size(); i++) {
                String k = alphabets.elementAt(i);
                String value = p.getProperty(k);
                String[] b = value.split(",");
                for (String s : b) {
                    String[] tmp = s.split("-");
                    CityEntity cityEntity = new CityEntity();
                    cityEntity.cityName = tmp[0];
                    if (cityEntity.cityName.equals(cityInfor.cityName)) {
                        cityInfor.cityId = tmp[2];
                        GJDataHelper.saveCurrentCityInfo(context, cityInfor);
                        // break leaves only the inner loop, so scanning goes on through the other
                        // keys, and a name listed under both Hot and its letter is saved once per
                        // match.
                        break;
                    }
                }
            }

        } catch (IOException e) {
        }

    }
}
