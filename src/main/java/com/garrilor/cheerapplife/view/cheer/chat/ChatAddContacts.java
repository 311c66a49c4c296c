/*
 * Activity that only inflates the add-contacts chat layout and has no other behavior.
 */
package com.garrilor.cheerapplife.view.cheer.chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garrilor.cheerapplife.R;

public class ChatAddContacts extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_add_contacts);
    }
}
