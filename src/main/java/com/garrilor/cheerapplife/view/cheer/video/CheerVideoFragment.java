/*
 * Shows a video cheer's clips in a horizontal list and plays them one after another in a preview
 * VideoView, with the theme's intro and outro videos around them when the cheer has a theme.
 * newInstance stores the cheer guid and an organizer flag as arguments; onCreateView reads them
 * and wires the theme list, clip list, progress bar and preview card, and onResume reloads the
 * clips and starts the intro. Every video is fetched asynchronously through MediaCache: playClip
 * starts one item and sets a completion listener that walks playIndex through the rest. The clip
 * adapter reports taps, reorders and deletions back through VideoClipListener, and each of these
 * stops the preview and refreshes the play list.
 */
package com.garrilor.cheerapplife.view.cheer.video;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import app.sync.MediaCache;
import app.util.DialogHelper;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.Theme;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.model.VideoClip;
import com.garrilor.cheerapplife.utils.view.VideoProgressBar;
import com.garrilor.cheerapplife.view.cheer.MainCheerActivity;
import com.garrilor.cheerapplife.view.cheer.inapppurchase.InAppPurchaseActivity;
import com.garrilor.cheerapplife.view.cheer.theme.ThemeAdapter;
import com.garrilor.cheerapplife.view.cheer.touch.TouchHelperCallback;

import java.util.ArrayList;
import java.util.List;

public class CheerVideoFragment extends Fragment implements VideoClipAdapter.VideoClipListener {

	/**
	 * Passed to the progress bar only in the organizer branch of updateProgress.
	 */
	private static final int PROGRESS_SEC_PER_VIDEO = 180;

	private ItemTouchHelper itemTouchHelper;

	private VideoCheer cheer;
	/**
	 * Starts empty so that size checks in playClip and the completion listener work before the
	 * first reload; it is always replaced, never changed in place.
	 */
	private List<VideoClip> clips = new ArrayList<>();
	private boolean isOrganizer;

	protected	VideoClipAdapter adapter;
	private VideoProgressBar progressBar;
	private VideoView videoView;
	private ImageView playIcon;

	/**
	 * True while no sequence is running; a tap on the preview card then restarts from the intro
	 * instead of toggling pause.
	 */
	private boolean isPreviewStopped;
	/**
	 * Index of the next item the completion listener will fetch, not of the one playing: it is 0
	 * after the intro and index + 1 after clip index.
	 */
	private int playIndex = 0;

	/**
	 * Only the guid is stored, so the cheer is looked up again in onCreateView; the organizer flag
	 * is worked out once here by comparing the current user id with the cheer's organizer id.
	 */
	public static CheerVideoFragment newInstance(VideoCheer cheer) {
		CheerVideoFragment fragment = new CheerVideoFragment();

		Bundle args = new Bundle();
		args.putString("guid", cheer.getGuid());
		args.putBoolean("isOrganizer",
				UserProfile.getCurrent().getUserId() == cheer.getOrganizerId());
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_video_cheer, container, false);

		Bundle args = getArguments();
		// Without arguments the layout is returned as is: no views are looked up and no listeners
		// are set.
		if (args == null) {
			return rootView;
		}

		String cheerGuid = args.getString("guid");
		cheer = VideoCheer.findByGuid(cheerGuid);
		isOrganizer = args.getBoolean("isOrganizer");
		// Starting stopped means the first tap on the preview plays the whole sequence from the
		// intro.
		isPreviewStopped = true;

		progressBar = rootView.findViewById(R.id.video_cheer_pgb_video_time);
		videoView = rootView.findViewById(R.id.video_cheers_video_view);
		playIcon = rootView.findViewById(R.id.video_cheers_video_view_icon_play);
		setupExtraTimeButton(rootView);
		setupThemeList(rootView);
		// Creates the adapter that reloadClips uses, so it must run before onResume.
		setupClipList(rootView);
		updateProgress();
		setupPreviewClick(rootView);

		rootView.findViewById(R.id.video_cheers_upload_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openVideoUpload();
			}
		});

		return rootView;
	}

	/**
	 * Each time this runs, the clip list is rebuilt, and the intro autoplays only when the cheer
	 * has a theme.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Both lists are refreshed first, so playClip indexes the current playable clips.
		reloadClips();
		if (cheer.getTheme() != null) {
			playClip(-1); //start with intro
		}
	}

	public void reloadClips() {
		adapter.loadClips();
		updateProgress();
		// The fragment plays only error-free clips, while the adapter lists all clips, errored
		// ones included; onClipSelected maps one index to the other.
		clips = VideoClip.listErrorFreeByCheerGuid(cheer.getGuid());
	}

	private void setupExtraTimeButton(View rootView) {
		Button button = rootView.findViewById(R.id.video_cheers_extra_time);
		// Non-organizers never see the button; its listener is still attached but cannot be
		// reached.
		if (!isOrganizer) {
			button.setVisibility(View.GONE);
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent purchase = new Intent(getContext(), InAppPurchaseActivity.class);
				startActivity(purchase);
			}
		});
	}

	private void setupThemeList(View rootView) {
		Theme theme = cheer.getTheme();
		List<Theme> themes = new ArrayList<>();
		// The list holds at most the cheer's own theme, and selecting it replays the intro.
		if (theme != null) themes.add(theme);

		RecyclerView recyclerView = rootView.findViewById(R.id.video_cheers_theme_recycler_view);
		ThemeAdapter themeAdapter = new ThemeAdapter(themes, null, getContext(), new ThemeAdapter.ThemeSelectListener() {
			@Override
			public void onThemeChanged(Theme theme, Uri file) {
				playClip(-1); //preview theme
			}
		});
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		recyclerView.setAdapter(themeAdapter);
	}

	private void setupClipList(View rootView) {
		RecyclerView recyclerView = rootView.findViewById(R.id.video_cheers_recycler_view);
		adapter = new VideoClipAdapter(cheer.getGuid(), getContext(), isOrganizer, this);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		recyclerView.setAdapter(adapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// Only organizers get drag and swipe; the adapter also refuses moves when it is not
		// editable.
		if (isOrganizer) {
			TouchHelperCallback callback = new TouchHelperCallback(adapter);
			itemTouchHelper = new ItemTouchHelper(callback);
			itemTouchHelper.attachToRecyclerView(recyclerView);
		}
	}

	public void updateProgress() {
		// The total is cut to whole seconds. Both branches pass the fixed 1800 with it, and
		// organizers also pass the per-video constant and their profile timestamp.
		int progressTotal = (int) cheer.getTotalDurationSeconds();

		if (isOrganizer) {
			int userSpent = (int) UserProfile.getCurrent().getTimestamp();
			progressBar.updateProgress(PROGRESS_SEC_PER_VIDEO, 1800, progressTotal, userSpent);
		} else {
			progressBar.setFreeTime(1800, progressTotal);
		}
	}

	private void setupPreviewClick(View rootView) {
		CardView cardView = rootView.findViewById(R.id.video_cheers_card_view_video);
		cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When stopped, a tap restarts at -1; otherwise it only pauses or resumes the
				// current video and leaves playIndex unchanged.
				if (isPreviewStopped) {
					playClip(-1);
				} else {
					if (videoView.isPlaying()) {
						pausePreview();
					} else {
						resumePreview();
					}
				}
			}
		});
	}

	private void openVideoUpload() {
		// Devices without a camera get an error dialog, and the activity is not asked to open the
		// recorder.
		if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			DialogHelper.showErrorDialog(getActivity(), getString(R.string.main_cheer_dialog_no_camera));
			return;
		}

		// The host activity must be a MainCheerActivity.
		MainCheerActivity activity = (MainCheerActivity) getActivity();
		activity.openCreateVideoClip();
	}


	/**
	 * Plays one item of the sequence and queues the rest. An index below zero is the theme intro,
	 * 0..clips.size()-1 is a clip, and anything at or past the size is the outro. Without a theme
	 * there is no intro or outro: the preview starts at the first clip and stops after the last.
	 */
	private void playClip(final int index) {
		String videoUrl;
		// Remembered so the first success sets playIndex to 0 after the intro rather than to index
		// + 1.
		final boolean restart = index < 0;

		// With no theme, playClip(-1) with 2 clips becomes playClip(0), while playClip(2) or an
		// empty list stops the preview.
		if (cheer.getTheme() == null && (index < 0 || index >= clips.size())) {
			if (index < 0 && !clips.isEmpty()) playClip(0); else stopPreview();
			return;
		}
		if (index < 0) {
			videoUrl = cheer.getTheme().getVideoStartSmall();
		} else if (index < clips.size()) {
			videoUrl = clips.get(index).getVideoSmall();
		} else {
			videoUrl = cheer.getTheme().getVideoEndSmall();
		}

		// playIndex changes only once the file arrives; a failed fetch stops the preview, which
		// resets playIndex to 0.
		MediaCache.DownloadListener firstListener = new MediaCache.DownloadListener(){
			@Override
			public void onSuccess(String key, Uri file) {
				try {
					videoView.setVideoURI(file);
					resumePreview();

					// For example, playClip(-1) leaves playIndex at 0 and playClip(1) sets it to
					// 2.
					if (restart) {
						playIndex = 0;
					} else {
						playIndex = index + 1;
					}
				}catch (IllegalStateException e){

				}
			}

			@Override
			public void onFailure(String key) {
				showPreviewError();
			}
		};
		MediaCache.getInstance().requestFile(videoUrl, firstListener);

		// Used for every item after the first; each success moves playIndex on by one.
		final MediaCache.DownloadListener nextListener = new MediaCache.DownloadListener(){
			@Override
			public void onSuccess(String key, Uri file) {
				try {
					videoView.setVideoURI(file);
					resumePreview();
					playIndex++;
				} catch (IllegalStateException e){

				}
			}

			@Override
			public void onFailure(String key) {
				showPreviewError();
			}
		};

		// Each completion advances along playIndex. With 3 clips, playIndex 0..2 fetches clips, 3
		// fetches the outro (or stops the preview when there is no theme), and 4 (after the outro)
		// stops the preview.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (playIndex < clips.size()) {
					String videoUrl = clips.get(playIndex).getVideoSmall();
					MediaCache.getInstance().requestFile(videoUrl, nextListener);
				} else if (playIndex == clips.size() && cheer.getTheme() != null) {
					String videoUrl = cheer.getTheme().getVideoEndSmall();
					MediaCache.getInstance().requestFile(videoUrl, nextListener);
				} else {
					stopPreview();
					//preview finished
				}
			}
		});
	}

	/**
	 * Does not set isPreviewStopped, so the next tap resumes instead of restarting.
	 */
	private void pausePreview() {
		videoView.pause();
		playIcon.setVisibility(View.VISIBLE);
	}

	private void resumePreview() {
		isPreviewStopped = false;
		playIcon.setVisibility(View.GONE);
		videoView.start();
	}

	/**
	 * Returns to the start state, so the next tap or resume plays from the intro again.
	 */
	private void stopPreview() {
		pausePreview();
		playIndex = 0;
		isPreviewStopped = true;
		playIcon.setVisibility(View.VISIBLE);
	}

	private void showPreviewError() {
		stopPreview();
		DialogHelper.showErrorDialog(getContext(), getString(R.string.video_cheers_preview_error));
	}

	@Override
	public void onClipSelected(int index) {
		List<VideoClip> all = VideoClip.listByCheerGuid(cheer.getGuid());
		// An errored clip cannot be played; the clips listed before it count only if playable.
		if (all.get(index).isErrored()) return;
		int playable = 0;
		for (VideoClip clip : all.subList(0, index)) {
			if (!clip.isErrored()) playable++;
		}
		videoView.pause();
		// Marked as running before the fetch, so a tap while the clip loads toggles pause rather
		// than restarting.
		isPreviewStopped = false;
		playClip(playable);
	}

	@Override
	public void onVideosLoaded() {
		isPreviewStopped = true;
		pausePreview();
		reloadClips();
		if (clips.isEmpty()) {
			MainCheerActivity activity = (MainCheerActivity) getActivity();
			activity.setFooterColor(Color.GRAY);
		}
	}

	@Override
	public void onVideosChanged() {
		isPreviewStopped = true;
		pausePreview();
		// Only the play order is refreshed; reloading the adapter would drop the clip being dragged.
		clips = VideoClip.listErrorFreeByCheerGuid(cheer.getGuid());
	}
}
