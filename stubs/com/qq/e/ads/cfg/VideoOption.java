// Stand-in for the Tencent GDT ad SDK (com.qq.e): video playback options of native ads.
package com.qq.e.ads.cfg;

public class VideoOption {
    public final int autoPlayPolicy;
    public final boolean autoPlayMuted;

    private VideoOption(Builder b) {
        autoPlayPolicy = b.policy;
        autoPlayMuted = b.muted;
    }

    public static final class AutoPlayPolicy {
        public static final int WIFI = 0;
    }

    public static class Builder {
        private int policy = AutoPlayPolicy.WIFI;
        private boolean muted = true;

        public Builder setAutoPlayPolicy(int policy) {
            this.policy = policy;
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
