/*
 * Plays one video URL from the launching intent full screen with ExoPlayer, replacing the stock
 * controller with its own play/pause button, seek bar and time text. A single main-thread Handler
 * drives two timed jobs: a one-second progress refresh that copies the player's position and
 * duration into the bar and text, and a five-second timer that hides the controls and is
 * rescheduled by touches, seek-bar drags and handled D-pad keys. When the intent carries a stream
 * id, the position is stored for that stream in SharedPreferences on every pause and used as the
 * start position on the next creation. Remote keys pass through dispatchKeyEvent for rewinding,
 * focus moves and play/pause, and Back finishes the screen.
 */
package com.minenia.premiummalpha;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.concurrent.TimeUnit;

public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * Intent extra key whose value onCreate parses as the media URI.
     */
    public static final String EXTRA_VIDEO_URL = "video_url";
    public static final String EXTRA_CURRENT_TIME = "current_time";

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private ImageButton buttonPlayPause;
    private SeekBar seekBar;
    private TextView textDuration;
    /**
     * Flips on each DPAD_CENTER event while controls are visible, so of one key's ACTION_DOWN and
     * ACTION_UP pair only one toggles playback.
     */
    private boolean centerButtonPressed = false;
    /**
     * Mirrors the player's playing state through the listener; it starts true because
     * playWhenReady is set in onCreate. The play/pause button and the center key read it to choose
     * between pause and play.
     */
    private boolean isPlaying = true;

    /**
     * A Handler created without a looper binds to the creating thread's looper, here the main
     * thread, so both runnables below run on the UI thread and may touch views.
     */
    private final Handler handler = new Handler();
    private boolean controlsVisible = true;
    /**
     * Posted with a 5000 ms delay; every interaction removes and re-posts it, so the controls hide
     * five seconds after the last one.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };
    /**
     * Re-posts itself every 1000 ms until removed. startUpdateProgressTask and
     * stopUpdateProgressTask are the only switches that start and stop it.
     */
    private Runnable updateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgressBar();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * controlsVisible is the flag the touch toggle and the D-pad cases check, so it must change
     * together with the views.
     */
    private void hideControls() {
        seekBar.setVisibility(View.GONE);
        buttonPlayPause.setVisibility(View.GONE);

        textDuration.setVisibility(View.GONE);
        controlsVisible = false;
    }

    private void showControls() {
        seekBar.setVisibility(View.VISIBLE);
        buttonPlayPause.setVisibility(View.VISIBLE);
        textDuration.setVisibility(View.VISIBLE);
        controlsVisible = true;
    }

    /**
     * Set to -1 when the intent has no "stream_id"; in that case no position is saved or restored,
     * and playback starts at 0.
     */
    private int streamId;
    /** Se tocava quando a tela pausou; onResume retoma a reprodução nesse caso. */
    private boolean tocarAoVoltar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        playerView = findViewById(R.id.player_view);
        buttonPlayPause = findViewById(R.id.button_play_pause);

        seekBar = findViewById(R.id.seek_bar);
        textDuration = findViewById(R.id.text_duration);
        streamId = getIntent().getIntExtra("stream_id", -1);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Read only after streamId is set, because the preference key is built from it.
        long currentTime = getSavedPosition();
        Uri videoUrl = Uri.parse(getIntent().getStringExtra(EXTRA_VIDEO_URL));
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        MediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this);
        TrackSelector trackSelector = new DefaultTrackSelector(this);
        LoadControl loadControl = new DefaultLoadControl();

        player = new SimpleExoPlayer.Builder(this, renderersFactory)
                .setMediaSourceFactory(mediaSourceFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();

        MediaItem mediaItem = MediaItem.fromUri(videoUrl);
        player.setMediaItem(mediaItem);

        player.prepare();
        player.setPlayWhenReady(true);
        // The seek is issued after prepare and playWhenReady, so playback begins at the restored
        // offset, for example 90000 ms for a stream last paused at 1:30.
        player.seekTo(currentTime);
        // The built-in controller is off; showControls and hideControls manage the custom views
        // instead.
        playerView.setUseController(false);
        playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                VideoPlayerActivity.this.isPlaying = isPlaying;
                updatePlayPauseButton();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                // Refreshes right after a seek or other position jump instead of waiting up to a
                // second for the repeating task.
                updateProgressBar();
            }
        });
        buttonPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying) {
                    player.pause();
                } else {
                    player.play();
                }
            }
        });

        // Progress is in milliseconds, because updateProgressBar sets the max to the duration in
        // ms, so a user drag maps directly onto seekTo. Programmatic setProgress calls report
        // fromUser false and do not seek.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging cancels auto-hide; releasing the thumb restarts the five-second
                // countdown.
                handler.removeCallbacks(hideControlsRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.postDelayed(hideControlsRunnable, 5000);
            }
        });

        // Adiciona onTouchListener ao PlayerView
        playerView.setOnTouchListener(new View.OnTouchListener() {
            // Every touch toggles the controls and restarts the countdown, so controls shown by a
            // touch disappear five seconds after the last touch.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Alterna a visibilidade dos controles
                if (controlsVisible) {
                    hideControls();
                } else {
                    showControls();
                }
                handler.removeCallbacks(hideControlsRunnable);
                handler.postDelayed(hideControlsRunnable, 5000);
                return false; // Retorne false para que outros eventos de toque ainda sejam manipulados
            }
        });

        // The first refresh runs as soon as the main thread is free. Controls start visible and
        // hide after five seconds unless input reschedules the timer.
        startUpdateProgressTask();
        handler.postDelayed(hideControlsRunnable, 5000);

    }

    private void startUpdateProgressTask() {
        handler.removeCallbacks(updateProgressTask); // Uma só repetição, mesmo chamado de novo
        handler.post(updateProgressTask);
    }

    private void stopUpdateProgressTask() {
        handler.removeCallbacks(updateProgressTask);
    }

    private void updatePlayPauseButton() {
        if (isPlaying) {
            buttonPlayPause.setImageResource(com.google.android.exoplayer2.ui.R.drawable.exo_icon_pause);
        } else {
            buttonPlayPause.setImageResource(com.google.android.exoplayer2.ui.R.drawable.exo_icon_play);
        }
    }

    private void updateProgressBar() {
        // Sem duração conhecida (antes de preparar, ao vivo) o player dá C.TIME_UNSET: conta 0
        long duration = Math.max(0, player.getDuration());
        long position = player.getCurrentPosition();

        // Both values are cast to int because SeekBar works in int milliseconds. When the duration
        // is unknown the max is 0, so the bar has no range until the player reports one.
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) position);

        String progressTime = formatDuration(position);
        String durationTime = formatDuration(duration);
        String timeText = progressTime + "  -  " + durationTime;

        textDuration.setText(timeText);
    }

    /**
     * Truncates to whole seconds and splits them into hours, minutes and seconds. For example,
     * 3725000 ms is 3725 s, which gives 1 h, 125 / 60 = 2 min and 5 s, printed as "01:02:05".
     * Hours do not wrap, so 100 h prints as "100:00:00".
     */
    private String formatDuration(long durationMs) {
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(durationMs);
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved on every pause, including when leaving the screen, so reopening
        // the same stream resumes there. Playback pauses too, and onResume picks it up again.
        saveCurrentPosition();
        // Captured before pause() because pausing sets playWhenReady to false; reading it
        // afterwards would always give false, and onResume would never restart playback.
        tocarAoVoltar = player.getPlayWhenReady();
        player.pause();
        // The progress loop does not run while the screen is paused; onResume starts it again.
        stopUpdateProgressTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only if playback was meant to continue when the screen paused, so a video the
        // user had paused stays paused.
        if (tocarAoVoltar) {
            player.play();
        }
        startUpdateProgressTask();
    }

    private void saveCurrentPosition() {
        // One key per stream, for example "position_42" for stream 42; apply writes to disk in the
        // background.
        if (streamId != -1) {
            long currentPosition = player.getCurrentPosition();
            SharedPreferences sharedPreferences = getSharedPreferences("video_prefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("position_" + streamId, currentPosition);
            editor.apply();
        }
    }

    private long getSavedPosition() {
        if (streamId != -1) {
            SharedPreferences sharedPreferences = getSharedPreferences("video_prefs", MODE_PRIVATE);
            // A stream with no stored entry starts at 0.
            return sharedPreferences.getLong("position_" + streamId, 0);
        }
        return 0;
    }

    /**
     * This method sees both ACTION_DOWN and ACTION_UP of every key. Returning true for the D-pad
     * cases keeps those events away from default focus handling and from onKeyDown.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            // Rewinds only while the controls are visible. When they are hidden, the key is
            // consumed and only the hide countdown restarts; the controls are not shown.
            case KeyEvent.KEYCODE_DPAD_LEFT: // Navegação lateral para a esquerda
                // Só no ACTION_DOWN: o ACTION_UP da mesma tecla não volta mais 10 s
                if (controlsVisible && event.getAction() == KeyEvent.ACTION_DOWN) {
                    showControls();
                    long currentPosition = player.getCurrentPosition();
                    // Clamped at 0: from position 4000 ms it seeks to 0 rather than -6000.
                    player.seekTo(Math.max(0, currentPosition - 10000));// Voltar 10 segundos
                    showJumpMessage("-10s"); // Mostrar mensagem na tela
                }
                handler.removeCallbacks(hideControlsRunnable);
                handler.postDelayed(hideControlsRunnable, 5000);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP: // Navegação superior

                // Focus is moved by hand with focusSearch because the event is consumed here; when
                // the controls are hidden the key does nothing.
                if (controlsVisible) {
                    showControls();
                    View currentView = getCurrentFocus();
                    if (currentView != null) {
                        View nextView = currentView.focusSearch(View.FOCUS_UP);
                        if (nextView != null) {
                            nextView.requestFocus();
                        }
                    }
                    handler.removeCallbacks(hideControlsRunnable);
                    handler.postDelayed(hideControlsRunnable, 5000);
                }

                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN: // Navegação inferior

                if (controlsVisible) {
                    showControls();
                    // Obtém a view atualmente em foco
                    View currentView = getCurrentFocus();
                    if (currentView != null) {
                        View nextView = currentView.focusSearch(View.FOCUS_DOWN);
                        if (nextView != null) {
                            nextView.requestFocus();
                        }
                    }
                    handler.removeCallbacks(hideControlsRunnable);
                    handler.postDelayed(hideControlsRunnable, 5000);
                }
                return true;

            // Trace with controls hidden: the DOWN event shows them and sets the flag, and the
            // matching UP sees the flag, clears it and returns. The next press's DOWN then toggles
            // playback if play/pause has focus, and its UP clears the flag again.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (controlsVisible) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // Age apenas em um de cada dois eventos da tecla central
                        if (centerButtonPressed) {
                            centerButtonPressed = false;
                            return true;
                        } else {
                            centerButtonPressed = true;
                            // Alterna a reprodução somente se o botão play/pause estiver em foco
                            if (getCurrentFocus() == buttonPlayPause) {
                                if (isPlaying) {
                                    player.pause();
                                } else {
                                    player.play();
                                }
                            }
                        }
                    }
                } else {
                    showControls();
                    centerButtonPressed = true; // O ACTION_UP deste mesmo aperto é pulado
                }
                handler.removeCallbacks(hideControlsRunnable);
                handler.postDelayed(hideControlsRunnable, 5000);
                return true;

            default:
                // Other keys, Back included, follow the normal dispatch path, which reaches
                // onKeyDown.
                return super.dispatchKeyEvent(event);
        }
    }

    private void showJumpMessage(String message) {
        // Mostra o salto ("-10s") por um instante
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish() also runs onPause, which stores the position before the activity goes away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finaliza a atividade ao pressionar o botão de voltar

            finish();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The updater is removed before release so that no queued refresh queries a released
        // player.
        stopUpdateProgressTask();
        player.release();
    }
}
