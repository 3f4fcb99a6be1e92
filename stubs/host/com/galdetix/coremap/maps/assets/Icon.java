// Stand-in for the host map application's marker icon: an image uri for each state.
package com.galdetix.coremap.maps.assets;

import android.util.SparseArray;

public class Icon {

    public static final int STATE_DEFAULT = 0;

    private final SparseArray<String> uris;

    private Icon(SparseArray<String> uris) {
        this.uris = uris;
    }

    public String getImageUri(int state) {
        return uris.get(state);
    }

    public static class Builder {
        private final SparseArray<String> uris = new SparseArray<>();

        public Builder setImageUri(int state, String uri) {
            uris.put(state, uri);
            return this;
        }

        public Icon build() {
            return new Icon(uris.clone());
        }
    }
}
