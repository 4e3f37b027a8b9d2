// Stand-in for the analytics SDK that DefaultCollector loads by name: the upload settings,
// kept but never used, since the stand-in uploads nothing.
package com.vivo.analytics.config;

import java.util.HashMap;
import java.util.Map;

public class Config {
    private final Map<String, Object> values;

    Config(Map<String, Object> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder setSingleDelayUrl(String url) {
            values.put("singleDelayUrl", url);
            return this;
        }

        public Builder setSingleImdUrl(String url) {
            values.put("singleImdUrl", url);
            return this;
        }

        public Builder setTraceDelayUrl(String url) {
            values.put("traceDelayUrl", url);
            return this;
        }

        public Builder setTraceImdUrl(String url) {
            values.put("traceImdUrl", url);
            return this;
        }

        public Builder setIdentifiers(int identifiers) {
            values.put("identifiers", identifiers);
            return this;
        }

        public Builder setOverseaIdentifiers(int identifiers) {
            values.put("overseaIdentifiers", identifiers);
            return this;
        }

        public Builder setReportEnableWhenNetWorkChange(boolean enable) {
            values.put("reportEnableWhenNetWorkChange", enable);
            return this;
        }

        public Config build() {
            return new Config(new HashMap<>(values));
        }
    }
}
