package com.torvono.earlylearningacademy.web;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;

/**
 * Adjusts the web content layout when the soft keyboard is shown or hidden,
 * either by shifting the content margins or by resizing its height.
 */
public class AndroidBug5497Workaround {

    // bottom margins for the content
    private static float yOffset = 0;
    private static float pageScale;
    /**
     * Static, so the value from the latest assistActivity call applies to every instance.
     */
    private static boolean injectKeyboardJS = false;
    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    private static final String TAG = AndroidBug5497Workaround.class.getName();
    private final Activity activity;
    private final WebView webview;
    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private int origTopMargin;
    private int origBottomMargin;

    public static void assistActivity(Activity activity, boolean injectKeyboardJS) {
        // No reference is kept here. The instance stays reachable through the global-layout
        // listener registered in the constructor.
        new AndroidBug5497Workaround(activity);
        AndroidBug5497Workaround.injectKeyboardJS = injectKeyboardJS;
    }

    private AndroidBug5497Workaround(Activity activity) {
        this.activity = activity;
        // Falls back to the popup fragment's container when the activity has no webFragment view.
        FrameLayout content = (FrameLayout) activity.findViewById(R.id.webFragment);
        if (content == null) {
            content = ((GenericActivity) activity).getPopupFragment().getFragContainer();
        }

        // Prefers a webView in the activity and otherwise looks inside the content container.
        WebView temp = (WebView) activity.findViewById(R.id.webView);
        if (temp == null) {
            temp = (WebView) content.findViewById(R.id.webView);
        }
        webview = temp;

        if (content != null) {
            // All margin and height changes are made on this first child.
            mChildOfContent = content.getChildAt(0); // get the main layout on the fragment [child of content]
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();

            // save running margins so we can reset the view
            origTopMargin = frameLayoutParams.topMargin;
            origBottomMargin = frameLayoutParams.bottomMargin;
        }
    }

    /**
     * Runs on every global layout pass. Without injectKeyboardJS it acts only when the visible
     * height changes. With it set, it recalculates on every pass.
     */
    private void possiblyResizeChildOfContent() {
        //if pop up is showing, don't mess with resize.
        Fragment f = ((GenericActivity) activity).getCurrentFragment();
        // No adjustment while a dialog fragment's dialog is showing.
        if ((f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())) {
            Logger.v(TAG, "pop up showing skip resize");
        } else {
            String url = webview.getUrl();
            // Nothing is adjusted until the web view has a URL.
            if (!Utils.isEmpty(url)) {
                int usableHeightNow = computeUsableHeight();
                if (usableHeightNow != usableHeightPrevious || injectKeyboardJS) {
                    int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
                    // Example: root 1200 and visible 700 give a difference of 500. That is more
                    // than 1200/4 = 300, so it counts as keyboard shown.
                    int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                    int topMargin = frameLayoutParams.topMargin;

                    // if the app has rotated or keyboard shown...
                    if (heightDifference > (usableHeightSansKeyboard / 4)) {
                        // ...shift the content by margins or shrink its height by the difference
                        if (injectKeyboardJS) {
                            // The shift is the page-supplied yOffset, capped at the keyboard
                            // height. E.g. a yOffset of 500 with a difference of 400 gives 400.
                            float offsetScaled = yOffset;
                            if (offsetScaled > heightDifference) {
                                offsetScaled = heightDifference;
                            }
                            if (isPetPark() || isCancelPath()) {
                                // These pages shift by the visible height instead. E.g. 1200 - 500
                                // = 700.
                                offsetScaled = usableHeightSansKeyboard - heightDifference;
                            } else if (isCustomerSupport()) {
                                // Offsets under 200 get 100 added. E.g. 150 becomes 250, while 200
                                // stays 200.
                                float offsetScaledMin = 200;
                                if (offsetScaled < offsetScaledMin) {
                                    offsetScaled += 100;
                                }
                            }
                            // A negative top margin paired with an equal bottom margin moves the
                            // content up without changing its height.
                            frameLayoutParams.topMargin = (int) -offsetScaled;
                            frameLayoutParams.bottomMargin = (int) (offsetScaled);
                            // hideKeyboard dispatches softKeyboardHidden only while this flag is
                            // true.
                            CalleRelApplication.setKeyboardVisible(true);
                        } else {
                            // Resize mode: the height becomes the visible height, e.g. 1200 - 500
                            // = 700.
                            frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                        }
                    } else {
                        // ... then use the windows full height
                        if (injectKeyboardJS) {
                            frameLayoutParams.topMargin = origTopMargin;
                            frameLayoutParams.bottomMargin = origBottomMargin;
                            hideKeyboard();
                        } else {
                            hideKeyboard();
                            frameLayoutParams.height = usableHeightSansKeyboard;
                        }
                    }
                    // Laid out again only on a change; every pass would lay out again forever
                    if (usableHeightNow != usableHeightPrevious || topMargin != frameLayoutParams.topMargin) {
                        mChildOfContent.requestLayout();
                    }
                    usableHeightPrevious = usableHeightNow;
                }
            }
        }
    }

    /**
     * The visible display frame shrinks when the soft keyboard covers part of the window.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        // r will be populated with the coordinates of your view that area still visible.
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // get real height of content in current status and menu mode
        return (r.bottom - r.top);
    }

    private boolean isCustomerSupport() {
        String url = webview.getUrl();
        return !Utils.isEmpty(url) && url.contains("customer_support");
    }

    private boolean isCancelPath() {
        String url = webview.getUrl();
        return !Utils.isEmpty(url) && url.contains("cancel-start");
    }

    private boolean isPetPark() {
        String url = webview.getUrl();
        // Matches only on API levels above 16.
        return !Utils.isEmpty(url) && url.contains("petprk_mainpage") && Build.VERSION.SDK_INT > 16;
    }

    private void hideKeyboard() {
        // Exceptions are logged and swallowed so a layout pass is not interrupted.
        try {
            if (webview != null && CalleRelApplication.isKeyboardVisible()) {
                Logger.v(TAG, "dispatch event keyboard is being hidden: ");
                CalleRelApplication.setKeyboardVisible(false);
                WebInterface.dispatchEvent(webview, "softKeyboardHidden");
            }
        } catch (Exception e) {
            Logger.d(TAG, "Error hiding keyboard: ", e);
        }
    }

    // Get the manufacturer and model of the device
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Example: manufacturer "acme" with model "X1" gives "Acme X1". Model "acme X1" also gives
        // "Acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    // Capitalizes the first letter, used by getDeviceName
    private String capitalize(String s) {
        // Null or empty input yields the placeholder text.
        if (s == null || s.length() == 0) {
            return "No Device Name";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * offset becomes yOffset, which later keyboard layout passes use as the margin shift.
     */
    public static void setWebpageData(float offset, float scale) {
        yOffset = offset;
        pageScale = scale;
    }
}
