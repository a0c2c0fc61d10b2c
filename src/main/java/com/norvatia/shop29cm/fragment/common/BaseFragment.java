/*
 * Base support-library fragment that forwards each lifecycle callback except onDetach to a
 * matching static hook in BaseFragmentHelper, after the framework's own handling runs. Subclasses
 * share a Handler and a root view reference, and instantiate acts on that view only once something
 * has set it.
 */
package com.norvatia.shop29cm.fragment.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment.
     */
    protected final Handler handler = new Handler();
    protected View mRootView;

    /**
     * Does nothing while mRootView is null; otherwise it asks for a new layout pass and moves the
     * root view above its siblings.
     */
    public void instantiate() {
        if (mRootView != null) {
            mRootView.requestLayout();
            mRootView.bringToFront();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BaseFragmentHelper.onAttach(activity, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseFragmentHelper.onCreate(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment implementation returns null, so a subclass that does not override this
        // method has no view.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        BaseFragmentHelper.onCreateView(this);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseFragmentHelper.onStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseFragmentHelper.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseFragmentHelper.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseFragmentHelper.onStop(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseFragmentHelper.onDestroyView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseFragmentHelper.onDestroy(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
