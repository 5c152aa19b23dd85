/*
 * Stand-in for the Urban Airship SDK's AirshipConfigOptions, which is not served here: keeps what
 * its Builder is given.
 */
package com.urbanairship;

public class AirshipConfigOptions {

    public final String developmentAppKey;
    public final String developmentAppSecret;
    public final String productionAppKey;
    public final String productionAppSecret;
    public final String fcmSenderId;
    public final boolean inProduction;
    public final boolean analyticsEnabled;
    public final int developmentLogLevel;
    public final int notificationAccentColor;
    public final int notificationIcon;

    private AirshipConfigOptions(Builder b) {
        developmentAppKey = b.developmentAppKey;
        developmentAppSecret = b.developmentAppSecret;
        productionAppKey = b.productionAppKey;
        productionAppSecret = b.productionAppSecret;
        fcmSenderId = b.fcmSenderId;
        inProduction = b.inProduction;
        analyticsEnabled = b.analyticsEnabled;
        developmentLogLevel = b.developmentLogLevel;
        notificationAccentColor = b.notificationAccentColor;
        notificationIcon = b.notificationIcon;
    }

    public static class Builder {

        private String developmentAppKey;
        private String developmentAppSecret;
        private String productionAppKey;
        private String productionAppSecret;
        private String fcmSenderId;
        private boolean inProduction;
        private boolean analyticsEnabled = true;
        private int developmentLogLevel;
        private int notificationAccentColor;
        private int notificationIcon;

        public Builder setDevelopmentAppKey(String value) {
            developmentAppKey = value;
            return this;
        }

        public Builder setDevelopmentAppSecret(String value) {
            developmentAppSecret = value;
            return this;
        }

        public Builder setProductionAppKey(String value) {
            productionAppKey = value;
            return this;
        }

        public Builder setProductionAppSecret(String value) {
            productionAppSecret = value;
            return this;
        }

        public Builder setFcmSenderId(String value) {
            fcmSenderId = value;
            return this;
        }

        public Builder setInProduction(boolean value) {
            inProduction = value;
            return this;
        }

        public Builder setAnalyticsEnabled(boolean value) {
            analyticsEnabled = value;
            return this;
        }

        public Builder setDevelopmentLogLevel(int value) {
            developmentLogLevel = value;
            return this;
        }

        public Builder setNotificationAccentColor(int value) {
            notificationAccentColor = value;
            return this;
        }

        public Builder setNotificationIcon(int value) {
            notificationIcon = value;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
