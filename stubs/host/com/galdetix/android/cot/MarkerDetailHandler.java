// Stand-in for the host map application's handler of one CoT detail element on markers.
package com.galdetix.android.cot;

import com.galdetix.android.maps.Marker;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;

public interface MarkerDetailHandler {
    void toMarkerMetadata(Marker item, CotEvent event, CotDetail detail);

    void toCotDetail(Marker item, CotDetail detail);
}
