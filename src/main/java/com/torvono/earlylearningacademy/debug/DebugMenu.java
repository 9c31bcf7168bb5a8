/*
 * Builds a debug panel from the debug_menu layout whose editable fields start out holding the
 * current Config values (host, default email and password, JS hash, go-to URL, verbose flag). Save
 * writes each field to shared preferences under qa_ keys, has Config reload them, then navigates
 * to the intro screen. Go either posts a numeric CID to a server endpoint and opens the URL it
 * returns, or opens the typed URL directly. Both Go paths end in openUri, which wraps the URL in
 * an aofl deep link and fires a view intent. Every constructor calls init, so all view fields are
 * bound before any listener can run.
 */
package com.torvono.earlylearningacademy.debug;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class DebugMenu extends FrameLayout {
    private static final String TAG = DebugMenu.class.getSimpleName();

    private Button go;
    private Button save;
    private EditText sandbox;
    private EditText email;
    private EditText password;
    private EditText debugJSHash;
    private EditText goToUrl;
    private EditText goToCID;
    private CheckedTextView verboseErrorMessaging;


    /**
     * Kept from init for reading string resources and starting activities later, in requestCidUrl
     * and openUri.
     */
    private Context mContext;


    public DebugMenu(Context context) {
        super(context);
        init(context);
    }

    public DebugMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DebugMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this FrameLayout; the
     * findViewById calls below depend on that, so inflation must come first.
     */
    private void init(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.debug_menu, this, true);

        mContext = context;


        // Assign views to variables
        sandbox = (EditText) findViewById(R.id.sandbox);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        debugJSHash = (EditText) findViewById(R.id.debugJSHash);
        goToUrl = (EditText) findViewById(R.id.goToUrl);
        goToCID = (EditText) findViewById(R.id.goToCID);
        verboseErrorMessaging = (CheckedTextView) findViewById(R.id.verboseMessaging);

        // The check state starts from Config but only changes locally on toggle; it reaches
        // preferences only when Save is pressed.
        verboseErrorMessaging.setChecked(Config.getInstance().isDebugVerboseMessaging());

        // Set event listeners
        verboseErrorMessaging.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckedTextView does not flip its own state on click, so the listener toggles
                // it.
                verboseErrorMessaging.toggle();
            }
        });

        // Initialize the interface with values from Config
        sandbox.setText(Config.getInstance().getHost());
        email.setText(Config.getInstance().getDefaultEmail());
        password.setText(Config.getInstance().getDefaultPassword());
        debugJSHash.setText(Config.getInstance().getDebugJSHash());
        goToUrl.setText(Config.getInstance().getDefaultGoToUrl());


        // Display version and app information
        String appVersion =
                String.format("BUILD %s --v%s", Config.getInstance().getDebugBuildDate(),
                        CalleRelApplication.appVersion);
        ((TextView) this.findViewById(R.id.appVersion))
                .setText(appVersion);
        ((TextView) this.findViewById(R.id.currentSandbox))
                .setText(Config.getInstance().getHost());


        go = (Button) findViewById(R.id.go);
        go.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String cid = goToCID.getText().toString();
                String uri = goToUrl.getText().toString();

                // The CID wins when it is a valid integer: cid "42" with any URL sends a request,
                // cid "abc" falls through to the URL, and both empty does nothing.
                if (!Utils.isEmpty(cid) && Utils.isValidInt(cid)) {
                    requestCidUrl(cid);
                }
                else if (!Utils.isEmpty(uri)) {
                    openUri(uri);
                }
            }
        });

        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings are saved and Config reloaded before navigating, so the intro screen
                // sees the new values.
                saveSettings(context);
                NavigationHelper.gotoIntro(context);
            }
        });

        // Inside DebugActivity the CID shortcut is hidden
        if (context instanceof DebugActivity) {
            findViewById(R.id.cidContainer).setVisibility(View.GONE);
        }
    }

    private void requestCidUrl(final String cid) {

        // The endpoint path comes from the getCidLink string resource, turned into a full URL by
        // Config and then passed through withInternationalCookie.
        String requestUrl = Utils.withInternationalCookie(
                Config.getInstance().constructUrl(mContext.getString(R.string.getCidLink)));

        Logger.d(TAG, "requestUrl: " + requestUrl);

        // The CID goes as a POST form parameter via getParams; the response body is treated as the
        // target URL and handed to openUri. On an error response nothing happens.
        StringRequest cidRequest = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        openUri(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("cid", cid);

                return params;
            }
        };

        // Volley sends the request asynchronously and calls the listener later, so Go returns at
        // once.
        VolleySingleton.getInstance().getRequestQueue().add(cidRequest);
    }

    private void openUri(String shortUri) {
        // Encoding the whole URL keeps its own ?, = and & characters from merging into the outer
        // url query parameter; for example "page?id=1" becomes "page%3Fid%3D1".
        shortUri = Uri.encode(shortUri);
        String uri = Utils.formatAoflUrl("aofl://callerel" + ".com/MainActivity?url="
                + shortUri + "#"
                + ".web.WebFragment");
        // The link is handed to whichever activity handles this URI, via ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        mContext.startActivity(intent);
    }

    /**
     * Stores settings entered in the debug menu in shared preferences
     */
    private void saveSettings(Context context) {

        // Uses the application context rather than the passed one, with the default preferences
        // file.
        SharedPref prefs = new SharedPref(
                CalleRelApplication.getInstance().getApplicationContext(),
                SharedPref.DEFAULT_FILE);

        // Each field is stored exactly as typed, empty strings included.
        String newSandbox = sandbox.getText().toString();

        String newEmail = email.getText().toString();
        String newPassword = password.getText().toString();

        String newDebugJSHash = debugJSHash.getText().toString();

        String newGoToUrl = goToUrl.getText().toString();

        prefs.setPref("qa_sandbox", newSandbox);
        prefs.setPref("qa_email", newEmail);
        prefs.setPref("qa_password", newPassword);
        prefs.setPref("qa_debug_js_hash", newDebugJSHash);
        prefs.setPref("qa_go_to_url", newGoToUrl);

        // The flag is stored as "1" when checked and as an empty string otherwise.
        prefs.setPref("qa_verbose_messaging", verboseErrorMessaging.isChecked() ? "1" : "");

        // Reloads Config from the values just written so the in-memory settings match preferences.
        Config.getInstance().updateSettingsFromSharedPreferences();
    }

}
