/*
 * Plays back a single video file handed in through the "videopath" extra and offers share, save
 * and leave actions around it. The ExoPlayer instance lives only between onResume, which builds it
 * and starts looped playback, and onPause, which releases it and nulls the field. Methods that
 * touch the player check for null for that reason. Two reusable dialogs drive the exit flow: the
 * save dialog marks the file as kept and opens the home screen, and the go-back dialog either
 * resumes playback or deletes the unsaved file and finishes. The static
 * StringUtils.identify_save_act marker decides whether back skips the save prompt.
 */
package com.galnolix.picsartvideoeditor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.galnolix.picsartvideoeditor.utils.StringUtils;
import com.galnolix.picsartvideoeditor.utils.uutils;

import java.io.File;

/**
 * The three public handlers that take a View (onSaveClicked, onContinuePlayingClicked,
 * onLeaveClicked) are not called from this class's code. A single View parameter is the signature
 * Android uses for click handlers named in a layout, such as the dialog layouts inflated in
 * onCreate.
 */
public class SaveVideoActivity extends AppCompatActivity {

    PlayerView playerView;
    ImageView playBtn, pauseBtn;
    ImageView iv_instagram,iv_facebook, iv_twitter, iv_whatsapp, iv_more_app;
    Button bt_full_player;
    RelativeLayout iv_home;
    ImageView iv_back;

    /**
     * Null before the first onResume and again after every onPause, so any method using it must
     * null-check first.
     */
    SimpleExoPlayer simpleExoPlayer;
    TrackSelector trackSelector;
    ExtractorsFactory extractorsFactory;

    MediaSource mediaSource;
    DefaultHttpDataSourceFactory dataSourceFactory;
    RelativeLayout cv_next;

    Dialog saveVideoDialog;
    Dialog goBackDialog;

    /**
     * onDestroy drops any pending callbacks on the three handler fields so nothing queued on them
     * runs after the activity is gone.
     */
    public ProgressDialog adProgressDialog;
    Handler adHandler = new Handler();
    Handler backDialogHandler = new Handler();


    /**
     * Always 0 here, the first and only window of the single progressive source, and used as the
     * seek target when playback ends.
     */
    int currentWindow = 0;
    boolean isPlayerIsPlaying = true;
    /**
     * Set only by onSaveClicked. Once true, onClickHome goes straight home and onLeaveClicked
     * keeps the file instead of deleting it.
     */
    boolean isVideoSaved = false;
    long playbackPosition = 0;
    Handler saveDialogHandler = new Handler();

    /**
     * Replaced in onCreate by the "videopath" extra. Because onCreate runs before onResume, the
     * value is in place before setExoPlayer first reads it.
     */
    String videoUrl = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen window plus keep-screen-on, so the display does not dim while the video
        // loops.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_save);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        playerView = findViewById(R.id.pv_video_player);
        playBtn = findViewById(R.id.iv_play);
        pauseBtn = findViewById(R.id.iv_pause);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        cv_next = findViewById(R.id.cv_next);
        cv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickHome();
            }
        });
        bt_full_player = findViewById(R.id.bt_full_player);
        bt_full_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickVideoPlayer();
            }
        });

        iv_whatsapp = findViewById(R.id.iv_whatsapp);
        iv_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickWhatsapp();
            }
        });

        iv_facebook = findViewById(R.id.iv_facebook);
        iv_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFacebook();
            }
        });

        iv_instagram = findViewById(R.id.iv_instagram);
        iv_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInstagram();
            }
        });


        iv_twitter = findViewById(R.id.iv_twitter);
        iv_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTwitter();
            }
        });
        iv_home = findViewById(R.id.imghome);
        // Unlike openMainActivity, this clears the whole task with NEW_TASK|CLEAR_TASK and tags
        // the intent with "ToHome", so home starts as the only activity left.
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SaveVideoActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ToHome", true);
                startActivity(intent);
                finish();
            }
        });
        iv_more_app = findViewById(R.id.iv_more_app);
        iv_more_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickMore();
            }
        });

        // A missing extra leaves this null, which the later File and Uri calls built from it
        // depend on.
        videoUrl = getIntent().getStringExtra("videopath");
        setPlayerInPortrait();

        // Both dialogs are built once per activity instance and reused; show and dismiss only
        // toggle the same objects.
        saveVideoDialog = new Dialog(this);
        saveVideoDialog.setContentView(R.layout.dialog_save_video);
        goBackDialog = new Dialog(this);
        goBackDialog.setContentView(R.layout.dialog_go_back);
    }


    @Override
    public void onPause() {
        super.onPause();

        // Runs while the player is still non-null, so the icon state and playWhenReady update
        // before release.
        pauseVideoPlaying();
        if (simpleExoPlayer != null){
            // Releasing here frees decoders whenever the screen is left. Nothing stores the
            // position first, and setExoPlayer prepares with position reset, so a resume replays
            // from the start.
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreate, so this is where the first player is built.
        setExoPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adHandler.removeCallbacksAndMessages(null);
        saveDialogHandler.removeCallbacksAndMessages(null);
        backDialogHandler.removeCallbacksAndMessages(null);
    }

    public void setPlayerInPortrait(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;

        uutils.dpToPx(this,254.0F);
    }

    /**
     * Builds a fresh player, picks a data source for the path and starts playback. It must run
     * only after onCreate has filled cv_next, playerView and videoUrl.
     */
    public void setExoPlayer(){
        try {
            // This bandwidth meter always reports an estimate of 0 and ignores listeners. The player
            // hands it to adaptive selection, which therefore gets no real bitrate data; that only
            // matters for multi-track sources.
            BandwidthMeter bandwidthMeter = new BandwidthMeter() {
                @Nullable
                @Override
                public TransferListener getTransferListener() {
                    return null;
                }

                @Override
                public void addEventListener(Handler eventHandler, BandwidthMeter.EventListener eventListener) {

                }

                @Override
                public void removeEventListener(BandwidthMeter.EventListener eventListener) {

                }

                @Override
                public long getBitrateEstimate() {
                    return 0;
                }
            };
            // Adaptive selection paired with the zero-estimate meter below; with one progressive
            // file there is a single track per type to pick.
            trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
            simpleExoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector)
                    .setBandwidthMeter(bandwidthMeter).build();
        } catch (Exception e) {
            Log.e("videoActivity", "exp_player" + e.toString());
        }


        // The HTTP factory, with "exoplayer_video" as its user agent, is used only in the fallback
        // branch when the path is not an existing local file.
        dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
        extractorsFactory = new DefaultExtractorsFactory();


        Uri uri;
        // Both branches hide the next button and parse the same extra; the marker changes nothing
        // in this method.
        if (StringUtils.identify_save_act.equals("DownloaddeActivity")) {
            cv_next.setVisibility(View.GONE);
            uri = Uri.parse(getIntent().getStringExtra("videopath"));
        } else {
            cv_next.setVisibility(View.GONE);
            uri = Uri.parse(getIntent().getStringExtra("videopath"));
        }



        File videoFile = new File(uri.toString());
        if (videoFile.exists()) {
            DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(this, "ua");
            mediaSource = new ProgressiveMediaSource.Factory(defaultDataSourceFactory,
                    new DefaultExtractorsFactory()).createMediaSource(uri);

        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                    extractorsFactory).createMediaSource(Uri.parse(videoUrl));
        }
        playerView.setPlayer(simpleExoPlayer);
        // resetPosition true starts from 0 on every build; resetState false keeps the player's
        // other state.
        simpleExoPlayer.prepare(mediaSource, true, false);
        simpleExoPlayer.setPlayWhenReady(true);
        isPlayerIsPlaying = true;
        // Each onResume creates a new player, so each player gets exactly one listener from here.
        setExoPlayerListeners();

    }

    public void setExoPlayerListeners(){
        // Only STATE_ENDED has an effect; every other callback just logs.
        simpleExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                Log.d("PlayerABC", "onTimelineChanged");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.d("PlayerABC", "onTracksChanged");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.d("PlayerABC", "onLoadingChanged");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.d("PlayerABC", "onPlayerStateChanged");
                try {
                    if (simpleExoPlayer != null) {

                        switch (playbackState) {
                            case Player.STATE_BUFFERING:
                                break;
                            case Player.STATE_READY:
                                break;
                            case Player.STATE_ENDED:
                                // loop the video from the start
                                playbackPosition = 0;
                                simpleExoPlayer.seekTo(currentWindow, playbackPosition);
                                simpleExoPlayer.setPlayWhenReady(true);
                                break;
                            case Player.STATE_IDLE:
                                break;
                            default:
                                break;
                        }
                    }
                }catch (Error error){
                    Log.e("ERROR",error.toString());
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.d("PlayerABC", "onRepeatModeChanged");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.d("PlayerABC", "onShuffleModeEnabledChanged");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("PlayerABC", "onPlayerError");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.d("PlayerABC", "onPositionDiscontinuity");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.d("PlayerABC", "onPlaybackParametersChanged");
            }

            @Override
            public void onSeekProcessed() {
                Log.d("PlayerABC", "onSeekProcessed");
            }
        });
    }

    /**
     * Shows the pause icon as brief feedback, starts playback, then hides the icon 1000 ms later.
     * A player of null does nothing, icons included.
     */
    @SuppressLint("WrongConstant")
    public void playVideoPlaying() {
        if (simpleExoPlayer != null) {
            playBtn.setVisibility(View.GONE);
            pauseBtn.setVisibility(View.VISIBLE);
            simpleExoPlayer.setPlayWhenReady(true);
            // A new Handler created on the UI thread binds to the main looper, so the delayed hide
            // runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pauseBtn.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    /**
     * Mirror of playVideoPlaying: shows the play icon, pauses, and hides the icon after 1000 ms.
     */
    @SuppressLint("WrongConstant")
    public void pauseVideoPlaying() {
        if (simpleExoPlayer != null) {
            pauseBtn.setVisibility(View.GONE);
            playBtn.setVisibility(View.VISIBLE);
            simpleExoPlayer.setPlayWhenReady(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playBtn.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    /**
     * Unlike pauseVideoPlaying, showGoBackDialog pauses the player without changing the play or
     * pause icons.
     */
    public void onClickBack() {
        showGoBackDialog();
    }

    /**
     * Reached from the next button and from back when the marker does not match. After a save it
     * jumps home; otherwise it pauses and asks whether to save.
     */
    public void onClickHome() {
        if (isVideoSaved) {
            openMainActivity();
            return;
        }
        pauseVideoPlaying();
        saveVideoDialog.show();

    }

    public void onClickVideoPlayer() {
        // The flag is true whenever a player is built, because playback then begins automatically.
        // It flips after each tap, so the next tap does the opposite action.
        if (isPlayerIsPlaying) {
            pauseVideoPlaying();
        } else {
            playVideoPlaying();
        }
        isPlayerIsPlaying = !isPlayerIsPlaying;
    }


    @Override
    public void onBackPressed() {
        // When the shared static marker equals this string, back closes the screen with no save
        // prompt and the file is left in place.
        if (StringUtils.identify_save_act.equals("DownloaddeActivity")) {
            finish();
            return;
        }

        onClickHome();
    }

    /**
     * Pauses before finishing so the icon state and playWhenReady change while the player may
     * still exist; onPause then releases it.
     */
    public void goBackToActivity() {
        pauseVideoPlaying();
        finish();
    }

    public void showGoBackDialog() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
        }
        goBackDialog.show();
    }

    @SuppressLint("WrongConstant")
    public void openMainActivity() {

        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP finishes every activity above an existing HomeActivity in this task, this one
        // included. Without an existing instance, a new HomeActivity is stacked on top and this
        // activity remains beneath it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    public void  onClickWhatsapp() {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry; that null case shows the install toast instead of sharing.
        Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.whatsapp");
        if (launchIntent != null) {
            shareVideoWithPackage("com.whatsapp");
        } else {
            Toast.makeText(this, "install whatsapp", Toast.LENGTH_SHORT).show();
        }

    }

    public void  onClickFacebook(){
        Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
        if (launchIntent != null) {
            shareVideoWithPackage("com.facebook.katana");
        } else {
            Toast.makeText(this, "install facebok", Toast.LENGTH_SHORT).show();
        }


    }
    public void onClickInstagram (){
        Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.instagram.android");
        if (launchIntent != null) {
            shareVideoWithPackage("com.instagram.android");
        } else {
            Toast.makeText(this, "install instgram", Toast.LENGTH_SHORT).show();
        }

    }
    public void  onClickTwitter(){
        Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.twitter.android");
        if (launchIntent != null) {
            shareVideoWithPackage("com.twitter.android");
        } else {
            Toast.makeText(this, "install twitter", Toast.LENGTH_SHORT).show();
        }

    }


    public void onClickMore(){
        shareVideoWithShareIntent(videoUrl);
    }


    @SuppressLint("WrongConstant")
    public void shareVideoWithShareIntent( String videoPath) {

        // The authority must equal a FileProvider declared for this app as packageName +
        // ".provider". FileProvider throws IllegalArgumentException for files outside its
        // configured paths, and this method does not catch it.
        Uri videoURI = FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider",
                new File(videoPath));
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, videoURI);
        share.setType("video/*");
        // Set as a whole flag word, replacing any flags the intent already had.
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_SUBJECT, "share an Video");
        // The same promotional text is attached here and in shareVideoWithPackage.
        share.putExtra(Intent.EXTRA_TEXT, StringUtils.SHARE_TEXT+" "+StringUtils.PLAY_STORE_URL);
        startActivity(Intent.createChooser(share, "Share File Using!"));
    }

    public void hideSaveVideoDialog() {
        if (saveVideoDialog != null && saveVideoDialog.isShowing()) {
            saveVideoDialog.dismiss();
        }
    }

    /**
     * Sets the flag first, so a later onClickHome or onLeaveClicked in this instance neither
     * re-prompts nor deletes the file. It then hands the file to uutils.broadcastForFileSave,
     * dismisses the dialog and goes home without calling finish.
     */
    public void onSaveClicked(View view) {
        isVideoSaved = true;
        uutils.broadcastForFileSave(this, new File(videoUrl));
        hideSaveVideoDialog();
        openMainActivity();
    }

    public void onContinuePlayingClicked(View view) {
        hideGoBackDialog();
        // The dialog is dismissed before playback resumes; with no player, for example after
        // onPause, only the dismiss happens.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Both dialogs are dismissed because this handler may run from either one.
     */
    public void onLeaveClicked(View view) {
        hideGoBackDialog();
        hideSaveVideoDialog();
        if (!isVideoSaved) {
            File videoFile = new File(videoUrl);
            // delete returns false for a missing file or a directory that is not empty; the result
            // is only logged, and the activity finishes either way.
            boolean deleted = videoFile.delete();
            Log.d("Deleted", deleted + "");
        }
        goBackToActivity();
    }

    public void hideGoBackDialog() {
        if (goBackDialog != null && goBackDialog.isShowing()) {
            goBackDialog.dismiss();
        }
    }


    @SuppressLint({"LongLogTag", "WrongConstant"})
    public void shareVideoWithPackage(String mPackage) {

        // Both branches end up with the path from the "videopath" extra, since videoUrl was read
        // from that same extra in onCreate.
        File videoFile;
        if (StringUtils.identify_save_act.equals("DownloaddeActivity")) {
            cv_next.setVisibility(View.GONE);
            String path = getIntent().getStringExtra("videopath");
            videoFile = new File(path);
        } else {
            cv_next.setVisibility(View.GONE);
            videoFile = new File(videoUrl);
        }

        Uri videoURI = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".provider",
                videoFile);
        // Re-checks that the target app exists even after the click handlers have checked. A null
        // result leaves the method silently with nothing started.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(mPackage);
        if (launchIntent != null) {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                // setPackage limits the chooser to activities of that one package.
                share.setPackage(mPackage);
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.putExtra(Intent.EXTRA_STREAM, videoURI);
                share.putExtra(Intent.EXTRA_TEXT, StringUtils.SHARE_TEXT+" "+StringUtils.PLAY_STORE_URL);
                share.setType("video/*");
                startActivity(Intent.createChooser(share, "Share File Using!"));
            } catch (Exception e) {
                Log.e("Exception +++++++++++++++++++++++", e + "");
            }

        }
    }

    /**
     * Deletes a directory tree depth-first. Each subdirectory is handled by the recursive call,
     * which removes its own files and then itself. Children are visited in reverse array order. An
     * empty directory gives an empty array, not null, so it is still deleted. listFiles returns
     * null when the path is not a directory or cannot be read; then only "Empty Folder" is printed
     * and nothing is removed.
     */
    private void deleteFolder( File folder, String pathToDeleteAfter) {
        File[] files = folder.listFiles();
        if (files != null) {

            for (int i = files.length - 1; i >= 0; i--) {

                String aFile = files[i].toString();

                // Rebuilds a File from the same path string, so it names the same entry as
                // files[i].
                File folderToDelete = new File(aFile);

            /* Directory or file? */
                if (folderToDelete.isDirectory()) {
                    deleteFolder( folderToDelete, folderToDelete.getName()); // recursive
                } else {
                    // plain file

                    if (folderToDelete != null && folderToDelete.exists()) {
                        folderToDelete.delete();
                    }

                }

                System.out.println(aFile);
            }
            // Runs after the loop, so the directory is empty once its children are deleted. If any
            // child's delete failed, this delete also fails, and that failure is not reported.
            if (folder != null && folder.exists()) {
                folder.delete();
            }
        } else {
            System.out.println("Empty Folder");
        }

    }


}
