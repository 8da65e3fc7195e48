package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

/** Stand-in for App Indexing's entry point. */
public final class AppIndex {

    /** Add to a {@code GoogleApiClient.Builder}. */
    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
