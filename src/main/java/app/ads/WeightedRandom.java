/*
 * Picks an index at random with probability proportional to its weight, using one shared Random.
 */
package app.ads;

import java.util.Random;

public class WeightedRandom {
    private static Random random = new Random();

    public static int pickIndex(int[] weights) {
        int total = 0;
        for (int weight : weights) {
            total += weight;
        }

        // The total must be positive or nextInt throws. Example: weights {3,1} give r in 0..3; r
        // 0..2 returns 0, and r 3 drops to 0 and returns 1.
        int r = random.nextInt(total);

        for (int i = 0; i < weights.length; i++) {
            if (r < weights[i]) {
                return i;
            }
            // move on to the next weight's range
            r -= weights[i];
        }

        return -1;
    }
}
