package com.google.android.gms.common.api;

/** Stand-in: names an API a {@link GoogleApiClient} is built with. */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Api{" + name + "}";
    }
}
