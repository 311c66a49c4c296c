/*
 * A dialog that lists countries with their dialing codes and returns the chosen item's value
 * through CountryCallback before closing. Each onCreateView rebuilds the list from the device's
 * available locales, removes duplicate entries, sorts them and shows them with CountryAdapter,
 * with the dialog itself as the selection listener. onDetach drops the callback, so a callback has
 * to be set again after the fragment is reattached.
 */
package com.garrilor.cheerapplife.countryselect;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.NamedValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

public class CountrySelectDialog extends DialogFragment implements CountryAdapter.OnCountrySelectedListener {
    private ArrayList<NamedValue> countries = new ArrayList<>();
    private CountryCallback callback;

    public interface CountryCallback {
        void onCountryCode(String code);
    }
    public void setCallback(CountryCallback callback) {
        this.callback = callback;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View myFragmentView = inflater.inflate(R.layout.fragment_dialog_select_country, container, false);
        loadCountries();
        RecyclerView countryList = (RecyclerView) myFragmentView.findViewById(R.id.dialog_country_recycler_view);
        countryList.setLayoutManager(new LinearLayoutManager(getContext()));
        CountryAdapter adapter = new CountryAdapter(countries, this);
        countryList.setAdapter(adapter);

        countryList.setItemAnimator(new DefaultItemAnimator());
        adapter.notifyDataSetChanged();
        return myFragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    private void loadCountries() {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        countries.clear();
        for (Locale locale : Locale.getAvailableLocales()) {
            // Locales without a country, such as a bare language locale, are skipped because they
            // have no region to look up.
            if (locale.getCountry() != null && !locale.getCountry().isEmpty()) {
                // Builds the region's calling code with a plus sign: region US gives 1, so +1. The
                // library returns 0 for a region it does not know.
                String countryCode = "+" + phoneUtil.getCountryCodeForRegion(locale.getCountry());
                String countryName = locale.getDisplayCountry();
                NamedValue item = new NamedValue(countryCode, countryName);
                countries.add(item);
            }
        }
        // remove duplicates
        HashSet hs = new HashSet();
        hs.addAll(countries);
        countries.clear();
        countries.addAll(hs);
        // sort
        Collections.sort(countries, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareValues((NamedValue) o1, (NamedValue)o2);
            }

            public int compareValues(NamedValue value1, NamedValue value2) {
                return value1.getKey().compareToIgnoreCase(value2.getKey());
            }
        });
    }

    @Override
    public void onCountrySelected(NamedValue item) {
        callback.onCountryCode(item.getValue());
        dismiss();
    }
}
