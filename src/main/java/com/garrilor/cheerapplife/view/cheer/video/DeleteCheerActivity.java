/*
 * Asks the user to confirm deleting one video cheer, found by the id in the "cheerKey" extra, and
 * performs the deletion. The delete button acts only when a cheer was found. It shows a progress
 * dialog and hands the cheer to VideoCheerDeleter with this activity as callback. onDeleted
 * returns RESULT_OK and closes the screen, while onError keeps it open with an error dialog.
 */
package com.garrilor.cheerapplife.view.cheer.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.videocheer.VideoCheerDeleter;
import com.garrilor.cheerapplife.model.VideoCheer;
import app.util.DialogHelper;

public class DeleteCheerActivity extends AppCompatActivity
        implements VideoCheerDeleter.DeleteCallback
{

    @BindView(R.id.cancel_cheers_button)
    Button cancelBtn;
    @BindView(R.id.delete_cheers_button)
    Button deleteBtn;

    /**
     * Stays null when the intent has no extras, and it is also null if VideoCheer.findById returns
     * null for the id.
     */
    private VideoCheer cheer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_cheer);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            final int cheerId = extras.getInt("cheerKey");
            cheer = VideoCheer.findById(cheerId);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without a cheer the button does nothing, and no dialog is shown.
                if (cheer != null)
                {
                    deleteCheer();
                }
            }
        });
    }

    private void deleteCheer()
    {
        DialogHelper.showProgressDialog(DeleteCheerActivity.this, getString(R.string.delete_cheers_send_request));
        // The progress dialog shown above stays up until onDeleted or onError dismisses it.
        new VideoCheerDeleter(DeleteCheerActivity.this).delete(cheer);
    }

    @Override
    public void onDeleted()
    {
        DialogHelper.dismissProgressDialog();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onError(String error)
    {
        DialogHelper.dismissProgressDialog();
        DialogHelper.showErrorDialog(this, error);
    }
}
