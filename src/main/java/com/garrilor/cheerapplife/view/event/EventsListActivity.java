/*
 * Shows one month of events, grouped into one section per day in a SectionedRecyclerViewAdapter,
 * with an EventAdapter per section keyed "day/month". The MonthSelector drives it: onMonthChanged
 * rebuilds 31 empty day sections and fills them with that month's events. Editing first records
 * the tapped event's position and day key, then opens EventDetailActivity. The result, under
 * request code 9999, either inserts a created event or moves an edited one between sections.
 * Tapping an event opens cheer creation or its existing cheer.
 */
package com.garrilor.cheerapplife.view.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.Event;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.utils.view.MonthSelector;
import com.garrilor.cheerapplife.view.cheer.EditOrCreateCheerActivity;
import com.garrilor.cheerapplife.view.cheer.MainCheerActivity;
import com.garrilor.cheerapplife.view.searchuser.AddSearchUserActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventsListActivity extends AppCompatActivity
        implements MonthSelector.MonthChangeListener, EventAdapter.EventActionListener {

    @BindView(R.id.events_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.events_add_contact_btn)
    Button addContactBtn;
    @BindView(R.id.events_add_event_btn)
    Button addEventBtn;
    @BindView(R.id.events_list_back_button)
    ImageButton backButton;
    @BindView(R.id.events_list_month_selector)
    MonthSelector monthSelector;

    /**
     * Set only in onMonthChanged. isSameMonth reads it, and every EventAdapter receives it at
     * creation.
     */
    private Date currentMonth;
    private io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter adapter;

    /**
     * Written in onEventEdited and read in moveEventToSection, so an edit result is applied to the
     * event recorded at that moment.
     */
    private int selectedPosition;
    private String selectedDayKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_list);
        ButterKnife.bind(this);

        // Setup the recyclerview and data
        this.adapter = new io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter();
        // The custom manager swallows index errors during layout, as defined at the bottom of this
        // class.
        this.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext()));
        this.recyclerView.setAdapter(this.adapter);

        // Setup month calendar
        this.monthSelector.setObserver(this);

        // Listeners
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.addEventBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), EventDetailActivity.class);
                // Uses the same code, 9999, as the add-contact launch, so results from both
                // screens go through handleEventResult.
                startActivityForResult(intent, 9999);
            }
        });

        this.addContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AddSearchUserActivity.class);
                startActivityForResult(intent, 9999);
            }
        });
    }

    //region Activity Results
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // check for successful activity results
        if (requestCode == 9999 && resultCode == Activity.RESULT_OK)
        {
            // Only a result that carries an intent is handled.
            if (data != null) {
                handleEventResult(data);
            }
        }
    }

    private void handleEventResult(Intent data) {
        // A missing flag counts as a creation.
        boolean created = data.getBooleanExtra("eventCreatedKey", true);
        String[] eventGuidArray = data.getStringArrayExtra("eventGuidKey");
        // Every returned GUID is looked up again, so the list shows the stored version of each
        // event.
        for (String eventGuid : eventGuidArray) {
            Event event = Event.findByGuid(eventGuid);
            if (created) {
                addEventToSection(event);
            } else {
                moveEventToSection(event);
            }
        }
    }
    //endregion

    private void addDaysOfMonth(int month) {
        // Always 31 sections, whatever the month's length. Month 2 gives keys "1/2" to "31/2".
        for(int i = 1; i < 32; i ++) {
            addSection(String.format("%d/%d", i, month), new ArrayList<Event>());
        }
    }

    private void addSection(String sectionKey, List<Event> eventList) {
        // The section key is passed twice, together with this activity in two listener roles.
        EventAdapter sectionAdapter = new EventAdapter(sectionKey, sectionKey, this.currentMonth, eventList,
                this.adapter, this, this);
        this.adapter.addSection(sectionKey, sectionAdapter);

        // Each new section is notified and scrolled to, so after addDaysOfMonth the view rests on
        // the last section added.
        int sectionIndex = this.adapter.getSectionPosition(sectionKey);
        this.adapter.notifyItemInserted(sectionIndex);
        recyclerView.scrollToPosition(sectionIndex);
    }

    private void loadEvents(int month, int year) {
        try {
            // The month is 1-based here. On ParseException the error is logged, and any events
            // added before it stay in the list.
            List<Event> eventList = Event.findByMonth(month, year);

            for (Event event : eventList) {
                addEventToSection(event);
            }
        } catch (ParseException e) {
            Logger log = Logger.getLogger("Test");
            log.log(Level.INFO, "ERROR EVENT!", e);
        }
    }

    private void addEventToSection(Event event) {
        // An event with day 5 and Calendar.MONTH 2 gives "5/3", matching a section made by
        // addDaysOfMonth(3).
        String dayKey = dayKeyOf(event);
        // Events outside the shown month are skipped; for repeated events only the month has to
        // match.
        if (!isSameMonth(event.getEventDate(), event.isRepeated())) return;

        EventAdapter section = (EventAdapter) this.adapter.getSection(dayKey);
        // An event whose key has no section is silently dropped.
        if (section != null) {
            List<Event> list = section.getEvents();
            list.add(event);
            // A section's header is shown once it holds at least one event.
            section.setHeaderVisible(true);
            this.adapter.notifyItemInsertedInSection(dayKey, list.size() - 1);
        }
    }

    private void moveEventToSection(Event event) {
        String dayKey = dayKeyOf(event);

        // Compares the edited event's new day key with the one recorded when editing began.
        if (!dayKeyOf(event).equals(this.selectedDayKey)) {
            // Remove from the old section
            EventAdapter oldSection = (EventAdapter) this.adapter.getSection(this.selectedDayKey);
            // The event is removed at the recorded position, not by searching the list.
            List<Event> oldList = oldSection.getEvents();

            // remove from the list
            oldList.remove(this.selectedPosition);

            // A day that has lost its last event hides its header again.
            if (oldList.isEmpty()) {
                oldSection.setHeaderVisible(false);
            }

            this.adapter.notifyItemRemovedFromSection(this.selectedDayKey, this.selectedPosition);

            // Add to new section and update the item
            if (isSameMonth(event.getEventDate(), event.isRepeated())) {
                EventAdapter newSection = (EventAdapter) this.adapter.getSection(dayKey);
                newSection.setHeaderVisible(true);
                List<Event> newList = newSection.getEvents();
                newList.add(event);
                this.adapter.notifyItemInsertedInSection(dayKey, newList.size() - 1);
            }
        } else {
            // Update current section
            this.adapter.notifyDataSetChanged();
        }
    }

    private String dayKeyOf(Event event) {
        GregorianCalendar eventDateCalendar = new GregorianCalendar();
        eventDateCalendar.setTime(event.getEventDate());
        // Calendar.MONTH is 0-based, so 1 is added to match the keys built by addDaysOfMonth.
        return String.format("%d/%d", eventDateCalendar.get(Calendar.DAY_OF_MONTH),
                eventDateCalendar.get(Calendar.MONTH) + 1);
    }

    private boolean isSameMonth(Date date, boolean isRepeated) {
        GregorianCalendar currentMonthCalendar = new GregorianCalendar();
        currentMonthCalendar.setTime(this.currentMonth);

        GregorianCalendar eventDateCalendar = new GregorianCalendar();
        eventDateCalendar.setTime(date);

        // Both calendars use the default time zone, so month and year are compared in local time.
        boolean sameMonth = eventDateCalendar.get(Calendar.MONTH) == currentMonthCalendar.get(Calendar.MONTH);
        boolean sameYear = eventDateCalendar.get(Calendar.YEAR) == currentMonthCalendar.get(Calendar.YEAR);

        // If repeated event, ignore the year
        if (isRepeated) {
            // Repeated events ignore the year, so they appear in that month of every year.
            return sameMonth;
        }

        return sameMonth && sameYear;
    }

    //region EventAdapter.EventActionListener
    @Override
    public void onEventEdited(Event event, int position) {
        // These two values are saved for moveEventToSection, which reads them when the edit result
        // comes back.
        this.selectedPosition = position;
        this.selectedDayKey = dayKeyOf(event);

        Intent intent = new Intent(getApplicationContext(), EventDetailActivity.class);
        // Passed as a single string, which EventDetailActivity reads with getString.
        intent.putExtra("eventGuidKey", event.getEventGuid());
        startActivityForResult(intent, 9999);
    }

    @Override
    public void onEventClicked(Event event) {
        Intent intent = null;

        VideoCheer videoCheer = event.getVideoCheer();

        // No cheer yet opens the creation screen with the event GUID; otherwise the existing cheer
        // is opened by its id.
        if (videoCheer == null) {
            intent = new Intent(this, EditOrCreateCheerActivity.class);
            intent.putExtra("eventKey", event.getEventGuid());
        } else {
            intent = new Intent(this, MainCheerActivity.class);
            intent.putExtra("cheerKey", videoCheer.getCheerId());
        }

        startActivity(intent);
    }
    //endregion

    //region MonthSelector
    @Override
    public void onMonthChanged(Date date) {
        // Must be set before the sections are rebuilt, since addSection and isSameMonth read it.
        this.currentMonth = date;

        // update the rows
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        // Converted to 1-based for the section keys and for Event.findByMonth.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        // The previous month's sections are cleared before the new ones are added.
        this.adapter.removeAllSections();
        this.adapter.notifyDataSetChanged();
        addDaysOfMonth(month);
        loadEvents(month, year);
    }
    //endregion

    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }


        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException thrown during layout is logged and that layout pass is
            // skipped instead of crashing.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("TAG", "meet a IOOBE in RecyclerView");
            }
        }
    }
}
