/*
 * Offline menu offering two bundled HTML games and one bundled music video. onCreateView inflates
 * the layout, fills in the heading texts from resources and wires each image to a handler. The
 * games open their asset pages in a new WebFragment that replaces the host shell's content, and
 * the video is handed to VideoPlayerActivity as a file path. The host activity must be a
 * GenericShellActivity, because the game handlers cast it without a check. getOptions marks the
 * fragment as a root fragment.
 */
package com.torvono.earlylearningacademy.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.videoPlayer.VideoPlayerActivity;
import com.torvono.earlylearningacademy.web.WebFragment;

public class OfflineFragment extends GenericFragment implements LaunchOptions {

    private static final String TAG = OfflineFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.offline_message_fragment, container, false );

        ImageView game1Button = (ImageView) view.findViewById(R.id.game1Button);
        ImageView game2Button = (ImageView) view.findViewById(R.id.game2Button);
        ImageView letterIMusicVideo = (ImageView) view.findViewById(R.id.letterIMusicVideo);
        TextView connectionMessage = (TextView) view.findViewById(R.id.connectionMessage);
        TextView offlineGamesHeader = (TextView) view.findViewById(R.id.offlineGamesHeader);
        TextView offlineMusicVideosHeader = (TextView) view.findViewById(R.id.offlineMusicVideosHeader);

        // Texts are set in code from string resources, overriding whatever the layout holds.
        connectionMessage.setText(R.string.internet_connection_message);
        offlineGamesHeader.setText(R.string.games);
        offlineMusicVideosHeader.setText(R.string.music_videos);

        // Each click listener only forwards to the matching private handler below.
        game1Button.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               game1Button();
                                           }
                                       }
        );
        game2Button.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               game2Button();
                                           }
                                       }
        );
        letterIMusicVideo.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     letterIMusicVideo();
                                                 }
                                             }
        );

        return view;
    }

    private void game1Button() {
        WebFragment webFragment = WebFragment.builder()
                .initUrlWithoutHost(
                        "file:///android_asset/www/offline/minigame_ball/minigame_ball.html")
                .build();
        ((GenericShellActivity)getActivity()).replaceContentFragment(webFragment);
    }


    private void game2Button() {
        // Same flow as the first game, loading the balloon popper page from the same offline asset
        // folder.
        WebFragment webFragment = WebFragment.builder()
                .initUrlWithoutHost(
                        "file:///android_asset/www/offline/bubblegame/balloon_popper6.html")
                .build();
        ((GenericShellActivity)getActivity()).replaceContentFragment(webFragment);
    }


    private void letterIMusicVideo() {
        // The raw video is resolved to a path through Utils and sent in the "videoURL" extra; the
        // player is started with a plain startActivity, so no result comes back to this fragment.
        String videoUrl = Utils.resourceIdToFilePath(getActivity(), R.raw.letter_i_video);
        Intent intent = new Intent();
        intent.putExtra("videoURL", videoUrl);
        intent.setClass( getActivity(), VideoPlayerActivity.class);
        startActivity(intent);
    }


    /**
     * Only tries the cast to GenericShellActivity and logs a ClassCastException at debug level if
     * it fails; nothing else is done.
     */
    protected void setNavigation() {
        try {
            GenericShellActivity activity = (GenericShellActivity) getActivity();
        } catch (ClassCastException e) {
            Logger.d(TAG, "Fragment not hosted by GenericShellActivity", e);
        }
    }

    @Override
    public int getOptions() {
        // Reports the ROOT flag from FragmentFlags as its only launch option.
        return FragmentFlags.ROOT;
    }
}
