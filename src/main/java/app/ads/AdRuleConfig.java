/*
 * Holds a display configuration read from strings: an on/off flag, a frequency pair and per-type
 * weights for choosing among close, none and action outcomes. isEnabled parses the flag, and
 * passesFrequency draws against the "x:y" frequency. pickAction draws a weighted outcome from the
 * type's comma-separated "name:weight" list, falling back to the "default" entry. putTypeWeight
 * creates the weight map on first use and keeps the first value given for each type.
 */
package app.ads;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AdRuleConfig {

    String frequency; //展示 和不展示的控制，参数用:分割，x:y
    String enabledFlag; //是否开启分开控制广告的开关 1开启0关闭
    private Map typeWeights; //类型及对应权重
    Map extras;

    public boolean isEnabled() {
        // Only a numeric flag equal to 1 enables. Null or empty gives false, and non-numeric text
        // makes parseInt throw.
        return !TextUtils.isEmpty(enabledFlag) && Integer.parseInt(enabledFlag) == 1;
    }

    public boolean passesFrequency() {
        if (TextUtils.isEmpty(frequency))
            return false;
        String[] settings = frequency.split(":");
        if (settings == null || settings.length != 2)
            return false;
        int noAdCount = Integer.parseInt(settings[0]);
        int adCount = Integer.parseInt(settings[1]);
        // -1 on the left forces false and -1 on the right forces true. The left check wins when
        // both are -1.
        if (noAdCount == -1)
            return false;
        if (adCount == -1)
            return true;
        int total = noAdCount + adCount;
        if (total <= 0)
            return false;
        // nextInt(total) gives 0 to total-1 and the test is >=, so true has chance
        // (noAdCount+1)/total, at most 1. With "1:3", draws 0 and 1 give true, so half of the
        // calls pass.
        return noAdCount >= new Random().nextInt(total);
    }

    public void putTypeWeight(String type, String weight) {
        if (typeWeights == null) {
            typeWeights = new HashMap();
        }
        // A type that already has a weight string keeps it, and later calls for that type are
        // ignored.
        if (!typeWeights.containsKey(type))
            typeWeights.put(type, weight);
    }

    public int pickAction(String type) {
        if (typeWeights == null)
            return 1; // 未配置, 默认 close
        int action = 1;
        String weights;
        if (typeWeights.containsKey(type))
            weights = (String) typeWeights.get(type);
        else
            weights = (String) typeWeights.get("default");
        if (TextUtils.isEmpty(weights))
            return action;
        // Entries without exactly one ':' are skipped, so "close:2,action:1,bad" gives a total of
        // 3.
        String[] actionWeights = weights.split(",");
        Map keyWeights = new HashMap();
        int total = 0;
        for (String actionWeight : actionWeights) {
            String[] pair = actionWeight.split(":");
            if (pair != null && pair.length == 2) {
                total += Integer.parseInt(pair[1]);
                keyWeights.put(pair[0], pair[1]);
            }
        }
        Random r = new Random();
        // total must be positive, since nextInt throws otherwise.
        int v = r.nextInt(total);
        int last = 0;
        // Running sums follow the HashMap's iteration order, not the written order. The draw picks
        // the first key whose running sum exceeds v.
        for (Object key : keyWeights.keySet()) {
            last += Integer.parseInt((String) keyWeights.get(key));
            // An unknown name's share passes to the next known name in iteration order, because v
            // < last stays true. If no known name follows, action keeps its initial 1.
            if (v < last) {
                switch ((String) key) {
                    case "close":
                        action = 1;
                        break;
                    case "none":
                        action = 2;
                        break;
                    case "action":
                        action = 3;
                        break;
                    default:
                        // 未知类型, 继续查找后面的类型
                        continue;
                }
                break;
            }
        }
        // v can only reach last when a name repeats: total counts both weights but the map keeps
        // the later one. With "close:1,close:2", total is 3 and last is 2, so a draw of 2 falls
        // back to close.
        if (v >= last) {
            action = 1;
        }
        return action;
    }
}
