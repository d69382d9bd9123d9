// Stand-in for the YouTube Android Player API (never served on a registry): why a player could not
// be set up, with a dialog that tells the user.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    DEVELOPER_KEY_INVALID("The YouTube developer key is missing.");

    private final String message;

    YouTubeInitializationResult(String message) {
        this.message = message;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
