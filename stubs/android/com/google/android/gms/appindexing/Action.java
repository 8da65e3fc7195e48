package com.google.android.gms.appindexing;

/** Stand-in: an App Indexing action (its type, the {@link Thing} it is about, its status). */
public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String TYPE_ADD = "http://schema.org/AddAction";
    public static final String TYPE_LIKE = "http://schema.org/LikeAction";
    public static final String TYPE_SEARCH = "http://schema.org/SearchAction";
    public static final String TYPE_WATCH = "http://schema.org/WatchAction";

    public static final String STATUS_TYPE_ACTIVE = "http://schema.org/ActiveActionStatus";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";
    public static final String STATUS_TYPE_FAILED = "http://schema.org/FailedActionStatus";

    private final String type;
    private final Thing object;
    private final String actionStatus;

    Action(Builder b) {
        this.type = b.type;
        this.object = b.object;
        this.actionStatus = b.actionStatus;
    }

    public String getType() {
        return type;
    }

    public Thing getObject() {
        return object;
    }

    public String getActionStatus() {
        return actionStatus;
    }

    @Override
    public String toString() {
        return "Action{" + type + ", " + object + ", " + actionStatus + "}";
    }

    public static class Builder {
        private final String type;
        private Thing object;
        private String actionStatus;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            this.actionStatus = actionStatus;
            return this;
        }

        public Action build() {
            return new Action(this);
        }
    }
}
