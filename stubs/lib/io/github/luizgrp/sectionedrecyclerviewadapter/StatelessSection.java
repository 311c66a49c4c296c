// Stands in for SectionedRecyclerViewAdapter 1.2.0's StatelessSection
// (io.github.luizgrp.sectionedrecyclerviewadapter, not on Maven Central): one section of a
// SectionedRecyclerViewAdapter, an optional header row followed by its content rows.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class StatelessSection {
    final SectionParameters parameters;
    int viewType;

    public StatelessSection(SectionParameters parameters) {
        this.parameters = parameters;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);

    int headerRows() {
        return parameters.headerResourceId == null ? 0 : 1;
    }

    int rows() {
        return headerRows() + getContentItemsTotal();
    }
}
