/*
 * Shows the comments of one VideoCheer as a chat list and lets the user post a new one.
 * newInstance stores only the cheer's guid, and onCreateView resolves it back to the cheer, builds
 * a MessageAdapter over it and wires the send button. Sending goes through MessageSender while a
 * progress dialog is open. onSaved closes the dialog, clears the input and reloads the list, and
 * the String onError closes the dialog and shows the error. The fragment also acts as a
 * SyncManager listener, reloads the list when onFinished arrives, and is removed as a listener in
 * onDetach.
 */
package com.garrilor.cheerapplife.view.cheer.chat;

import app.sync.SyncController;
import app.util.DialogHelper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.core.SyncManager;
import com.garrilor.cheerapplife.model.Comment;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.messages.MessageSender;
import com.garrilor.cheerapplife.utils.ListUtils;

public class ChatFragment extends Fragment implements SyncController.SyncCallback, MessageSender.Callback {

    private VideoCheer conversation;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private EditText inputEditText;

    public static ChatFragment newInstance(VideoCheer videoCheer) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        // Only the guid goes into the arguments; onCreateView looks the cheer up again with
        // VideoCheer.findByGuid.
        args.putString("guid", videoCheer.getGuid());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them, so all
     * state comes from the arguments.
     */
    public ChatFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // Starts a message sync with this fragment as callback; onDetach removes it again through
        // removeListener.
        SyncManager.getInstance().syncMessages(this);
        Bundle args = getArguments();
        // Without arguments the inflated view is returned bare, with no adapter, input field or
        // send handler set up.
        if (args != null) {
            String conversationGuid = args.getString("guid");
            this.conversation = VideoCheer.findByGuid(conversationGuid);
            recyclerView = view.findViewById(R.id.chat_recylcer_view);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            adapter = new MessageAdapter(conversation);
            recyclerView.setAdapter(adapter);

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            ListUtils.addDividers(recyclerView, getActivity());

            inputEditText = view.findViewById(R.id.chat_editText);

            ImageButton sendButton = view.findViewById(R.id.chat_sendBtn);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendMessage();
                }
            });
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SyncManager.getInstance().removeListener(this);
    }

    private void sendMessage() {
        // Empty input sends nothing and opens no dialog.
        if (!TextUtils.isEmpty(inputEditText.getText())) {
            String message = inputEditText.getText().toString();
            // The dialog stays open until onSaved or onError dismisses it.
            DialogHelper.showProgressDialog(getContext(), getString(R.string.chat_send_request));
            new MessageSender(this).send(message, conversation);
        }
    }

    private void refreshList() {
        adapter.loadMessages();
        // Jumps to the last row after reloading; for an empty list the position passed is -1.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Sync step changes, start notices and numeric errors are ignored; only completion and String
     * errors are acted on.
     */
    @Override
    public void onStepChanged(SyncController.SyncStep step) {

    }

    @Override
    public void onStarted(boolean busy) {

    }

    @Override
    public void onError(int error) {

    }

    @Override
    public void onError(String error) {
        DialogHelper.dismissProgressDialog();
        DialogHelper.showErrorDialog(getContext(), error);
    }

    @Override
    public void onFinished() {
        refreshList();
    }

    @Override
    public void onSaved(Comment comment) {
        DialogHelper.dismissProgressDialog();
        // The input is cleared only after a successful save, so after an error the typed text is
        // still there to resend.
        inputEditText.getText().clear();
        refreshList();
    }
}
