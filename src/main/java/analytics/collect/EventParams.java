/*
 * A parameter holder built through its nested Builder, carrying a tag, a flag bitmask and the
 * collector that receives events. The builder defaults the collector to a new DefaultCollector,
 * and the builder shown has no setter to change it.
 */
package analytics.collect;

import analytics.collect.event.DefaultCollector;

public class EventParams {

    protected int flags;
    private final String tag;
    private final BaseCollector collector;

    public EventParams(Builder builder) {
        this.flags = builder.flags;
        this.tag = builder.tag;
        this.collector = builder.collector;
    }

    private boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }

    public static final class Builder {

        private String tag;
        private int flags = 0;
        private BaseCollector collector = new DefaultCollector();
        public EventParams build() {
            return new EventParams(this);
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

    }

    public BaseCollector getCollector() {
        return collector;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Tests bit value 2 of the mask: flags of 2 or 3 give true, flags of 0 or 1 give false.
     */
    public boolean isFlagged() {
        return hasFlag(this.flags, 2);
    }
}
