/*
 * Asks the user to rate the app in its store through three choices: rate, no thanks and later.
 * Each button sets one flag and dismisses the popup. onDismiss then posts a "rateapp" result
 * carrying the rated and noshow flags and logs a link click named after the chosen flag. The
 * dialog width is fixed from a dimension resource on each resume, and the height wraps its
 * content.
 */
package com.torvono.earlylearningacademy.popups;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.gui.ABCButton;
import com.torvono.earlylearningacademy.gui.ABCRelativeLayout;
import com.torvono.earlylearningacademy.utils.MarketHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupAppRate extends PopupDialogFragment {

    private static final String TAG = PopupAppRate.class.getSimpleName();
    /**
     * Each button sets exactly one flag; leaving by back or outside touch sets none, and the
     * result then reports rated 0 and noshow 0.
     */
    private boolean isRated, isLater, isNoShow;

    public static PopupAppRate newInstance() {
        PopupAppRate frag = new PopupAppRate();
        return frag;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, TAG);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applied after super.onResume, when the dialog window exists, so it overrides the
        // window's default size each time the popup resumes.
        getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.popup_app_rate_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        submitResult();
        trackEvent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.popup_app_rate, container, false);

        ((TextView) v.findViewById(R.id.rateTitle)).setText(R.string.popup_app_rate_title);
        ((TextView) v.findViewById(R.id.rateTextView1)).setText(R.string.popup_app_rate_body1);
        // The body text's format placeholder is filled with the store name that MarketHelper gives
        // for this activity.
        String strBody2 = String.format(getString(R.string.popup_app_rate_body2), MarketHelper.getMarketName(getActivity()));
        ((TextView) v.findViewById(R.id.rateTextView2)).setText(strBody2);

        String s = getString(R.string.popup_app_rate_rate);
        // A "#" splits the label into an enlarged part and a bold part. For "Rate#now", index is
        // 4, s becomes "Ratenow", "Rate" is drawn 1.4 times larger and "now" bold. A missing or
        // leading "#" gives an index of -1 or 0, and the label is left as the layout sets it.
        int index = s.indexOf("#");
        if (index > 0) {
            s = s.replace("#", "");

            SpannableString strRateBtn = new SpannableString(s);
            strRateBtn.setSpan(new RelativeSizeSpan(1.4f), 0, index, 0);
            strRateBtn.setSpan(new StyleSpan(Typeface.BOLD), index, s.length(), 0);

            ((TextView) v.findViewById(R.id.rateButtonText)).setText(strRateBtn);
        }

        ABCRelativeLayout rateButton = (ABCRelativeLayout) v.findViewById(R.id.rateButton);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is null when MarketHelper finds none; isRated then stays false but
                // the popup still dismisses.
                Intent i = MarketHelper.getMarketIntent(getActivity());
                if (i != null) {
                    startActivity(i);
                    isRated = true;
                }

                dismiss();
            }
        });

        ABCButton noButton = (ABCButton) v.findViewById(R.id.noButton);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // noshow is reported to the server so it can stop offering this popup; isLater
                // alone is never sent.
                isNoShow = true;
                dismiss();
            }
        });

        ABCButton laterButton = (ABCButton) v.findViewById(R.id.laterButton);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLater = true;
                dismiss();
            }
        });
        return v;
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics();

        Event event = new Event("native member::native system message::native informative::native rate app pop");
        event.addContextData(Event.FIELD_TALEND_URL, "@mobileApp:rateAppPopup");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    protected boolean isTrackable() {
        return true;
    }

    private void submitResult() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("timestamp", System.currentTimeMillis() / 1000);
            // "Later" and a plain back dismissal produce the same payload here, rated 0 and noshow
            // 0; only trackEvent tells them apart.
            jObj.put("rated", isRated ? 1 : 0);
            jObj.put("noshow", isNoShow ? 1 : 0);
        } catch (JSONException ex) {
        }
        sendPopupResponse("rateapp", jObj);
    }

    private void trackEvent() {
        StringBuilder linkname = new StringBuilder("native mobile app:native rate app:");

        // If several flags were somehow set, rated wins over no thanks, which wins over later;
        // with none set, only the bare prefix is logged.
        if(isRated) {
            linkname.append("native rate five stars:android");
        } else if(isNoShow) {
            linkname.append("native no thanks:android");
        } else if(isLater) {
            linkname.append("native remind me later:android");
        }

        AnalyticsController.trackLinkClick(linkname.toString());
    }
}
