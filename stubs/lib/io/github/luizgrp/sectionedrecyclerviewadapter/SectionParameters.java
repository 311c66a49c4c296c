// Stands in for SectionedRecyclerViewAdapter 1.2.0's SectionParameters
// (io.github.luizgrp.sectionedrecyclerviewadapter, not on Maven Central): a section's layouts.
package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * Only item and header layouts are held; the library's builder also takes footer, loading, failed
 * and empty layouts.
 */
public class SectionParameters {
    final int itemResourceId;
    /** Null for a section without header. */
    final Integer headerResourceId;

    private SectionParameters(int itemResourceId, Integer headerResourceId) {
        this.itemResourceId = itemResourceId;
        this.headerResourceId = headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int itemResourceId;
        private Integer headerResourceId;

        public Builder itemResourceId(int id) {
            itemResourceId = id;
            return this;
        }

        public Builder headerResourceId(int id) {
            headerResourceId = id;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(itemResourceId, headerResourceId);
        }
    }
}
