/*
 * Keeps one shared instance that turns a JSON ad feed into groups of self-promotion ads, keyed by
 * ad type and page, and serves single ads or filtered lists from them. loadFromJson rebuilds
 * adGroups, preloads icons and images, and then calls refreshSelections so that each group with
 * weighted install ads gets a random currentAd. pickAd and pickWeightedAd search the groups
 * through a chain of fallbacks and filter the found group's ads. They then store the filtered list
 * back into a matching or new group before returning an ad from it. Follow tasks are tracked in
 * preferences: social_json holds the list of followed ads, and lastClickTime_<feature> holds click
 * times in seconds since the epoch. A separate taskAds list keeps TaskAdData entries unique by
 * package name until takeTaskAd removes them by package.
 */
package app.ads;

import android.text.TextUtils;

import com.garvonia.lib.model.SelfAdData;
import com.garvonia.lib.model.SelfImageInfo;
import com.garvonia.lib.model.SelfMarketInfo;
import com.garvonia.lib.model.TaskAdData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfAdManager {
   /**
    * Holds SelfAdHolder groups. loadFromJson clears and refills this list in place, and
    * findOrCreateGroup may append new groups to it later.
    */
   public List adGroups = new ArrayList();
   /**
    * Created eagerly when the class loads; the private constructor leaves getInstance as the only
    * way to reach it.
    */
   private static SelfAdManager instance = new SelfAdManager();
   /**
    * Version string of the last feed that loadFromJson accepted; loadFromJson compares the next
    * feed's version against it.
    */
   public String version;
   /**
    * TaskAdData entries kept unique by adData.pkgname by addTaskAd and taken out one at a time by
    * takeTaskAd.
    */
   public List taskAds = new ArrayList();

   private SelfAdManager() {
   }

   public static SelfAdManager getInstance() {
      return instance;
   }

   /**
    * Exceptions in the outer body, such as a missing result or contents array, are logged and end
    * the load. An exception raised while building one ad entry is caught by the inner handler, and
    * only that entry is dropped.
    */
   public void loadFromJson(String jsonStr) {
      try {
         // Installed package names are read once here and used to skip install ads for apps
         // already on the device.
         List pkgs = AdClickHandler.getInstalledPkgs(AdEnv.getAppInfo().getContext());
         JSONObject jsonObject = new JSONObject(jsonStr);
         // optString returns an empty string when version is missing, so a feed without a version
         // is reparsed on every call.
         String newVersion = jsonObject.optString("version");
         // An unchanged, non-empty version means the ads are already loaded
         if(!TextUtils.isEmpty(newVersion) && newVersion.equals(this.version)) {
            return;
         }

         // Clearing happens only after the version check, so an unchanged feed keeps the current
         // groups and their selected ads.
         this.adGroups.clear();
         this.version = newVersion;
         // The device language selects localized keys. With language "de", title_de is used when
         // present and plain title otherwise; sdesc and ldesc follow the same rule.
         String lang = Locale.getDefault().getLanguage();
         JSONArray result = jsonObject.optJSONArray("result");

         // Each element of result becomes one group. A missing page becomes an empty string rather
         // than null, because optString is used.
         for(int groupIndex = 0; groupIndex < result.length(); ++groupIndex) {
            SelfAdHolder hold = new SelfAdHolder();
            JSONObject jsonObj = (JSONObject)result.get(groupIndex);
            hold.adType = jsonObj.optString("adtype");
            hold.page = jsonObj.optString("page");
            JSONArray contents = jsonObj.optJSONArray("contents");
            ArrayList adObjs = new ArrayList();

            // Entries keep feed order. Only install and follow task types are added; entries of
            // any other task type are dropped without a log.
            for(int i = 0; i < contents.length(); ++i) {
               JSONObject content = (JSONObject)contents.get(i);

               try {
                  SelfAdData adData = new SelfAdData();
                  adData.name = content.optString("name");
                  if(content.has("title_" + lang)) {
                     adData.title = content.optString("title_" + lang);
                  } else {
                     adData.title = content.optString("title");
                  }

                  if(content.has("sdesc_" + lang)) {
                     adData.sdesc = content.optString("sdesc_" + lang);
                  } else {
                     adData.sdesc = content.optString("sdesc");
                  }

                  if(content.has("ldesc_" + lang)) {
                     adData.ldesc = content.optString("ldesc_" + lang);
                  } else {
                     adData.ldesc = content.optString("ldesc");
                  }

                  adData.condition = content.optString("condition");
                  adData.pkgname = content.optString("pkgname");
                  adData.icon = content.optString("icon");
                  adData.action = content.optString("action");
                  adData.uri = content.optString("uri");
                  adData.weburl = content.optString("weburl");
                  // optInt yields 0 when weight is missing. Elsewhere, a weight of -1 keeps an ad
                  // out of the weighted picks in selectAdForGroup and in pickWeightedAd's
                  // selection loops.
                  adData.weight = content.optInt("weight");
                  adData.tasktype = content.optString("tasktype");
                  adData.socialid = content.optString("socialid");
                  adData.feature = content.optString("feature");
                  adData.coins = content.optInt("coins");
                  adData.pub_account = content.optString("pubaccount");
                  adData.market = this.parseMarketInfo(content.optJSONObject("market"));
                  adData.appfeature = content.optString("appfeature");
                  AdConfig config = AdConfig.getInstance();
                  // Entries that fail the condition check, or that fail the campaign match against
                  // the config's campaign rules, are skipped before any image work is done.
                  if(!AdFilter.isValidCondition(adData.condition) || !AdFilter.matchCampaign(config.campaignRules, adData.appfeature)) {
                     continue;
                  }

                  if(AdEnv.TYPE_INSTALL.equals(adData.tasktype)) {
                     // An install ad for an already installed package is dropped here.
                     // removeInstalledAds repeats this check on later calls for packages installed
                     // after loading.
                     if(pkgs.contains(adData.pkgname)) {
                        continue;
                     }

                     // Keeps only images whose WxH resolution passes
                     // DeviceChecker.matchesResolution for their orientation; "720x1280" gives
                     // width 720 and height 1280. A value that does not split into exactly two
                     // parts is ignored. A non-numeric part throws NumberFormatException, which
                     // drops the whole entry through the inner catch.
                     JSONArray imgs = content.optJSONArray("img");
                     ArrayList imgInfos = new ArrayList();
                     if(imgs != null && imgs.length() > 0) {
                        for(int j = 0; j < imgs.length(); ++j) {
                           JSONObject jsonImgObj = (JSONObject)imgs.get(j);
                           String imgOrient = jsonImgObj.optString("type");
                           String resolution = jsonImgObj.optString("resolution");
                           if(!TextUtils.isEmpty(resolution)) {
                              String[] res = resolution.split("x");
                              if(res.length == 2) {
                                 int width = Integer.parseInt(res[0]);
                                 int height = Integer.parseInt(res[1]);
                                 if(DeviceChecker.matchesResolution(AdEnv.getAppInfo().getContext(), width, height, imgOrient)) {
                                    SelfImageInfo imgInfo = new SelfImageInfo();
                                    imgInfo.orientation = imgOrient;
                                    imgInfo.fileName = jsonImgObj.optString("imgurl");
                                    imgInfos.add(imgInfo);
                                 }
                              }
                           }
                        }

                        if(imgInfos.size() > 0) {
                           // One matching image is chosen at random and preloaded through a
                           // resource URL built from RES_HOST and the user id; the ad still stores
                           // the full matching list.
                           int rand = (new Random()).nextInt(imgInfos.size());
                           String imgUrl = Config.buildResUrl(AdEnv.RES_HOST, AdEnv.getAppInfo().getUserId(), ((SelfImageInfo)imgInfos.get(rand)).fileName);
                           AdEnv.getImageLoader().loadImage(imgUrl);
                        }

                        // No image fits the screen: fall back to a random one
                        if(imgInfos.size() == 0) {
                           // imgs is non-empty inside this branch, so nextInt gets a positive
                           // bound. The fallback image is stored on the ad but not preloaded here.
                           JSONObject itemJsonObj = (JSONObject)imgs.get((new Random()).nextInt(imgs.length()));
                           SelfImageInfo fallbackImg = new SelfImageInfo();
                           fallbackImg.orientation = itemJsonObj.optString("type");
                           fallbackImg.fileName = itemJsonObj.optString("imgurl");
                           imgInfos.add(fallbackImg);
                        }
                     }

                     // When the feed has no img array, img is set to an empty list rather than
                     // null.
                     adData.img = imgInfos;
                     // The icon URL is computed once and cached in iconurl, which pickWeightedAd
                     // later checks for readiness.
                     adData.iconurl = adData.getIconUrl();
                     AdEnv.getImageLoader().load(adData.iconurl);
                     adObjs.add(adData);
                     continue;
                  }

                  // Follow ads get no img list here; only their icon is preloaded before they are
                  // added.
                  if(AdEnv.TYPE_FOLLOW.equals(adData.tasktype)) {
                     adData.iconurl = adData.getIconUrl();
                     AdEnv.getImageLoader().load(adData.iconurl);
                     adObjs.add(adData);
                  }
               } catch (Exception ex) {
                  Logger.logError(ex);
               }
            }

            // A group is appended even when every entry was filtered out, leaving it with an empty
            // adItems list.
            hold.adItems = adObjs;
            this.adGroups.add(hold);
         }

         // Selection runs only after all groups are built, so each currentAd is drawn from a
         // finished list.
         this.refreshSelections();
         Config.debugMode = true;
      } catch (Exception ex) {
         Logger.logError(ex);
      }

   }

   /**
    * Called at the start of pickAd, pickWeightedAd and refreshSelections. It removes ads whose
    * package is now installed from every group's adItems, editing those lists in place.
    */
   private void removeInstalledAds() {
      List pkgs = AdClickHandler.getInstalledPkgs(AdEnv.getAppInfo().getContext());
      if(this.adGroups != null && this.adGroups.size() > 0) {
         for(int i = 0; i < this.adGroups.size(); ++i) {
            SelfAdHolder hold = (SelfAdHolder)this.adGroups.get(i);
            if(hold.adItems != null) {
               List items = hold.adItems;

               // j advances only when nothing was removed, because a removal shifts the next
               // element into slot j. For [A, B, C] with A installed, A is removed and B, now at
               // index 0, is checked next.
               for(int j = 0; j < items.size();) {
                  if(pkgs.contains(((SelfAdData)items.get(j)).pkgname)) {
                     items.remove(j);
                  } else {
                     ++j;
                  }
               }
            }
         }
      }

   }

   /**
    * Returns a new list of the install-type ads in ads that pass the condition check for this type
    * and page, so follow ads never pass. When the control rule for adType matches, an ad is also
    * kept only if either pub account is empty or the two are equal.
    */
   private List filterAds(String adType, String page, List ads) {
      AdConfig config = AdConfig.getInstance();
      // Evaluated once per call rather than once per ad.
      boolean matched = AdFilter.matchCtrlRule(config.getCtrlRules(), adType);
      ArrayList adArr = new ArrayList();

      for(int i = 0; i < ads.size(); ++i) {
         SelfAdData ad = (SelfAdData)ads.get(i);
         if(AdEnv.TYPE_INSTALL.equals(ad.tasktype) && AdFilter.matchCondition(ad.condition, adType, page, null) && (!matched || TextUtils.isEmpty(config.pubAccount) || TextUtils.isEmpty(ad.pub_account) || config.pubAccount.equals(ad.pub_account))) {
            adArr.add(ad);
         }
      }

      return adArr;
   }

   /**
    * Stores ads as the adItems of the first group whose type and page match and reselects its
    * currentAd; with no match, it appends a new group for them. Returns null without creating
    * anything when adGroups is empty.
    */
   private SelfAdHolder findOrCreateGroup(String adType, String page, List ads) {
      if(this.adGroups != null && this.adGroups.size() > 0) {
         for(int i = 0; i < this.adGroups.size(); ++i) {
            SelfAdHolder hold = (SelfAdHolder)this.adGroups.get(i);
            // A group matches when both pages are empty, or when each side is null or equal to the
            // other; a null page therefore matches any page.
            if(hold.adType.equals(adType) && (TextUtils.isEmpty(page) && TextUtils.isEmpty(hold.page) || (page == null || page.equals(hold.page)) && (hold.page == null || hold.page.equals(page)))) {
               hold.adItems = ads;
               this.selectAdForGroup(hold);
               return hold;
            }
         }

         // Reached, for example, when pickAd fell back to a default group. Later calls with the
         // same type and page then find this new group in pickAd's first or second search.
         SelfAdHolder newGroup = new SelfAdHolder();
         newGroup.page = page;
         newGroup.adType = adType;
         newGroup.adItems = ads;
         this.selectAdForGroup(newGroup);
         this.adGroups.add(newGroup);
         return newGroup;
      } else {
         return null;
      }
   }

   /**
    * Finds a group through the fallback chain and filters its ads for this type and page. It saves
    * the filtered list into the group for adType and page, then returns getAd of that group after
    * selectAdForGroup has reselected it. Returns null when there are no groups, no group is found,
    * or nothing survives the filter.
    */
   public SelfAdData pickAd(String adType, String page) {
      // Pruning first keeps installed apps' ads out of both the search and the filtered list that
      // gets stored.
      this.removeInstalledAds();
      if(this.adGroups != null && this.adGroups.size() > 0) {
         boolean found = false;
         SelfAdHolder hold = null;

         // Fallback order: exact page, no page, default page, default/default, then any default type
         Iterator ads;
         SelfAdHolder item;
         for(ads = this.adGroups.iterator(); ads.hasNext();) {
            item = (SelfAdHolder)ads.next();
            // Requires a non-null group page, so a null request never matches here; the next loop
            // handles that case.
            if(item.adType != null && item.adType.equals(adType) && item.page != null && item.page.equals(page)) {
               found = true;
               hold = item;
               break;
            }
         }

         if(!found) {
            ads = this.adGroups.iterator();

            while(ads.hasNext()) {
               item = (SelfAdHolder)ads.next();
               // Matches only when both pages are null. Feed groups always have a non-null page
               // from optString, so only groups added by findOrCreateGroup with a null page can
               // match here.
               if(item.adType != null && item.adType.equals(adType) && item.page == null && page == null) {
                  found = true;
                  hold = item;
                  break;
               }
            }
         }

         if(!found) {
            ads = this.adGroups.iterator();

            while(ads.hasNext()) {
               item = (SelfAdHolder)ads.next();
               if(item.adType != null && item.adType.equals(adType) && "default".equals(item.page)) {
                  found = true;
                  hold = item;
                  break;
               }
            }
         }

         if(!found) {
            ads = this.adGroups.iterator();

            while(ads.hasNext()) {
               item = (SelfAdHolder)ads.next();
               if("default".equals(item.adType) && "default".equals(item.page)) {
                  found = true;
                  hold = item;
                  break;
               }
            }
         }

         if(!found) {
            ads = this.adGroups.iterator();

            while(ads.hasNext()) {
               item = (SelfAdHolder)ads.next();
               // Last resort: the first group of type default, whatever its page.
               if("default".equals(item.adType)) {
                  hold = item;
                  break;
               }
            }
         }

         if(hold == null) {
            return null;
         } else {
            // Filtering uses the requested adType and page even when hold is a default group, so a
            // fallback group's ads must still meet this type's conditions.
            List filtered = this.filterAds(adType, page, hold.adItems);
            if(filtered != null && filtered.size() != 0) {
               SelfAdHolder group = this.findOrCreateGroup(adType, page, filtered);
               return group == null?null:group.getAd();
            } else {
               return null;
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Uses the same search as pickAd without the final any-default step. It then prefers an ad
    * whose icon the image loader reports as ready: first the group's selected ad, then a weighted
    * pick with a ready icon, then a plain weighted pick.
    */
   public SelfAdData pickWeightedAd(String adType, String page) {
      this.removeInstalledAds();
      if(this.adGroups != null && this.adGroups.size() > 0) {
         boolean found = false;
         SelfAdHolder hold = null;

         // Fallback order: exact page, no page, default page, then default/default
         Iterator adgroup;
         SelfAdHolder item;
         for(adgroup = this.adGroups.iterator(); adgroup.hasNext();) {
            item = (SelfAdHolder)adgroup.next();
            if(item.adType != null && item.adType.equals(adType) && item.page != null && item.page.equals(page)) {
               found = true;
               hold = item;
               break;
            }
         }

         if(!found) {
            adgroup = this.adGroups.iterator();

            while(adgroup.hasNext()) {
               item = (SelfAdHolder)adgroup.next();
               if(item.adType != null && item.adType.equals(adType) && item.page == null && page == null) {
                  found = true;
                  hold = item;
                  break;
               }
            }
         }

         if(!found) {
            adgroup = this.adGroups.iterator();

            while(adgroup.hasNext()) {
               item = (SelfAdHolder)adgroup.next();
               if(item.adType != null && item.adType.equals(adType) && "default".equals(item.page)) {
                  found = true;
                  hold = item;
                  break;
               }
            }
         }

         if(!found) {
            adgroup = this.adGroups.iterator();

            while(adgroup.hasNext()) {
               item = (SelfAdHolder)adgroup.next();
               if("default".equals(item.adType) && "default".equals(item.page)) {
                  hold = item;
                  break;
               }
            }
         }

         if(hold == null) {
            return null;
         } else {
            List filtered = this.filterAds(adType, page, hold.adItems);
            if(filtered != null && filtered.size() != 0) {
               SelfAdHolder group = this.findOrCreateGroup(adType, page, filtered);
               if(group != null && group.adItems != null) {
                  SelfAdData ad = group.getAd();
                  // The group's selection is returned only when its cached iconurl is non-empty
                  // and already loaded.
                  if(ad != null && !TextUtils.isEmpty(ad.iconurl) && AdEnv.getImageLoader().isReady(ad.iconurl)) {
                     return ad;
                  } else {
                     int sum = 0;

                     int rand;
                     Iterator candidateIt;
                     SelfAdData candidate;
                     // Sums the weights of all items, -1 values included. For weights 3, 5 and 2
                     // the sum is 10, so rand falls in 0 to 9.
                     for(candidateIt = group.adItems.iterator(); candidateIt.hasNext(); sum += candidate.weight) {
                        candidate = (SelfAdData)candidateIt.next();
                     }

                     // A total of zero or less, for example when every weight is missing and reads
                     // as 0, returns null, since nextInt needs a positive bound.
                     if(sum <= 0) {
                        return null;
                     } else {
                        rand = (new Random()).nextInt(sum);
                        int weight = 0;
                        candidateIt = group.adItems.iterator();

                        // Prefer a weighted pick whose icon is already loaded
                        while(candidateIt.hasNext()) {
                           candidate = (SelfAdData)candidateIt.next();
                           if(candidate.weight != -1) {
                              weight += candidate.weight;
                              // With weights 3, 5 and 2 and rand 4, the first item fails 4 < 3,
                              // and the second is returned if its icon is ready. Because the
                              // running total only grows, later items also qualify when earlier
                              // ones have no ready icon.
                              if(rand < weight && AdEnv.getImageLoader().isReady(candidate.icon)) {
                                 return candidate;
                              }
                           }
                        }

                        // The second pass repeats the cumulative scan without the icon check. It
                        // returns the item whose cumulative range holds rand: rand 4 with weights
                        // 3, 5 and 2 gives the second item.
                        weight = 0;
                        candidateIt = group.adItems.iterator();

                        // Returns null only if the list runs out before the running total passes
                        // rand.
                        do {
                           if(!candidateIt.hasNext()) {
                              return null;
                           }

                           candidate = (SelfAdData)candidateIt.next();
                        } while(candidate.weight == -1 || (weight += candidate.weight) <= rand);

                        return candidate;
                     }
                  }
               } else {
                  return null;
               }
            } else {
               return null;
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Picks a weighted random install ad as the group's currentAd and preloads one random image of
    * it. If no install ad has positive total weight, currentAd is left unchanged.
    */
   public void selectAdForGroup(SelfAdHolder group) {
      List ads = group.adItems;
      int sum = 0;

      for(Iterator it = ads.iterator(); it.hasNext();) {
         SelfAdData ad = (SelfAdData)it.next();
         // Counts only install ads whose weight is not -1. For install weights 2 and 6 the sum is
         // 8, so rand 0 to 1 picks the first ad and rand 2 to 7 picks the second.
         if(AdEnv.TYPE_INSTALL.equals(ad.tasktype) && ad.weight != -1) {
            sum += ad.weight;
         }
      }

      // A zero sum skips selection entirely and leaves the group's previous currentAd in place.
      if(sum != 0) {
         int rand = (new Random()).nextInt(sum);
         int weight = 0;
         Iterator it = ads.iterator();

         while(it.hasNext()) {
            SelfAdData ad = (SelfAdData)it.next();
            if(AdEnv.TYPE_INSTALL.equals(ad.tasktype) && ad.weight != -1) {
               weight += ad.weight;
               if(rand < weight) {
                  // Preloads one random image of the chosen ad. Install ads from the feed carry an
                  // empty list when they had no img array, so nothing is loaded for them.
                  if(ad.img != null && ad.img.size() > 0) {
                     int imgIndex = (new Random()).nextInt(ad.img.size());
                     String imgUrl = Config.buildResUrl(AdEnv.RES_HOST, AdEnv.getAppInfo().getUserId(), ((SelfImageInfo)ad.img.get(imgIndex)).fileName);
                     AdEnv.getImageLoader().loadImage(imgUrl);
                  }
                  group.currentAd = ad;
                  return;
               }
            }
         }
      }

   }

   /**
    * Prunes installed apps' ads, then reselects currentAd for every group in list order.
    */
   public void refreshSelections() {
      this.removeInstalledAds();
      Iterator it = this.adGroups.iterator();

      while(it.hasNext()) {
         SelfAdHolder adgroup = (SelfAdHolder)it.next();
         this.selectAdForGroup(adgroup);
      }

   }

   /**
    * Keeps only install-type ads from getAdsForType(INSTALL_KEY). Returns an empty list rather
    * than null when that call finds no group.
    */
   public List getInstallAds() {
      List allItems = this.getAdsForType(AdEnv.INSTALL_KEY);
      ArrayList installItems = new ArrayList();
      if(allItems != null && allItems.size() > 0) {
         Iterator it = allItems.iterator();

         while(it.hasNext()) {
            SelfAdData adsData = (SelfAdData)it.next();
            if(AdEnv.TYPE_INSTALL.equals(adsData.tasktype)) {
               installItems.add(adsData);
            }
         }
      }

      return installItems;
   }

   /**
    * Maps 1 to install tasks, 2 to follow tasks and any other value to all. It then takes the task
    * group's ads and drops follow ads already recorded in social_json.
    */
   public List getAdsByFilter(int filter) {
      String filterStr;
      switch(filter) {
      case 0:
         filterStr = "all";
         break;
      case 1:
         filterStr = AdEnv.TYPE_INSTALL;
         break;
      case 2:
         filterStr = AdEnv.TYPE_FOLLOW;
         break;
      default:
         filterStr = "all";
      }


      List allItems = this.getAdsForType(AdEnv.TASK_KEY);
      ArrayList adsList = new ArrayList();
      if(allItems != null && allItems.size() > 0) {
         Iterator adIt = allItems.iterator();

         while(adIt.hasNext()) {
            SelfAdData ad = (SelfAdData)adIt.next();
            if(filterStr.equals("all")) {
               adsList.add(ad);
            } else if(filterStr.equals(ad.tasktype)) {
               adsList.add(ad);
            }
         }
      }

      return this.removeFollowedAds(adsList);
   }

   /**
    * Keeps every non-follow ad, plus each follow ad whose socialid is not among the ads stored in
    * social_json, in their original order. Stored JSON that fails to parse is logged and treated
    * as an empty record.
    */
   public List removeFollowedAds(List adsList) {
      ArrayList result = new ArrayList();
      List followedList = new ArrayList();
      String jsonStr = Prefs.getInstance().getString("social_json");
      if(!TextUtils.isEmpty(jsonStr)) {
         try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            followedList = AdDataSerializer.fromJsonArray(jsonArray, SelfAdData.class);
         } catch (JSONException ex) {
            Logger.logError(ex);
         }
      }

      if(adsList != null && adsList.size() > 0) {
         Iterator it = adsList.iterator();

         while(it.hasNext()) {
            SelfAdData ad = (SelfAdData)it.next();
            if(AdEnv.TYPE_FOLLOW.equals(ad.tasktype)) {
               boolean alreadyFollowed = false;
               if(followedList != null) {
                  Iterator followed = followedList.iterator();

                  while(followed.hasNext()) {
                     SelfAdData followedAd = (SelfAdData)followed.next();
                     // A stored entry with an empty socialid never matches, and a follow ad with
                     // an empty socialid is always kept.
                     if(!TextUtils.isEmpty(followedAd.socialid) && followedAd.socialid.equals(ad.socialid)) {
                        alreadyFollowed = true;
                        break;
                     }
                  }
               }

               if(!alreadyFollowed) {
                  result.add(ad);
               }
            } else {
               result.add(ad);
            }
         }
      }

      return result;
   }

   /**
    * Appends the ad to the stored social_json list with no duplicate check. If the stored string
    * can't be parsed, the old records are replaced by a list holding only this ad.
    */
   public void recordSocialAd(SelfAdData ad) {
      String oldJsonStr = Prefs.getInstance().getString("social_json");
      List oldList = new ArrayList();
      if(!TextUtils.isEmpty(oldJsonStr)) {
         try {
            JSONArray jsonArray = new JSONArray(oldJsonStr);
            oldList = AdDataSerializer.fromJsonArray(jsonArray, SelfAdData.class);
         } catch (JSONException ex) {
            Logger.logError(ex);
         }
      }

      oldList.add(ad);

      try {
         String json = AdDataSerializer.toJsonString(oldList);
         Prefs.getInstance().putString("social_json", json);
      } catch (JSONException ex) {
         Logger.logError(ex);
      }

   }

   /**
    * Returns true when any follow ad in the task group has a non-empty feature whose last recorded
    * click was more than 2880 seconds ago; failures are logged and give false.
    */
   public boolean hasFollowTask() {
      try {
         List adsList = this.getAdsForType(AdEnv.TASK_KEY);
         ArrayList followAds = new ArrayList();
         if(adsList != null && adsList.size() > 0) {
            Iterator adIt = adsList.iterator();

            while(adIt.hasNext()) {
               SelfAdData adsData = (SelfAdData)adIt.next();
               if(AdEnv.TYPE_FOLLOW.equals(adsData.tasktype)) {
                  followAds.add(adsData);
               }
            }
         }

         Iterator it = followAds.iterator();

         while(it.hasNext()) {
            SelfAdData ad = (SelfAdData)it.next();
            if(!TextUtils.isEmpty(ad.feature)) {
               long lastTime = Prefs.getInstance().getLong("lastClickTime_" + ad.feature);
               // Times are compared in whole seconds. A last click at 10000 with the current time
               // at 13000 gives a distance of 3000, which exceeds 2880.
               long distance = System.currentTimeMillis() / 1000L - lastTime;
               if(distance > 2880L) {
                  return true;
               }
            }
         }
      } catch (Exception ex) {
         Logger.logError("hasFollowTask error", ex);
      }

      return false;
   }

   /**
    * Checks the cooldown first and returns false, without looking at ads, when fewer than 2880
    * seconds have passed since the last click for feat. Otherwise it returns true only if some
    * follow ad in the task group has exactly this feature. A distance of exactly 2880 passes here,
    * while hasFollowTask needs more than 2880.
    */
   public boolean hasFollowTaskForFeature(String feat) {
      try {
         long lastTime = Prefs.getInstance().getLong("lastClickTime_" + feat);
         long distance = System.currentTimeMillis() / 1000L - lastTime;
         if(distance < 2880L) {
            return false;
         }

         List adsList = this.getAdsForType(AdEnv.TASK_KEY);
         ArrayList followAds = new ArrayList();
         Iterator it;
         if(adsList != null && adsList.size() > 0) {
            it = adsList.iterator();

            while(it.hasNext()) {
               SelfAdData adsData = (SelfAdData)it.next();
               if(AdEnv.TYPE_FOLLOW.equals(adsData.tasktype)) {
                  followAds.add(adsData);
               }
            }
         }

         it = followAds.iterator();

         SelfAdData ad;
         // Calls equals on feat, so a null feat throws a NullPointerException, which is logged and
         // gives false.
         do {
            if(!it.hasNext()) {
               return false;
            }

            ad = (SelfAdData)it.next();
         } while(!feat.equals(ad.feature));

         return true;
      } catch (Exception ex) {
         Logger.logError("hasFollowTaskForFeature error", ex);
         return false;
      }
   }

   /**
    * Records a follow for the first follow ad with this feature that is not yet in social_json. It
    * appends the ad to that list, stores the current time in seconds under lastClickTime_<feat>,
    * and reports the follow through AdClickHandler.recordFollow. A coins value of -1 means the
    * ad's own coins are used. If every matching ad is already recorded, nothing is saved.
    */
   public void clickFollowTaskForFeature(String feat, int coins) {
      try {
         List allAds = this.getAdsForType(AdEnv.TASK_KEY);
         ArrayList followAds = new ArrayList();
         if(allAds != null && allAds.size() > 0) {
            Iterator adIt = allAds.iterator();

            while(adIt.hasNext()) {
               SelfAdData ad = (SelfAdData)adIt.next();
               if(AdEnv.TYPE_FOLLOW.equals(ad.tasktype)) {
                  followAds.add(ad);
               }
            }
         }

         Iterator it = followAds.iterator();

         // The outer loop resumes the scan after an already followed candidate, so matching ads
         // are tried in order until one is recorded or the list ends.
         while(true) {
            SelfAdData candidate;
            do {
               if(!it.hasNext()) {
                  return;
               }

               candidate = (SelfAdData)it.next();
            } while(!feat.equals(candidate.feature));

            // The stored list is reread for each candidate. If parsing fails, adsList stays null
            // and is replaced by a new list before recording.
            String jsonStr = Prefs.getInstance().getString("social_json");
            List adsList = null;
            if(TextUtils.isEmpty(jsonStr)) {
               adsList = new ArrayList();
            } else {
               try {
                  JSONArray jsonArray = new JSONArray(jsonStr);
                  adsList = AdDataSerializer.fromJsonArray(jsonArray, SelfAdData.class);
               } catch (JSONException ex) {
                  Logger.logError(ex);
               }
            }

            // Only record a social ad that has not been followed yet
            boolean notFollowed = true;
            if(adsList != null && adsList.size() > 0) {
               Iterator savedIt = adsList.iterator();

               while(savedIt.hasNext()) {
                  SelfAdData saved = (SelfAdData)savedIt.next();
                  // A candidate with an empty socialid never matches a stored entry, so it is
                  // always treated as not followed.
                  if(!TextUtils.isEmpty(candidate.socialid) && candidate.socialid.equals(saved.socialid)) {
                     notFollowed = false;
                     break;
                  }
               }
            }

            if(notFollowed) {
               if(adsList == null) {
                  adsList = new ArrayList();
               }

               adsList.add(candidate);

               try {
                  String json = AdDataSerializer.toJsonString(adsList);
                  Prefs.getInstance().putString("social_json", json);
               } catch (JSONException ex) {
                  Logger.logError(ex);
               }

               Prefs.getInstance().putLong("lastClickTime_" + feat, System.currentTimeMillis() / 1000L);
               AdClickHandler.recordFollow(AdEnv.getAppInfo().getContext(), candidate.feature, candidate.socialid, coins == -1?candidate.coins:coins);
               return;
            }
         }
      } catch (Exception ex) {
         Logger.logError("clickFollowTaskForFeature error", ex);
      }

   }

   /**
    * Uses the first group whose adType equals type, or else the first default-type group. It keeps
    * items that pass the condition check for type, whose package is not installed, and that meet
    * the pub-account rule when the control rule for type matches. Page is not considered. Returns
    * null when adGroups is null or no such group exists.
    */
   public List getAdsForType(String type) {
      List pkgs = AdClickHandler.getInstalledPkgs(AdEnv.getAppInfo().getContext());
      ArrayList ads = new ArrayList();
      int i;
      if(this.adGroups != null) {
         AdConfig config = AdConfig.getInstance();
         boolean pubAccountCtrl = AdFilter.matchCtrlRule(config.getCtrlRules(), type);
         Iterator groups = this.adGroups.iterator();

         while(groups.hasNext()) {
            SelfAdHolder group = (SelfAdHolder)groups.next();
            if(group.adType != null && group.adType.equals(type)) {
               for(i = 0; i < group.adItems.size(); ++i) {
                  if(AdFilter.matchCondition(((SelfAdData)group.adItems.get(i)).condition, type, null, null)) {
                     if(pkgs.contains(((SelfAdData)group.adItems.get(i)).pkgname)) {
                        continue;
                     }

                     // An ad is skipped only when the control rule matches and both pub accounts
                     // are set but differ.
                     if(pubAccountCtrl && !TextUtils.isEmpty(config.pubAccount) && !TextUtils.isEmpty(((SelfAdData)group.adItems.get(i)).pub_account) && !config.pubAccount.equals(((SelfAdData)group.adItems.get(i)).pub_account)) {
                        continue;
                     }

                     ads.add(group.adItems.get(i));
                  }
               }

               // Returns right after the first matching group, so later groups of the same type
               // with other pages are ignored, even when this one yields nothing.
               return ads;
            }
         }

         // No group for this type: use the default group
         Iterator defaultIt = this.adGroups.iterator();

         while(defaultIt.hasNext()) {
            SelfAdHolder defaultGroup = (SelfAdHolder)defaultIt.next();
            if("default".equals(defaultGroup.adType)) {
               for(i = 0; i < defaultGroup.adItems.size(); ++i) {
                  if(AdFilter.matchCondition(((SelfAdData)defaultGroup.adItems.get(i)).condition, type, null, null)) {
                     if(pkgs.contains(((SelfAdData)defaultGroup.adItems.get(i)).pkgname)) {
                        continue;
                     }

                     if(pubAccountCtrl && !TextUtils.isEmpty(config.pubAccount) && !TextUtils.isEmpty(((SelfAdData)defaultGroup.adItems.get(i)).pub_account) && !config.pubAccount.equals(((SelfAdData)defaultGroup.adItems.get(i)).pub_account)) {
                        continue;
                     }

                     ads.add(defaultGroup.adItems.get(i));
                  }
               }

               return ads;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Always returns a non-null SelfMarketInfo, whose fields stay at their defaults for a null
    * object. For {"main":"m","other":["a","b"]}, marketName becomes m and marketPackages becomes
    * [a, b]. If getString throws, the error is logged, marketName stays set and marketPackages
    * stays unset.
    */
   public SelfMarketInfo parseMarketInfo(JSONObject jsonObj) {
      SelfMarketInfo market = new SelfMarketInfo();

      try {
         if(jsonObj != null) {
            market.marketName = jsonObj.optString("main");
            JSONArray others = jsonObj.optJSONArray("other");
            if(others != null) {
               String[] packages = new String[others.length()];

               for(int i = 0; i < others.length(); ++i) {
                  packages[i] = others.getString(i);
               }

               market.marketPackages = packages;
            }
         }
      } catch (JSONException ex) {
         Logger.logError("get market info error!", ex);
      }

      return market;
   }

   /**
    * Adds taskData unless an entry with the same adData.pkgname is already stored. With stored
    * packages [p1, p2] and a new p2, isNew turns false at the second entry, so nothing is added.
    */
   public void addTaskAd(TaskAdData taskData) {
      if(this.taskAds != null) {
         boolean isNew = true;

         TaskAdData existing;
         // The loop runs over every entry; isNew ends false if any entry matched.
         for(Iterator it = this.taskAds.iterator(); it.hasNext(); isNew = taskData.adData.pkgname.equals(existing.adData.pkgname)?false:isNew) {
            existing = (TaskAdData)it.next();
         }

         if(isNew) {
            this.taskAds.add(taskData);
         }
      }

   }

   /**
    * Removes and returns the first task entry whose adData.pkgname equals pkg. Returns null for an
    * empty pkg or when nothing matches. The method returns right after removing, so the index
    * shift caused by the removal never reaches the loop.
    */
   public TaskAdData takeTaskAd(String pkg) {
      if(TextUtils.isEmpty(pkg)) {
         return null;
      } else {
         if(this.taskAds != null) {
            for(int i = 0; i < this.taskAds.size(); ++i) {
               TaskAdData taskData = (TaskAdData)this.taskAds.get(i);
               if(taskData.adData != null && !TextUtils.isEmpty(taskData.adData.pkgname) && pkg.equals(taskData.adData.pkgname)) {
                  this.taskAds.remove(taskData);
                  return taskData;
               }
            }
         }

         return null;
      }
   }
}
