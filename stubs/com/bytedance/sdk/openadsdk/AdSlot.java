// Stand-in for the CSJ ad SDK (an ad service, not served here): what an ad request asks for.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private String codeId;
    private int adCount = 1;
    private float expressViewWidth;
    private String rewardName;
    private int rewardAmount;

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {

        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        /**
         * This stub drops deep link, image size, orientation, user id, media extra and the express
         * height, all of which the SDK's AdSlot keeps.
         */
        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressViewWidth = width;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setRewardName(String rewardName) {
            slot.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            slot.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }

    int getAdCount() {
        return adCount;
    }

    float getExpressViewWidth() {
        return expressViewWidth;
    }

    String getRewardName() {
        return rewardName;
    }

    int getRewardAmount() {
        return rewardAmount;
    }
}
