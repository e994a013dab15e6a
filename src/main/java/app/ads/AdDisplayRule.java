/*
 * Decides, for each ad type, whether an ad may be shown and how long to delay it. The inputs are
 * string-valued maps that fall back to their "default" key when a type has no entry. shouldShow
 * first uses up any remaining skipCount, then draws against an "x|y" weight pair. getDelay reads
 * an "x-y" range and, through getMode, a mode number that picks no delay, a random delay, the
 * upper bound or -1. skipCount is the only field either method changes.
 */
package app.ads;

import java.util.Map;
import java.util.Random;

public class AdDisplayRule {

    boolean defaultValue; //跳过控制时返回的默认值
    int skipCount; //跳过控制次数
    Map rangeMap; //广告延时范围
    Map typeMap; //广告展示延时方式
    Map probabilityMap; //广告展示概率

    public boolean shouldShow(String type) {
        // While skips remain, each call uses one and returns defaultValue without drawing, so with
        // skipCount 2 the first two calls return defaultValue.
        if (skipCount > 0) {
            skipCount--;
            return defaultValue;
        }
        // Without a probability map the result is an even draw, since nextInt(100) gives 0 to 99
        // and only 0 to 49 show.
        if (probabilityMap == null) {
            Random r = new Random();
            return r.nextInt(100) < 50;
        }
        String pb;
        boolean isShow = true;
        if (probabilityMap.containsKey(type))
            pb = (String) probabilityMap.get(type);
        else
            pb = (String) probabilityMap.get("default");
        // The value must be two integers split by '|'. Any other count of parts returns
        // defaultValue, and a non-numeric part makes parseInt throw.
        String[] pbs = pb.split("\\|");
        if (pbs == null || pbs.length != 2)
            return defaultValue;
        int x = Integer.parseInt(pbs[0]);
        int y = Integer.parseInt(pbs[1]);
        Random r = new Random();
        // Shows with chance x/(x+y). For "3|1", v is 0 to 3 and only v == 3 hides, so 3 calls in 4
        // show. x+y must be positive or nextInt throws.
        int v = r.nextInt(x + y);
        if (v >= x)
            isShow = false;
        return isShow;
    }

    public int getMode(String type) {
        // Returns mode 0 when rangeMap is absent. Otherwise it parses the type's entry in typeMap,
        // falling back to typeMap's "default" entry.
        if (rangeMap == null)
            return 0;
        else
            return Integer.parseInt(typeMap.containsKey(type) ? (String) typeMap.get(type) : (String) typeMap.get("default"));
    }

    public int getDelay(String type) {
        if (rangeMap == null) {
            //默认随机延时 500 到 2000
            Random r = new Random();
            // nextInt(2000) gives 0 to 1999, modulo 1501 folds that to 0 to 1500, and adding 500
            // gives 500 to 2000. Values 500 to 998 come up twice as often.
            return r.nextInt(2000) % (1500 + 1) + 500;
        }
        int mode = getMode(type);
        String range = rangeMap.containsKey(type) ? (String) rangeMap.get(type) : (String) rangeMap.get("default");
        String[] rs = range.split("-");
        if (rs == null || rs.length != 2) {
            return 0;
        }
        int x = Integer.parseInt(rs[0]);
        int y = Integer.parseInt(rs[1]);
        // Mode 0 gives no delay, 1 a random delay within the range, 2 always the upper bound, and
        // 3 returns -1. Any other mode gives 0.
        switch (mode) {
            case 0:
                return 0;
            case 1:
                Random r = new Random();
                // For "500-2000", nextInt(2000) gives 0 to 1999, modulo 1501 gives 0 to 1500, and
                // adding x gives 500 to 2000.
                int delay = r.nextInt(y);
                delay = delay % (y - x + 1) + x;
                return delay;
            case 2:
                return y;
            case 3:
                return -1;
        }
        return 0;
    }

}
