/*
 * Parses a JSON ad configuration into one process-wide singleton and answers runtime ad questions
 * from it. parseConfig fills the fields in a single pass: top-level strings, app parameters, the
 * adtype_ctrl block, rule lists, app infos and per-type strategies. It then hands push settings to
 * PushConfig and the weight tables to AdDataSource. Strategy parsing picks one rule per ad type
 * with AdFilter.pick and turns it into unit-id, weight, order and fill-order arrays keyed by type.
 * Query methods such as pickAdWeight, getAdGap and popOrder read those maps later, and return
 * fallbacks or null until parseConfig has filled them.
 */
package app.ads;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
   /**
    * parseConfig never assigns this, so it keeps 22.
    */
   public int exitButtonSize = 22;
   /**
    * The default of 24 is overwritten by optInt, which gives 0 when exit_button_distance is
    * absent; bannerStyle and backPressedCtrl below behave the same way.
    */
   public int exitButtonDistance = 24;
   public int adDelay;
   public String appFeature;
   /**
    * Keys are trimmed and values kept as strings. Stays null when the JSON has no app object,
    * which getAppParam answers with "".
    */
   public Map appParams;
   public List appInfos;
   /**
    * Ad type to VideoAd[] built from the picked rule's weight pairs; the same map is passed to
    * AdDataSource.
    */
   public Map weights;
   /**
    * Ad type to VideoAd[] in the rule's order; popOrder shrinks these arrays as it hands entries
    * out.
    */
   public Map orders;
   public Map fillOrders;
   /**
    * Ad type to AdRuleConfig, filled only for types whose click rules yielded a pick.
    */
   public Map actionRules;
   /**
    * Ad type (or "default") to gap as an unparsed string, read by getAdGap.
    */
   public Map adGaps;
   public String version;
   public String category;
   public String pubId;
   public String pubAccount;
   public String serversUrl;
   public int bannerStyle = 1;
   public int backPressedCtrl = 0;
   public List adWeights;
   public List campaignRules;
   public List ctrlRules;
   /**
    * Created on first use in parseDelayRules and reused afterwards, so only its maps and start
    * settings are replaced.
    */
   public AdDisplayRule delayConfig;
   public String pageTemplateUrl;
   public String pageTemplateVersion;
   public String facebookNativeUnit;
   public String appnextNativeUnit;
   /**
    * An "a:b" string taken from the gift rules; parseVideoRule leaves it alone once it is
    * non-empty.
    */
   public String videoRule;
   /**
    * Read by AdPlacementIds to choose which identifiers exist.
    */
   public int launcherStyle;
   private static AdConfig instance = new AdConfig();

   public static AdConfig getInstance() {
      return instance;
   }

   private AdConfig() {
   }

   /**
    * Any exception, including a missing adtype_ctrl or ad object, is logged and ends parsing;
    * fields assigned before it keep their new values and the rest keep their old ones.
    */
   public static void parseConfig(String sJSON) {
      AdConfig c = getInstance();

      try {
         JSONObject data = new JSONObject(sJSON);
         c.version = data.optString("version");
         c.category = data.optString("category");
         c.pubId = data.optString("pubid");
         c.serversUrl = data.optString("servers_url");
         c.pubAccount = data.optString("pubaccount");
         c.appFeature = data.optString("appfeature");
         JSONObject appObj = data.optJSONObject("app");
         if (appObj != null) {
            Map params = new HashMap();
            Iterator keys = appObj.keys();

            while (keys.hasNext()) {
               String key = (String) keys.next();
               params.put(key.trim(), appObj.optString(key));
            }

            c.appParams = params;
         }

         JSONObject ctrlObj = data.optJSONObject("adtype_ctrl");
         // ad_gap is a comma-separated list of type:gap pairs, split by parseKeyValues.
         String sAdGap = ctrlObj.optString("ad_gap");
         c.adWeights = c.parseAdWeights(ctrlObj.optJSONArray("ad_weight"));
         c.adGaps = parseKeyValues(sAdGap, ",");
         c.adDelay = ctrlObj.optInt("ad_delay");
         c.exitButtonDistance = ctrlObj.optInt("exit_button_distance");
         c.bannerStyle = ctrlObj.optInt("banner_style");
         c.backPressedCtrl = ctrlObj.optInt("backpressed_ctrl");
         c.launcherStyle = ctrlObj.optInt("launcher_style");
         c.pageTemplateUrl = ctrlObj.optString("page_template_url");
         c.pageTemplateVersion = ctrlObj.optString("page_template_version");
         // templatePath is derived from appPath, so both must be rebuilt here before the template
         // check below reads them.
         AdPlacements.appPath = AdPlacements.rootPath + File.separator + AdPlacements.getApp().getAppDirName() + File.separator;
         AdPlacements.templatePath = AdPlacements.appPath + "template" + File.separator;
         String version = Prefs.getInstance().getString("page_template_version");
         // Unpacks when the template folder is missing, no version was stored, or the stored
         // version differs, for example stored "3" against configured "4".
         if (!(new File(AdPlacements.templatePath)).exists() || TextUtils.isEmpty(version) || !TextUtils.isEmpty(version) && !version.equals(c.pageTemplateVersion)) {
            TemplateUnpacker.unpack();
         }

         // Recorded after any unpacking, so a later parse with the same version and an existing
         // folder skips it.
         Prefs.getInstance().putString("page_template_version", c.pageTemplateVersion);
         c.campaignRules = c.parseCtrlRules(ctrlObj.optJSONArray("campaign_ctrl"));
         c.ctrlRules = c.parseCtrlRules(data.optJSONArray("ctrl"));
         c.appInfos = c.parseAppInfos(data.optJSONArray("appinfo"));
         // Needs the actionRules map and the delay and video state, which parseStrategies creates
         // or fills itself.
         c.parseStrategies(data.optJSONObject("ad"));
         PushConfig.getInstance().loadConfig(data.optString("push"));
         // An empty servers_url keeps the previously stored server address; otherwise it is saved
         // and AdPlacements.serverUrl is refreshed from the app.
         if (!TextUtils.isEmpty(c.serversUrl)) {
            Prefs.getInstance().setServersUrl(c.serversUrl);
            AdPlacements.serverUrl = AdPlacements.getApp().getServerUrl();
         }
      } catch (Exception e) {
         Logger.log("json parse exception!", e);
      }

   }

   /**
    * AdFilter.pick chooses among the gift rules with no type or extra filters; -1 means none
    * qualifies, and then videoRule stays as it was.
    */
   private void parseVideoRule(JSONArray array) {
      List rules = this.parseCtrlRules(array);
      if (rules != null && rules.size() > 0 && TextUtils.isEmpty(this.videoRule)) {
         int pickIndex = AdFilter.pick(rules, null, null, null);
         if (pickIndex != -1) {
            this.videoRule = ((AdRule)rules.get(pickIndex)).video;
         }
      }

   }

   /**
    * Always returns a list, empty for a null array. priority defaults to 1, and a JSONException
    * stops the loop, keeping the rules read so far.
    */
   private List parseCtrlRules(JSONArray jsonArray) {
      List rules = new ArrayList();
      if (jsonArray != null) {
         try {
            for (int i = 0; i < jsonArray.length(); i++) {
               JSONObject ctrlObj = (JSONObject) jsonArray.get(i);
               AdRule ctrlRule = new AdRule();
               ctrlRule.condition = ctrlObj.optString("condition");
               ctrlRule.priority = ctrlObj.optInt("priority", 1);
               ctrlRule.order = ctrlObj.optString("order");
               ctrlRule.fillPriority = ctrlObj.optString("fillpriority");
               ctrlRule.weight = ctrlObj.optString("weight");
               ctrlRule.ecpmLevel = ctrlObj.optString("ecpmlevel");
               ctrlRule.video = ctrlObj.optString("video");
               rules.add(ctrlRule);
            }
         } catch (JSONException e) {
            Logger.log(e);
         }
      }

      return rules;
   }

   /**
    * The delay maps are replaced only when a rule is picked, so with no pickable rule delayConfig
    * keeps its earlier values.
    */
   private void parseDelayRules(JSONArray jsonArray) {
      if (this.delayConfig == null) {
         this.delayConfig = new AdDisplayRule();
      }

      List delayRules = new ArrayList();
      if (jsonArray != null && jsonArray.length() > 0) {
         try {
            for (int i = 0; i < jsonArray.length(); i++) {
               JSONObject ruleObj = (JSONObject) jsonArray.get(i);
               DelayRule rule = new DelayRule();
               rule.condition = ruleObj.optString("condition");
               rule.priority = ruleObj.optInt("priority", 1);
               rule.posWeight = ruleObj.optString("posweight");
               rule.delayTime = ruleObj.optString("delaytime");
               rule.delayType = ruleObj.optString("delaytype");
               rule.startPos = ruleObj.optString("startpos");
               delayRules.add(rule);
            }
         } catch (JSONException e) {
            Logger.log(e);
         }
      }

      int pickIndex = AdFilter.pick(delayRules, null, null, null);
      if (pickIndex != -1) {
         DelayRule delayRule = (DelayRule) delayRules.get(pickIndex);
         // posweight, delaytime and delaytype are each comma-separated key:value lists.
         this.delayConfig.probabilityMap = parseKeyValues(delayRule.posWeight, ",");
         this.delayConfig.rangeMap = parseKeyValues(delayRule.delayTime, ",");
         this.delayConfig.typeMap = parseKeyValues(delayRule.delayType, ",");
         if (!TextUtils.isEmpty(delayRule.startPos)) {
            // startPos needs exactly two colon parts. For "before:3", defaultValue becomes true
            // and skipCount 3. A non-numeric count throws out to parseStrategies, which logs it
            // and drops the rest of that type.
            String[] tmpArray = delayRule.startPos.split(":");
            if (tmpArray != null && tmpArray.length == 2) {
               this.delayConfig.defaultValue = delayRule.startPos.contains("before");
               this.delayConfig.skipCount = Integer.parseInt(tmpArray[1]);
            }
         }
      }

   }

   /**
    * Turns the picked click rule for one ad type into an AdRuleConfig stored under that type.
    * Nothing is stored when no rule is picked, so getActionRule returns null for that type.
    */
   private void parseActionRules(String type, JSONArray jsonArray) {
      List actionRules = new ArrayList();
      if (jsonArray != null && jsonArray.length() > 0) {
         try {
            for (int i = 0; i < jsonArray.length(); i++) {
               JSONObject ruleObj = (JSONObject) jsonArray.get(i);
               AdActionRule rule = new AdActionRule();
               rule.condition = ruleObj.optString("conditon");
               rule.priority = ruleObj.optInt("priority", 1);
               rule.showClose = ruleObj.optString("showclose");
               rule.actionWeight = ruleObj.optString("actionweight");
               rule.fbNative = ruleObj.optString("fbnative");
               rule.hideClose = ruleObj.optString("hideclose");
               rule.clickCtrl = ruleObj.optString("clickctrl");
               actionRules.add(rule);
            }
         } catch (JSONException e) {
            Logger.log(e);
         }
      }

      int targetIndex = AdFilter.pick(actionRules, null, null, null);
      if (targetIndex != -1) {
         AdRuleConfig actionRuleConfig = new AdRuleConfig();
         AdActionRule rule = (AdActionRule) actionRules.get(targetIndex);
         // Empty strings are skipped, so the AdRuleConfig keeps its own values for fields the rule
         // leaves blank.
         if (!TextUtils.isEmpty(rule.fbNative)) {
            actionRuleConfig.putTypeWeight("fbnative", rule.fbNative);
         }

         if (!TextUtils.isEmpty(rule.hideClose)) {
            actionRuleConfig.frequency = rule.hideClose;
         }

         if (!TextUtils.isEmpty(rule.clickCtrl)) {
            actionRuleConfig.enabledFlag = rule.clickCtrl;
         }

         // showclose is a comma-separated key:value list placed in extras as-is.
         actionRuleConfig.extras = parseKeyValues(rule.showClose, ",");

         try {
            // actionweight must be a JSON object whose keys become type weights. An empty or
            // invalid string only logs the JSONException, and the config is still stored with the
            // other fields.
            JSONObject obj = new JSONObject(rule.actionWeight);
            Iterator keys = obj.keys();

            while (keys.hasNext()) {
               String key = keys.next().toString();
               actionRuleConfig.putTypeWeight(key, obj.optString(key));
            }
         } catch (JSONException e) {
            Logger.log(e);
         }

         // The map must already exist; parseStrategies creates it before calling here.
         this.actionRules.put(type, actionRuleConfig);
      }

   }

   /**
    * Unlike the other rule parsers, priority here defaults to 0 when absent.
    */
   private List parseAdWeights(JSONArray jsonArray) {
      List weights = new ArrayList();
      if (jsonArray != null && jsonArray.length() != 0) {
         try {
            for (int i = 0; i < jsonArray.length(); i++) {
               JSONObject weightObj = (JSONObject) jsonArray.get(i);
               AdWeightRule weightRule = new AdWeightRule();
               weightRule.adType = weightObj.optString("adtype");
               weightRule.weight = weightObj.optString("weight");
               weightRule.condition = weightObj.optString("condition");
               weightRule.priority = weightObj.optInt("priority");
               weights.add(weightRule);
            }
         } catch (JSONException e) {
            Logger.log(e);
         }
      }

      return weights;
   }

   private List parseAppInfos(JSONArray jsonArray) {
      List infos = new ArrayList();
      if (jsonArray != null && jsonArray.length() != 0) {
         try {
            for (int i = 0; i < jsonArray.length(); i++) {
               JSONObject infoObj = (JSONObject) jsonArray.get(i);
               AppInfo info = new AppInfo();
               info.name = infoObj.optString("name");
               info.pkgName = infoObj.optString("pkgname");
               info.uri = infoObj.optString("uri");
               info.webUrl = infoObj.optString("weburl");
               infos.add(info);
            }
         } catch (JSONException e) {
            Logger.log(e);
         }
      }

      return infos;
   }

   /**
    * The four maps are recreated on every call, so types missing from a new config do not survive.
    * A null ad, id or strategy object throws out to parseConfig. Errors inside one type are
    * logged, and the loop moves on to the next type. setWeights is reached only when no exception
    * escapes the loop.
    */
   private void parseStrategies(JSONObject jsonObj) {
      this.weights = new HashMap();
      this.orders = new HashMap();
      this.fillOrders = new HashMap();
      this.actionRules = new HashMap();
      JSONObject mapObj = jsonObj.optJSONObject("id");
      JSONObject strategyObj = jsonObj.optJSONObject("strategy");
      Iterator iterator = mapObj.keys();

      while (iterator.hasNext()) {
         String type = (String) iterator.next();

         try {
            Map unitIds = new HashMap();
            // A type listed under id but without a strategy entry gets no weights, orders or
            // action rule.
            JSONObject typeObj = strategyObj.optJSONObject(type);
            if (typeObj != null) {
               JSONArray ctrlArray = typeObj.optJSONArray("base");
               // Delay and gift rules apply only to the delayed ad type.
               if (type.equals(AdPlacements.delayedAdType)) {
                  this.parseDelayRules(typeObj.optJSONArray("delay"));
                  this.parseVideoRule(typeObj.optJSONArray("gift"));
               }

               // Runs before the base pick, so a type whose base rules yield no pick still gets
               // its click configuration.
               this.parseActionRules(type, typeObj.optJSONArray("click"));
               List ctrlRules = this.parseCtrlRules(ctrlArray);
               // Unlike the other picks, this one passes the ad type to AdFilter.pick.
               int targetIndex = AdFilter.pick(ctrlRules, type, null, null);
               if (targetIndex == -1) {
                  continue;
               }

               AdRule adRule = (AdRule) ctrlRules.get(targetIndex);
               // ecpmlevel maps a network name to a level name.
               Map ecpms = parseKeyValues(adRule.ecpmLevel, ",");
               JSONObject pubObj = mapObj.optJSONObject(type);
               Iterator pubIterator = pubObj.keys();

               // Resolve each network's unit id for the ecpm level chosen by the rule.
               while (pubIterator.hasNext()) {
                  String pub = (String) pubIterator.next();
                  // Each network's id entry is a level:unit list. With ecpms {n1=high} and
                  // "high:111,default:222", n1 gets 111. A network absent from ecpms, or with a
                  // level it lacks, gets the default unit, or null if there is none.
                  Map sources = parseKeyValues(pubObj.optString(pub), ",");
                  String level;
                  if (ecpms.containsKey(pub)) {
                     level = (String) ecpms.get(pub);
                  } else {
                     level = "default";
                  }

                  if (sources.containsKey(level)) {
                     unitIds.put(pub, sources.get(level));
                  } else {
                     unitIds.put(pub, sources.get("default"));
                  }
               }

               // weightMap is a HashMap, so the VideoAd array follows hash order, not the order in
               // the JSON.
               Map weightMap = parseKeyValues(adRule.weight, ",");
               List weightList = new ArrayList();

               for (Map.Entry weightEntry : (Set<Map.Entry>) weightMap.entrySet()) {
                  VideoAd info = new VideoAd();
                  // For the native type, the two named networks' units are also kept in their own
                  // fields for direct use.
                  if (type.equals(SdkCore.NATIVE) && ((String)weightEntry.getKey()).equals("facebook")) {
                     this.facebookNativeUnit = (String)unitIds.get(weightEntry.getKey());
                     if (!TextUtils.isEmpty(this.facebookNativeUnit)) {
                        this.facebookNativeUnit = this.facebookNativeUnit.trim();
                     }
                  }

                  if (type.equals(SdkCore.NATIVE) && ((String)weightEntry.getKey()).equals("appnext")) {
                     this.appnextNativeUnit = (String)unitIds.get(weightEntry.getKey());
                     if (!TextUtils.isEmpty(this.appnextNativeUnit)) {
                        this.appnextNativeUnit = this.appnextNativeUnit.trim();
                     }
                  }

                  // Networks without a resolved unit are still added, with unitId left unassigned.
                  if (unitIds.containsKey(weightEntry.getKey())) {
                     info.unitId = (String)unitIds.get(weightEntry.getKey());
                     if (!TextUtils.isEmpty(info.unitId)) {
                        info.unitId = info.unitId.trim();
                     }
                  }

                  info.name = (String)weightEntry.getKey();
                  info.type = type;

                  try {
                     // A missing or non-numeric weight becomes 1.
                     info.weight = Integer.parseInt((String)weightEntry.getValue());
                  } catch (Exception e) {
                     info.weight = 1;
                  }

                  weightList.add(info);
               }

               VideoAd[] weights = new VideoAd[weightList.size()];
               weightList.toArray(weights);
               this.weights.put(type, weights);
               // Keeps the listed order. Unit ids are looked up untrimmed and are null for unknown
               // names. An empty order string gives one entry with an empty name, which popOrder
               // treats as no entry.
               String[] orderTypes = adRule.order.split(",");
               VideoAd[] orders = new VideoAd[orderTypes.length];

               for (int ii = 0; ii < orderTypes.length; ++ii) {
                  VideoAd info = new VideoAd();
                  info.unitId = (String)unitIds.get(orderTypes[ii]);
                  info.name = orderTypes[ii];
                  info.type = type;
                  orders[ii] = info;
               }

               this.orders.put(type, orders);
               // Built the same way as orders but from fillpriority; getFillOrders reads it and
               // does not consume it.
               orderTypes = adRule.fillPriority.split(",");
               VideoAd[] fillOrders = new VideoAd[orderTypes.length];

               for (int ii = 0; ii < orderTypes.length; ++ii) {
                  VideoAd info = new VideoAd();
                  info.unitId = (String)unitIds.get(orderTypes[ii]);
                  info.name = orderTypes[ii];
                  info.type = type;
                  fillOrders[ii] = info;
               }

               this.fillOrders.put(type, fillOrders);
            }
         } catch (Exception e) {
            Logger.log("Receive opt data Error!!!", e);
         }
      }

      AdDataSource.getInstance().setWeights(this.weights);
   }

   /**
    * For videoRule "a:b": "-1:-1" gives -1, a of -1 gives 1, b of -1 gives 0. Otherwise 1 comes
    * with chance b/(a+b); for "1:3", random 0..3 gives 0 only on 0. When a+b is not positive,
    * nextInt throws. A missing or malformed rule gives -1.
    */
   public static int pickGiftStyle() {
      int result = -1;
      if (!TextUtils.isEmpty(getInstance().videoRule)) {
         String[] ratio = getInstance().videoRule.split(":");
         if (ratio != null && ratio.length == 2) {
            int a = Integer.parseInt(ratio[0]);
            int b = Integer.parseInt(ratio[1]);
            if (a != -1 || b != -1) {
               if (a == -1) {
                  result = 1;
               } else if (b == -1) {
                  result = 0;
               } else {
                  Random r = new Random();
                  int random = r.nextInt(b + a);
                  result = random >= a ? 1 : 0;
               }

               return result;
            }
         }
      }

      return result;
   }

   /**
    * The alternate type is enabled when a is not -1, and the delayed type when b is not -1. Any
    * other type, or an empty or malformed rule, gives false.
    */
   public static boolean isGiftTypeEnabled(String adType) {
      boolean result = false;
      if (!TextUtils.isEmpty(getInstance().videoRule)) {
         String[] ratio = getInstance().videoRule.split(":");
         if (ratio != null && ratio.length == 2) {
            int a = Integer.parseInt(ratio[0]);
            int b = Integer.parseInt(ratio[1]);
            if (AdPlacements.alternateAdType.equals(adType)) {
               if (a != -1) {
                  result = true;
               }

               return result;
            }

            if (AdPlacements.delayedAdType.equals(adType)) {
               if (b != -1) {
                  result = true;
               }

               return result;
            }
         }
      }

      return result;
   }

   public List getCtrlRules() {
      return this.ctrlRules;
   }

   /**
    * The separator is a regex for String.split, and each pair splits at its first colon.
    * "a:1,b:x:y,c" yields {a=1, b=x:y}: pairs without a colon are dropped, and a repeated key
    * keeps its last value.
    */
   private static Map parseKeyValues(String sKeyValues, String sSeparator) {
      String[] sPairs = sKeyValues.split(sSeparator);
      Map keyValues = new HashMap();

      for(int i = 0; i < sPairs.length; ++i) {
         String sPair = sPairs[i];
         int index = sPair.indexOf(":");
         if (index != -1) {
            keyValues.put(sPair.substring(0, index), sPair.substring(index + 1));
         }
      }

      return keyValues;
   }

   public boolean isAllowed(String type, String page) {
      // True only when the show check succeeds, i.e. the random draw landed in b's share.
      return this.pickAdWeight(type, page, true) == 1;
   }

   public boolean canShow(String type, String page) {
      // True whenever a weight rule with b not -1 was found, whatever the draw.
      return this.pickAdWeight(type, page, true) != -1;
   }

   public boolean hasMatch(String type, String page) {
      return this.pickAdWeight(type, page, false) != -1;
   }

   /**
    * Returns -1 when no rule applies or its weight is unusable, and otherwise 0 or 1 from a
    * weighted draw. needCheckShow selects the b side ("show") or the a side ("match") of the
    * rule's "a:b" weight.
    */
   public int pickAdWeight(String type, String page, boolean needCheckShow) {
      int result = -1;
      if (this.adWeights != null && this.adWeights.size() != 0) {
         List matchedRules = new ArrayList();

         // Rules for the given type are preferred; the "default" type is the fallback.
         AdWeightRule targetRule;
         for (int i = 0; i < this.adWeights.size(); ++i) {
            targetRule = (AdWeightRule) this.adWeights.get(i);
            if (targetRule != null && !TextUtils.isEmpty(targetRule.condition) && AdFilter.matches(targetRule.condition, type, page, null) && type.equals(targetRule.adType)) {
               matchedRules.add(targetRule);
            }
         }

         int i;
         // Second pass also admits type rules with empty conditions, leaving AdFilter.matches to
         // decide.
         if (matchedRules.size() == 0) {
            for (i = 0; i < this.adWeights.size(); ++i) {
               targetRule = (AdWeightRule) this.adWeights.get(i);
               if (targetRule != null && AdFilter.matches(targetRule.condition, type, page, null) && type.equals(targetRule.adType)) {
                  matchedRules.add(targetRule);
               }
            }
         }

         if (matchedRules.size() == 0) {
            for (i = 0; i < this.adWeights.size(); ++i) {
               targetRule = (AdWeightRule) this.adWeights.get(i);
               if (targetRule != null && !TextUtils.isEmpty(targetRule.condition) && AdFilter.matches(targetRule.condition, type, page, null) && "default".equals(targetRule.adType)) {
                  matchedRules.add(targetRule);
               }
            }
         }

         if (matchedRules.size() == 0) {
            for (i = 0; i < this.adWeights.size(); ++i) {
               targetRule = (AdWeightRule) this.adWeights.get(i);
               if (targetRule != null && AdFilter.matches(targetRule.condition, type, page, null) && "default".equals(targetRule.adType)) {
                  matchedRules.add(targetRule);
               }
            }
         }

         // A rule with an empty condition is taken only as the first fallback. Any conditioned
         // rule with priority above -1 replaces it, and on equal priority the earlier rule stays.
         int bestPriority = -1;
         int bestIndex = -1;

         for (i = 0; i < matchedRules.size(); ++i) {
            if (TextUtils.isEmpty(((AdRule) matchedRules.get(i)).condition)) {
               if (bestIndex == -1) {
                  bestIndex = i;
               }
            } else if (((AdRule) matchedRules.get(i)).priority > bestPriority) {
               bestPriority = ((AdRule) matchedRules.get(i)).priority;
               bestIndex = i;
            }
         }

         String weight = null;
         if (bestIndex != -1) {
            weight = ((AdRule) matchedRules.get(bestIndex)).weight;
         }

         if (!TextUtils.isEmpty(weight)) {
            Random r = new Random();
            String[] ratio = weight.split(":");
            // A weight that is not two colon parts gives -1. For "3:1", show mode returns 1 only
            // when random is 3 (one in four), and match mode returns 1 when random is 0..2.
            if (ratio != null && ratio.length == 2) {
               int a = Integer.parseInt(ratio[0]);
               int b = Integer.parseInt(ratio[1]);
               // Show mode needs b not -1 and match mode needs a not -1; otherwise result stays
               // -1.
               if ((!needCheckShow || b != -1) && (needCheckShow || a != -1)) {
                  int random = 0;
                  // With a+b at most 0, random stays 0, so the check result is 1 and the match
                  // result is 0 when a is at most 0.
                  int max_random = b + a;
                  if (max_random > 0) {
                     random = r.nextInt(max_random);
                  }

                  if (needCheckShow) {
                     result = random >= a ? 1 : 0;
                  } else {
                     result = random >= a ? 0 : 1;
                  }
               }

               return result;
            }
         }
      }

      return result;
   }

   /**
    * Uses the type's own gap, then "default", raises anything below 1 to 1, and lifts the long-gap
    * type to at least 30. A non-numeric gap throws NumberFormatException.
    */
   public int getAdGap(String type) {
      int result = 0;
      if (this.adGaps != null && this.adGaps.size() > 0) {
         if (this.adGaps.containsKey(type)) {
            result = Integer.parseInt((String)this.adGaps.get(type));
         } else if (this.adGaps.containsKey("default")) {
            result = Integer.parseInt((String)this.adGaps.get("default"));
         }
      }

      if (result < 1) {
         result = 1;
      }

      if (AdPlacements.longGapAdType.equals(type) && result < 30) {
         result = 30;
      }

      Logger.log( "[AdType]=" + type + " [gap]=" + result);
      return result;
   }

   /**
    * Missing and empty arrays both come back as null, so a null check covers both. The stored
    * array itself is returned.
    */
   public VideoAd[] getFillOrders(String adType) {
      VideoAd[] result = this.fillOrders == null ? null : (VideoAd[])this.fillOrders.get(adType);
      if (result == null || result.length == 0) {
         result = null;
      }

      return result;
   }

   /**
    * Each call removes the first entry and stores the shorter array back. For [a, b], calls return
    * a, then b, then null. An entry with an empty name is consumed but answered with null.
    */
   public VideoAd popOrder(String adType) {
      VideoAd result = null;
      if (this.orders != null) {
         VideoAd[] orders = (VideoAd[])this.orders.get(adType);
         // Returning here before result is read avoids dereferencing null once the orders run out.
         if (orders == null || orders.length == 0) {
            return result;
         }

         List targetOrders = new ArrayList();

         for (int i = 0; i < orders.length; ++i) {
            targetOrders.add(orders[i]);
         }

         if (targetOrders.size() > 0) {
            result = (VideoAd)targetOrders.get(0);
            targetOrders.remove(0);
         }

         orders = new VideoAd[targetOrders.size()];
         targetOrders.toArray(orders);
         this.orders.put(adType, orders);
         if (TextUtils.isEmpty(result.name)) {
            result = null;
         }
      }

      return result;
   }

   /**
    * Linear search returning the first entry whose name equals the argument, or null.
    */
   public AppInfo findAppInfo(String name) {
      if (this.appInfos != null && this.appInfos.size() != 0) {
         Iterator i = this.appInfos.iterator();

         AppInfo info;
         do {
            if (!i.hasNext()) {
               return null;
            }

            info = (AppInfo)i.next();
         } while(!info.name.equals(name));

         return info;
      } else {
         return null;
      }
   }

   public String getAppParam(String key) {
      // Missing map, missing key or empty map all yield "".
      return this.appParams != null && this.appParams.size() > 0 && this.appParams.containsKey(key) ? (String)this.appParams.get(key) : "";
   }

   public AdRuleConfig getActionRule(String type) {
      // Null when the type had no click rule picked.
      return this.actionRules != null && this.actionRules.size() != 0 && this.actionRules.containsKey(type) ? (AdRuleConfig)this.actionRules.get(type) : null;
   }
}
