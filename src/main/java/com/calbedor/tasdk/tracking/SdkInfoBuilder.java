/*
 * Turns SDK state into Base report records. createSystemBase gathers the device, network, app and
 * key fields once into a SystemBase. buildOperationBase and buildEventBase then start a fresh Base
 * for each event, fill in its event-specific fields and copy the shared SystemBase fields onto it.
 * The two buildOperationBase overloads map different operation types onto the same se_* fields.
 */
package com.calbedor.tasdk.tracking;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.calbedor.tasdk.tracking.util.DeviceInfo;
import com.calbedor.tasdk.tracking.util.NetworkInfo;
import com.calbedor.tasdk.entity.Base;
import com.calbedor.tasdk.entity.ObjectType;
import com.calbedor.tasdk.entity.OpenStyle;
import com.calbedor.tasdk.entity.OpreationInfo;
import com.calbedor.tasdk.entity.SystemBase;
import com.calbedor.tasdk.entity.TRSOperationInfo;

/**
 * 构建上报数据
 */
public class SdkInfoBuilder {

    // 固定字段
    public static final String osVersion = "Android " + Build.VERSION.RELEASE;
    /**
     * 设备型号
     */
    private static final String deviceModel = Build.MODEL;

    /**
     * Copies the shared fields, location included, from the SystemBase onto the given Base and
     * returns that same instance, so builders can end with return copyCommonFields(...). Fields
     * already set on the receiver, such as pv, vt or the se_* fields, are not in this list and
     * stay untouched.
     */
    public static Base copyCommonFields(Base receiver, SystemBase b) {
        receiver.setAk(b.getAk());
        receiver.setAn(b.getAn());
        receiver.setAv(b.getAv());
        receiver.setBid(b.getBid());
        receiver.setChannel(b.getChannel());
        receiver.setCarrier(b.getCarrier());
        receiver.setCountry(b.getCountry());
        receiver.setDm(b.getDm());
        receiver.setIp(b.getIp());
        receiver.setJb(b.getJb());
        receiver.setLat(b.getLat());
        receiver.setLng(b.getLng());
        receiver.setLang(b.getLang());
        receiver.setMpId(b.getMpId());
        receiver.setNt(b.getNt());
        receiver.setOs(b.getOs());
        receiver.setOv(b.getOv());
        receiver.setSh(b.getSh());
        receiver.setSv(b.getSv());
        receiver.setSw(b.getSw());
        receiver.setTz(b.getTz());
        receiver.setUid(b.getUid());
        receiver.setUUID(b.getUUID());
        return receiver;
    }

    /**
     * Builds an operation record from the OpreationInfo fields, then finishes it with the shared
     * SystemBase fields.
     */
    public static Base buildOperationBase(
            SystemBase sysBase
            , OpreationInfo op
            , long operationTime
            , String pv
            , boolean hasDuration
            , String refer
                                         ) {
        Base b = new Base();
        b.setPv(pv);
        // dur takes op's se_dur only when hasDuration is true and is "0" otherwise, while se_dur
        // below is copied either way; with hasDuration false and se_dur "3500" the record gets dur
        // "0" and se_dur "3500".
        String duration = hasDuration ? op.getSe_dur() : "0";
        b.setDur(duration);

        b.setVt(DeviceInfo.formatTime(operationTime));
        // 增加refer
        b.setRefer(refer);

        b.setSe_vt(op.getSe_vt());
        b.setSe_ac(op.getSe_ac());
        b.setSe_cid(op.getSe_cid());
        b.setSe_code(op.getSe_code());
        b.setSe_csn(op.getSe_csn());
        b.setSe_dur(op.getSe_dur());
        b.setSe_ex(op.getSe_ex());
        b.setSe_name(op.getSe_name());
        b.setSe_no(op.getSe_no());
        b.setSe_oam(op.getSe_oam());
        b.setSe_oid(op.getSe_oid());
        b.setSe_oids(op.getSe_oids());
        b.setSe_ono(op.getSe_ono());
        b.setSe_osn(op.getSe_osn());
        b.setSe_ot(op.getSe_ot());
        b.setSe_pp(op.getSe_pp());
        b.setSe_pt(op.getSe_pt());
        b.setSe_sw(op.getSe_sw());
        // Only the exact string "true" gives "0". "false", any other text or null
        // (TextUtils.equals accepts null) gives "1".
        if (TextUtils.equals("true", op.getSe_su())) {
            b.setSe_su("0");
        } else {
            b.setSe_su("1");
        }
        return copyCommonFields(b, sysBase);
    }

    /**
     * Builds the same record as the other overload, but maps the TRSOperationInfo getters onto the
     * se_* fields and also fills se_soid, se_aoid and se_ost.
     */
    public static Base buildOperationBase(
            SystemBase sysBase
            , TRSOperationInfo op
            , long operationTime
            , String pv
            , boolean hasDuration
            , String refer
                                         ) {
        Base b = new Base();
        b.setPv(pv);
        String duration = hasDuration ? op.getSe_dur() : "0";
        b.setDur(duration);
        b.setVt(DeviceInfo.formatTime(operationTime));
        b.setRefer(refer); // 增加refer
        b.setSe_vt(op.getSe_vt());
        b.setSe_ac(op.getEventDetail()); // 关键点
        b.setSe_cid(op.getClassifyID());
        b.setSe_code(op.getEventCode());
        b.setSe_csn(op.getClassifyName());
        b.setSe_ex(op.getOtherInfo());
        b.setSe_name(op.getEventName());
        b.setSe_no(op.getSe_no());
        b.setSe_oam(op.getNumber());
        b.setSe_oid(op.getObjectID()
        );
        b.setSe_oids(op.getObjectIDs());
        b.setSe_ono(op.getSequence());
        b.setSe_osn(op.getObjectName());
        ObjectType type = op.getObjectType();
        // A missing object type is sent as an empty string rather than null; open style below
        // follows the same rule.
        b.setSe_ot(type == null ? "" : type.getCode()); // 关键点
        b.setSe_pp(op.getPercentage());
        b.setSe_pt(op.getPageType());
        // Success is a boolean here, so true maps to "0" and false to "1", matching the string
        // rule of the other overload.
        b.setSe_su(op.isSuccess() ? "0" : "1"); // 关键点
        b.setSe_sw(op.getSearch());
        b.setSe_soid(op.getSelfObjectID());
        b.setSe_aoid(op.getAttachObjectID());
        OpenStyle openStyle = op.getOpenStyle();
        b.setSe_ost(openStyle == null ? "" : openStyle.getCode());
        b.setSe_dur(op.getSe_dur());
        return copyCommonFields(b, sysBase);
    }

    /**
     * Builds a session event of type bas_sdk_event, storing pageKey as pv. The shared fields are
     * copied by hand rather than through copyCommonFields and leave out lat and lng, so session
     * events carry no location even after setLocation.
     */
    public static Base buildEventBase(SystemBase sysBase, String eventKey, long operationTime, String pageKey) {
        Base b = new Base();
        b.setE_type("bas_sdk_event");
        b.setE_key(eventKey);
        b.setVt(DeviceInfo.formatTime(operationTime));

        b.setAk(sysBase.getAk());
        b.setAn(sysBase.getAn());
        b.setAv(sysBase.getAv());
        b.setBid(sysBase.getBid());
        b.setChannel(sysBase.getChannel());
        b.setCarrier(sysBase.getCarrier());
        b.setCountry(sysBase.getCountry());
        b.setDm(sysBase.getDm());
        b.setIp(sysBase.getIp());
        b.setJb(sysBase.getJb());
        b.setLang(sysBase.getLang());
        b.setMpId(sysBase.getMpId());
        b.setNt(sysBase.getNt());
        b.setOs(sysBase.getOs());
        b.setOv(sysBase.getOv());
        b.setSh(sysBase.getSh());
        b.setSv(sysBase.getSv());
        b.setSw(sysBase.getSw());
        b.setTz(sysBase.getTz());
        b.setUid(sysBase.getUid());
        b.setUUID(sysBase.getUUID());
        b.setPv(pageKey);
        return b;
    }


    /**
     * Collects the per-install state shared by every later record. lat and lng stay unset here and
     * are filled only through setLocation on the returned object.
     */
    public static SystemBase createSystemBase(@NonNull String key
            , @NonNull String mpId
            , String uid
            , String channel
            , @NonNull DeviceInfo di
            , @NonNull NetworkInfo ni

                                             ) {
        SystemBase b = new SystemBase();
        // 简单数据
        b.setAk(key);
        b.setUid(uid);
        b.setMpId(mpId);
        b.setChannel(channel);
        // 网络
        b.setNt(ni.getNetworkType());
        b.setCarrier(ni.getCarrier());
        b.setIp(ni.getIp());
        // 固定数据
        b.setOs("Android");
        // ov holds the full osVersion text, the release prefixed with "Android ", while os holds
        // just the platform name.
        b.setOv(osVersion);
        b.setSv("1.5.4");
        //屏幕数据
        b.setSh(di.getScreenSize()[0]);
        b.setSw(di.getScreenSize()[1]);
        b.setLang(di.getLanguage());
        b.setCountry(di.getLocale().getCountry());
        // 初始化应用数据
        b.setAn(di.getAppName());
        b.setAv(di.getAppVersion());
        // 时区
        b.setTz(di.getTimeZone());
        b.setJb(di.isRooted() ? "1" : "0");
        // bid
        b.setBid(di.getBundleId());
        // dm
        b.setDm(deviceModel);
        //UUID
        b.setUUID(di.getUUID());
        return b;
    }
}
