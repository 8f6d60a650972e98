/*
 * Runs one tracking session for the app. init builds the shared SystemBase, the uploader and a
 * ForegroundTracker registered for activity lifecycle callbacks. The tracker calls back into
 * onForeground, onBackground and onPageStarted, which emit startup, resume and suspend events,
 * while the record methods emit operation events; all records go out through eventSender.dispatch.
 * The launch count and the visit count are kept in Prefs across runs. Each public method catches
 * and logs its own exceptions, so if init fails the fields stay null and later calls fail only
 * into the log.
 */
package com.calbedor.tasdk.tracking;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.calbedor.tasdk.tracking.util.DeviceIdProvider;
import com.calbedor.tasdk.tracking.util.DeviceInfo;
import com.calbedor.tasdk.tracking.util.Logger;
import com.calbedor.tasdk.tracking.util.NetworkInfo;
import com.calbedor.tasdk.tracking.util.Prefs;
import com.calbedor.tasdk.storage.EventStore;
import com.calbedor.tasdk.entity.Base;
import com.calbedor.tasdk.entity.OpreationInfo;
import com.calbedor.tasdk.entity.SystemBase;
import com.calbedor.tasdk.entity.TRSOperationInfo;

/**
 * 追踪会话类
 * 该类提供追踪接口和会话处理
 * 提供的接口：
 * init
 * setDebugMode
 * setLocation
 * onAppStartup
 * onAppSuspend
 * onAppResume
 * recordGeneral
 * recordGeneralWithDuration
 * sendAppSelfDeviceId
 * reset
 */
public class TrackingSession implements ForegroundListener {

    // 启动会话
    private final String startupKey = "bas_startup";
    // 暂停会话
    private final String suspendKey = "bas_suspend";
    // 恢复会话
    private final String resumeKey = "bas_resume";
    // 会话开始时间
    private long startTime = System.currentTimeMillis();
    // 开启次数
    private int launchCount = 0;

    /**
     * Set only when init receives an Application; the Prefs calls and the lifecycle registration
     * all go through it.
     */
    private Application application;
    private DeviceInfo deviceInfo;
    private NetworkInfo networkInfo;
    /**
     * Built once in init and shared by every record. setLocation changes it in place, so the
     * location appears in operation records built afterwards.
     */
    private SystemBase systemBase;

    // 跟事件有关的变量
    private TaDataUploader eventSender;
    private boolean initialized = false;
    /**
     * Supplies the sequence numbers, operation times, counts, refer and open style for the
     * records, so those methods need init to have reached its end.
     */
    private ForegroundTracker activityTracker;


    // 这里的context为全局的context
    public TrackingSession(@NonNull Context context, @NonNull String key, @NonNull String mpId, @NonNull String url,
                           String uid, @NonNull String selfId, @NonNull String channel) {
        // All setup runs from the constructor. A bad argument does not throw to the caller; it is
        // logged and the session is left without its fields.
        init(context, key, mpId, url, uid, selfId, channel);
    }

    /**
     * 初始化SDK，开始进行数据的追踪
     */
    void init(@NonNull Context context, @NonNull String key, @NonNull String mpId, @NonNull String url, String uid, @NonNull String selfId,
               @NonNull String channel) {

        try {
            if (context == null)
                throw new IllegalArgumentException("context == null");
            // Only an Application context is accepted, because the session keeps it for Prefs and
            // for whole-app lifecycle registration.
            if (!(context instanceof Application))
                throw new IllegalArgumentException("context not instance of Application");
            this.application = (Application) context;
            // Debug logging defaults to the app's debuggable flag; a later setDebugMode call
            // replaces it.
            Logger.isDebug = DeviceIdProvider.isDebuggable(application);

            if (TextUtils.isEmpty(key)) throw new IllegalArgumentException("appKey is Empty");
            if (TextUtils.isEmpty(mpId)) throw new IllegalArgumentException("appId is Empty");
            if (TextUtils.isEmpty(url)) throw new IllegalArgumentException("url is Empty");

            deviceInfo = new DeviceInfo(this.application);
            networkInfo = new NetworkInfo(this.application);
            systemBase = SdkInfoBuilder.createSystemBase(key, mpId, uid, channel, deviceInfo, networkInfo);

            eventSender = new TaDataUploader(url, key, new EventStore(application));
            // A null selfId is sent as an empty string.
            eventSender.sendDeviceId(mpId, systemBase.getUUID(), selfId == null ? "" : selfId);

            // 该代码块 放在最后
            launchCount = loadOpenCount();
            int sumVisitCount = loadVisitCount();
            activityTracker = new ForegroundTracker(this, sumVisitCount);
            registerLifecycle(activityTracker);
            initialized = true;
        } catch (Exception e) {
            Logger.error("init()", e);
        }
    }

    /**
     * Joins the session start time and three counters with underscores; launchCount 3,
     * activityCount 2 and foregroundCount 5 give "<formatted startTime>_3_2_5_<uuid>".
     */
    private String buildEventId(int launchCount, int activityCount, int foregroundCount, String uuid) {
        return DeviceInfo.formatTime(startTime) + "_" + launchCount + "_" + activityCount + "_" +
                foregroundCount + "_" + uuid;
    }

    /**
     * 清除掉追踪
     */
    public void reset() {
        // Only detaches the tracker; the saved counts, the uploader and systemBase stay as they
        // are.
        try {
            unregisterLifecycle(activityTracker);
        } catch (Exception e) {
            Logger.error("reset()", e);
        }
    }

    // 注册activity的维护对象，当activity进入前台和退到后台的时候更新
    private void registerLifecycle(ForegroundTracker foregroundTracker) {
        if (foregroundTracker != null)
            application.registerActivityLifecycleCallbacks(foregroundTracker);
    }

    /**
     * Uses the same layout as buildEventId, but reads the activity and foreground counts from the
     * tracker at call time, so the key follows the tracker's current counters.
     */
    private String buildPageKey() {
        return new StringBuffer().append(DeviceInfo.formatTime(startTime)).append("_").append(launchCount).append("_")
                .append(activityTracker.getActivityCount()).append("_").append(activityTracker.getForegroundCount()).append("_")
                .append(systemBase.getUUID()).toString();
    }

    // 保存启动次数
    private void saveOpenCount(int openCount) {
        Prefs.putInt(application, "openCount", openCount);
    }

    private void unregisterLifecycle(ForegroundTracker foregroundTracker) {
        if (foregroundTracker != null)
            application.unregisterActivityLifecycleCallbacks(foregroundTracker);
    }

    // 查找启动次数
    private int loadOpenCount() {
        // Defaults to 0 on a first run, so the first onAppStartup records launch 1.
        return Prefs.getInt(application, "openCount", 0);
    }

    // 保存访问次数
    private void saveVisitCount(int visitCount) {
        Prefs.putInt(application, "sumVisitCount", visitCount);
    }

    // 查找访问次数
    private int loadVisitCount() {
        // Defaults to 1 when nothing was saved; onBackground later overwrites it with the
        // foreground count.
        return Prefs.getInt(application, "sumVisitCount", 1);
    }

    /**
     * 设置用户的地理位置
     *
     * @param latitude
     * @param longitude
     */
    public void setLocation(double latitude, double longitude) {
        try {
            // The coordinates are stored as Double.toString text on the shared systemBase; session
            // events built by buildEventBase do not include them.
            systemBase.setLat(Double.toString(latitude));
            systemBase.setLng(Double.toString(longitude));
        } catch (Exception e) {
            Logger.error("setLocation(double, double)", e);
        }
    }

    /**
     * 启动新的会话
     *
     * @param type
     */
    public void onAppStartup(int type) {
        try {
            // The start time is reset before the id is built, so both the id and the event time
            // mark this launch, and the incremented count is saved at once for the next process
            // start.
            startTime = System.currentTimeMillis();
            launchCount += 1;
            saveOpenCount(launchCount);
            // The activity count is fixed at 1, and type takes the foreground-count position.
            String eventId = buildEventId(launchCount, 1, type, systemBase.getUUID());
            Base b = SdkInfoBuilder.buildEventBase(systemBase, startupKey, startTime, eventId);
            eventSender.dispatch(b, false);
            activityTracker.onStartup();
        } catch (Exception e) {
            Logger.debug("onAppStartup", e);
        }
    }

    @Override
    public void onPageStarted(int pWindowId, int pageRefer) {
        try {
            // Flushes cached data for every window id divisible by 10 (0, 10, 20 …); window id 15
            // sends nothing. The null record with flag true is what the log calls sending cached
            // data.
            if (pWindowId % 10 == 0) {
                Logger.debug("onPageResume", "send cache data");
                eventSender.dispatch(null, true);
            }
        } catch (Exception e) {
            Logger.debug("onPageResume", e);
        }
    }

    /**
     * onForeground 触发时需传递以下参数
     *
     * @param visitCount
     * @param duration
     */

    @Override
    public void onForeground(int visitCount, int foregroundCount, long duration) {
        try {
            // A return after more than 30000 ms away, or a first visit, is reported as a new
            // launch instead of a resume. Duration 45000 calls onAppStartup(foregroundCount) and
            // sends no resume event, while exactly 30000 still counts as a resume.
            if (duration > 30000L || // 超过30秒
                    visitCount == 1      // 或重新开启应用
                    ) {
                onAppStartup(foregroundCount); // 模拟重新启动
                return;
            }
            String eventId = buildEventId(launchCount, visitCount, foregroundCount, systemBase.getUUID());
            long operationTime = activityTracker.getOperationTime();
            Base b = SdkInfoBuilder.buildEventBase(
                    systemBase, resumeKey, operationTime, eventId);
            eventSender.dispatch(b, false);
        } catch (Exception e) {
            Logger.debug("onAppResume", e);
        }
    }

    @Override
    public void onBackground(int visitCount, int foregroundCount, long duration) {
        try {
            String eventId = buildEventId(launchCount, visitCount, foregroundCount, systemBase.getUUID());
            long operationTime = activityTracker.getOperationTime();
            Base b = SdkInfoBuilder.buildEventBase(
                    systemBase, suspendKey, operationTime, eventId);
            // Only the suspend event carries e_dur, set to the duration the tracker passes in.
            b.setE_dur(duration);
            // The foreground count is saved under the visit-count key, and that value is what the
            // next init passes to the ForegroundTracker.
            saveVisitCount(foregroundCount);
            // Unlike the startup and resume events, the suspend record is dispatched with the flag
            // true.
            eventSender.dispatch(b, true);
        } catch (Exception e) {
            Logger.debug("onAppSuspend", e);
        }
    }

    /**
     * 记录不带持续时间的操作数据
     *
     * @param op
     */
    @Deprecated
    public void recordGeneral(
            @NonNull OpreationInfo op
    ) {
        try {
            if (op == null) {
                throw new NullPointerException("recordGeneral(OpreationInfo) : opreationInfo == null");
            }
            // op is changed in place: it gets the tracker's sequence number and a zero duration
            // before being copied into the record.
            op.setSe_no(Integer.toString(activityTracker.getSequenceNo()));
            op.setSe_dur("0");
            long opTime = activityTracker.getOperationTime();
            String pv = this.buildPageKey();
            // With no duration, dur is "0" and refer is empty, unlike in
            // recordGeneralWithDuration.
            boolean hasDuration = false;
            String refer = "";
            Base b = SdkInfoBuilder.buildOperationBase(
                    systemBase, op, opTime, pv, hasDuration, refer
            );
            eventSender.dispatch(b, false);
        } catch (Exception e) {
            Logger.error("recordGeneral(OpreationInfo)", e);
        }
    }

    public void recordGeneral(
            @NonNull TRSOperationInfo op
    ) {
        try {
            if (op == null) {
                throw new NullPointerException("recordGeneral(TRSOperationInfo) : opreationInfo == null");
            }
            op.setSe_no(Integer.toString(activityTracker.getSequenceNo()));
            op.setSe_dur("0");
            long opTime = activityTracker.getOperationTime();
            String pv = this.buildPageKey();
            boolean hasDuration = false;
            String refer = "";
            Base b = SdkInfoBuilder.buildOperationBase(
                    systemBase, op, opTime, pv, hasDuration, refer
            );
            eventSender.dispatch(b, false);
        } catch (Exception e) {
            Logger.error("recordGeneral(TRSOperationInfo)", e);
        }
    }

    /**
     * 设置是否开启调试模式
     *
     * @param debugMode
     */
    public void setDebugMode(boolean debugMode) {
        // Sets the static Logger flag, so it holds for all logging and replaces the value init
        // took from the debuggable flag.
        Logger.isDebug = debugMode;
    }

    /**
     * 记录带持续时间的操作数据
     * 持续时间 = 当前时间 - op的创建时间
     *
     * @param op
     */
    public void recordGeneralWithDuration(@NonNull OpreationInfo op) {
        try {
            // se_dur is the time in milliseconds since the operation was created; created at 1000
            // and recorded at 4500 gives "3500".
            op.setSe_dur(Long.toString(System.currentTimeMillis() - op.getCreateTimeStamp()));
            op.setSe_no(Integer.toString(activityTracker.getSequenceNo()));
            boolean hasDuration = false;
            // Only code A0010 starts a new page in the tracker and lets dur carry the elapsed
            // time. For any other code dur stays "0" while se_dur still holds it.
            if ("A0010".equals(op.getSe_code())) {
                // 产生PageId
                activityTracker.newPage(op.getSe_pt());
                hasDuration = true;
            }
            // The time, page key and refer are read after newPage, so they are taken once the
            // tracker has been told of the new page.
            long opTime = activityTracker.getOperationTime();
            String pv = this.buildPageKey();
            String refer = activityTracker.getRefer();
            Base b = SdkInfoBuilder.buildOperationBase(
                    systemBase, op, opTime, pv, hasDuration, refer
            );
            eventSender.dispatch(b, false);
        } catch (Exception e) {
            Logger.error("recordGeneralWithDuration(OpreationInfo)", e);
        }
    }

    public void recordGeneralWithDuration(@NonNull TRSOperationInfo op) {
        try {
            if (op == null) {
                throw new NullPointerException("opreationInfo == null");
            }
            op.setSe_dur(Long.toString(System.currentTimeMillis() - op.getCreateTimeStamp()));
            // The tracker's current open style is copied onto op so that it ends up in se_ost.
            op.setOpenStyle(activityTracker.getOpenStyle());
            op.setSe_no(Integer.toString(activityTracker.getSequenceNo()));
            boolean hasDuration = false;
            if ("A0010".equals(op.getEventCode())) {
                activityTracker.newPage(op.getPageType());
                hasDuration = true;
            }
            long opTime = activityTracker.getOperationTime();
            String pv = this.buildPageKey();
            String refer = activityTracker.getRefer();
            Base b = SdkInfoBuilder.buildOperationBase(
                    systemBase, op, opTime, pv, hasDuration, refer
            );
            eventSender.dispatch(b, false);
        } catch (Exception e) {
            Logger.error("recordGeneralWithDuration(TRSOperationInfo)", e);
        }
    }

    /**
     * 发送应用自己的设备ID
     *
     * @param segmentId
     * @param newDeviceId 新的设备ID
     */
    public void sendAppSelfDeviceId(String segmentId, String newDeviceId) {
        try {
            // An empty or null id is rejected and logged, and nothing is sent.
            if (TextUtils.isEmpty(newDeviceId)) {
                throw new IllegalArgumentException("newDeviceId is Empty");
            }
            // The mpId, UUID, OS version text and SDK version all come from the shared systemBase.
            eventSender.sendSelfDeviceId(
                    application,
                    systemBase.getMpId(),
                    systemBase.getUUID(),
                    segmentId,
                    newDeviceId,
                    systemBase.getOv(),
                    systemBase.getSv()
            );
        } catch (Exception e) {
            Logger.error("sendAppSelfDeviceID(String, String)", e);
        }
    }
}
