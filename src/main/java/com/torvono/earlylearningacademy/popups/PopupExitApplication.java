package com.torvono.earlylearningacademy.popups;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;

/**
 * The Class PopupExitApplication.
 */
public class PopupExitApplication extends PopupDialogFragment {
    /**
     * The Constant TAG.
     */
    private static final String TAG = PopupSwitchUser.class.getName();

    /**
     * The m ok button.
     */
    public Button mOkButton;

    /**
     * The m cancel button.
     */
    public Button mCancelButton;

    /**
    * Instantiates a new popup exit application.
    */
    // Empty constructor is required for DialogFragment
    // Make sure not to add arguments to the constructor
    // Use `newInstance` instead as shown below
    public PopupExitApplication() {
    }

    /**
     * A new instance for fragment PopupExitApplication.
     *
     * @return the popup exit application
     */
    public static PopupExitApplication newInstance() {
        // No arguments are set, so a recreated fragment rebuilds everything from resources in
        // onCreateView.
        PopupExitApplication frag = new PopupExitApplication();

        return frag;
    }

    /**
     * On create view.
     *
     * @param inflater
     *          the inflater
     * @param container
     *          the container
     * @param savedInstanceState
     *          the saved instance state
     * @return the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with attachToParent false because the dialog attaches the returned view itself.
        View v = inflater.inflate(
                R.layout.popup_exit_application,
                container,
                false);

        // OK Button
        mOkButton = (Button) v.findViewById(R.id.okButton);
        mOkButton.setText(R.string.affirm);
        // Confirming exits the whole application directly. The popup is not dismissed first.
        mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalleRelApplication.exitApplication();
                }
             });

        // Cancel Button
        mCancelButton = (Button) v.findViewById(R.id.cancelButton);
        mCancelButton.setText(R.string.cancel);
        // Cancel only dismisses the popup and leaves the application running.
        mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        // Exit Application Title
        TextView exitAppTitle = (TextView) v.findViewById(R.id.exitAppTitle);
        exitAppTitle.setText(R.string.exit);

        // Exit Application body
        TextView exitAppBody = (TextView) v.findViewById(R.id.exitAppBody);
        exitAppBody.setText(R.string.are_you_sure_exit);

        return v;
    }

    /**
     * Show.
     *
     * @param manager
     *          the manager
     * @param tag
     *          the tag
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // The caller's tag is ignored. The popup is always registered under TAG, so every caller
        // shares one tag.
        super.show(manager, TAG);
    }
}
