/*
 * Provides three on/off switches for a network meeting: the local user's microphone, playback of
 * the meeting's audio, and a stored default for meeting voice. It works through its host
 * NetworkMeetingActivity, reading and writing the activity's MY_VOICE_SWITCH, the static
 * MEETING_AUDIO_SWITCH, its user list, handler and RtmpClient, so it must be hosted by that
 * activity type. onViewCreated calls initVariable, initView and initListener in that order, since
 * setView needs mActivity and the listeners need the views found by initView. The first two
 * switches act only once the activity's mIsLoginSuccess is true, while the default switch is saved
 * through AppConfig regardless of login.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.com.pelrovio.projectk.AppConfig;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.selnetor.meeting.R;

import java.util.Collection;

/**
 * Description : 网络会议声音相关
 */
public class NetWorkMeetVoiceFragment extends Fragment {
    private View mRootView;

    private View mMyVoiceWrapper;
    private NetworkMeetingActivity mActivity;
    private View mMeetingAudioWrapper;
    private View mDefaultAudioWrapper;

    protected ImageButton mBtnMyVoice;
    private ImageButton mBtnMeetingAudio;
    private ImageButton mBtnDefaultAudio;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.voice_network_meeting, null);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initVariable();
        initView();
        initListener();
    }

    private void initListener() {
        mMyVoiceWrapper.setOnClickListener(clickListener);
        mMeetingAudioWrapper.setOnClickListener(clickListener);
        mDefaultAudioWrapper.setOnClickListener(clickListener);
    }

    private void initVariable() {
        mActivity = (NetworkMeetingActivity) getActivity();
    }

    private void initView() {
        mMyVoiceWrapper = mRootView.findViewById(R.id.rl_my_voice_switch_wrapper);
        mMeetingAudioWrapper = mRootView.findViewById(R.id.rl_meeting_audio_switch_wrapper);
        mDefaultAudioWrapper = mRootView.findViewById(R.id.rl_default_meeting_audio_switch_wrapper);

        mBtnMyVoice = (ImageButton) mRootView.findViewById(R.id.btn_my_voice_switch);
        mBtnMeetingAudio = (ImageButton) mRootView.findViewById(R.id.btn_meeting_audio_switch);
        mBtnDefaultAudio = (ImageButton) mRootView.findViewById(R.id.btn_default_meeting_audio_switch);

        setView();

    }

    private void setView() {
        // MY_VOICE_SWITCH lives on the activity, so a re-created fragment shows the state the
        // activity still holds.
        if(mActivity.MY_VOICE_SWITCH) {
            mBtnMyVoice.setImageResource(R.drawable.network_btn_on);
        } else {
            mBtnMyVoice.setImageResource(R.drawable.network_btn_off);
        }

        if(AppConfig.getMeetingVoiceStatus(mActivity)) {
            mBtnDefaultAudio.setImageResource(R.drawable.network_btn_on);
        } else {
            mBtnDefaultAudio.setImageResource(R.drawable.network_btn_off);
        }
    }


    /**
     * Clicks are taken on the wrapper rows rather than on the image buttons and are dispatched by
     * the row's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_my_voice_switch_wrapper: {
                    if (mActivity.mIsLoginSuccess) {
                        // Turning the microphone off updates this fragment's button and the
                        // activity's header image, clears the flag and calls closeMyVoice on the
                        // client.
                        if (mActivity.MY_VOICE_SWITCH) {
                            mBtnMyVoice.setImageResource(R.drawable.network_btn_off);
                            mActivity.mImgRightBtn.setImageResource(R.drawable.notice_off);
                            mActivity.MY_VOICE_SWITCH = false;

                            mActivity.mRtmpClient.closeMyVoice();

                            // Finds the local user in the activity's list by member id and clears
                            // mUserAudioing on the first match. MeetingUserListAdapter reads this
                            // flag for the row's voice icon. If the local user is not in the list,
                            // no message is posted.
                            Collection<MeetingInfo> collection = Collections2.filter(mActivity.mUsers, new Predicate<MeetingInfo>() {
                                @Override
                                public boolean apply(MeetingInfo user) {
                                    return user.mUserId.equals(GlobalVar.UserInfo.member_id);
                                }
                            });
                            if (!collection.isEmpty()) {
                                Object[] meetingInfos = collection.toArray();
                                ((MeetingInfo) meetingInfos[0]).mUserAudioing = false;
                                mActivity.mHandler.sendEmptyMessage(1);
                            }
                        } else {
                            mBtnMyVoice.setImageResource(R.drawable.network_btn_on);
                            mActivity.mImgRightBtn.setImageResource(R.drawable.network_voice_click);
                            mActivity.MY_VOICE_SWITCH = true;

                            // The client's isPublish flag decides between rePublish and a first
                            // publish.
                            if (mActivity.mRtmpClient.isPublish) {
                                mActivity.mRtmpClient.rePublish();
                            } else {
                                mActivity.mRtmpClient.publish();
                            }

                            // Same lookup as the off branch, but it marks the local user as
                            // speaking before posting message 1.
                            Collection<MeetingInfo> collection = Collections2.filter(mActivity.mUsers, new Predicate<MeetingInfo>() {
                                @Override
                                public boolean apply(MeetingInfo user) {
                                    return user.mUserId.equals(GlobalVar.UserInfo.member_id);
                                }

                            });
                            if (!collection.isEmpty()) {
                                Object[] meetingInfos = collection.toArray();
                                ((MeetingInfo) meetingInfos[0]).mUserAudioing = true;
                                mActivity.mHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                    break;
                }
                case R.id.rl_meeting_audio_switch_wrapper: {
                    if (mActivity.mIsLoginSuccess) {
                        // MEETING_AUDIO_SWITCH is static on the activity class, so its value is
                        // shared by every instance of that activity rather than held per screen.
                        if (NetworkMeetingActivity.MEETING_AUDIO_SWITCH) {
                            mBtnMeetingAudio.setImageResource(R.drawable.network_btn_off);
                            NetworkMeetingActivity.MEETING_AUDIO_SWITCH = false;
                            mActivity.mRtmpClient.closeAudio();
                        } else {
                            mBtnMeetingAudio.setImageResource(R.drawable.network_btn_on);
                            NetworkMeetingActivity.MEETING_AUDIO_SWITCH = true;
                            // Turning playback on passes the whole current user list to
                            // playAllUser; turning it off calls closeAudio.
                            mActivity.mRtmpClient.playAllUser(mActivity.mUsers);
                        }
                    }
                    break;
                }
                case R.id.rl_default_meeting_audio_switch_wrapper : {
                    // Reads the stored status, inverts it, saves it and then sets the icon; a
                    // stored true becomes false and shows the off image.
                    boolean status = AppConfig.getMeetingVoiceStatus(mActivity) ? false : true;
                    AppConfig.setMeetingVoiceStauts(mActivity, status);
                    if(status) {
                        mBtnDefaultAudio.setImageResource(R.drawable.network_btn_on);
                    } else {
                        mBtnDefaultAudio.setImageResource(R.drawable.network_btn_off);
                    }
                    break;
                }
            }
        }
    };

}
