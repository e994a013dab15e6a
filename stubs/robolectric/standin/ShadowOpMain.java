// Stand-in for the game's native library "libgame" behind com.elrilin.op.OpMain's native methods;
// the real library cannot load under Robolectric, so this shadow records each call instead.
package standin;

import com.elrilin.op.OpMain;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OpMain.class)
public class ShadowOpMain {

    /** One call into the game: method name, its argument as text (or null) and the calling thread. */
    public static final class Call {
        public final String name;
        public final String value;
        public final String thread;

        Call(String name, String value, String thread) {
            this.name = name;
            this.value = value;
            this.thread = thread;
        }

        @Override
        public String toString() {
            return name + "(" + (value == null ? "" : value) + ") on " + thread;
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    private static void record(String name, String value) {
        Call call = new Call(name, value, Thread.currentThread().getName());
        synchronized (calls) {
            calls.add(call);
        }
        System.out.println("[game] " + call);
    }

    /** All calls so far, oldest first (a copy). */
    public static List<Call> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The latest call of that name, or null. */
    public static Call last(String name) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).name.equals(name)) {
                    return calls.get(i);
                }
            }
        }
        return null;
    }

    public static int count(String name) {
        int n = 0;
        synchronized (calls) {
            for (Call c : calls) {
                if (c.name.equals(name)) {
                    n++;
                }
            }
        }
        return n;
    }

    @Implementation
    protected static void OnlineParamValue(String param) {
        record("OnlineParamValue", param);
    }

    @Implementation
    protected static void coinsReward(int coins) {
        record("coinsReward", String.valueOf(coins));
    }

    @Implementation
    protected static void coinsRewardByTapjoy(int coins) {
        record("coinsRewardByTapjoy", String.valueOf(coins));
    }

    @Implementation
    protected static void exitApp() {
        record("exitApp", null);
    }

    @Implementation
    protected static void paySucc(String goodID) {
        record("paySucc", goodID);
    }

    @Implementation
    protected static void signSucc() {
        record("signSucc", null);
    }

    @Implementation
    protected static void signOutSucc() {
        record("signOutSucc", null);
    }
}
