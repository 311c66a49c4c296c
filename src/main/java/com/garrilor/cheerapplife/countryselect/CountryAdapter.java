/*
 * Shows a list of NamedValue countries in a RecyclerView, one text row each showing the item's
 * key, and reports taps to an OnCountrySelectedListener. The adapter keeps the caller's list
 * itself, not a copy, so changes to that list show only after a notify call. Each holder attaches
 * its click handler once when it is created and looks up the item at its current adapter position
 * on each tap, so rebinding a holder to a new position needs no new handler.
 */
package com.garrilor.cheerapplife.countryselect;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.NamedValue;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<NamedValue> countries;
    private OnCountrySelectedListener listener;

    public interface OnCountrySelectedListener {
        void onCountrySelected(NamedValue item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever makes CountryViewHolder.
        bindHolder((CountryViewHolder) holder, position);
    }

    CountryAdapter(List<NamedValue> countries, OnCountrySelectedListener listener) {
        this.countries = countries;
        this.listener = listener;
    }

    public CountryViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_country, parent, false);
        return new CountryViewHolder(view);
    }

    public void bindHolder(CountryViewHolder holder, int position) {
        holder.bind(this.countries.get(position));
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    /**
     * Inner rather than static, so the click handler can reach the adapter's list and listener.
     */
    class CountryViewHolder extends RecyclerView.ViewHolder {
        private TextView countryText;

        private CountryViewHolder(View itemView) {
            super(itemView);
            countryText = (TextView) itemView.findViewById(R.id.country_dialog_cell_check);
            countryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCountrySelected(countries.get(getAdapterPosition()));
                }
            });
        }
        private void bind(NamedValue item) {
            countryText.setText(item.getKey());
        }
    }
}
