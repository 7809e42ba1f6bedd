/*
 * Grows the shared DFPBannerManager.banners list until it holds count entries, giving each new
 * banner its list position as its index; because the loop starts at the current size, existing
 * banners are kept and a count at or below the size adds nothing.
 */
package com.torberio.bagibagi.manager.ads;

import android.content.Context;

final class BannerCreator implements Runnable {
    final int count;
    final Context context;
    BannerCreator(int count, Context context){
        this.count = count;
        this.context = context;
    }

    @Override
    public void run() {
        for(int i = DFPBannerManager.banners.size();i<count;i++) {
            DFPBannerManager ads = new DFPBannerManager(context,i);
            DFPBannerManager.banners.add(ads);
        }
    }
}
