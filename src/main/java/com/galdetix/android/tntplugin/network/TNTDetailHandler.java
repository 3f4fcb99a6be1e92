/*
 * Carries a TNT device's IP address between CoT event details and marker metadata in both
 * directions, and only for UIDs ending in "-tnt". Incoming events copy the detail's "ip" attribute
 * into the marker's "ipaddress" metadata. Outgoing details get a new "__tnt" child holding that
 * value as "ip".
 */
package com.galdetix.android.tntplugin.network;

import com.galdetix.android.cot.MarkerDetailHandler;
import com.galdetix.android.maps.Marker;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.log.Log;

public class TNTDetailHandler implements MarkerDetailHandler {

    private static final String TAG = "TNTDetailHandler";

    public TNTDetailHandler(){
    }

    // Do some work when we get the marker with our xml block in it
    @Override
    public void toMarkerMetadata(Marker item, CotEvent event, CotDetail detail) {
        // Events whose UID lacks the suffix leave the marker unchanged.
        if(event.getUID().endsWith("-tnt")){
            Log.d(TAG, "We found a TNT! toMarkerMetadata");
            final String ipAddress = detail.getAttribute("ip");
            Log.d(TAG, "IpAddress: " + ipAddress);
            item.setMetaString("ipaddress", ipAddress);
        }
    }

    @Override
    public void toCotDetail(Marker item, CotDetail detail) {
        if(item.getUID().endsWith("-tnt")){
            Log.d(TAG, "We found a TNT! toCotDetail");

            // A marker with no stored address sends "Unknown" as its ip attribute.
            final String ipAddress = item.getMetaString("ipaddress", "Unknown");
            final CotDetail tntDetail = new CotDetail("__tnt");
            tntDetail.setAttribute("ip", ipAddress);
            detail.addChild(tntDetail);
        }
    }
}
