/*
 * Turns homepage JSON responses into image pager adapters and routes taps on their pages. Each
 * generator parses the response with Gson and builds parallel arrays of image addresses and click
 * targets, indexed by page position. It then attaches a click listener that logs an analytics link
 * click and passes the target to handleUri. handleUri first tries UrlToAofl.parse and, if that
 * yields text, launches a view intent; otherwise it picks a screen from substrings of the address.
 * Every in-app route casts the context to GenericShellActivity, so callers must pass that
 * activity.
 */
package com.torvono.earlylearningacademy.studentHome;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.farm.AnimalFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.gui.NetworkImageViewViewPagerAdapter;
import com.torvono.earlylearningacademy.navigation.UrlToAofl;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterMoviePlayerFragment;
import com.torvono.earlylearningacademy.unity.UnityFragment;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.google.gson.Gson;

public class HomepageHelper {
    private static final String TAG = HomepageHelper.class.getSimpleName();
    private static final String ZOO_URL_PART = "/zoo/";
    
    public static NetworkImageViewViewPagerAdapter generateWhatsNewAdapter(final Context context, String response) {
        final WhatsNewDTO whatsNewDTO = new Gson().fromJson(response, WhatsNewDTO.class);
        // An empty adapter is the fallback, returned when parsing yields null, news_ids is empty
        // or newsInfo has no entries.
        NetworkImageViewViewPagerAdapter adapter = new NetworkImageViewViewPagerAdapter(context, new String[0]);
        int length = whatsNewDTO != null ? whatsNewDTO.whatsNewInfo.news_ids.length : 0;
        if (whatsNewDTO != null && length > 0 && whatsNewDTO.whatsNewInfo.newsInfo.size() > 0) {
            String[] imageUri = new String[length];
            final String[] whatsNewUri = new String[length];
            final String[] whatsNewCid = new String[length];
            for (int i = 0; i < length; i++) {
                // Entries are looked up by id in news_ids order, so that array sets page order;
                // image, target and cid at index i all describe page i.
                WhatsNewDTO.WhatsNewInfo.WhatsNewActivity whatsNewActivity = whatsNewDTO.whatsNewInfo.newsInfo.get(whatsNewDTO.whatsNewInfo.news_ids[i]);
                // Only the image address also goes through withInternationalCookie; the click
                // target keeps just the withForwardSlash form.
                imageUri[i] = Utils.withInternationalCookie(Utils.withForwardSlash(whatsNewActivity.imageUrl));
                whatsNewUri[i] = Utils.withForwardSlash(whatsNewActivity.url);
                whatsNewCid[i] = whatsNewActivity.cid;
            }
            
            adapter = new NetworkImageViewViewPagerAdapter(context, imageUri);
            adapter.setOnItemClickListener(new NetworkImageViewViewPagerAdapter.ItemClickListener() {
                public void onItemClickListener(View view, int position) {
                    AnalyticsController.trackLinkClick(context.getString(R.string.anl_homepage_whats_new),
                            context.getString(R.string.anl_homepage_prefix));
                    // position indexes the arrays captured above, which line up one for one with
                    // the images handed to the adapter.
                    handleUri(context, whatsNewUri[position], whatsNewCid[position]);
                }
            });
        }
        return adapter;
    }
    
    public static NetworkImageViewViewPagerAdapter generateThingsToDoAdapter(final Context context, String response) {
        Logger.d(TAG, "generateThingsToDoAdapter() json: " + response);
        final ThingsToDoDTO thingsToDoDTO = new Gson().fromJson(response, ThingsToDoDTO.class);
        NetworkImageViewViewPagerAdapter adapter = new NetworkImageViewViewPagerAdapter(context, new String[0]);
        // Unlike the what's-new path, items come straight from the thingsToDo array in order, with
        // no id lookup.
        int length = thingsToDoDTO != null ? thingsToDoDTO.thingsToDo.length : 0;
        if (thingsToDoDTO != null && length > 0) {
            String[] imageUri = new String[length];
            final String[] thingsToDoUri = new String[length];
            for (int i = 0; i < length; i++) {
                imageUri[i] = Utils.withInternationalCookie(Utils.withForwardSlash(thingsToDoDTO.thingsToDo[i].imageUrl));
                thingsToDoUri[i] = Utils.withForwardSlash(thingsToDoDTO.thingsToDo[i].url);
                Logger.d(TAG, "ThingsToDo " + thingsToDoUri[i] + " - " + imageUri[i]);
            }
            
            adapter = new NetworkImageViewViewPagerAdapter(context, imageUri);
            adapter.setOnItemClickListener(new NetworkImageViewViewPagerAdapter.ItemClickListener() {
                public void onItemClickListener(View view, int position) {
                    AnalyticsController.trackLinkClick(context.getString(R.string.anl_homepage_things_to_do),
                            context.getString(R.string.anl_homepage_prefix));
                    // Things-to-do items carry no cid, so a group address from here always opens
                    // its own URL in the popup.
                    handleUri(context, thingsToDoUri[position], "");
                }
            });
        }
        return adapter;
    }

    private static void handleUri(Context context, String uri, String cid) {
        // A non-empty result from UrlToAofl.parse wins over every branch below and is opened with
        // an ACTION_VIEW intent.
        String aoflString = UrlToAofl.parse(uri);
        if (!Utils.isEmpty(aoflString)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(aoflString));
            context.startActivity(intent);
        } else {
            // This fragment for the raw address is shown by the no-cid popup and by the final
            // fallback. The checks below are plain substring tests taken in order, so an address
            // containing both group and movie gets the group popup.
            WebFragment webFragment = WebFragment.builder().initUrl(uri).build();

            // Choose a url to display for the given item
            // group: The group view should be shown as a popup, so show a WebFragment in a popup
            // movie: The movie view should replace the background with the movie, so replace the
            // current fragment
            if (uri.contains("group")) {
                if (Utils.isEmpty(cid)) {
                    ((GenericShellActivity) context).showPopup(webFragment,
                            DisplayHelper.getInstance().getPopupWidth(),
                            DisplayHelper.getInstance().getPopupHeight());
                } else {
                    // With a cid the popup instead loads the activity group page for that cid,
                    // e.g. cid 42 gives /html5/popups/activity_group.php?cid=42, and asks to
                    // update the parent web view.
                    webFragment = WebFragment.builder()
                            .initUrl("/html5/popups/activity_group.php?cid=" + cid)
                            .updateParentWebView(true).build();
                    ((GenericShellActivity) context).showPopup(webFragment,
                            DisplayHelper.getInstance().getPopupWidth(),
                            DisplayHelper.getInstance().getPopupHeight());
                }
            } else if (uri.contains("movie")) {
                // The cid query parameter becomes the movieId argument; getQueryParameter returns
                // null when it is absent.
                Uri parsedUri = Uri.parse(uri);
                ShoppingTheaterMoviePlayerFragment frag = new ShoppingTheaterMoviePlayerFragment();
                Bundle args = new Bundle();
                args.putString("movieId", parsedUri.getQueryParameter("cid"));
                frag.setArguments(args);
                ((GenericShellActivity) context).replaceContentFragment(frag);
            } else if (uri.contains("holidaycard_2015")) {
                // Holiday card addresses leave the app: the address returned by getSiteHost for
                // uri is opened with an ACTION_VIEW intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(APIController.getInstance()
                        .getSiteHost(uri)));
                context.startActivity(intent);
            } else if (uri.contains(ZOO_URL_PART)) {
                // The animal id is the text after the last /zoo/, e.g. /animals/zoo/lion gives
                // lion; the second argument is passed as 1.
                AnimalFragment animalFragment = AnimalFragment.newInstance(uri.substring(uri.lastIndexOf(ZOO_URL_PART) + ZOO_URL_PART.length()), 1);
                ((GenericShellActivity) context).replaceContentFragment(animalFragment);
            } else if (uri.contains("subject_pages")) {
                Uri parsedUri = Uri.parse(uri);
                // The nodeid query parameter picks the subject page and is null when missing.
                String nodeId = parsedUri.getQueryParameter("nodeid");
                UnityFragment unityFragment = UnityFragment.newSubjectPageFragment(nodeId);
                ((GenericShellActivity) context).replaceContentFragment(unityFragment);
            } else {
                ((GenericShellActivity) context).replaceContentFragment(webFragment);
            }
        }
    }
}
