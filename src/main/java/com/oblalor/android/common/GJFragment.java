/*
 * Base fragment that removes itself during creation while GJApplication.processGuarder is still
 * null, and offers a key hook that subclasses may override.
 */
package com.oblalor.android.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.oblalor.android.GJApplication;

public class GJFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GJApplication.processGuarder == null) {
            // Application未初始化时，移除该fragment
            FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
            trans.remove(this).commit();
        }
    }

    /**
     * Returns false by default, reporting the key as not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
