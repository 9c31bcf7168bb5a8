/*
 * Confirms that an item was added to favourites and offers two ways out. OK only dismisses the
 * popup. "Go to favorites" dismisses it, hides the ticket machine on the host and swaps the host's
 * content fragment. Demo accounts get a LimitedParentFragment, and all other accounts get a
 * WebFragment that loads favorites_url. The host activity must be a GenericShellActivity, or the
 * casts in that handler throw ClassCastException.
 */
package com.torvono.earlylearningacademy.popups;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.parentHome.LimitedParentFragment;
import com.torvono.earlylearningacademy.web.WebFragment;

public class PopupAddedToFavorites extends PopupDialogFragment {

    private static final String TAG = PopupAddedToFavorites.class.getSimpleName();
    private Button okButton;
    private Button goToFavorites;

    /**
     * Takes no arguments, so there is nothing to restore when the system recreates it.
     */
    public static PopupAddedToFavorites newInstance() {
        PopupAddedToFavorites frag = new PopupAddedToFavorites();

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.popup_added_to_favorites, container, false);

        // Button labels are set in code from string resources, overriding whatever the layout
        // holds.
        okButton = (Button) rootView.findViewById(R.id.okButton);
        okButton.setText(R.string.affirm);
        goToFavorites = (Button) rootView.findViewById(R.id.goToFavorites);
        goToFavorites.setText(R.string.ticket_machine_go_to_favorites);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        goToFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((GenericShellActivity) getActivity()).hideTicketMachine();
                // The demo check reads the master account from the SessionController singleton at
                // click time, not when the popup opened.
                if(SessionController.getInstance().getMasterAccountUser().isDemoAccount()){
                    ((GenericShellActivity) getActivity()).replaceContentFragment(new LimitedParentFragment());
                } else {
                    ((GenericShellActivity) getActivity()).replaceContentFragment(
                            WebFragment.builder().initUrl(getString(R.string.favorites_url)).build()
                    );

                }
            }
        });

        ((TextView) rootView.findViewById(R.id.favoritesTitle)).setText(R.string.popup_favorites_title);
        ((TextView) rootView.findViewById(R.id.favoritesBody)).setText(R.string.popup_favorites_body);

        return rootView;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Replaces the caller's tag with the simple class name, so the tag argument has no effect.
        super.show(manager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
