/*
 * Models one FAQ entry as a section of a SectionedRecyclerViewAdapter, with the question as the
 * header and the answer as a single content row. The row exists only while the section is
 * expanded. Tapping the header flips that flag, swaps the arrow and title colour, and asks the
 * outer adapter to redraw. The outer adapter then reads getContentItemsTotal again and adds or
 * removes the answer row.
 */
package com.garrilor.cheerapplife.view.profile;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilor.cheerapplife.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

public class FaqAdapter extends StatelessSection {

    private String question;
    private String answer;
    private SectionedRecyclerViewAdapter sectionedAdapter;
    /**
     * Open or closed state lives in the section, not in a view holder, so it survives holders
     * being recycled. Each entry starts closed, with zero content rows.
     */
    private boolean expanded = false;
    private Context context;

    /**
     * The sectioned adapter is kept so the header click can notify it; the context is only used to
     * resolve the highlight colour.
     */
    public FaqAdapter(String question, String answer, Context context, SectionedRecyclerViewAdapter sectionedAdapter) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.item_faq_list)
                .headerResourceId(R.layout.item_faq_header)
                .build());
        this.answer = answer;
        this.question = question;
        this.sectionedAdapter = sectionedAdapter;
        this.context = context;
    }

    @Override
    public int getContentItemsTotal() {
        // Either 0 or 1 rows: the answer is a single row shown only while expanded.
        if(expanded){
            return 1;
        } else {
            return 0;
        }

    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View v) {
        return new FaqContentViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FaqContentViewHolder contentViewHolder = (FaqContentViewHolder) viewHolder;
        // position is ignored because a section never has more than one content row.
        contentViewHolder.contentTxv.setText(answer);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View v) {
        return new FaqHeaderViewHolder(v);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        final FaqHeaderViewHolder holder = (FaqHeaderViewHolder) viewHolder;
        // The click listener is set again on each header bind. It captures this holder so the
        // arrow and title it restyles belong to the header on screen.
        holder.titleTxv.setText(question);
        holder.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored state and restyles the header, then notifies the outer adapter so
                // the list can redraw with the new row count.
                expanded = !expanded;
                if(expanded) {
                    holder.arrowIcon.setImageResource(R.drawable.ic_up_arrow);
                    holder.titleTxv.setTextColor(ContextCompat.getColor(context, R.color.cheerappRed));
                } else {
                    holder.arrowIcon.setImageResource(R.drawable.ic_down_arrow);
                    holder.titleTxv.setTextColor(Color.GRAY);
                }

                // The whole outer adapter is notified, so every section rebinds, not just this
                // one.
                sectionedAdapter.notifyDataSetChanged();
            }
        });
    }

    class FaqContentViewHolder extends RecyclerView.ViewHolder {

        /**
         * Found once in the constructor so binding only sets text.
         */
        private final TextView contentTxv;

        FaqContentViewHolder(View v) {
            super(v);
            contentTxv = v.findViewById(R.id.item_faq_content);
        }

    }

    class FaqHeaderViewHolder extends RecyclerView.ViewHolder {

        /**
         * The full header view is kept so the whole header, not just the title or arrow, responds
         * to taps.
         */
        private final View headerView;
        private final TextView titleTxv;
        private final ImageView arrowIcon;

        FaqHeaderViewHolder(View headerView) {
            super(headerView);
            this.headerView = headerView;
            titleTxv = headerView.findViewById(R.id.item_header_txv);
            arrowIcon = headerView.findViewById(R.id.item_header_image);
        }

    }

}
