/*
 * Runs score submission and an overlay view on the thread the handler belongs to: the static show,
 * hide and submitScore only post messages, and handleMessage does the work. create must run first,
 * since every static entry point goes through instance. A submit message opens one progress dialog
 * and sends the score with ScoreSubmission, which reports back through onSubmitted or
 * onSubmitFailed. On success the code either shows a toast or posts message 1, which opens
 * GameCenterActivity on the profile or leaderboard screen.
 */
package com.bribenix.pool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.doodlemobile.gamecenter.GameCenterActivity;
import com.doodlemobile.gamecenter.ScoreSubmission;
import com.doodlemobile.gamecenter.SubmitListener;
import com.doodlemobile.gamecenter.b.NicknameCheck;
import com.kyview.demo.R;

public final class ScoreSubmitter extends Handler implements SubmitListener {
    /**
     * Read when a submission succeeds, so whichever caller set it last before then chooses between
     * the leaderboard and a toast.
     */
    boolean showLeaderboard = false;

    private static final int MSG_SHOW = 2;

    private static final int MSG_HIDE = 3;

    static final int MSG_SUBMIT = 4;

    private View view;

    private Activity activity;

    private ProgressDialog progressDialog;

    static ScoreSubmitter instance;

    private ScoreSubmitter() {
    }

    public static void show() {
        instance.sendEmptyMessage(MSG_SHOW);
    }

    public static void submitScore(int score) {
        instance.sendMessage(instance.obtainMessage(MSG_SUBMIT, score, 0));
        // Cleared after queuing, so a success from this call ends in a toast.
        instance.showLeaderboard = false;
    }

    public static void create(Activity act) {
        // A Handler built with no arguments binds to the looper of the calling thread, so create
        // has to run on a thread that has one.
        instance = new ScoreSubmitter();
        instance.activity = act;

        LayoutInflater inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent; addContentView below attaches it over the whole activity,
        // starting invisible until show() is called.
        instance.view = inflater.inflate(R.layout.score_overlay, null);
        instance.view.findViewById(R.id.progress_face).setBackgroundDrawable(
                null);
        instance.view.setVisibility(View.INVISIBLE);

        ((TextView) instance.view.findViewById(R.id.progress))
                .setTextColor(0xffffffff);
        ((TextView) instance.view.findViewById(R.id.progress2))
                .setTextColor(0xffffffff);

        act.addContentView(instance.view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    public static void hide() {
        instance.sendEmptyMessage(MSG_HIDE);
    }

    /**
     * Success callback for a submission. Two submissions queued together share one dialog, so the
     * second callback finds it already gone.
     */
    @Override
    public void onSubmitted() {
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;

        if (showLeaderboard)
            sendEmptyMessage(1);
        else
            Toast.makeText(activity.getBaseContext(), "Submit Score Success.",
                    Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onSubmitFailed() {
        Toast.makeText(activity.getBaseContext(), "Submit Score Failed..",
                Toast.LENGTH_SHORT).show();

        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_HIDE:
            view.setVisibility(View.INVISIBLE);
            break;
        case MSG_SHOW:
            view.setVisibility(View.VISIBLE);
            break;
        case MSG_SUBMIT:
            // Reuses a dialog still open from an earlier submission, so several queued submits
            // show one dialog only.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getText(R.string.bannerlayout));
                progressDialog.show();
            }

            ScoreSubmission ctrl = new ScoreSubmission();
            ctrl.setScore(activity.getBaseContext(), msg.arg1);
            ctrl.send(this);
            break;
        case 1:
            // open the game center after a successful submission
            Intent intent = new Intent(activity, GameCenterActivity.class);

            // A missing nickname sends the player to the profile screen first, under its own
            // request code.
            if (NicknameCheck.isNicknameMissing()) {
                Bundle b = new Bundle();
                b.putString("classname",
                        "com.doodlemobile.gamecenter.ProfileActivity");
                intent.putExtras(b);
                activity.startActivityForResult(intent, 100002);
            } else {
                Bundle b = new Bundle();
                b.putString("classname",
                        "com.doodlemobile.gamecenter.LeaderBoardActivity");
                intent.putExtras(b);
                activity.startActivityForResult(intent, 100000);
            }

            break;
        }
    }
}
