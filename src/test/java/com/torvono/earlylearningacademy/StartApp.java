/*
 * Runs the app once through AppDriver and dumps where it ends up: the current activity, its
 * fragment, the visible texts, and a PNG of the window's decor view drawn into an ARGB bitmap.
 * Login runs only when the email property is set, and the password then defaults to an empty
 * string.
 */
package com.torvono.earlylearningacademy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the server replacement and the app's launcher activity under
 * Robolectric, logs in through the login screen when -Demail and -Dpassword are given, lets the
 * screen settle, prints what is shown and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        app.start();
        String email = System.getProperty("email");
        if (email != null) {
            app.openLogin();
            app.logIn(email, System.getProperty("password", ""));
        }
        // The wait comes from the settle system property in milliseconds; Long.getLong falls back
        // to 8000 when the property is absent or not a number.
        app.settle(Long.getLong("settle", 8000));
        System.out.println("Activity: " + app.current().getClass().getName());
        System.out.println("Fragment: " + (app.fragment() == null ? "-" : app.fragment().getClass().getName()));
        System.out.println("Texts: " + app.texts());
        View root = app.current().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so a view that was never laid out, with
        // zero width or height, makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/start.png");
    }
}
