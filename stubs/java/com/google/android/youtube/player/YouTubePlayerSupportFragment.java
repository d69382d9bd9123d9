// Stand-in for the YouTube Android Player API (never served on a registry): no player is built.
// The fragment shows a plain panel naming the video and hands its listener a player that reports
// the loading, start and full-screen callbacks without playing anything.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private String developerKey;
    private YouTubePlayer.OnInitializedListener initializedListener;
    private TextView panel;
    private StandInPlayer player;

    /**
     * The listener is told once the fragment's view exists: failure without a key, else success.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.developerKey = developerKey;
        initializedListener = listener;
        if (panel != null) {
            reportInitialization();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        panel = new TextView(getContext());
        panel.setBackgroundColor(Color.BLACK);
        panel.setTextColor(Color.WHITE);
        panel.setGravity(Gravity.CENTER);
        panel.setMinHeight((int) (200 * getResources().getDisplayMetrics().density));
        panel.setText("YouTube");
        return panel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (initializedListener != null && player == null) {
            reportInitialization();
        }
    }

    @Override
    public void onDestroyView() {
        if (player != null) {
            player.release();
        }
        panel = null;
        super.onDestroyView();
    }

    private void reportInitialization() {
        if (TextUtils.isEmpty(developerKey)) {
            initializedListener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        } else {
            player = new StandInPlayer(panel);
            initializedListener.onInitializationSuccess(this, player, false);
        }
    }

    /**
     * Reports what a player would: callbacks arrive on the main thread after the call, so a
     * listener set just after loadVideo still hears of the load.
     */
    private static class StandInPlayer implements YouTubePlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final TextView panel;
        private OnFullscreenListener fullscreenListener;
        private PlayerStateChangeListener stateListener;
        private String videoId;
        private boolean released;

        StandInPlayer(TextView panel) {
            this.panel = panel;
        }

        @Override
        public void release() {
            released = true;
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void loadVideo(final String id) {
            if (released) {
                return;
            }
            videoId = id;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener == null) {
                        return;
                    }
                    stateListener.onLoading();
                    if (TextUtils.isEmpty(id)) {
                        stateListener.onError(ErrorReason.NOT_PLAYABLE);
                    } else {
                        panel.setText("YouTube video " + id);
                        stateListener.onLoaded(id);
                    }
                }
            });
        }

        @Override
        public void play() {
            if (released || videoId == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onVideoStarted();
                    }
                }
            });
        }

        @Override
        public void pause() {
        }

        @Override
        public void setFullscreen(final boolean fullscreen) {
            if (released) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (fullscreenListener != null) {
                        fullscreenListener.onFullscreen(fullscreen);
                    }
                }
            });
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }
    }
}
