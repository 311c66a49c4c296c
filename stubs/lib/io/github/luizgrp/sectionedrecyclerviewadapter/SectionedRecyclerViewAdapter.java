// Stands in for SectionedRecyclerViewAdapter 1.2.0 (io.github.luizgrp.sectionedrecyclerviewadapter,
// not on Maven Central): a RecyclerView adapter whose rows are those of its sections, in the order
// they were added, each found by a tag.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LinkedHashMap<String, StatelessSection> sections = new LinkedHashMap<>();
    /** Sections by view-type number; each added section gets a new number, so no holder serves two sections. */
    private final HashMap<Integer, StatelessSection> types = new HashMap<>();
    private int typeCount;

    /** Adds the section under a new tag, which it returns. */
    public String addSection(StatelessSection section) {
        String tag = UUID.randomUUID().toString();
        addSection(tag, section);
        return tag;
    }

    public void addSection(String tag, StatelessSection section) {
        sections.put(tag, section);
        section.viewType = typeCount;
        types.put(typeCount++, section);
    }

    public StatelessSection getSection(String tag) {
        return sections.get(tag);
    }

    public void removeAllSections() {
        sections.clear();
        types.clear();
    }

    /** Adapter position of the section's first row. */
    public int getSectionPosition(String tag) {
        int position = 0;
        for (String key : sections.keySet()) {
            if (key.equals(tag)) return position;
            position += sections.get(key).rows();
        }
        throw new IllegalArgumentException("Invalid tag: " + tag);
    }

    /** Position among its section's content rows of the row at the given adapter position; -1 for a header. */
    public int getPositionInSection(int position) {
        for (StatelessSection section : sections.values()) {
            if (position < section.rows()) return position - section.headerRows();
            position -= section.rows();
        }
        throw new IndexOutOfBoundsException("Invalid position: " + position);
    }

    public void notifyItemInsertedInSection(String tag, int position) {
        notifyItemInserted(getSectionPosition(tag) + sections.get(tag).headerRows() + position);
    }

    public void notifyItemRemovedFromSection(String tag, int position) {
        notifyItemRemoved(getSectionPosition(tag) + sections.get(tag).headerRows() + position);
    }

    /** The section holding the row at the given adapter position. */
    private StatelessSection section(int position) {
        for (StatelessSection section : sections.values()) {
            if (position < section.rows()) return section;
            position -= section.rows();
        }
        throw new IndexOutOfBoundsException("Invalid position: " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections.values()) count += section.rows();
        return count;
    }

    /** Two view types per section: its header (even) and its content rows (odd). */
    @Override
    public int getItemViewType(int position) {
        return section(position).viewType * 2 + (getPositionInSection(position) < 0 ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = types.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        View view = LayoutInflater.from(parent.getContext()).inflate(header
                ? section.parameters.headerResourceId : section.parameters.itemResourceId, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StatelessSection section = section(position);
        int inSection = getPositionInSection(position);
        if (inSection < 0) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, inSection);
        }
    }
}
