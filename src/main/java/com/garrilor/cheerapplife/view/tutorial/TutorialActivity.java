/*
 * Shows a four-page tutorial in a ViewPager and drives its navigation. onCreate fills a
 * FragmentListAdapter with TutorialPageFragment pages, and the omit button closes the activity at
 * once. Each page's button calls advance, which moves forward one page, asks for a runtime
 * permission on pages 1 and 2 when it is missing, and finishes on the last page. The currentPage
 * field is shared between advance and onRequestPermissionsResult: advance records the visible page
 * before a request so the result callback can step on from it.
 */
package com.garrilor.cheerapplife.view.tutorial;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.utils.FragmentListAdapter;

public class TutorialActivity extends AppCompatActivity {

    @BindView(R.id.tutorial_btn_omit)
    Button btnOmit;
    @BindView(R.id.tutoral_page_container)
    ViewPager viewPager;

    int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // Binds btnOmit and viewPager from the content view, so it has to come after
        // setContentView or the lookups find nothing.
        ButterKnife.bind(this);

        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager());

        // The order of these four calls fixes the indices advance tests: index 1 is the video
        // page, index 2 the words page and index 3 the last page.
        adapter.addFragment(TutorialPageFragment.newInstance(getString(R.string.tutorial_welcome_title), getString(R.string.tutorial_welcome_text), "tutorial_selector_1", "tutorial_welcome", getString(R.string.tutorial_welcome_text_btn)));
        adapter.addFragment(TutorialPageFragment.newInstance(getString(R.string.tutorial_video_title), getString(R.string.tutorial_video_text), "tutorial_selector_2", "tutorial_videos",  getString(R.string.tutorial_video_text_btn)));
        adapter.addFragment(TutorialPageFragment.newInstance(getString(R.string.tutorial_words_title), getString(R.string.tutorial_words_text), "tutorial_selector_3", "tutorial_words",  getString(R.string.tutorial_words_text_btn)));
        adapter.addFragment(TutorialPageFragment.newInstance(getString(R.string.tutorial_friends_title), getString(R.string.tutorial_friends_text), "tutorial_selector_4", "tutorial_friends", getString(R.string.tutorial_friends_text_btn)));

        viewPager.setAdapter(adapter);
        currentPage = 0;

        btnOmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Pages 1 and 2 ask for the camera and microphone permissions before moving on.
    public void advance(){
        // Reads the visible page instead of trusting the field, so pages reached by swiping rather
        // than by the button are counted too.
        currentPage = viewPager.getCurrentItem();
        // With the four pages added in onCreate this is 4, so the finishing branch is taken only
        // at index 3.
        int numPages = viewPager.getAdapter().getCount();
        // When the permission is missing, the page is not changed here; the move happens later in
        // onRequestPermissionsResult, using the value just stored in currentPage.
        if(currentPage == 1) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Request codes 100 and 200 are not read back, because the result handler treats
                // every request alike.
                android.support.v4.app.ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA},
                        100);
            }else{
                currentPage++;
                viewPager.setCurrentItem(currentPage);
            }
        }else if(currentPage == 2){
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                android.support.v4.app.ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.RECORD_AUDIO},
                        200);
            }else{
                currentPage++;
                viewPager.setCurrentItem(currentPage);
            }
        }else if(currentPage == numPages - 1){
            // Leaving from the last page closes the tutorial, just as the omit button does.
            finish();
        }else {
            currentPage++;
            viewPager.setCurrentItem(currentPage);
        }
    }

    // Moves on whether or not the permission was granted.
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // currentPage still holds the page saved in advance, so this goes from 1 to 2 after the
        // camera request, or from 2 to 3 after the microphone request.
        currentPage++;
        viewPager.setCurrentItem(currentPage);
    }

}
