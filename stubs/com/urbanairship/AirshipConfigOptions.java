/*
 * Stand-in for the Urban Airship SDK's AirshipConfigOptions, which is not served here: keeps what
 * its Builder is given.
 */
package com.urbanairship;

public class AirshipConfigOptions {

    public String developmentAppKey;
    public String developmentAppSecret;
    public String productionAppKey;
    public String productionAppSecret;
    public String fcmSenderId;
    public boolean inProduction;
    public boolean analyticsEnabled = true;
    public int developmentLogLevel;
    public int notificationAccentColor;
    public int notificationIcon;

    public static class Builder {

        private final AirshipConfigOptions options = new AirshipConfigOptions();

        public Builder setDevelopmentAppKey(String value) {
            options.developmentAppKey = value;
            return this;
        }

        public Builder setDevelopmentAppSecret(String value) {
            options.developmentAppSecret = value;
            return this;
        }

        public Builder setProductionAppKey(String value) {
            options.productionAppKey = value;
            return this;
        }

        public Builder setProductionAppSecret(String value) {
            options.productionAppSecret = value;
            return this;
        }

        public Builder setFcmSenderId(String value) {
            options.fcmSenderId = value;
            return this;
        }

        public Builder setInProduction(boolean value) {
            options.inProduction = value;
            return this;
        }

        public Builder setAnalyticsEnabled(boolean value) {
            options.analyticsEnabled = value;
            return this;
        }

        public Builder setDevelopmentLogLevel(int value) {
            options.developmentLogLevel = value;
            return this;
        }

        public Builder setNotificationAccentColor(int value) {
            options.notificationAccentColor = value;
            return this;
        }

        public Builder setNotificationIcon(int value) {
            options.notificationIcon = value;
            return this;
        }

        public AirshipConfigOptions build() {
            // Returns the builder's own object, so setters called after build still change it; the
            // SDK builds a separate options object.
            return options;
        }
    }
}
