/*
 * Unit tests of the ad rule engine that need no running game: how AdFilter reads and validates
 * conditions, control rules, priority picking, display-rule skips, odds and delays, network choice
 * by order and then weight, weighted splits, and ad gaps. The tests write straight into the shared
 * singletons AdPlacements, AdDataSource and AdConfig, so each test sets every field it later
 * reads. Robolectric supplies the Application that AdPlacements is given.
 */
package app.ads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    /**
     * Every rule gets priority 1, so a test can make one rule win by raising only its priority.
     */
    private static List rules(String... conditions) {
        List rules = new ArrayList();
        for (String condition : conditions) {
            AdRule rule = new AdRule();
            rule.condition = condition;
            rule.priority = 1;
            rules.add(rule);
        }
        return rules;
    }

    /**
     * Only the name and weight are set; the other VideoAd fields keep their defaults.
     */
    private static VideoAd network(String name, int weight) {
        VideoAd ad = new VideoAd();
        ad.name = name;
        ad.weight = weight;
        return ad;
    }

    @Test
    public void conditionsMatchTheirClauses() {
        // Level 4 is the value that the level clauses below are compared with.
        AdPlacements.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AdPlacements.level = 4;
        // An empty condition accepts anything. Clauses joined by & must all hold, and | lists the
        // values one clause accepts, so "interstitial|native" lets native through.
        assertTrue(AdFilter.matches("", "native", null, null));
        assertTrue(AdFilter.matches("adtype=interstitial|native&page=home", "native", "home", null));
        // The adtype clause holds here, but page level_end fails page=home, so the whole condition
        // fails.
        assertFalse(AdFilter.matches("adtype=interstitial&page=home", "interstitial", "level_end", null));
        // With a null page, page=exit fails and page!=exit holds.
        assertFalse(AdFilter.matches("page=exit", "native", null, null));
        assertTrue(AdFilter.matches("page!=exit", "native", null, null));
        // Level 4 lies in [3, 5), and level>4 fails at exactly 4.
        assertTrue(AdFilter.matches("level>=3&level<5", "icon", null, null));
        assertFalse(AdFilter.matches("level>4", "icon", null, null));
        // The keys level, lang and ver are accepted. An unknown key (country), a non-numeric level
        // and a key with no operator are each rejected.
        assertTrue(AdFilter.isValidCondition("level>=3&lang=en|de&ver<=2"));
        assertFalse(AdFilter.isValidCondition("country=US"));
        assertFalse(AdFilter.isValidCondition("level>=three"));
        assertFalse(AdFilter.isValidCondition("adtype"));
    }

    @Test
    public void controlRulesBlockWhatTheyMatchAndSwitchesOnlyTheirControl() {
        // The adtype=more rule blocks only the more type. The ctrl=gift rule turns on the gift
        // control and not the dialog control.
        List rules = rules("adtype=more", "ctrl=gift");
        assertTrue(AdFilter.isCtrlHit(rules, "more", null, null));
        assertFalse(AdFilter.isCtrlHit(rules, "interstitial", "home", null));
        assertTrue(AdFilter.isGiftCtrl(rules));
        assertFalse(AdFilter.isDialogCtrl(rules));
        // Neither rule in this list makes isBlocked true, while a list holding only adtype=exit
        // does.
        assertFalse(AdFilter.isBlocked(rules));
        assertTrue(AdFilter.isBlocked(rules("adtype=exit")));
        // A ctrl rule with an adtype clause only matches that type: more matches, offer does not.
        assertTrue(AdFilter.matchCtrlRule(rules("ctrl=pubaccount&adtype=more"), "more"));
        assertFalse(AdFilter.matchCtrlRule(rules("ctrl=pubaccount&adtype=more"), "offer"));
        // An empty list accepts any campaign. A feature clause accepts only the campaigns it
        // lists.
        assertTrue(AdFilter.matchCampaign(new ArrayList(), "jellyrush"));
        assertTrue(AdFilter.matchCampaign(rules("feature=jellyrush|fruitpop"), "fruitpop"));
        assertFalse(AdFilter.matchCampaign(rules("feature=jellyrush"), "gemtumble"));
    }

    @Test
    public void pickTakesTheHighestPriorityRuleThatApplies() {
        // For interstitial, both the empty rule (index 1) and index 2 apply, and index 2 wins with
        // priority 5. For video, only the empty rule applies, giving 1. When no rule applies, the
        // result is -1.
        List rules = rules("adtype=native", "", "adtype=interstitial");
        ((AdRule) rules.get(2)).priority = 5;
        assertEquals(2, AdFilter.pick(rules, "interstitial", null, null));
        assertEquals(1, AdFilter.pick(rules, "video", null, null));
        assertEquals(-1, AdFilter.pick(rules("adtype=native"), "video", null, null));
    }

    @Test
    public void displayRuleSkipsThenFollowsItsOddsAndDelays() {
        // The first call is used up by skipCount 1 and returns defaultValue true. The second falls
        // to the "default" odds 0|1 and gives false. Once a "self" entry of 1|0 is added, it
        // overrides the default and gives true.
        AdDisplayRule rule = new AdDisplayRule();
        rule.skipCount = 1;
        rule.defaultValue = true;
        rule.probabilityMap = new HashMap();
        rule.probabilityMap.put("default", "0|1");
        assertTrue(rule.shouldShow("self"));
        assertFalse(rule.shouldShow("self"));
        rule.probabilityMap.put("self", "1|0");
        assertTrue(rule.shouldShow("self"));

        // None of the maps has a "self" key, so each falls back to "default". Type 2 gives the top
        // of 100-300, which is 300. Type 1 gives a value inside the range. Type 3 gives -1.
        rule.rangeMap = new HashMap();
        rule.rangeMap.put("default", "100-300");
        rule.typeMap = new HashMap();
        rule.typeMap.put("default", "2");
        assertEquals(300, rule.getDelay("self"));
        rule.typeMap.put("default", "1");
        int delay = rule.getDelay("self");
        assertTrue(delay >= 100 && delay <= 300);
        rule.typeMap.put("default", "3");
        assertEquals(-1, rule.getDelay("self"));
    }

    @Test
    public void networksArePickedByOrderThenByWeight() {
        // For interstitial, the order list puts the first network first, while weights give it 0
        // and "self" 3. Native has only a zero-weight network.
        Map weights = new HashMap();
        weights.put("interstitial", new VideoAd[]{network("admob", 0), network("self", 3)});
        weights.put("native", new VideoAd[]{network("facebook", 0)});
        AdDataSource.getInstance().setWeights(weights);
        AdConfig.getInstance().orders = new HashMap();
        AdConfig.getInstance().orders.put("interstitial", new VideoAd[]{network("admob", 1)});

        // The first pick follows the order list. After that, picks go by weight, and a zero weight
        // never wins in 20 draws. Native has no positive weight, so it gives null. A type with no
        // weights, such as video, gives an empty list.
        assertEquals("admob", AdDataSource.getInstance().pickVideoAd("interstitial", null).name);
        for (int i = 0; i < 20; i++) {
            assertEquals("self", AdDataSource.getInstance().pickVideoAd("interstitial", null).name);
        }
        assertNull(AdDataSource.getInstance().pickVideoAd("native", null));
        assertEquals(Arrays.asList(), AdDataSource.getInstance().getAds("video"));
    }

    @Test
    public void bothSidesOfAWeightAndOfTheGiftVideoRuleGetPicked() {
        // Both the weight and videoRule are 1:1, so over 200 draws each call should return 0 and 1
        // at least once. The chance of missing a side is about 2 to the power -199. The prefixes
        // keep the true and false pickAdWeight results and the gift styles apart.
        AdWeightRule rule = new AdWeightRule();
        rule.adType = "interstitial";
        rule.condition = "";
        rule.weight = "1:1";
        AdConfig.getInstance().adWeights = new ArrayList(Arrays.asList(rule));
        AdConfig.getInstance().videoRule = "1:1";
        List picked = new ArrayList();
        for (int i = 0; i < 200; i++) {
            picked.add("show" + AdConfig.getInstance().pickAdWeight("interstitial", null, true));
            picked.add("match" + AdConfig.getInstance().pickAdWeight("interstitial", null, false));
            picked.add("style" + AdConfig.pickGiftStyle());
        }
        assertTrue(picked.containsAll(Arrays.asList("show0", "show1", "match0", "match1", "style0", "style1")));
    }

    @Test
    public void gapsFallBackToDefaultAndTheIconWaitsAtLeastThirtySeconds() {
        // Interstitial reads its 20 directly, and the icon's 5 is raised to the 30-second floor.
        // Banner has no entry, so it takes the default 0 and comes back as 1.
        AdConfig config = AdConfig.getInstance();
        config.adGaps = new HashMap();
        config.adGaps.put("interstitial", "20");
        config.adGaps.put("icon", "5");
        config.adGaps.put("default", "0");
        assertEquals(20, config.getAdGap("interstitial"));
        assertEquals(30, config.getAdGap("icon"));
        assertEquals(1, config.getAdGap("banner"));
    }
}
