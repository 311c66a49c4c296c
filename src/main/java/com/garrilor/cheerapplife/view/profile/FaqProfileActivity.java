/*
 * Shows twelve question-and-answer entries built from paired string resources. onCreate binds the
 * views and loads the titles and texts into two arrays. Each pair is wrapped in a FaqAdapter that
 * also receives the outer adapter, and each wrapper is handed to that adapter's addSection. The
 * outer adapter is then attached to the RecyclerView with a LinearLayoutManager, and the back
 * button finishes the activity.
 */
package com.garrilor.cheerapplife.view.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;

public class FaqProfileActivity extends AppCompatActivity {

    @BindView(R.id.faq_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.faq_back_btn)
    ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_profile);

        //bind
        ButterKnife.bind(this);

        //adapter
        io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter adapter = new io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter();
        // Titles and texts are matched by index, so entry i uses faqs_title(i+1) and
        // faqs_text(i+1). The loop runs over title.length and reads text[i], so a shorter text
        // array would throw ArrayIndexOutOfBoundsException.
        String[] title = new String[]{
                getBaseContext().getString(R.string.faqs_title1),
                getBaseContext().getString(R.string.faqs_title2),
                getBaseContext().getString(R.string.faqs_title3),
                getBaseContext().getString(R.string.faqs_title4),
                getBaseContext().getString(R.string.faqs_title5),
                getBaseContext().getString(R.string.faqs_title6),
                getBaseContext().getString(R.string.faqs_title7),
                getBaseContext().getString(R.string.faqs_title8),
                getBaseContext().getString(R.string.faqs_title9),
                getBaseContext().getString(R.string.faqs_title10),
                getBaseContext().getString(R.string.faqs_title11),
                getBaseContext().getString(R.string.faqs_title12)
        };
        String[] text = new String[]{
                getBaseContext().getString(R.string.faqs_text1),
                getBaseContext().getString(R.string.faqs_text2),
                getBaseContext().getString(R.string.faqs_text3),
                getBaseContext().getString(R.string.faqs_text4),
                getBaseContext().getString(R.string.faqs_text5),
                getBaseContext().getString(R.string.faqs_text6),
                getBaseContext().getString(R.string.faqs_text7),
                getBaseContext().getString(R.string.faqs_text8),
                getBaseContext().getString(R.string.faqs_text9),
                getBaseContext().getString(R.string.faqs_text10),
                getBaseContext().getString(R.string.faqs_text11),
                getBaseContext().getString(R.string.faqs_text12)
        };
        for (int i = 0; i < title.length; i++) {
            // Each entry gets the application context rather than this activity, plus a reference
            // back to the adapter that holds it.
            adapter.addSection(new FaqAdapter(title[i], text[i], getApplicationContext(), adapter));
        }

        //adapter config
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }
}
