/*
 * Parses a JSON push configuration into this singleton's fields and a list of localized
 * PushMessage entries, then decides when a push may be shown. loadConfig must run before
 * randomMessage or shouldPushNow can return anything useful. shouldPushNow combines the configured
 * active hours and delay slots with the base time, last push time and last slot index kept in
 * Prefs, and writes the latter two back whenever it returns true.
 */
package app.ads;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushConfig {

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static PushConfig instance = new PushConfig();

    public int pushRule;
    public String activeHours;
    public int configId;
    public String pushDelays;

    public List messages;

    private PushConfig(){}

    public static PushConfig getInstance(){
        return instance;
    }

    /**
     * The device language code, e.g. "en", selects keys "title_en" and "desc_en". If parsing
     * throws, the exception is printed and messages keeps its previous list, although the scalar
     * fields may already be updated.
     */
    public void loadConfig(String configJson){
        String language = Locale.getDefault().getLanguage();
        PushConfig pushConfig = getInstance();
        List pushMessages = new ArrayList();
        try {
            JSONObject configObj = new JSONObject(configJson);
            pushConfig.configId = configObj.optInt("id");
            pushConfig.pushRule = configObj.optInt("rule");
            pushConfig.activeHours = configObj.optString("localtime");
            pushConfig.pushDelays = configObj.optString("silencetime");
            JSONArray infoArray = configObj.optJSONArray("info");
            for(int i =0;i<infoArray.length();i++){
                JSONObject infoObj = infoArray.getJSONObject(i);
                PushMessage pushMsg = new PushMessage(this);

                // Both localized keys must be present; otherwise both plain "title" and "desc" are
                // used, so a title and description never mix languages.
                if(infoObj.has("title_"+language) && infoObj.has("desc_"+language)){
                    pushMsg.title = infoObj.optString("title_"+language);
                    pushMsg.description = infoObj.optString("desc_"+language);
                }else{
                    pushMsg.title = infoObj.optString("title");
                    pushMsg.description = infoObj.optString("desc");
                }
                pushMessages.add(pushMsg);
            }
            // Assigned only after every entry has been parsed, so a failure partway through leaves
            // the old list in place.
            this.messages = pushMessages;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public PushMessage randomMessage(){

        PushMessage push =null;
        // Returns null when no config has been loaded or the list is empty.
        if (messages!=null && messages.size()>0){
            Random random = new Random();
            int index = random.nextInt(messages.size());
            push = (PushMessage) messages.get(index);
        }
        return push;
    }

    public boolean shouldPushNow(){
        Calendar c = Calendar.getInstance();

        Date curDate = new Date();
        c.setTime(curDate);
        int activeHour = c.get(Calendar.HOUR_OF_DAY);

        //since startpushtime
        double startPushTime = Prefs.getInstance().getPushBaseTime()/3.6E06;
        double currentHours = System.currentTimeMillis()/3.6E06;
        double deltaTime = currentHours-startPushTime;

        //last time
        long lastPushTime = Prefs.getInstance().getLong("last_push_time");

        // A push needs at least 180000 ms (3 minutes) since the last one, a base time other than
        // -1, and a non-empty active-hours string.
        if(System.currentTimeMillis()-180000L>=lastPushTime && startPushTime!=-1 && !TextUtils.isEmpty(activeHours) ){
            // Expects "start-end" with both hours inclusive, e.g. "9-21" allows 9:00 through
            // 21:59; non-numeric parts throw NumberFormatException here.
            String[] hours = activeHours.split("-");
            if(hours!=null&& hours.length==2){
                int startTime = Integer.parseInt(hours[0]);
                int endTime = Integer.parseInt(hours[1]);

                if(activeHour>=startTime && activeHour<=endTime){
                    //find appropriate time: the first delay window after the last pushed one that contains deltaTime

                    String[] delays = pushDelays.split(",");
                    if(delays!=null && delays.length>0){
                        // Only slots after the stored index are tried, so each slot fires at most
                        // once.
                        int lastPushPos = Prefs.getInstance().getInt("last_push_index");
                        for(int i=0;i<delays.length;i++){
                            if(i>lastPushPos){
                                // The last slot has no upper bound and fires whenever deltaTime
                                // reaches its value.
                                if(i==delays.length-1){
                                    // is last
                                    if(deltaTime>=Integer.parseInt(delays[i])){
                                        // The index and time are saved before returning true, so
                                        // the next call skips this slot and waits out the 3-minute
                                        // gap.
                                        Prefs.getInstance().putInt("last_push_index",i);
                                        long curTime = System.currentTimeMillis();
                                        Prefs.getInstance().putLong("last_push_time",curTime);
                                        return true;
                                    }
                                }else{
                                    // With delays "1,4,24", a stored index of 0 and a deltaTime of
                                    // 5, slot 1 covers 4 to 24 hours, so the method stores 1 and
                                    // returns true.
                                    int fromDelay = Integer.parseInt(delays[i]);
                                    int toDelay = Integer.parseInt(delays[i+1]);
                                    if(deltaTime>=fromDelay && deltaTime<=toDelay){
                                        Prefs.getInstance().putInt("last_push_index",i);
                                        long curTime = System.currentTimeMillis();
                                        Prefs.getInstance().putLong("last_push_time",curTime);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
