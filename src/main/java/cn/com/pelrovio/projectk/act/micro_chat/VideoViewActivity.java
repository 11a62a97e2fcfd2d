/*
 * Plays a video whose address comes in the "VedioUrl" intent extra and shows a seek bar with
 * elapsed and total time. onCreate encodes the address and passes it to initPlayInfo. Its prepared
 * callback starts playback, sizes the seek bar to the duration and calls updateSeekBar, a
 * background loop that copies the play position into the bar while isPlaying is true. onPause
 * clears isPlaying, which ends the loop, and pauses the video. onResume seeks back to the last
 * sampled position and starts a new loop.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.com.pelrovio.projectk.BaseActivity;

import com.selnetor.meeting.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VideoViewActivity extends BaseActivity {

    /**
     * Loop flag for the updateSeekBar thread. It is cleared in onPause, in onDestroy and on a
     * playback error.
     */
    private boolean isPlaying;
    private VideoView mVideoView;
    private TextView allTime, curTime;
    private SeekBar seekBar;
    private int allDuration;
    private ImageView btn_play;
    private String VedioUrl="";
    /**
     * Last position in ms sampled by the update thread. onResume seeks back to it, and the
     * seek-bar listener shows it as the current time.
     */
    private int mCurrentPlayTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_main_video);
        seekBar = (SeekBar) findViewById(R.id.study_main_seekbar);
        mVideoView = (VideoView) findViewById(R.id.study_videoview);
        curTime = (TextView) findViewById(R.id.study_main_currenttime);
        allTime = (TextView) findViewById(R.id.study_main_totaltime);
        btn_play = (ImageView) findViewById(R.id.study_play_pause);
        seekBar.setOnSeekBarChangeListener(change);
        VedioUrl = getIntent().getStringExtra("VedioUrl");
        // A missing or empty address shows a toast and closes the screen.
        if (VedioUrl != null && !VedioUrl.equals("")) {
            findViewById(R.id.use_to_lay).setVisibility(View.GONE);
            showProgreessDialog("");
            try {
                VedioUrl = URLEncoder.encode(VedioUrl, "utf-8").replace("%2F", "/").replace("%3A", ":");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            initPlayInfo(VedioUrl);
        } else {
            Toast.makeText(getActivity(), R.string.toast_micro_chat_prompt_10, Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    protected void initPlayInfo(String path) {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoView.start();
                mVideoView.seekTo(0);
                // The duration in ms becomes the seek bar maximum, so progress, seek positions and
                // getTime input are all in ms.
                allDuration = mVideoView.getDuration();
                seekBar.setMax(allDuration);
                allTime.setText(getTime(allDuration));
                updateSeekBar();
                dismissProgressDialog();
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On a playback error the screen closes and the update loop is told to stop.
                finish();
                isPlaying = false;
                return false;
            }

        });

        mVideoView.setVideoURI(Uri.parse(path));


    }

    private void updateSeekBar() {
        // Each call starts a new thread. Only the isPlaying flag ends it, so the flag must be
        // cleared before a second call, as onPause does ahead of onResume.
        new Thread() {
            @Override
            public void run() {
                try {
                    isPlaying = true;
                    while (isPlaying) {
                        mCurrentPlayTime = mVideoView.getCurrentPosition();
                        seekBar.setProgress(mCurrentPlayTime);
                        // Buffer percent times one hundredth of the duration: with 50% buffered
                        // and 120000 ms, the secondary mark is at 50 × 1200 = 60000.
                        seekBar.setSecondaryProgress(mVideoView.getBufferPercentage()
                                * (mVideoView.getDuration() / 100));
                        sleep(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mVideoView != null && mVideoView.isPlaying()) {
                // The video seeks only while it is playing. Releasing the thumb while paused
                // leaves the video where it was.
                mVideoView.seekTo(seekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Shows the last sampled play position, not the progress argument, so while dragging
            // the label keeps the playback time.
            curTime.setText(getTime(mCurrentPlayTime));
        }
    };

    /**
     * Formats ms as hh:mm:ss: 3725000 gives 3725 s, 62 minutes, hours 1, minutes 2, seconds 5, so
     * "01:02:05". Sub-second remainders are dropped.
     */
    public String getTime(int times) {
        int new_times = times / 1000;
        String time = "";
        int allminutes = new_times / 60;
        int houres = allminutes / 60;// 时
        int seconds = new_times % 60;// 秒
        int minutes = allminutes % 60;// 分
        time = String.format("%02d:%02d:%02d", houres, minutes, seconds);
        return time;
    }

    protected void playOrPause() {
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                btn_play.setImageResource(R.drawable.vedio_play);
            } else {
                mVideoView.start();
                btn_play.setImageResource(R.drawable.vedio_pause);
            }
        }
    }

    /**
     * The reply and course buttons forward their id extra only when the matching flag extra is
     * true, and otherwise show a toast. The comment button starts the bare intent.
     */
    public void onclick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.study_main_reply:
                if (getIntent().getBooleanExtra("isFeedBack", false)) {
                    intent.putExtra("feedback_id", getIntent().getStringExtra("feedback_id"));
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.toast_micro_chat_prompt_12, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.study_main_course:
                if (getIntent().getBooleanExtra("isExam", false)) {
                    intent.putExtra("exam_id", getIntent().getStringExtra("exam_id"));
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.toast_micro_chat_prompt_11, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.study_main_comment:
                startActivity(intent);
                break;
            case R.id.study_play_pause:
                playOrPause();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            // Restores the position sampled before the pause, shows the pause icon and restarts
            // the seek-bar loop.
            mVideoView.seekTo(mCurrentPlayTime);
            btn_play.setImageResource(R.drawable.vedio_pause);
            updateSeekBar();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPlaying = false;
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                btn_play.setImageResource(R.drawable.vedio_play);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPlaying = false;

        // Releases the player after the loop flag is cleared.
        mVideoView.stopPlayback();
    }

}
