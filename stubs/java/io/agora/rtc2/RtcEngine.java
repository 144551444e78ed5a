// Stand-in for the Agora RTC SDK (io.agora.rtc2.RtcEngine): a plain real-time video service that
// lets the code run on the JVM. Engines that join the same channel name see each other; a remote
// user that is not an engine of this process joins only when the static hooks at the bottom say so
// (the replacement server or a test calls them). There is no camera: video views are plain views
// and no frames are handed to a frame observer.
package io.agora.rtc2;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc2.video.IVideoFrameObserver;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class RtcEngine {
    // Channel name -> engines of this process in it, and remote users announced by the hooks.
    private static final Map<String, List<RtcEngine>> engines = new HashMap<>();
    private static final Map<String, Set<Integer>> remoteUsers = new HashMap<>();
    private static int nextUid = 1000;

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private int nextStreamId = 1;
    private int clientRole;
    private boolean previewing;
    private boolean faceDetection;
    private boolean localAudioMuted;
    private boolean frontCamera = true;
    private VideoEncoderConfiguration encoderConfiguration;
    private IVideoFrameObserver videoFrameObserver;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();

    private RtcEngine(RtcEngineConfig config) {
        handler = config.mEventHandler;
    }

    public static RtcEngine create(RtcEngineConfig config) {
        return new RtcEngine(config);
    }

    /** A plain view that local or remote video is shown in. */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        return 0;
    }

    public int setClientRole(int role) {
        clientRole = role;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        encoderConfiguration = config;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    /** Once a view is set up for a user who is in the channel, the first remote frame is reported. */
    public int setupRemoteVideo(VideoCanvas canvas) {
        List<Integer> present;
        synchronized (RtcEngine.class) {
            remoteCanvases.put(canvas.uid, canvas);
            present = channel == null ? new ArrayList<>() : usersIn(channel, this);
        }
        // Reported at once on setup here; the SDK reports it when video from that user arrives.
        if (present.contains(canvas.uid) && handler != null) {
            handler.onFirstRemoteVideoFrame(canvas.uid, width(), height(), 0);
        }
        return 0;
    }

    public int startPreview() {
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    public int enableFaceDetection(boolean enabled) {
        faceDetection = enabled;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public boolean registerVideoFrameObserver(IVideoFrameObserver observer) {
        videoFrameObserver = observer;
        return true;
    }

    /**
     * Joins the channel: the handler gets onJoinChannelSuccess, then onUserJoined for each user
     * already there; the engines already there get onUserJoined for this one. A uid of 0 gets one
     * assigned.
     */
    public int joinChannel(String token, String channelId, String optionalInfo, int uid) {
        List<RtcEngine> others;
        List<Integer> present;
        synchronized (RtcEngine.class) {
            if (channel != null) {
                return -17;
            }
            // Assigned uids count up from 1000 here; the SDK assigns them itself.
            this.uid = uid != 0 ? uid : nextUid++;
            channel = channelId;
            others = new ArrayList<>(enginesIn(channelId));
            present = usersIn(channelId, this);
            enginesIn(channelId).add(this);
        }
        // Callbacks run on the calling thread here; the SDK delivers them on its own thread.
        if (handler != null) {
            handler.onJoinChannelSuccess(channelId, this.uid, 0);
            for (int other : present) {
                handler.onUserJoined(other, 0);
            }
        }
        dispatch(others, h -> h.onUserJoined(this.uid, 0));
        return 0;
    }

    /** Leaves the channel: the others get onUserOffline (reason 0, quit), this handler onLeaveChannel. */
    public int leaveChannel() {
        List<RtcEngine> others;
        synchronized (RtcEngine.class) {
            if (channel == null) {
                return 0;
            }
            enginesIn(channel).remove(this);
            others = new ArrayList<>(enginesIn(channel));
            channel = null;
            remoteCanvases.clear();
        }
        dispatch(others, h -> h.onUserOffline(uid, 0));
        if (handler != null) {
            handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        }
        return 0;
    }

    public int createDataStream(boolean reliable, boolean ordered) {
        // Reliable and ordered are ignored; ids count up from 1.
        return nextStreamId++;
    }

    /** Hands the message to the other engines in the channel. */
    public int sendStreamMessage(int streamId, byte[] message) {
        List<RtcEngine> others;
        synchronized (RtcEngine.class) {
            if (channel == null) {
                return -2;
            }
            others = new ArrayList<>(enginesIn(channel));
            others.remove(this);
        }
        dispatch(others, h -> h.onStreamMessage(uid, streamId, message));
        return 0;
    }

    private int width() {
        return encoderConfiguration != null && encoderConfiguration.dimensions != null
                ? encoderConfiguration.dimensions.width : 640;
    }

    private int height() {
        return encoderConfiguration != null && encoderConfiguration.dimensions != null
                ? encoderConfiguration.dimensions.height : 480;
    }

    private static List<RtcEngine> enginesIn(String channelId) {
        List<RtcEngine> list = engines.get(channelId);
        if (list == null) {
            list = new ArrayList<>();
            engines.put(channelId, list);
        }
        return list;
    }

    // Hands an event to the handler of each engine given, outside the lock.
    private static void dispatch(List<RtcEngine> targets, Consumer<IRtcEngineEventHandler> event) {
        for (RtcEngine engine : targets) {
            if (engine.handler != null) {
                event.accept(engine.handler);
            }
        }
    }

    // Uids of everyone in the channel except the given engine.
    private static List<Integer> usersIn(String channelId, RtcEngine except) {
        List<Integer> users = new ArrayList<>();
        for (RtcEngine engine : enginesIn(channelId)) {
            if (engine != except) {
                users.add(engine.uid);
            }
        }
        Set<Integer> remote = remoteUsers.get(channelId);
        if (remote != null) {
            users.addAll(remote);
        }
        return users;
    }

    // ---- Hooks of the stand-in (not part of the SDK): a remote user outside this process. ----

    /** A remote user joins the channel: every engine in it gets onUserJoined. */
    public static void remoteUserJoined(String channelId, int uid) {
        List<RtcEngine> inChannel;
        synchronized (RtcEngine.class) {
            Set<Integer> remote = remoteUsers.get(channelId);
            if (remote == null) {
                remote = new LinkedHashSet<>();
                remoteUsers.put(channelId, remote);
            }
            if (!remote.add(uid)) {
                return;
            }
            inChannel = new ArrayList<>(enginesIn(channelId));
        }
        dispatch(inChannel, h -> h.onUserJoined(uid, 0));
    }

    /** A remote user leaves the channel: every engine in it gets onUserOffline with the reason. */
    public static void remoteUserOffline(String channelId, int uid, int reason) {
        List<RtcEngine> inChannel;
        synchronized (RtcEngine.class) {
            Set<Integer> remote = remoteUsers.get(channelId);
            if (remote == null || !remote.remove(uid)) {
                return;
            }
            inChannel = new ArrayList<>(enginesIn(channelId));
        }
        dispatch(inChannel, h -> h.onUserOffline(uid, reason));
    }

    /** A remote user sends a data-stream message: every engine in the channel gets onStreamMessage. */
    public static void remoteStreamMessage(String channelId, int uid, byte[] message) {
        List<RtcEngine> inChannel;
        synchronized (RtcEngine.class) {
            inChannel = new ArrayList<>(enginesIn(channelId));
        }
        dispatch(inChannel, h -> h.onStreamMessage(uid, 1, message));
    }
}
