// Stand-in for Google Play services: GoogleApiClient, reduced to the context it was made with.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private final Context mContext;

    public GoogleApiClient(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
