/*
 * Shows a list of Event rows under one header row, where each row gets a title, a subtitle, an
 * image, and edit and delete buttons. The superclass is given an item layout and a header layout,
 * and it calls back here for the item count, for creating holders and for binding them. The header
 * holder is kept in a field after binding so that its title can be hidden later, either through
 * setHeaderVisible or when the last event is deleted. Row clicks and edits go to the
 * EventActionListener. Deletes go through a confirmation dialog, then Realm, the shared events
 * list and sectionedAdapter, in that order.
 */
package com.garrilor.cheerapplife.view.event;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.Event;

import app.sync.MediaCache;
import app.util.DialogHelper;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;
import io.realm.Realm;

import java.io.File;
import java.util.Date;
import java.util.List;

public class EventAdapter extends StatelessSection {

    /**
     * Text that is written into the header title every time the header is bound.
     */
    private String headerText;
    /**
     * Stays null until the header holder is first bound; setHeaderVisible and deleteEvent both
     * read it.
     */
    private HeaderViewHolder header;
    /**
     * The list the adapter renders; getEvents returns it and deleteEvent removes entries from it,
     * so the item count changes with it.
     */
    private List<Event> events;
    /**
     * Passed to sectionedAdapter together with the removed position when an event is deleted.
     */
    private final String sectionTag;
    private SectionedRecyclerViewAdapter sectionedAdapter;
    private EventActionListener listener;
    private Context context;
    /**
     * Reference date for computing ages, so ages are measured against this date rather than the
     * current time.
     */
    private Date date;

    public EventAdapter(String sectionTag, String headerText, Date date, List<Event> events, SectionedRecyclerViewAdapter sectionedAdapter,
            Context context, EventActionListener listener) {
        // Both the item layout and the header layout are registered with the superclass here.
        super(SectionParameters.builder().itemResourceId(R.layout.item_event).headerResourceId(R.layout.item_event_header).build());
        this.headerText = headerText;
        this.events = events;
        this.sectionTag = sectionTag;
        this.sectionedAdapter = sectionedAdapter;
        this.listener = listener;
        this.context = context;
        this.date = date;
    }

    @Override
    public int getContentItemsTotal() {
        // Reads the live list size, so a removal in deleteEvent is reflected the next time the
        // count is asked for.
        return events.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new EventViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because getItemViewHolder only ever creates EventViewHolder instances.
        EventViewHolder eventHolder = (EventViewHolder) holder;
        Event event = events.get(position);

        eventHolder.bindEvent(event);
    }

    public void setHeaderVisible(boolean visible) {
        // Before any header has been bound this does nothing, so early calls are silently ignored.
        if (header == null) {
            return;
        }

        if (visible) {
            header.titleView.setVisibility(View.VISIBLE);
        } else {
            header.titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        // Keeps a reference to the latest bound header so its visibility can be changed later.
        header = ((HeaderViewHolder) holder);
        header.titleView.setText(headerText);
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Text value for the header.
         */
        public final TextView titleView;

        /**
         * Hides the title when the section has no events.
         */
        HeaderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_event_heder_title);
            // Visibility is decided once, from the list as it is when the holder is created; later
            // changes go through setHeaderVisible or deleteEvent.
            if (events.isEmpty()) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Implements the download listener so that image results come back to the holder that asked
     * for them.
     */
    class EventViewHolder extends RecyclerView.ViewHolder implements MediaCache.DownloadListener {
        private ImageButton editButton;
        private ImageButton deleteButton;
        private ImageView profileImageView;
        /**
         * URL of the bound event's remote image request (null when it has none), used to ignore
         * results for other URLs once the holder has been rebound.
         */
        private String imageUrl;
        private TextView titleView;
        private TextView subtitleView;

        public EventViewHolder(View view) {
            super(view);
            profileImageView = view.findViewById(R.id.item_event_image_profile);
            titleView = view.findViewById(R.id.item_event_title);
            subtitleView = view.findViewById(R.id.item_event_subtitle);
            editButton = view.findViewById(R.id.item_event_editBtn);
            deleteButton = view.findViewById(R.id.item_event_deleteBtn);

        }

        private void bindEvent(Event event) {

            titleView.setText(event.getTitle());

            // Plain EVENT entries show their name; every other type shows an age instead.
            if (event.getEventType().ordinal() == Event.EventType.EVENT.ordinal()) {
                subtitleView.setText(event.getName());
            } else {
                // The age is computed at the adapter's date, so two adapters with different dates
                // can show different ages for the same event.
                int age = event.ageAt(EventAdapter.this.date);
                String years = context.getString(R.string.event_detail_years);
                // Only an age of exactly 1 keeps the resource text unchanged; for example, age 3
                // and age 0 both get an "s" appended before being formatted as "3 <text>s".
                years = (age == 1) ? years : String.format("%ss", years);
                String ageDescription = String.format("%d %s", age, years);

                // With no name the subtitle is just the age text; otherwise it reads as the name
                // followed by the age in parentheses.
                if (event.getName() == null || event.getName().isEmpty()) {
                    subtitleView.setText(ageDescription);
                } else {
                    subtitleView.setText(String.format("%s (%s)", event.getName(), ageDescription));
                }
            }

            // The description holds the image location. Holders are reused, so the default image
            // and a cleared URL come first: a row without a remote image then shows neither the
            // previous event's picture nor a late download of it.
            profileImageView.setImageResource(R.drawable.ic_default_profile);
            imageUrl = null;
            if (event.getDescription() != null) {
                File file = new File(event.getDescription());
                if (file.exists()) {
                    // Local file
                    profileImageView.setImageURI(Uri.fromFile(file));
                } else {
                    // The URL is stored before the request so that onSuccess and onError can match
                    // their callbacks against it.
                    imageUrl = event.getDescription();
                    MediaCache.getInstance().requestFile(imageUrl, this);
                }
            }

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = context.getString(R.string.dialog_warning);
                    String message = context.getString(R.string.event_delete_message);
                    String okText = context.getString(android.R.string.ok);
                    String cancelText = context.getString(R.string.cancel);

                    // The cancel listener is empty, so choosing cancel only closes the dialog.
                    DialogHelper.showConfirmDialog(context, title, message, okText, cancelText, new
                            DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion runs only after the user confirms.
                            deleteEvent(event);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            });

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position argument is computed at click time rather than captured when
                    // the row is bound.
                    listener.onEventEdited(event, sectionedAdapter.getPositionInSection(getAdapterPosition()));
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEventClicked(event);
                }
            });
        }

        private void deleteEvent(Event event) {
            // A default Realm instance is opened for each delete and closed once the event call
            // has finished.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            try {
                event.deleteFromRealm();
                realm.commitTransaction();
            } catch (IllegalStateException e) {
                // The event is gone already (a second confirmation of the same delete): the
                // transaction is undone and nothing else is removed.
                realm.cancelTransaction();
                return;
            } finally {
                realm.close();
            }

            // The same position is used both to remove the entry from the local list and in the
            // sectionedAdapter call with sectionTag, so the two stay in step.
            int position = sectionedAdapter.getPositionInSection(getAdapterPosition());
            events.remove(position);
            sectionedAdapter.notifyItemRemovedFromSection(sectionTag, position);

            // Removing the last event hides the header title, the same rule the header constructor
            // applies.
            if (events.isEmpty()) {
                header.titleView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSuccess(String url, Uri uri) {
            // Results for any URL other than the latest request are dropped, so a recycled holder
            // does not show an image that belongs to an earlier event.
            if (url.equals(imageUrl)) {
                profileImageView.setImageURI(uri);
            }
        }

        @Override
        public void onFailure(String url) {
            // On a matching failure the default profile drawable is shown; null or unrelated URLs
            // are ignored.
            if (url != null && url.equals(imageUrl)) {
                profileImageView.setImageResource(R.drawable.ic_default_profile);
            }
        }
    }

    public interface EventActionListener {
        void onEventClicked(Event event);

        void onEventEdited(Event event, int position);
    }

    /**
     * Returns the same list instance the adapter renders and modifies, not a copy.
     */
    public List<Event> getEvents() {
        return events;
    }
}
