// Stand-in for the CSJ ad SDK (an ad service, not served here): the settings of TTAdSdk.init.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    public static class Builder {

        private final TTAdConfig config = new TTAdConfig();

        /**
         * Every setter here drops its value and build gives an empty config; the SDK keeps these
         * settings.
         */
        public Builder appId(String appId) {
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
