package app.ads;

import android.text.TextUtils;

import java.util.List;

/**
 * Evaluates the conditions of the config's rules and of the self ads.
 *
 * <p>A condition is empty (always true) or clauses joined by "&amp;", each "key op value" with op
 * one of = != &gt;= &lt;= &gt; &lt;; = and != accept alternatives separated by "|". Keys: adtype,
 * page, ctrl, feature (the subject of the check), level, lang, region, ver (the game level, the
 * device language and region, the app version code). A clause on a missing subject value only
 * holds for !=. Example: "adtype=interstitial&amp;page=home|level_end&amp;level&gt;=3".
 *
 * <p>Control rules (the config's "ctrl" list) block what their condition matches; a rule naming a
 * ctrl is a switch: ctrl=gift (gift interstitials show as a dialog instead of a direct click),
 * ctrl=dialog (an icon click opens a dialog), ctrl=pubaccount (self ads limited to this
 * publisher's account).
 */
class AdFilter {
    /**
     * Two-character operators come first, so "level>=3" splits at ">=" and not at ">" with value
     * "=3", and "page!=home" does not split at "=" with key "page!".
     */
    private static final String[] OPERATORS = {"!=", ">=", "<=", "=", ">", "<"};
    private static final String[] KEYS = {"adtype", "page", "ctrl", "feature", "level", "lang", "region", "ver"};

    /**
     * True when a control rule blocks the ad type on that page.
     */
    static boolean isCtrlHit(List rules, String adType, String page, String ctrl) {
        if (rules != null) {
            for (Object rule : rules) {
                // Rules must be AdRule objects. feature is null here, so a feature clause only
                // holds with !=.
                if (evaluate(((AdRule) rule).condition, adType, page, ctrl, null)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean matches(List rules, String adType, String page, String ctrl) {
        return isCtrlHit(rules, adType, page, ctrl);
    }

    /**
     * True when the condition applies to the ad type and page.
     */
    static boolean matches(String condition, String adType, String page, String ctrl) {
        return evaluate(condition, adType, page, ctrl, null);
    }

    static boolean matchCondition(String condition, String adType, String page, String ctrl) {
        return evaluate(condition, adType, page, ctrl, null);
    }

    /**
     * Index of the rule with the highest priority among those whose condition applies (the first of
     * equals), or -1.
     */
    static int pick(List rules, String adType, String page, String ctrl) {
        int picked = -1;
        if (rules != null) {
            for (int i = 0; i < rules.size(); i++) {
                AdRule rule = (AdRule) rules.get(i);
                // The strict > keeps the earliest rule among equal priorities.
                if (evaluate(rule.condition, adType, page, ctrl, null)
                        && (picked == -1 || rule.priority > ((AdRule) rules.get(picked)).priority)) {
                    picked = i;
                }
            }
        }
        return picked;
    }

    /**
     * Exit ads are blocked: the exit dialog is the plain question.
     */
    static boolean isBlocked(List rules) {
        // Page and ctrl are null, so a rule naming a page or ctrl only blocks here through !=.
        return isCtrlHit(rules, "exit", null, null);
    }

    static boolean isDialogCtrl(List rules) {
        return isCtrlHit(rules, AdSdk.TYPE_ICON, null, "dialog");
    }

    static boolean isGiftCtrl(List rules) {
        return isCtrlHit(rules, AdSdk.TYPE_INTERSTITIAL, null, "gift");
    }

    static boolean matchCtrlRule(List rules, String adType) {
        return isCtrlHit(rules, adType, null, "pubaccount");
    }

    /**
     * With campaign rules, a self ad runs only when one of them matches its app feature.
     */
    static boolean matchCampaign(List rules, String appFeature) {
        // With no campaign rules, every self ad runs.
        if (rules == null || rules.isEmpty()) {
            return true;
        }
        for (Object rule : rules) {
            // Only feature is known here; clauses on adtype, page or ctrl hold only with !=.
            if (evaluate(((AdRule) rule).condition, null, null, null, appFeature)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every clause has a known key, an operator and, for the comparisons, a number.
     */
    static boolean isValidCondition(String condition) {
        if (TextUtils.isEmpty(condition)) {
            return true;
        }
        // A doubled "&" leaves an empty clause, which has no operator and fails.
        for (String clause : condition.split("&")) {
            String[] parts = split(clause);
            if (parts == null || indexOf(KEYS, parts[0]) == -1) {
                return false;
            }
            // Only the ordered comparisons need a numeric value; values of = and != are not
            // checked.
            if (!"=".equals(parts[1]) && !"!=".equals(parts[1])) {
                try {
                    Double.parseDouble(parts[2]);
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean evaluate(String condition, String adType, String page, String ctrl, String feature) {
        if (TextUtils.isEmpty(condition)) {
            return true;
        }
        for (String clause : condition.split("&")) {
            String[] parts = split(clause);
            // A clause without an operator makes the whole condition false.
            if (parts == null || !holds(subject(parts[0], adType, page, ctrl, feature), parts[1], parts[2])) {
                return false;
            }
        }
        return true;
    }

    private static String subject(String key, String adType, String page, String ctrl, String feature) {
        switch (key) {
            case "adtype":
                return adType;
            case "page":
                return page;
            case "ctrl":
                return ctrl;
            case "feature":
                return feature;
            case "level":
                return String.valueOf(AdPlacements.level);
            case "lang":
                return LocaleInfo.getLanguage();
            case "region":
                return LocaleInfo.getRegion();
            case "ver":
                return DeviceInfo.getAppVersion(AdPlacements.getInstance().getContext());
            default:
                return null;
        }
    }

    private static boolean holds(String value, String operator, String expected) {
        if ("=".equals(operator) || "!=".equals(operator)) {
            // "|" is escaped because split takes a regular expression. Matching is exact and
            // case-sensitive. A null subject fails = and passes !=.
            boolean listed = value != null && indexOf(expected.split("\\|"), value) != -1;
            return "=".equals(operator) == listed;
        }
        try {
            // A missing or non-numeric subject throws, and the clause is false.
            double actual = Double.parseDouble(value);
            double bound = Double.parseDouble(expected);
            switch (operator) {
                case ">=":
                    return actual >= bound;
                case "<=":
                    return actual <= bound;
                case ">":
                    return actual > bound;
                default:
                    // "<" is the only operator left by split.
                    return actual < bound;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Splits "key op value" at its first operator; null when there is none or no key.
     */
    private static String[] split(String clause) {
        for (String operator : OPERATORS) {
            int at = clause.indexOf(operator);
            // An operator at position 0 leaves no key, so the next operator is tried.
            if (at > 0) {
                // Key and value are trimmed, so "level >= 3" reads like "level>=3".
                return new String[]{clause.substring(0, at).trim(), operator, clause.substring(at + operator.length()).trim()};
            }
        }
        return null;
    }

    private static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
