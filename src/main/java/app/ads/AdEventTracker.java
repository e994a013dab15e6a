/*
 * Records ad events such as shows and clicks as EventInfo entries inside one shared
 * StatisticsInfo, whose header fields come from initStatistics and stay unset until it runs.
 * logEvent, reached through track and trackEvent, keeps pending entries in the "event_log"
 * preference and posts the whole StatisticsInfo once ten or more have built up. logEventSingle,
 * reached through trackClick, posts at once. Both append to and clear the same in-memory infos
 * list, so the two paths share pending entries.
 */
package app.ads;

import android.text.TextUtils;

import com.garvonia.lib.model.EventInfo;
import com.garvonia.lib.model.SelfAdData;
import com.garvonia.lib.model.SelfImageInfo;
import com.garvonia.lib.model.StatisticsInfo;

import org.json.JSONArray;
import org.json.JSONException;

public class AdEventTracker {

    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    private static AdEventTracker instance = new AdEventTracker();

    /**
     * Shared payload: the header fields set by initStatistics plus infos, the pending event list
     * that both log methods append to, serialize and clear.
     */
    private StatisticsInfo statistics = new StatisticsInfo();

    private AdEventTracker() {
    }

    public static AdEventTracker getInstance() {
        return instance;
    }

    /**
     * Fills the header from device, locale and SDK core values; if any getter throws, the
     * exception is logged and fields assigned before it keep their values.
     */
    public void initStatistics() {
        try {
            statistics.host = AdClickHandler.getMetaValue("APP_KEY");
            statistics.dpi = DeviceInfo.getDpi(SdkCore.getInstance().getContext());
            statistics.model = DeviceInfo.getModel();
            statistics.appv = DeviceInfo.getAppVersion(SdkCore.getInstance().getContext());
            statistics.tzone = DeviceInfo.getTimeZone();
            statistics.osv = "Android " + DeviceInfo.getOsVersion();
            statistics.terminalId = DeviceInfo.getTerminalId();
            statistics.lang = LocaleInfo.getLanguage();
            statistics.reg = LocaleInfo.getRegion();
            // sdkv is the constant 1020 as a string.
            statistics.sdkv = String.valueOf(1020);
            statistics.ver = "v1";
            statistics.utype = SdkCore.getInstance().getUserType();
            // Must follow the assignments above because it reads them; it joins terminalId, dpi,
            // lang, model, osv and reg with "$$" and ends with "$$end".
            statistics.content = statistics.terminalId + "$$" + statistics.dpi
                    + "$$" + statistics.lang + "$$" + statistics.model + "$$"
                    + statistics.osv + "$$" + statistics.reg + "$$end";
        } catch (Exception e) {
            Logger.error("EventManager initEventManager e", e);
        }
    }

    /**
     * Shows and clicks of the ads are batched (logEvent).
     */
    public void track(String page, String adtype, String event, SelfAdData adData) {
        logEvent(page, adtype, event, adData);
    }

    /**
     * Package-private entry that takes the same batched path as track.
     */
    void trackEvent(String page, String adtype, String event, SelfAdData adData) {
        logEvent(page, adtype, event, adData);
    }

    /**
     * Posted at once (logEventSingle), for a click that may be followed by the process ending.
     */
    void trackClick(String page, String adtype, String event, SelfAdData adData) {
        logEventSingle(page, adtype, event, adData);
    }

    public void logEvent(String page, String adtype, String event,
                         SelfAdData adData) {
        try {
            // Null or empty labels become "unknown", so every entry has all three fields.
            page = TextUtils.isEmpty(page) ? "unknown" : page;
            adtype = TextUtils.isEmpty(adtype) ? "unknown" : adtype;
            event = TextUtils.isEmpty(event) ? "unknown" : event;
            // The stored JSON array, when present, replaces the in-memory infos, so entries
            // persisted by earlier calls are included; when it is empty the in-memory list is kept
            // as is.
            String storedEvents = Prefs.getInstance().getString(
                    "event_log");
            if (!TextUtils.isEmpty(storedEvents)) {
                JSONArray infoArray = new JSONArray(storedEvents);
                statistics.infos = AdDataSerializer.parseList(infoArray, EventInfo.class);
            }
            EventInfo info = new EventInfo();
            info.page = page;
            info.adtype = adtype;
            info.event = event;
            // Timestamp in epoch milliseconds, stored as a string.
            info.t = String.valueOf(System.currentTimeMillis());
            info.net = AdClickHandler.getNetworkType();
            // Without ad data, res, obj and src stay unset.
            if (adData != null) {
                info.res = adData.res;
                info.obj = adData.pkgname;
                info.src = adData.market != null ? adData.market.marketName : null;
            }
            statistics.infos.add(info);
            Logger.event(info.event, info.adtype, info.obj);
            // Example: with nine stored entries this call makes ten and triggers a post; with
            // eight, the list of nine is written back to preferences instead.
            if (statistics.infos.size() >= 10) {
                // If serialization fails, log_str keeps the stored JSON array and infos is not
                // cleared.
                String log_str = storedEvents;
                try {
                    log_str = AdDataSerializer
                            .toJson(statistics);
                    statistics.infos.clear();
                } catch (JSONException e) {
                    Logger.exception(e);
                }
                if (!TextUtils.isEmpty(log_str)) {
                    String log_url = Config.buildLogUrl(SdkCore.EVENT_LOG_HOST);
                    Logger.debug("event post url=>" + log_url);
                    NetUtil.post(log_url, log_str,
                            new EventPostListener(this));
                }
                // The stored batch is dropped before the post's outcome is known;
                // EventPostListener only logs that outcome.
                Prefs.getInstance().putString("event_log", null);
            } else {
                // Below ten, only the info list is persisted, not the header, which matches what
                // the parse step above reads back.
                String log_ex = AdDataSerializer.toJson(statistics.infos);
                Prefs.getInstance().putString("event_log", log_ex);
            }
        } catch (Exception e) {
            // Any failure, including stored JSON that cannot be parsed, drops the stored batch, so
            // the next call starts from the in-memory list.
            Logger.error("EventManager onEvent e", e);
            Prefs.getInstance().putString("event_log", null);
        }
    }

    /**
     * Posts immediately. Everything in statistics.infos is sent, not just this event, and the list
     * and the stored batch are cleared only if serialization succeeds.
     */
    public void logEventSingle(String page, String adtype, String event,
                               SelfAdData adData) {
        try {
            // Same "unknown" defaults as logEvent.
            page = TextUtils.isEmpty(page) ? "unknown" : page;
            adtype = TextUtils.isEmpty(adtype) ? "unknown" : adtype;
            event = TextUtils.isEmpty(event) ? "unknown" : event;
            EventInfo info = new EventInfo();
            info.page = page;
            info.adtype = adtype;
            info.event = event;
            info.t = String.valueOf(System.currentTimeMillis());
            info.net = AdClickHandler.getNetworkType();
            if (adData != null) {
                info.obj = adData.pkgname;
                // res is a random image's file name here, whereas logEvent uses adData.res.
                SelfImageInfo image = adData.getRandomImage();
                if (image != null)
                    info.res = image.fileName;
                info.src = adData.market != null ? adData.market.marketName : null;
            }
            statistics.infos.add(info);
            Logger.event(info.event, info.adtype, info.obj);
            // Stays null if serialization fails; then nothing is posted and the entry stays in
            // infos for a later call.
            String log_str = null;
            try {
                log_str = AdDataSerializer.toJson(statistics);
                // Cleared before the post is sent, so these entries are not kept if the post
                // fails.
                statistics.infos.clear();
                Prefs.getInstance().putString("event_log", null);
            } catch (JSONException e) {
                Logger.exception(e);
            }
            if (!TextUtils.isEmpty(log_str)) {
                Logger.debug("event post url=>" + Config.buildLogUrl(SdkCore.EVENT_LOG_HOST));
                // SingleEventPostListener only logs the result of the post.
                NetUtil.post(Config.buildLogUrl(SdkCore.EVENT_LOG_HOST),
                        log_str, new SingleEventPostListener(this));
            }
        } catch (Exception e) {
            Logger.error("EventManager onEventBySingle e", e);
        }
    }
}
