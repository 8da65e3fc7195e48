package com.google.android.gms.appindexing;

import android.net.Uri;

/** Stand-in: the thing an App Indexing {@link Action} is about (a name, a URL, a type). */
public class Thing {

    private final String name;
    private final Uri url;
    private final String id;
    private final String type;
    private final String description;

    Thing(Builder b) {
        this.name = b.name;
        this.url = b.url;
        this.id = b.id;
        this.type = b.type;
        this.description = b.description;
    }

    public String getName() {
        return name;
    }

    public Uri getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "Thing{" + name + ", " + url + "}";
    }

    public static class Builder {
        private String name;
        private Uri url;
        private String id;
        private String type = "http://schema.org/Thing";
        private String description;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Thing build() {
            return new Thing(this);
        }
    }
}
