package com.torvono.earlylearningacademy.navigation;

import com.torvono.earlylearningacademy.utils.Utils;

/**
 * Maps site URLs that have a native screen to their aofl:// deep link.
 */
public class UrlToAofl {

    // URL part, fragment (as in the link's "#.<pkg>.<Class>")
    private static final String[][] ROUTES = {
            {"basics_homepage", ".basics.BasicsLandingFragment"},
            {"busy_box", ".toddlerTime.ToddlerTimeFragment"},
            {"abc/classroom", ".classroom.ClassroomFragment"},
            {"furnitureshop", ".shopping.ShoppingFurnitureFragment"},
            {"shopplaza", ".shopping.ShoppingFragment"},
            {"farmtour", ".farm.FarmMapFragment"},
            {"zootour", ".zoo.ZooMapFragment"},
    };

    /**
     * @return the deep link for url, or "" when it has no native screen
     */
    public static String parse(String url) {
        if (url != null) {
            for (String[] route : ROUTES) {
                if (url.contains(route[0])) {
                    return Utils.formatAoflUrl("aofl://learning-app.example/MainActivity#" + route[1]);
                }
            }
        }
        return "";
    }
}
