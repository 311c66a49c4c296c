/*
 * Turns store product details into category-styled purchase cards. setPurchases joins each product
 * to its stored category by product id, keeps only the matches, sorts them by the category's order
 * value and replaces the list. Each view holder shows the category name, the price and the
 * category colour, loads the category icon through MediaCache and reports taps to the
 * PurchaseListener.
 */
package com.garrilor.cheerapplife.view.cheer.inapppurchase;

import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.Category;

import app.sync.MediaCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InAppPurchaseAdapter extends RecyclerView.Adapter<InAppPurchaseAdapter.PurchaseViewHolder> {

    /**
     * Starts empty, so getItemCount is zero until the first setPurchases call.
     */
    private List<PurchaseItem> items = new ArrayList<>();
    private PurchaseListener listener;

    InAppPurchaseAdapter(PurchaseListener listener) {
        this.listener = listener;
    }

    public void setPurchases(List<SkuDetails> purchases) {
        List<PurchaseItem> data = new ArrayList<>();
        for (SkuDetails purchase : purchases) {
            // Products with no matching category are dropped, so the list can be shorter than the
            // input; an empty input gives an empty list.
            Category category = null;
            for (Category stored : Category.findAll()) {
                if (purchase.getSku().equals(stored.getAndroidIdText())) category = stored;
            }
            if (category != null) {
                String name = category.getTitleText();
                String imageUrl = category.getIconPath();
                String color = category.getColorValue();
                int order = category.getOrderValue();
                data.add(new PurchaseItem(purchase, name, imageUrl, color, order));
            }
        }
        // Sorts in ascending order value: items with orders 3, 1, 2 are shown as 1, 2, 3.
        Collections.sort(data, new Comparator<PurchaseItem>(){
            @Override
            public int compare(PurchaseItem c1, PurchaseItem c2) {
                return c1.order - c2.order;
            }
        });
        // The whole list is swapped at once, and notifyDataSetChanged redraws every row.
        items = data;
        notifyDataSetChanged();
    }

    @Override
    public PurchaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_in_app_purchase, parent, false);
        return new PurchaseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PurchaseViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PurchaseViewHolder extends RecyclerView.ViewHolder
            implements MediaCache.DownloadListener {

        private TextView typeText;
        private TextView priceText;
        private ImageView thumbnail;
        private CardView card;

        private String imageUrl;

        PurchaseViewHolder(View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.text_item_in_app_purchase_type);
            priceText = itemView.findViewById(R.id.text_item_in_app_purchase_price);
            thumbnail = itemView.findViewById(R.id.img_item_in_app_purchase_thumbnail);
            card = itemView.findViewById(R.id.in_app_purchase_card);
        }

        private void bind(PurchaseItem item) {
            final SkuDetails purchase = item.getPurchase();
            // A recycled holder first gets the placeholder image, so the previous row's picture
            // does not stay visible while the new one loads.
            thumbnail.setImageResource(R.drawable.login_logo);
            // imageUrl records which image this holder currently wants; both download callbacks
            // compare against it.
            imageUrl = item.getImageUrl();
            MediaCache.getInstance().requestFile(imageUrl, this);
            typeText.setText(item.getName());
            priceText.setText(purchase.getPrice());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // purchase is captured as final, so each row's listener reports its own
                    // product.
                    listener.onPurchaseClick(purchase);
                }
            });

            // parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for other values.
            int color = Color.parseColor(item.getColor());
            card.setBackgroundColor(color);
            // This rounded drawable replaces the plain background set just above, giving the card
            // the category colour with a corner radius of 15 pixels.
            android.graphics.drawable.GradientDrawable gradientDrawable = new android.graphics.drawable.GradientDrawable();
            gradientDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(color);
            gradientDrawable.setCornerRadius(15f);
            card.setBackground(gradientDrawable);
        }

        @Override
        public void onSuccess(String url, Uri file) {
            // A download can finish after the holder has been rebound to another row. If the
            // holder was bound to A and then to B, a late result for A is ignored.
            if (url.equals(imageUrl))
                thumbnail.setImageURI(file);
        }

        @Override
        public void onFailure(String url) {
            // On failure the placeholder comes back, but only for the url this holder still wants.
            if (url != null && url.equals(imageUrl)) {
                thumbnail.setImageResource(R.drawable.login_logo);
            }
        }

    }

    /**
     * Holds a product together with its category display data. order has no getter; the sort
     * comparator reads it directly.
     */
    class PurchaseItem {
        private String name;
        private String imageUrl;
        private String color;
        private SkuDetails purchase;
        private int order;

        PurchaseItem(SkuDetails purchase, String name, String url, String color, int order) {
            this.name = name;
            imageUrl = url;
            this.purchase = purchase;
            this.color = color;
            this.order = order;
        }

        SkuDetails getPurchase() { return purchase; }

        String getName() {
            return name;
        }

        String getImageUrl() {
            return imageUrl;
        }

        String getColor() {
            return color;
        }
    }

    /**
     * Implemented by the hosting screen to start a purchase for the tapped product.
     */
    public interface PurchaseListener {
        void onPurchaseClick(SkuDetails purchase);
    }

}
