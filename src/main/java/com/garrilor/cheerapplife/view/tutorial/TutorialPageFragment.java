/*
 * Displays one tutorial page built from five strings. newInstance stores them in an argument
 * Bundle, onCreate copies them into fields, and onCreateView fills the inflated layout with them,
 * turning the two image names into drawable resources at run time. The page button calls advance
 * on the host, so the fragment must be shown inside a TutorialActivity.
 */
package com.garrilor.cheerapplife.view.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilor.cheerapplife.R;

public class TutorialPageFragment extends Fragment {

    private String title;
    private String text;
    private String selectorName;
    private String imageName;
    private String buttonText;

    public static TutorialPageFragment newInstance(String title, String text, String selectorName, String imageName, String buttonText){
        TutorialPageFragment fragment = new TutorialPageFragment();

        // Passing the values as arguments, not through fields, lets them come back when the system
        // recreates the fragment.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text",text);
        args.putString("selector", selectorName);
        args.putString("image", imageName);
        // Each key written here has to match the key read in onCreate exactly, or the field ends
        // up null.
        args.putString("bntText", buttonText);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // For a fragment made without arguments, all five fields stay null.
        if(getArguments() != null){
            title = getArguments().getString("title");
            text = getArguments().getString("text");
            selectorName = getArguments().getString("selector");
            imageName = getArguments().getString("image");
            buttonText = getArguments().getString("bntText");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_page, container, false);

        TextView titleView = view.findViewById(R.id.tutorial_page_title);
        TextView textView = view.findViewById(R.id.tutorial_page_text);
        ImageView selectorImage = view.findViewById(R.id.tutorial_selector_image);
        ImageView pageImage = view.findViewById(R.id.tutorial_page_image);
        Button advanceButton = view.findViewById(R.id.tutorial_page_button);

        titleView.setText(title);
        textView.setText(text);

        // getIdentifier looks up a drawable by name in this app's package and returns 0 when none
        // exists, so the check below keeps the layout's own image for an unknown name.
        int id = getResources().getIdentifier(selectorName, "drawable",
                getContext().getPackageName());
        if(id > 0) {
            selectorImage.setImageDrawable(getResources().getDrawable(id));
        }

        // id is reused for the second lookup; the test below only looks at this new result.
        id = getResources().getIdentifier(imageName, "drawable",
                getContext().getPackageName());
        if(id > 0) {
            pageImage.setImageDrawable(getResources().getDrawable(id));
        }

        advanceButton.setText(buttonText);

        // The cast relies on the host activity being a TutorialActivity; under any other host the
        // click throws ClassCastException.
        advanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TutorialActivity) getActivity()).advance();
            }
        });
        return view;
    }
}
