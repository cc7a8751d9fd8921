/*
 * Wraps an IRemotePlayController for one session and exposes its playback, grab-state, track,
 * volume, key-response, listener and capability calls as plain Java methods. Each call to the
 * wrapped object is logged and given its arguments unchanged. A RemoteException becomes a fallback
 * result instead of being thrown: false for commands, -1 or -1.0f for numbers, null for objects,
 * and the UNKNOWN constant for repeat mode and player status. Both fields are final and set once
 * in the constructor, so an instance holds no state beyond them.
 */
package com.huawei.android.airsharing.client;

import android.os.RemoteException;
import android.util.Log;

import com.huawei.android.airsharing.api.GrabState;
import com.huawei.android.airsharing.api.PlayInfoHolder;
import com.huawei.android.airsharing.api.PlayerCapability;
import com.huawei.android.airsharing.api.TrackInfo;
import com.huawei.android.airsharing.api.TrackInfoSet;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RemotePlayController {
    /**
     * Log tag shared by every message this class writes, on both the info and error paths.
     */
    private static final String TAG = "HiSight-S-RemotePlayController";

    /**
     * Appears only in log messages and is never sent to the remote side, so the wrapped object
     * alone decides which session a call acts on.
     */
    private final int mSessionIndex;

    /**
     * Target of every remote call. Only RemoteException is caught, so a null value here would
     * surface as a NullPointerException thrown to the caller on the first call.
     */
    private final IRemotePlayController mRemotePlayControllerImpl;

    /**
     * Fallback returned by getPosition, getDuration, getVolume and getBufferedPosition when the
     * remote call fails. It is also the value of REPEAT_MODE_UNKNOWN and STATE_UNKNOWN.
     */
    private static final int INIT_NEGATIVE_ONE = -1;

    /**
     * Float fallback used only by getPlaySpeed when the remote call fails.
     */
    private static final float INIT_NEGATIVE_ONE_FLOAT = -1.0f;

    /**
     * set or get mRepeatMode with following values
     * unknown/off/one/all/shuffle
     */
    public static final int REPEAT_MODE_UNKNOWN = INIT_NEGATIVE_ONE;
    /**
     * REPEAT_MODE_UNKNOWN (-1) is what getRepeatMode returns when the remote call throws. Values 0
     * to 3 are the settable modes.
     */
    public static final int REPEAT_MODE_OFF = 0;
    public static final int REPEAT_MODE_ONE = 1;
    public static final int REPEAT_MODE_ALL = 2;
    public static final int REPEAT_MODE_SHUFFLE = 3;

    /**
     * IRemotePlayer status with following values
     * unknown/idle/buffering/ready/ended
     */
    public static final int STATE_UNKNOWN = INIT_NEGATIVE_ONE;
    /**
     * The listed states run from 1 to 4 plus -1 for unknown; 0 is not one of them. getPlayerStatus
     * returns -1 when the remote call fails.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    /**
     * SOURCE retention means the compiler discards this annotation, so it only marks the intended
     * int values in source. Nothing at run time checks that an argument is one of the REPEAT_MODE
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Documented
    public @interface RepeatMode {}

    /**
     * Like RepeatMode, this is a source-only marker for the STATE constants and enforces nothing
     * when the code runs.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Documented
    public @interface PlayerStatus {}

    /**
     * Package-private, so only code in this package can create a controller and bind it to its
     * implementation and session index.
     */
    RemotePlayController(IRemotePlayController impl, int sessionIndex) {
        Log.i(TAG, "RemotePlayController in");
        mRemotePlayControllerImpl = impl;
        mSessionIndex = sessionIndex;
        Log.i(TAG, "RemotePlayController out, mSessionIndex " + sessionIndex);
    }

    /**
     * playerStatus starts as STATE_UNKNOWN and keeps that value (-1) if the remote call throws.
     * Otherwise the remote value is returned unchecked.
     */
    public int getPlayerStatus() {
        Log.i(TAG, "getPlayerStatus in");
        int playerStatus = STATE_UNKNOWN;
        try {
            playerStatus = mRemotePlayControllerImpl.getPlayerStatus();
        } catch (RemoteException ex) {
            Log.e(TAG, "getPlayerStatus RemoteException " + ex);
        }
        return playerStatus;
    }

    /**
     * Shortcut that forwards to the two-argument form with flags set to 0.
     */
    public boolean configGrabState(int grabMode) {
        return configGrabState(grabMode, 0);
    }

    /**
     * isSucc starts false, so a RemoteException yields false. The result is logged together with
     * the session index before it is returned.
     */
    public boolean configGrabState(int grabMode, long flags) {
        Log.i(TAG, "configGrabState in, mSessionIndex " + mSessionIndex);
        boolean isSucc = false;
        try {
            isSucc = mRemotePlayControllerImpl.configGrabState(grabMode, flags);
        } catch (RemoteException ex) {
            Log.e(TAG, "ERROR: configGrabState RemoteException " + ex);
        }
        Log.i(TAG, "configGrabState out, mSessionIndex " + mSessionIndex + ", isSucc is " + isSucc);
        return isSucc;
    }

    /**
     * Returns null both when the remote call throws and when the remote side itself returns null.
     * The exit log only records whether a GrabState came back, not its contents.
     */
    public GrabState getCurrentGrabState() {
        Log.i(TAG, "getCurrentGrabState in, mSessionIndex " + mSessionIndex);
        GrabState grabState = null;
        try {
            grabState = mRemotePlayControllerImpl.getCurrentGrabState();
        } catch (RemoteException ex) {
            Log.e(TAG, "ERROR: getCurrentGrabState RemoteException " + ex);
        }
        Log.i(TAG, "getCurrentGrabState out, mSessionIndex " + mSessionIndex + ", res is " + (grabState != null));
        return grabState;
    }

    /**
     * playInfo goes to the remote side as given. The failure result false cannot be told apart
     * from a refusal by the remote player.
     */
    public boolean play(PlayInfoHolder playInfo) {
        Log.i(TAG, "play in, mSessionIndex " + mSessionIndex);
        try {
            return mRemotePlayControllerImpl.play(playInfo);
        } catch (RemoteException ex) {
            Log.e(TAG, "play RemoteException " + ex);
            return false;
        }
    }

    public boolean pause() {
        Log.i(TAG, "pause in");
        try {
            return mRemotePlayControllerImpl.pause();
        } catch (RemoteException ex) {
            Log.e(TAG, "pause RemoteException " + ex);
            return false;
        }
    }

    public boolean resume() {
        Log.i(TAG, "resume in");
        try {
            return mRemotePlayControllerImpl.resume();
        } catch (RemoteException ex) {
            Log.e(TAG, "resume RemoteException " + ex);
            return false;
        }
    }

    public boolean stop() {
        Log.i(TAG, "stop in");
        try {
            return mRemotePlayControllerImpl.stop();
        } catch (RemoteException ex) {
            Log.e(TAG, "stop RemoteException " + ex);
            return false;
        }
    }

    /**
     * The delta is logged, then passed unchanged. Its unit and range are decided by the remote
     * side.
     */
    public boolean fastForward(int fastForwardTime) {
        Log.i(TAG, "fastForward in, delta is " + fastForwardTime);
        try {
            return mRemotePlayControllerImpl.fastForward(fastForwardTime);
        } catch (RemoteException ex) {
            Log.e(TAG, "fastForward RemoteException " + ex);
            return false;
        }
    }

    public boolean fastRewind(int fastRewindTime) {
        Log.i(TAG, "fastRewind in");
        try {
            return mRemotePlayControllerImpl.fastRewind(fastRewindTime);
        } catch (RemoteException ex) {
            Log.e(TAG, "fastRewind RemoteException " + ex);
            return false;
        }
    }

    /**
     * The position is forwarded unchanged; a RemoteException gives false.
     */
    public boolean seek(int position) {
        Log.i(TAG, "seek in, position is " + position);
        try {
            return mRemotePlayControllerImpl.seek(position);
        } catch (RemoteException ex) {
            Log.e(TAG, "seek RemoteException " + ex);
            return false;
        }
    }

    /**
     * A caller sees -1 on failure. Any negative position should therefore be treated as "not
     * available" rather than a real offset.
     */
    public int getPosition() {
        Log.i(TAG, "getPosition in");
        try {
            return mRemotePlayControllerImpl.getPosition();
        } catch (RemoteException ex) {
            Log.e(TAG, "getPosition RemoteException " + ex);
            return INIT_NEGATIVE_ONE;
        }
    }

    /**
     * Returns -1 when the duration cannot be fetched because of a RemoteException.
     */
    public int getDuration() {
        Log.i(TAG, "getDuration in");
        try {
            return mRemotePlayControllerImpl.getDuration();
        } catch (RemoteException ex) {
            Log.e(TAG, "getDuration RemoteException " + ex);
            return INIT_NEGATIVE_ONE;
        }
    }

    /**
     * Returns -1.0f on failure. A caller can test for a negative speed to detect this case.
     */
    public float getPlaySpeed() {
        Log.i(TAG, "getPlaySpeed in");
        try {
            return mRemotePlayControllerImpl.getPlaySpeed();
        } catch (RemoteException ex) {
            Log.e(TAG, "getPlaySpeed RemoteException " + ex);
            return INIT_NEGATIVE_ONE_FLOAT;
        }
    }

    /**
     * The speed is passed unchanged and not range-checked here.
     */
    public boolean setSpeed(float speed) {
        Log.i(TAG, "setSpeed in");
        try {
            return mRemotePlayControllerImpl.setSpeed(speed);
        } catch (RemoteException ex) {
            Log.e(TAG, "setSpeed RemoteException " + ex);
            return false;
        }
    }

    public boolean next() {
        Log.i(TAG, "next in");
        try {
            return mRemotePlayControllerImpl.next();
        } catch (RemoteException ex) {
            Log.e(TAG, "next RemoteException " + ex);
            return false;
        }
    }

    public boolean previous() {
        Log.i(TAG, "previous in");
        try {
            return mRemotePlayControllerImpl.previous();
        } catch (RemoteException ex) {
            Log.e(TAG, "previous RemoteException " + ex);
            return false;
        }
    }

    /**
     * The RepeatMode marker is not enforced, so any int reaches the remote side.
     */
    public boolean setRepeatMode(@RepeatMode int repeatMode) {
        Log.i(TAG, "setRepeatMode in");
        try {
            return mRemotePlayControllerImpl.setRepeatMode(repeatMode);
        } catch (RemoteException ex) {
            Log.e(TAG, "setRepeatMode RemoteException " + ex);
            return false;
        }
    }

    /**
     * The remote value is passed through as received. Nothing here checks it against the
     * REPEAT_MODE constants; only the failure path is guaranteed to return one of them (UNKNOWN).
     */
    @RepeatMode
    public int getRepeatMode() {
        Log.i(TAG, "getRepeatMode in");
        try {
            @RepeatMode int repeatMode = mRemotePlayControllerImpl.getRepeatMode();
            return repeatMode;
        } catch (RemoteException ex) {
            Log.e(TAG, "getRepeatMode RemoteException " + ex);
            return REPEAT_MODE_UNKNOWN;
        }
    }

    public boolean setMute(boolean isMute) {
        Log.i(TAG, "setMute in");
        try {
            return mRemotePlayControllerImpl.setMute(isMute);
        } catch (RemoteException ex) {
            Log.e(TAG, "setMute RemoteException " + ex);
            return false;
        }
    }

    /**
     * A failed call also returns false, which reads the same as "not muted". Callers cannot
     * separate the two cases from this method alone.
     */
    public boolean isMute() {
        Log.i(TAG, "isMute in");
        try {
            return mRemotePlayControllerImpl.isMute();
        } catch (RemoteException ex) {
            Log.e(TAG, "isMute RemoteException " + ex);
            return false;
        }
    }

    public boolean setVolume(int volume) {
        Log.i(TAG, "setVolume in");
        try {
            return mRemotePlayControllerImpl.setVolume(volume);
        } catch (RemoteException ex) {
            Log.e(TAG, "setVolume RemoteException " + ex);
            return false;
        }
    }

    /**
     * Returns -1 on failure, outside any volume a remote player would report.
     */
    public int getVolume() {
        Log.i(TAG, "getVolume in");
        try {
            return mRemotePlayControllerImpl.getVolume();
        } catch (RemoteException ex) {
            Log.e(TAG, "getVolume RemoteException " + ex);
            return INIT_NEGATIVE_ONE;
        }
    }

    /**
     * Same -1 fallback as getPosition when the remote call throws.
     */
    public int getBufferedPosition() {
        Log.i(TAG, "getBufferedPosition in");
        try {
            return mRemotePlayControllerImpl.getBufferedPosition();
        } catch (RemoteException ex) {
            Log.e(TAG, "getBufferedPosition RemoteException " + ex);
            return INIT_NEGATIVE_ONE;
        }
    }

    /**
     * Returns null on failure, so callers must null-check before reading track info.
     */
    public TrackInfoSet getTrackInfoSet() {
        Log.i(TAG, "getTrackInfoSet in");
        try {
            return mRemotePlayControllerImpl.getTrackInfoSet();
        } catch (RemoteException ex) {
            Log.e(TAG, "getTrackInfoSet RemoteException " + ex);
            return null;
        }
    }

    /**
     * The video, audio and subtitle track setters share this pattern: info is passed unchanged and
     * a RemoteException gives false.
     */
    public boolean setVideoTrackInfo(TrackInfo info) {
        Log.i(TAG, "setVideoTrackInfo in");
        try {
            return mRemotePlayControllerImpl.setVideoTrackInfo(info);
        } catch (RemoteException ex) {
            Log.e(TAG, "setVideoTrackInfo RemoteException " + ex);
            return false;
        }
    }

    public boolean setAudioTrackInfo(TrackInfo info) {
        Log.i(TAG, "setAudioTrackInfo in");
        try {
            return mRemotePlayControllerImpl.setAudioTrackInfo(info);
        } catch (RemoteException ex) {
            Log.e(TAG, "setAudioTrackInfo RemoteException " + ex);
            return false;
        }
    }

    public boolean setSubtitleTrackInfo(TrackInfo info) {
        Log.i(TAG, "setSubtitleTrackInfo in");
        try {
            return mRemotePlayControllerImpl.setSubtitleTrackInfo(info);
        } catch (RemoteException ex) {
            Log.e(TAG, "setSubtitleTrackInfo RemoteException " + ex);
            return false;
        }
    }

    /**
     * Only the session index is logged. The session id and the response bytes are forwarded to the
     * remote side without being written to the log.
     */
    public boolean provideKeyResponse(String sessionId, byte[] response) {
        Log.i(TAG, "provideKeyResponse in, mSessionIndex " + mSessionIndex);
        try {
            return mRemotePlayControllerImpl.provideKeyResponse(sessionId, response);
        } catch (RemoteException ex) {
            Log.e(TAG, "provideKeyResponse RemoteException " + ex);
            return false;
        }
    }

    /**
     * The listener is logged through its toString and handed to the remote side. Success or
     * failure of the registration is reported only through the returned boolean.
     */
    public boolean registerRemotePlayerListener(IRemotePlayerListener listener) {
        Log.i(TAG, "registerRemotePlayerListener in, listener is " + listener);
        try {
            return mRemotePlayControllerImpl.registerRemotePlayerListener(listener);
        } catch (RemoteException ex) {
            Log.e(TAG, "registerRemotePlayerListener RemoteException " + ex);
            return false;
        }
    }

    /**
     * Takes no argument, so the remote side decides which registered listener is removed.
     */
    public boolean unregisterRemotePlayerListener() {
        Log.i(TAG, "unregisterRemotePlayerListener in, mSessionIndex " + mSessionIndex);
        try {
            return mRemotePlayControllerImpl.unregisterRemotePlayerListener();
        } catch (RemoteException ex) {
            Log.e(TAG, "unregisterRemotePlayerListener RemoteException " + ex);
            return false;
        }
    }

    /**
     * Returns null when the remote call fails. The same null is returned if the remote side has no
     * capability object to give.
     */
    public PlayerCapability getPlayerCapability() {
        Log.i(TAG, "getPlayerCapability in, mSessionIndex " + mSessionIndex);
        try {
            return mRemotePlayControllerImpl.getPlayerCapability();
        } catch (RemoteException ex) {
            Log.e(TAG, "getPlayerCapability RemoteException " + ex);
            return null;
        }
    }
}
