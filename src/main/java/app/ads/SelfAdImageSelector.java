/*
 * Chooses one landscape image from a self-served ad's images whenever new ad data is set. Only
 * entries with orientation "l" qualify, and only if their resource URL, built from the server URL,
 * app folder name and file name, is reported cached. Uncached landscape entries are evicted as
 * they are seen. One qualifying image is picked uniformly at random.
 */
package app.ads;

import com.garvonia.lib.model.SelfAdData;
import com.garvonia.lib.model.SelfImageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SelfAdImageSelector {
   private SelfAdData adData;
   /**
    * Replaced on every setAdData call; null when the data is null or no cached landscape image
    * exists.
    */
   private SelfImageInfo selectedImage;

   public void setAdData(SelfAdData adData) {
      this.adData = adData;
      this.selectedImage = this.pickLandscapeImage();
   }

   private SelfImageInfo pickLandscapeImage() {
      if (this.adData == null) {
         return null;
      } else {
         List allowedImgList = new ArrayList();
         Iterator iterator;
         String filePath;
         if (this.adData.img != null && this.adData.img.size() > 0) {
            iterator = this.adData.img.iterator();

            while (iterator.hasNext()) {
               SelfImageInfo aImg = (SelfImageInfo) iterator.next();
               if ("l".equals(aImg.orientation)) {
                  filePath = Config.buildResUrl(AdPlacements.serverUrl, AdPlacements.getApp().getAppDirName(), aImg.fileName);
                  if (AdPlacements.getInstance().isCached(filePath)) {
                     allowedImgList.add(aImg);
                  } else {
                     // Eviction happens during selection, so each call also clears stale entries
                     // for this ad's landscape images.
                     AdPlacements.getInstance().evict(filePath);
                  }
               }
            }
         }

         if (allowedImgList.size() <= 0) {
            return null;
         } else {
            Random r = new Random();
            return (SelfImageInfo) allowedImgList.get(r.nextInt(allowedImgList.size()));
         }
      }
   }
}
