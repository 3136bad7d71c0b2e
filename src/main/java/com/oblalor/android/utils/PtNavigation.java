package com.oblalor.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.oblalor.android.activities.PtPicturesActivity;
import com.oblalor.android.activities.PtStartActivity;
import com.oblalor.android.common.GJFragment;
import com.oblalor.android.model.SLNoticeExt;
import com.oblalor.android.model.SLNoticeInfo;
import com.oblalor.android.model.SLNoticeMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Pushes fragments over the current screen and keeps them on one navigation stack, each with the
 * PtNaviBag that started it; also opens the activities the fragments lead to.
 */
public class PtNavigation {

    /** Pushed screens, the top one last. Touched on the UI thread only. */
    private static final List<PtNaviBag> sBagStack = new ArrayList<PtNaviBag>();

    /** Argument under which a pushed fragment keeps the identity of its bag across recreation. */
    private static final String BAG_KEY = "pt_navi_bag";

    /**
     * Shows a new fragment of the given class over the whole screen of the activity
     * (android.R.id.content, above the activity's own layout) and puts the bag on the stack. The
     * fragment reads the bag back with getArgBag.
     */
    public static void startFragment(FragmentActivity activity, Class<? extends Fragment> fragmentClass,
            PtNaviBag bag) {
        Bundle args = new Bundle();
        // The bag cannot go into a Bundle, so its identity hash lets a recreated fragment find it
        // again.
        args.putInt(BAG_KEY, System.identityHashCode(bag));
        Fragment fragment = Fragment.instantiate(activity, fragmentClass.getName(), args);
        bag.mActivity = activity;
        bag.mFragment = fragment;
        // The bag is on the stack before the commit, so getArgBag works as soon as the fragment is
        // created.
        sBagStack.add(bag);
        // commit is asynchronous, and it throws if the activity's state has already been saved.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, fragmentClass.getName()).commit();
    }

    /**
     * The bag the fragment was started with, or null for a fragment that was not pushed through
     * startFragment (such as a home tab).
     */
    @SuppressWarnings("unchecked")
    public static <P, R> PtNaviBag<P, R> getArgBag(Fragment fragment) {
        Bundle args = fragment.getArguments();
        for (PtNaviBag bag : sBagStack) {
            if (bag.mFragment == fragment) {
                return bag;
            }
            // The activity check keeps a recreated fragment that is not yet attached from
            // rebinding the bag.
            if (args != null && args.containsKey(BAG_KEY)
                    && args.getInt(BAG_KEY) == System.identityHashCode(bag)
                    && fragment.getActivity() != null) {
                // The fragment was recreated: follow the new instance and its activity.
                bag.mFragment = fragment;
                bag.mActivity = fragment.getActivity();
                return bag;
            }
        }
        return null;
    }

    /**
     * Removes the bag's screen and the backStep - 1 screens below it, and any screen pushed above
     * it. A bag that is no longer on the stack is left alone.
     */
    static void close(PtNaviBag bag) {
        // PtNaviBag does not override equals, so the bag is matched by identity.
        int index = sBagStack.indexOf(bag);
        if (index >= 0) {
            // For example, on the stack [A, B, C, D], closing C with backStep 2 removes D, C and
            // B. Math.max stops a large backStep at the bottom.
            removeDownTo(Math.max(0, index - (bag.getBackStep() - 1)));
        }
    }

    /**
     * Removes every pushed screen without calling any finish listener.
     */
    static void closeAll() {
        removeDownTo(0);
    }

    private static void removeDownTo(int bottom) {
        // Removing from the top down keeps the lower indices valid.
        for (int i = sBagStack.size() - 1; i >= bottom; i--) {
            PtNaviBag removed = sBagStack.remove(i);
            // The close may follow a network reply that arrives after the screen's state was
            // saved; losing the removal then only means the screen comes back.
            removed.mActivity.getSupportFragmentManager().beginTransaction()
                    .remove(removed.mFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Back for the pushed screens: the top fragment gets the Back key through its onKeyDown, then
     * its bag finishes as if its own back button was pressed. Returns false when nothing is
     * pushed, so the activity handles Back itself.
     */
    public static boolean stackBagBack() {
        if (sBagStack.isEmpty()) {
            return false;
        }
        PtNaviBag top = sBagStack.get(sBagStack.size() - 1);
        if (top.mFragment instanceof GJFragment) {
            ((GJFragment) top.mFragment).onKeyDown(KeyEvent.KEYCODE_BACK,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        // finish closes on a later UI-thread turn, so top is still on the stack when this returns.
        top.finish();
        return true;
    }

    public static void startNotice(Activity activity, Bundle bundle) {
        GJNavigation.startNotice(activity, bundle);
    }

    /**
     * Opens PtPicturesActivity with the given fragment for the logged-in user (and an employee,
     * or 0 for the user's own pictures). The result comes back to the fragment "from" under
     * requestCode.
     */
    public static void startPictures(Activity activity, Fragment from, Class<? extends Fragment> fragmentClass,
            int employeeId, int requestCode) {
        Intent intent = new Intent(activity, PtPicturesActivity.class);
        intent.putExtra("fragment_name", fragmentClass.getName());
        intent.putExtra("user_id_key", PtUtil.userId());
        intent.putExtra("employee_key", employeeId);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens what the notice points to: a web page (ACTION_WAP) in the browser, the home screen
     * (ACTION_HOME) at its first tab; any other notice is shown as a dialog with its title and
     * text.
     */
    public static void processMessage(Activity activity, SLNoticeMessage message) {
        SLNoticeInfo info = message.mNoticeInfo;
        // The type is compared as a string with the action constants. With no info, the message
        // falls through to the dialog.
        String action = info == null ? null : String.valueOf(info.type);
        String url = null;
        if (info != null) {
            url = info.url;
            // The ext_info url is used only when info.url is null or empty.
            if ((url == null || url.length() == 0) && info.ext_info != null) {
                url = info.ext_info.url;
            }
        }
        if (SLNoticeExt.ACTION_WAP.equals(action) && url != null && url.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The browser page opens in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else if (SLNoticeExt.ACTION_HOME.equals(action)) {
            Intent intent = new Intent(activity, PtStartActivity.class);
            intent.putExtra(PtStartActivity.CURRENT_ITEM, 0);
            // An existing PtStartActivity is reused and the activities above it are closed, rather
            // than a new one being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } else {
            // This also covers a web notice that has no url.
            new AlertDialog.Builder(activity).setTitle(message.title).setMessage(message.content)
                    .setPositiveButton("确定", null).show();
        }
    }
}
