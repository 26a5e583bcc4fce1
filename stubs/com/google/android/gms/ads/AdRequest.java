// Stand-in for Google Mobile Ads: AdRequest and its Builder (the request carries nothing here).
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        /** Network extras mean nothing to the stand-in; the builder is returned for chaining. */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
