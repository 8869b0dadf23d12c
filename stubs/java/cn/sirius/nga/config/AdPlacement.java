package cn.sirius.nga.config;

/**
 * Stand-in for the NGA ad SDK's ad placement (outside code): the code id of the ad slot.
 */
public class AdPlacement {
    private final String codeId;

    private AdPlacement(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public AdPlacement build() {
            return new AdPlacement(codeId);
        }
    }
}
