package com.torvono.earlylearningacademy.popups;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.utils.Logger;

/**
 * Dialog shell that hosts any content fragment inside contentFragmentContainer, full-screen on a
 * transparent window.
 */
public class PopupFragment extends DialogFragment {

    private static final String TAG = PopupFragment.class.getName();

    private FrameLayout contentFragmentContainer;

    private OnPopupCreatedListener onPopupCreatedListener;

    public interface OnPopupCreatedListener {
        void onPopupCreated();
    }

    public PopupFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.popup_fragment, container, false);
        // Stays null until the view is created, and replaceFragment and setPopupLayoutParams
        // depend on it.
        contentFragmentContainer = (FrameLayout) view.findViewById(R.id.contentFragmentContainer);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The window is configured before the listener runs, so the listener sees the final window
        // setup.
        afterViewsData();

        if (onPopupCreatedListener != null) {
            onPopupCreatedListener.onPopupCreated();
        }
    }

    /**
     * Window features must be requested before the dialog's content is set, which DialogFragment
     * does after the view is created.
     */
    private void afterViewsData() {
        // Remove black header bar
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The fragment found under this tag must be a DialogFragment, or the cast throws.
        DialogFragment currentPopup = (DialogFragment) manager.findFragmentByTag(tag);

        // At most one popup per tag: an existing one is dismissed before this one is shown.
        if (currentPopup == null) {
            super.show(manager, tag);
        } else {
            currentPopup.dismiss();
            super.show(manager, tag);
        }
    }

    /**
     * The purpose of this method is to populate the contentFrameLayout with the desired content fragment.
     *
     * @param fragment the desired content to place inside the popup
     */
    public void replaceFragment(Fragment fragment) {
        try {
            // getActivity() is null before attach or after detach. The resulting exception is
            // caught below, so the call does nothing.
            if(!getActivity().isFinishing()) {
                Logger.d(TAG, "--is fragment null: " + (fragment == null));
                Logger.d(TAG, "--is contentFragmentContainer null: " + (contentFragmentContainer == null));
                FragmentTransaction transaction =  getChildFragmentManager().beginTransaction();
                // Zero animations, so the content swaps instantly.
                transaction.setCustomAnimations(0, 0);
                transaction.replace(contentFragmentContainer.getId(), fragment);
                // commit is asynchronous, so the child fragment is added on a later main-thread
                // pass.
                transaction.commit();
            }
        }catch (Exception e) {
            Logger.e(TAG, "Popup error: " + e);
        }
    }

    /**
     * The purpose of this method is to set the width and height of the FrameLayout that the fragment is being placed onto.
     *
     * @param width width used to create a major axis for the bounds of the popup. Allows for many different values accepted. For best results, use a {@link ViewGroup.LayoutParams LayoutParams} value.
     * @param height height used to create a major axis for the bounds of the popup. Allows for many different values accepted. For best results, use a {@link ViewGroup.LayoutParams LayoutParams} value.
     */
    public void setPopupLayoutParams(int width, int height) {
        // Needs a created view. Before that, contentFragmentContainer is null and the error is
        // only logged.
        try {
            if (!getActivity().isFinishing()) {
                // The new params replace the old ones entirely, so any gravity or margins from the
                // layout are dropped.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                contentFragmentContainer.setLayoutParams(params);
            }
        }
        catch (Exception e) {
            Logger.e(TAG, "Popup error2: " + e);
        }
    }

    /**
    * Provides the observer binding for the PopupFragment.
    *
    * onPopupCreatedListener Listens for when the PopupFragment's view has been created.
    */
    public void setOnPopupCreatedListener(OnPopupCreatedListener onPopupCreatedListener) {
        // Only one listener is kept. A new call replaces the previous one, and null disables the
        // callback.
        this.onPopupCreatedListener = onPopupCreatedListener;
    }

    /**
    * Retrieves a FrameLayout View that the fragment is being placed on.
    *
    * @return Returns a FrameLayout View that the fragment is being placed on.
    */
    public FrameLayout getFragContainer() {
        return contentFragmentContainer;
    }
}
