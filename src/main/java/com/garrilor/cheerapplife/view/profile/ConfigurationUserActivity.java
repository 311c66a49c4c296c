/*
 * Settings screen that turns each tapped row or button into a navigation. onCreate binds the
 * views, then attaches one click listener per view, and each listener delegates to a private open
 * method that builds and starts an Intent. Most targets are activities of this app. The
 * app-settings row opens the system details page for this package, and the social button hands a
 * web address to whatever app can view it. Only the back button finishes this activity; none of
 * the open methods does.
 */
package com.garrilor.cheerapplife.view.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.view.WebViewActivity;
import com.garrilor.cheerapplife.view.splash.DeleteAccountSplash;
import com.garrilor.cheerapplife.view.splash.LogOutSplash;

public class ConfigurationUserActivity extends AppCompatActivity{

    @BindView(R.id.configuration_go_out_btn)
    Button goOutBtn;
    @BindView(R.id.configuration_delete_btn)
    ImageView deleteBtn;
    @BindView(R.id.configuration_back_btn)
    ImageButton backBtn;
    @BindView(R.id.configuration_notification_linear_layout)
    LinearLayout notificationsLayout;
    @BindView(R.id.configuration_acces_linear_layout)
    LinearLayout accessLayout;
    @BindView(R.id.configuration_faq_linear_layout)
    LinearLayout faqLayout;
    @BindView(R.id.configuration_privacy_linear_layout)
    LinearLayout privacyLayout;
    @BindView(R.id.blocked_notification_linear_layout)
    LinearLayout blockedLayout;
    @BindView(R.id.configuration_instagram_button)
    Button instaBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before ButterKnife.bind, which looks up every annotated id in
        // this layout and throws if one is missing.
        setContentView(R.layout.activity_configuration_user);

        //bind
        ButterKnife.bind(this);

        //go out account btn
        goOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogOutSplash();
            }
        });

        //delete account btn
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeleteAccountSplash();
            }
        });

        //open notifications
        notificationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotifications();
            }
        });

        //open privacy activity
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });

        //open app settings
        accessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppSettings();
            }
        });

        //open Faq
        faqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFaq();
            }
        });

        // Finishing simply returns to whatever started this screen; no result is set.
        backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
        });

        //instagram btn
        instaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInstagram();
            }
        });

        blockedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBlocked();
            }
        });

    }




    /**
     * Starts LogOutSplash with TYPE_SPLASH_ACTIVITY_KEY set to 2, while the delete path sends 1
     * under the same key to DeleteAccountSplash, so the two flows carry distinct values.
     */
    private void openLogOutSplash(){
        //go out splash activity
        Intent intentGoOut = new Intent(getApplicationContext(), LogOutSplash.class);
        intentGoOut.putExtra("TYPE_SPLASH_ACTIVITY_KEY", 2);
        startActivity(intentGoOut);
    }
    private void openDeleteAccountSplash(){
        //delete account splash activity
        Intent intentDelete = new Intent(getApplicationContext(), DeleteAccountSplash.class);
        intentDelete.putExtra("TYPE_SPLASH_ACTIVITY_KEY", 1);
        startActivity(intentDelete);
    }
    private void openNotifications(){
        startActivity(new Intent(getApplicationContext(), NotificationsActivity.class));
    }
    /**
     * WebViewActivity receives the privacy page address under the "urlKey" extra, so that activity
     * has to read exactly this key name.
     */
    private void openPrivacyPolicy(){
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("urlKey", "https://www.app-site.example/es/politica-de-privacidad-y-terminos-i-condiciones/");
        startActivity(intent);
    }
    /**
     * Uses ACTION_APPLICATION_DETAILS_SETTINGS with a "package" URI built from this app's own
     * package name, so the system opens this app's details page instead of a general settings
     * list.
     */
    private void openAppSettings(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
    private void openFaq(){
        startActivity(new Intent(getApplicationContext(), FaqProfileActivity.class));
    }

    /**
     * ACTION_VIEW leaves the choice of handling app to the system.
     */
    private void openInstagram(){
        Uri uri = Uri.parse("https://www.instagram.com/example.app/");// missing 'http://' will cause crashed
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Either context works here, because the intent names its target class explicitly and
     * startActivity is called on this activity.
     */
    private void openBlocked(){
        Intent intent = new Intent(getBaseContext(), BloquedActivity.class);
        startActivity(intent);
    }
}
