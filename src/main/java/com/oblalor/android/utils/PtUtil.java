package com.oblalor.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.ClientApplication;
import com.oblalor.android.GJApplication;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.util.FileUtil;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.lib.util.ThumbnailUtil;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.model.PtBasicProfile;
import com.oblalor.android.model.PtItem;
import com.oblalor.android.model.PtServiceArea;
import com.oblalor.android.model.SLCategory;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLNoticeCacheBean;
import com.oblalor.android.model.SLNoticeMessage;
import com.oblalor.android.model.SLUser;
import com.oblalor.android.service.PtDataListener;
import com.oblalor.android.service.SLServiceClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's shared state (user, profile, city, hand-over data, start-up flags) and the helpers
 * the screens share: server reply checks, dialogs, pictures and item lists.
 */
public class PtUtil {

    /**
     * Every key in this class lives in this one preferences file, including the keys callers pass
     * to saveData and getData. A caller key named city_id or city_name would overwrite the stored
     * city.
     */
    private static final String PREFS_NAME = "PtUtil";
    private static final String KEY_CITY_ID = "city_id";
    private static final String KEY_CITY_NAME = "city_name";

    public static SLUser currentUser;
    public static PtBasicProfile profile;
    /** Objects handed from one screen to another under string keys. */
    public static Map<String, Object> globalData = new HashMap<String, Object>();
    public static PtItem mainCate;
    public static PtItem subCate;
    public static ArrayList<PtItem> areas;
    public static String updateUrl;
    public static String updateVersion;
    /**
     * True until PtLoadingActivity has run in this process; the other screens close at once
     * while it is set.
     */
    public static boolean beforeStarting = true;
    /** Set when the app is being ended; the next PtLoadingActivity then ends the process. */
    public static boolean finishing = false;
    public static boolean updateProfile = false;

    private static PtItem sCity;
    /**
     * Filled through setmUmengNames and read by getUmengName.
     */
    private static Map<Integer, String> mUmengNames = new HashMap<Integer, String>();

    /**
     * The logged-in user's numeric login id, or -1 without one (PtServiceClient leaves -1 out of
     * its requests).
     */
    public static int userId() {
        // A null user, a missing login id and an empty login id all count as no login. A loginId
        // that is not a decimal int makes parseInt throw NumberFormatException.
        if (currentUser == null || currentUser.loginId == null || currentUser.loginId.length() == 0) {
            return -1;
        }
        return Integer.parseInt(currentUser.loginId);
    }

    /** The current city's id, or -1 before a city is set. */
    public static int cityId() {
        // -1 here means "no city", the same value userId uses for "no login".
        return sCity == null ? -1 : sCity.id;
    }

    public static String cityName() {
        // Gives "" rather than null, so callers can put the result straight into text.
        return sCity == null ? "" : sCity.name;
    }

    public static PtItem getCity() {
        return sCity;
    }

    /** Makes the city current and stores it for the next start (see loadCity). */
    public static void setCity(PtItem city) {
        sCity = city;
        // commit writes before returning, so the city is on disk by the time this call ends. city
        // must not be null.
        prefs().edit().putInt(KEY_CITY_ID, city.id).putString(KEY_CITY_NAME, city.name).commit();
    }

    /** A city picked from the city list; it is also kept as GJDataHelper's current city. */
    public static void setCity(Cityinfor city) {
        GJDataHelper.saveCurrentCityInfo(GJApplication.getContext(), city);
        // city.cityId must parse as an int. Otherwise NumberFormatException is thrown after
        // GJDataHelper has already saved the city.
        setCity(new PtItem(Integer.parseInt(city.cityId), city.cityName));
    }

    /** Reads the stored city back; getCity stays null when none was ever set. */
    public static void loadCity() {
        SharedPreferences sp = prefs();
        // The stored city is rebuilt only when an id was stored; a stored name alone leaves the
        // city null.
        if (sp.contains(KEY_CITY_ID)) {
            sCity = new PtItem(sp.getInt(KEY_CITY_ID, -1), sp.getString(KEY_CITY_NAME, ""));
        } else {
            sCity = null;
        }
    }

    public static void setProfile(PtBasicProfile newProfile) {
        profile = newProfile;
    }

    /** A logged-in user the server has no profile for yet: an empty profile marked new. */
    public static void newProfile() {
        profile = new PtBasicProfile();
        profile.isNew = true;
    }

    /** Drops the profile, as for a user who is no longer logged in. */
    public static void resetProfile() {
        profile = null;
    }

    /**
     * Clears the saved login: LoginHelper's login values and the cached user, so the next start
     * goes on anonymously instead of logging in again; the user's location reporting stops.
     */
    public static void clearLogin() {
        Context context = GJApplication.getContext();
        LoginHelper.clearUserInfo(context);
        // Both the in-memory entry and the file of the same name under getFilesDir are removed.
        SLDataCore.mObjectMap.remove(SLDataCore.KEY_SLUSER_INFO);
        new File(context.getFilesDir(), SLDataCore.KEY_SLUSER_INFO).delete();
        LocManager2.getInstance().removeAllListeners();
    }

    /**
     * Ends the app: raises finishing and beforeStarting (so any screen still being created closes
     * itself and a new PtLoadingActivity ends the process), removes the pushed screens and kills
     * the process. The call returns; the caller finishes its own screen first.
     */
    public static void exit() {
        // The flags are set before anything is torn down, so a screen created during closeAll
        // already sees them.
        finishing = true;
        beforeStarting = true;
        PtNavigation.closeAll();
        Process.killProcess(Process.myPid());
    }

    public static void loadCategory(PtDataListener listener) {
        // One attempt only, with no retry.
        loadCategory(listener, 1);
    }

    /**
     * Fetches the category tree (SimpleLivesCategoryInfo), making up to tries attempts. On success
     * the list is cached as category 0 (SLDataCore.getGJCategoriesFromCacheOrFile(0)) and the
     * listener gets the SLData; otherwise it gets PtDataListener.NET_ERR. The listener is called on
     * the UI thread, so it may go on to show screens.
     */
    public static void loadCategory(final PtDataListener listener, final int tries) {
        SLServiceClient.getInstance().issueGetCategories(GJApplication.getContext(), new RequestListener() {
            @Override
            public void onHttpComplete(RequestEntry requestEntry) {
                ArrayList<SLCategory> categories = null;
                // The attempt fails unless the status is 0 and the body is a stream. A parse that
                // returns null also fails it.
                if (requestEntry != null && requestEntry.statusCode == 0
                        && requestEntry.userData instanceof InputStream) {
                    categories = GJJsonParser.parserGJCategories((InputStream) requestEntry.userData);
                }
                // Each retry is issued from inside the failed request's callback, so attempts run
                // one after another. With tries = 3 there are at most three requests, and only the
                // last outcome reaches the listener. A tries of 0 or less acts like 1.
                if (categories == null && tries > 1) {
                    loadCategory(listener, tries - 1);
                    return;
                }
                final Object result;
                if (categories != null) {
                    SLData<SLCategory> data = new SLData<SLCategory>();
                    data.mDataList = categories;
                    // The cache is saved before the listener is posted, so the listener can
                    // already read the categories from the cache.
                    SLDataCore.saveGJCategories(data, 0);
                    result = data;
                } else {
                    result = PtDataListener.NET_ERR;
                }
                // onHttpComplete may run off the UI thread, so the result is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDataArrived(result);
                    }
                });
            }
        }, new HashMap<String, String>());
    }

    /**
     * Unread notices: the application's notice counter, set up from the cached notices the first
     * time.
     */
    public static int getUnreadMsgCount() {
        SLNoticeCacheBean bean = ClientApplication.getApp().getNoticeBean();
        // The bean stays null until notices have been cached once. It is read again after
        // GUtil.setCacheBean has set it up from the cached list.
        if (bean == null) {
            SLData<SLNoticeMessage> data = SLDataCore.getNoticeMessages();
            // With no cached notices the count is 0 and the bean stays unset, so a later call
            // tries again.
            if (data == null || data.mDataList == null) {
                return 0;
            }
            GUtil.setCacheBean(data.mDataList);
            bean = ClientApplication.getApp().getNoticeBean();
        }
        return bean.getCount();
    }

    /**
     * The stored value, or the literal "" (the same object every time) when nothing is stored.
     */
    public static String getData(String key) {
        String value = prefs().getString(key, null);
        // An empty stored value and a missing key both return "".
        if (value == null || value.length() == 0) {
            return "";
        }
        return value;
    }

    public static void saveData(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    private static SharedPreferences prefs() {
        return GJApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True for a server reply with status 0 (number or string). Otherwise the error is shown as a
     * toast (errMessage and errDetail, or the network error text for NET_ERR) and false is
     * returned. May be called on any thread.
     */
    public static boolean isOK(Context context, Object reply) {
        if (reply instanceof JSONObject) {
            JSONObject json = (JSONObject) reply;
            // optString turns a numeric 0 into "0", so both the number and the string pass. A
            // missing status reads as "" and fails.
            if ("0".equals(json.optString("status"))) {
                return true;
            }
            // When the reply has neither errMessage nor errDetail, only the prefix is shown.
            toast("出错了:" + json.optString("errMessage") + json.optString("errDetail"));
        } else {
            // Any reply that is not a JSONObject counts as a network error, including null and
            // PtDataListener.NET_ERR. context is used only to look up this text.
            toast(context.getString(R.string.pt_net_error));
        }
        return false;
    }

    /**
     * True for a login reply that carries a LoginId and no error status (the status may be left
     * out); otherwise the error is shown and false is returned.
     */
    public static boolean isLoginOK(Activity activity, JSONObject json) {
        // Unlike isOK, a missing status defaults to "0". Here the LoginId check is what rejects an
        // empty reply.
        if ("0".equals(json.optString("status", "0")) && json.optString("LoginId").length() > 0) {
            return true;
        }
        String error = json.optString("errMessage") + json.optString("errDetail");
        // When the reply names no error, a fixed login-error text is shown instead.
        toast(error.length() > 0 ? "出错了:" + error : "登录错误");
        return false;
    }

    /** GUtil.showToast, posted to the UI thread since replies arrive on network threads. */
    private static void toast(final String text) {
        // Posting to the main looper is what lets isOK and isLoginOK be called from network
        // threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GUtil.showToast(text);
            }
        });
    }

    public static void bindClick(Activity activity, View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            // Every id must name a view in the activity. Otherwise findViewById returns null and
            // this line throws.
            activity.findViewById(id).setOnClickListener(listener);
        }
    }

    public static void bindClick(View view, View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * A list of texts to pick from; the listener gets the index of the tapped one as an Integer.
     */
    public static void showChooser(Activity activity, String title, String[] items,
            final PtDataListener listener) {
        ListAdapter adapter = new ArrayAdapter<String>(activity, R.layout.pt_select_item,
                R.id.pt_select_item, items);
        showChooser(activity, title, adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the 0-based index into items.
                listener.onDataArrived(Integer.valueOf(position));
            }
        });
    }

    /**
     * A titled list dialog (layout pt_chooser). A tap closes it before the listener runs, so the
     * listener may open the next chooser.
     */
    public static void showChooser(Activity activity, String title, ListAdapter adapter,
            final AdapterView.OnItemClickListener listener) {
        final Dialog dialog = getCustomDialog(activity, R.layout.pt_chooser);
        ((TextView) dialog.findViewById(R.id.pt_title)).setText(title);
        ListView list = (ListView) dialog.findViewById(R.id.pt_select_lv);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        dialog.show();
    }

    /**
     * A message with an OK button (layout pt_alert). The dialog can only be left through OK, which
     * closes it and then calls the listener, if there is one.
     */
    public static void showAlert(Activity activity, String message, final View.OnClickListener listener) {
        final Dialog dialog = getCustomDialog(activity, R.layout.pt_alert);
        // Back and outside taps do not close it, so the dialog only closes through OK and the
        // listener always runs.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.pt_message)).setText(message);
        dialog.findViewById(R.id.pt_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks to confirm (layout pt_confirm); the listener is called only for OK, with Boolean.TRUE.
     */
    public static void showConfirm(Activity activity, String title, String message,
            final PtDataListener listener) {
        final Dialog dialog = getCustomDialog(activity, R.layout.pt_confirm);
        ((TextView) dialog.findViewById(R.id.pt_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.pt_message)).setText(message);
        dialog.findViewById(R.id.pt_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel calls nothing, so the listener never hears of a cancel.
                listener.onDataArrived(Boolean.TRUE);
            }
        });
        dialog.findViewById(R.id.pt_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks for a reason (layout pt_report). OK hands the typed text to the listener, cancel hands
     * it "", which the callers take as no report.
     */
    public static void showReportDialog(Activity activity, String title, final PtDataListener listener) {
        final Dialog dialog = getCustomDialog(activity, R.layout.pt_report);
        ((TextView) dialog.findViewById(R.id.pt_title)).setText(title);
        final EditText reason = (EditText) dialog.findViewById(R.id.pt_edit_text);
        dialog.findViewById(R.id.pt_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The text is trimmed, so a reason of only spaces arrives as "", the same as
                // cancel.
                listener.onDataArrived(reason.getText().toString().trim());
            }
        });
        dialog.findViewById(R.id.pt_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDataArrived("");
            }
        });
        dialog.show();
    }

    public static Dialog getCustomDialog(Context context, int layoutId) {
        return GJNavigation.getCustomDialog(context, layoutId);
    }

    /**
     * The picture a camera returned: the file it wrote to when that exists, otherwise the picture
     * the result Intent points to, otherwise its thumbnail saved to a cache file. The picture is
     * shown in preview when one is given. Returns a file Uri, or null when there is no picture.
     */
    public static Uri getImage(Activity activity, File file, ImageView preview, Intent data) {
        Uri uri = null;
        // An empty file counts as no picture, and the Intent is tried instead.
        if (file != null && file.exists() && file.length() > 0) {
            uri = Uri.fromFile(file);
        } else if (data != null) {
            String path = getImgPath(activity, data);
            if (path != null && path.length() > 0) {
                uri = Uri.fromFile(new File(path));
            } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                // The timestamp in the name keeps earlier thumbnails from being overwritten. These
                // files are left in the cache directory.
                File thumbnail = new File(activity.getCacheDir(), "temp." + System.currentTimeMillis() + ".jpeg");
                // JPEG quality 90 on the 0–100 scale.
                if (saveJpeg((Bitmap) data.getExtras().get("data"), thumbnail.getAbsolutePath(), 90)) {
                    uri = Uri.fromFile(thumbnail);
                }
            }
        }
        if (uri != null && preview != null) {
            // The preview is decoded to fit 800 x 800, not at the picture's full size.
            Bitmap bitmap = getBitmapByUri(activity, uri, 800, 800);
            if (bitmap != null) {
                preview.setImageBitmap(bitmap);
            }
        }
        return uri;
    }

    /**
     * The file path of the picture a picker returned, or null when there is none.
     */
    public static String getImgPath(Activity activity, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        return FileUtil.getMediaRealPath(activity, data.getData());
    }

    /**
     * Writes the picture at src to dst as a JPEG of the given quality, scaled down to fit
     * maxWidth x maxHeight. Returns the path written (dst), or null when src could not be read or
     * dst not written.
     */
    public static String shrinkImage(Context context, String src, String dst, int maxWidth, int maxHeight,
            int quality) {
        Bitmap bitmap = getBitmapByUri(context, Uri.fromFile(new File(src)), maxWidth, maxHeight);
        // Returns null both when src cannot be read and when the JPEG cannot be written.
        if (bitmap == null || !saveJpeg(bitmap, dst, quality)) {
            return null;
        }
        return dst;
    }

    private static boolean saveJpeg(Bitmap bitmap, String path, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // When compress returns false, false is returned too. The stream is closed in finally
            // on every path.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtil.closeStream(out);
        }
    }

    /**
     * The picture scaled down to fit maxWidth x maxHeight, or null when it can't be read.
     */
    public static Bitmap getBitmapByUri(Context context, Uri uri, int maxWidth, int maxHeight) {
        return ThumbnailUtil.scaleBitmap(uri, context.getContentResolver(), maxWidth, maxHeight,
                context.getResources().getDisplayMetrics().density);
    }

    /**
     * A folder on external storage where the camera can write pictures, or null when external
     * storage is not available.
     */
    public static String getTempDir() {
        if (!FileUtil.sdcardAvailable()) {
            return null;
        }
        String path = FileUtil.getPathSDCardFirst(GJApplication.getContext(), "temp");
        FileUtil.createDir(path);
        // The folder is checked again after createDir, so a folder that could not be made gives
        // null.
        return new File(path).isDirectory() ? path : null;
    }

    public static int apiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Items for the cached categories (SLCategory): id, title, and the sub-categories as
     * subItems.
     */
    public static ArrayList<PtItem> getPtItemList(ArrayList categories) {
        ArrayList<PtItem> items = new ArrayList<PtItem>();
        // Every element must be an SLCategory, or a ClassCastException is thrown.
        for (Object category : categories) {
            items.add(toPtItem((SLCategory) category));
        }
        return items;
    }

    /**
     * As getPtItemList(categories), with the category currentId marked as the current one in its
     * text.
     */
    public static ArrayList<PtItem> getPtItemList(ArrayList categories, int currentId) {
        ArrayList<PtItem> items = getPtItemList(categories);
        for (PtItem item : items) {
            if (item.id == currentId) {
                // The items are new objects, so the cached category titles are left unchanged. If
                // no item has currentId, no name changes.
                item.name = item.name + "（当前）";
            }
        }
        return items;
    }

    private static PtItem toPtItem(SLCategory category) {
        // Category and sub-category ids must be decimal strings, and category.items must not be
        // null.
        PtItem item = new PtItem(Integer.parseInt(category.id), category.title);
        item.subItems = new ArrayList<PtItem>();
        for (SLCategory sub : category.items) {
            item.subItems.add(new PtItem(Integer.parseInt(sub.id), sub.title));
        }
        return item;
    }

    /**
     * Items for the service areas PtServiceClient.getServiceArea delivered (PtServiceArea): the
     * districts, each with its streets as subItems.
     */
    public static List<PtItem> getScope(ArrayList<?> serviceAreas) {
        List<PtItem> items = new ArrayList<PtItem>();
        for (Object object : serviceAreas) {
            PtServiceArea district = (PtServiceArea) object;
            PtItem item = new PtItem(district.id, district.name);
            // A district without streets keeps subItems as null, not an empty list.
            if (district.street != null) {
                item.subItems = new ArrayList<PtItem>();
                for (PtServiceArea street : district.street) {
                    item.subItems.add(new PtItem(street.id, street.name));
                }
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Items from a raw text resource with one "id,name" line per item.
     */
    public static List<PtItem> parseEntries(Context context, int rawId) {
        List<PtItem> items = new ArrayList<PtItem>();
        for (String line : readLines(context, rawId)) {
            // Blank and whitespace-only lines are skipped.
            if (line.trim().length() > 0) {
                items.add(parseItem(line));
            }
        }
        return items;
    }

    /**
     * Car brands with their series from a raw text resource: a brand is an "id,name" line, and
     * the "id,name" lines indented under it (tab or spaces) are its series.
     */
    public static List<PtItem> parseCars(Context context, int rawId) {
        List<PtItem> brands = new ArrayList<PtItem>();
        PtItem brand = null;
        for (String line : readLines(context, rawId)) {
            if (line.trim().length() == 0) {
                continue;
            }
            // A line that starts with whitespace is a series of the latest brand, so the first
            // non-blank line must be a brand.
            if (Character.isWhitespace(line.charAt(0))) {
                brand.subItems.add(parseItem(line));
            } else {
                brand = parseItem(line);
                brand.subItems = new ArrayList<PtItem>();
                brands.add(brand);
            }
        }
        return brands;
    }

    private static String[] readLines(Context context, int rawId) {
        String text = StreamUtil.getStringFromInputStream(context.getResources().openRawResource(rawId));
        // Splits on LF or CRLF, so resources with either line ending give the same lines.
        return text.split("\r?\n");
    }

    private static PtItem parseItem(String line) {
        String trimmed = line.trim();
        // Only the first comma splits the line: "12,A,B" gives id 12 and name "A,B". A line with
        // no comma makes substring throw, and a non-numeric id makes parseInt throw.
        int comma = trimmed.indexOf(',');
        return new PtItem(Integer.parseInt(trimmed.substring(0, comma).trim()),
                trimmed.substring(comma + 1).trim());
    }

    public static void addUmengEventForJiehuo(String eventId) {
        Utils.addUmengEventForJiehuo(GJApplication.getContext(), eventId);
    }

    /** The statistics name of a category (its statSign), or its id when none is known. */
    public static String getUmengName(int categoryId) {
        String name = mUmengNames.get(categoryId);
        // An id with no known name falls back to the id as text, for example 42 gives "42".
        return name == null ? String.valueOf(categoryId) : name;
    }

    public static void setmUmengNames(int categoryId, String name) {
        mUmengNames.put(categoryId, name);
    }
}
