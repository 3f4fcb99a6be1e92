// Stand-in for the host map application's CoT event: a uid and its detail.
package com.galdetix.coremap.cot.event;

public class CotEvent {

    private final String uid;
    private final CotDetail detail;

    public CotEvent(String uid, CotDetail detail) {
        this.uid = uid;
        this.detail = detail;
    }

    public String getUID() {
        return uid;
    }

    public CotDetail getDetail() {
        return detail;
    }
}
