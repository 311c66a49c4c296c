/*
 * Binds a cheer's video clips, errored ones included, to list rows with a thumbnail, uploader
 * name, error marking and a delete control, and keeps each clip's stored order in step with its
 * row position. When editable, dragging swaps entries and writes every position to Realm, and
 * swiping or tapping delete asks for confirmation and then hands the clip id to VideoClipDeleter,
 * with the adapter as its own delete callback. After each change it notifies the VideoClipListener
 * so the player can refresh. clips stays null until loadClips runs.
 */
package com.garrilor.cheerapplife.view.cheer.video;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.sync.MediaCache;
import app.util.DialogHelper;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.VideoClip;
import com.garrilor.cheerapplife.clip.VideoClipDeleter;
import com.garrilor.cheerapplife.view.cheer.touch.MoveSwipeListener;

import io.realm.Realm;

import java.util.Collections;
import java.util.List;

public class VideoClipAdapter extends RecyclerView.Adapter<VideoClipAdapter.VideoClipViewHolder> implements VideoClipDeleter.DeleteListener, MoveSwipeListener {

	private List<VideoClip> clips;
	private VideoClipListener listener;
	private Context context;
	/**
	 * Always this adapter; it is kept in a field so the anonymous dialog listeners can pass it to
	 * VideoClipDeleter.
	 */
	private VideoClipDeleter.DeleteListener callback;
	private String guid;
	/**
	 * Fixed for the adapter's life: it hides delete buttons and makes onMove refuse.
	 */
	private boolean editable;

	VideoClipAdapter(String cheerGuid, Context context, boolean editable, VideoClipListener listener) {
		this.listener = listener;
		this.context = context;
		this.callback = this;
		this.guid = cheerGuid;
		this.editable = editable;
	}

	@Override
	public VideoClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v = inflater.inflate(R.layout.item_videoclip, parent, false);
		return new VideoClipViewHolder(v);
	}

	@Override
	public void onBindViewHolder(VideoClipViewHolder holder, int position) {
		VideoClip clip = clips.get(position);
		holder.bindClip(clip);
	}

	@Override
	public int getItemCount() {
		return clips.size();
	}

	public void loadClips() {
		// Replaces the list with a fresh query and redraws every row.
		this.clips = VideoClip.listByCheerGuid(guid);
		notifyDataSetChanged();
	}

	/**
	 * Writes each clip's list position as its order in one Realm transaction, looking up the
	 * stored object by id; for [c, a, b] this gives c=0, a=1, b=2.
	 */
	private void saveOrder() {
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		for (int i = 0; i < clips.size(); i++) {
			VideoClip clip = clips.get(i);
			VideoClip storedClip = VideoClip.findById(clip.getClipId());
			storedClip.setOrder(i);
		}
		realm.commitTransaction();
		realm.close();
	}

	@Override
	public boolean onMove(int fromPosition, int toPosition) {

		if (!editable) {
			return false;
		}

		// Adjacent swaps shift the rows in between, so moving 0 to 2 in [a, b, c] gives [b, c, a].
		if (fromPosition < toPosition) {
			for (int i = fromPosition; i < toPosition; i++) {
				Collections.swap(clips, i, i + 1);
			}
		} else {
			for (int i = fromPosition; i > toPosition; i--) {
				Collections.swap(clips, i, i - 1);
			}
		}

		// The order is saved on every move step, and the player then rebuilds its play list.
		saveOrder();
		notifyItemMoved(fromPosition, toPosition);
		listener.onVideosChanged();

		return true;
	}

	@Override
	public void onSwiped(final int position) {
		// A swiped clip asks for the same confirmation as its delete button; cancelling puts the
		// row back.
		final VideoClip clip = clips.get(position);
		DialogHelper.showConfirmDialogCancelable(context, context.getString(R.string.dialog_warning),
				context.getString(R.string.main_cheer_dialog_delete_video_clip), context.getString(R.string.delete),
				context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogHelper.showProgressDialog(context, context.getString(R.string.delete));
						new VideoClipDeleter(callback).delete(clip.getClipId());
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						notifyItemChanged(position);
					}
				}, false);
	}

	@Override
	public void onDeleted() {
		DialogHelper.dismissProgressDialog();
		loadClips();
		saveOrder();
		listener.onVideosLoaded();
	}

	@Override
	public void onError(String errorMessage) {
		DialogHelper.dismissProgressDialog();
		DialogHelper.showErrorDialog(context, errorMessage);
	}

	class VideoClipViewHolder extends RecyclerView.ViewHolder implements MediaCache.DownloadListener {

		private ImageView thumbnail;
		private TextView userName;
		private CardView deleteButton;
		private ImageView warningIcon;
		private String thumbnailUrl;

		VideoClipViewHolder(View itemView) {
			super(itemView);

			thumbnail = itemView.findViewById(R.id.video_cheer_fragment_cell_image);
			userName = itemView.findViewById(R.id.video_cheer_fragment_cell_user);
			deleteButton = itemView.findViewById(R.id.video_cheer_fragment_cell_deleteBtn);
			warningIcon = itemView.findViewById(R.id.video_cheer_fragment_cell_warning);
		}

		private void bindClip(final VideoClip clip) {

			// Buttons are only hidden, never shown again, which holds because editable never
			// changes.
			if (!editable) {
				deleteButton.setVisibility(View.GONE);
			}

			// Errored clips are tinted with the error colour at alpha 150 of 255 and show a
			// warning icon; the else branch clears both because row views are reused.
			if (clip.isErrored()) {
				int errorColor = ResourcesCompat.getColor(context.getResources(), R.color.videoClipHasError, null);
				thumbnail.setColorFilter(android.support.v4.graphics.ColorUtils.setAlphaComponent(errorColor, 150));
				warningIcon.setVisibility(View.VISIBLE);
			} else {
				thumbnail.clearColorFilter();
				warningIcon.setVisibility(View.GONE);
			}

			// Remembered so a late download for a clip this row showed earlier is ignored in
			// onSuccess.
			thumbnailUrl = clip.getThumbnail();
			MediaCache.getInstance().requestFile(thumbnailUrl, this);

			// A clip with no user shows no name, so a reused view drops the previous one.
			if (clip.getAppUser() != null) {
				userName.setText(clip.getAppUser().getUsername());
			} else {
				userName.setText("");
			}

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The position is read at click time, so it follows reorders; it indexes the
					// full list, errored clips included.
					listener.onClipSelected(getAdapterPosition());
				}
			});

			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String title = context.getString(R.string.dialog_warning);
					String message = context.getString(R.string.main_cheer_dialog_delete_video_clip);
					String ok = context.getString(R.string.delete);
					String cancel = context.getString(R.string.dialog_cancel);

					DialogHelper.showConfirmDialog(context, title, message, ok, cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogHelper.showProgressDialog(context, context.getString(R.string.delete));

							new VideoClipDeleter(callback).delete(clip.getClipId());
						}
					}, null);
				}
			});
		}

		@Override
		public void onSuccess(String key, Uri file) {
			// The key check drops thumbnails that arrive after the row was rebound to another
			// clip.
			if (thumbnailUrl.equals(key)) {
				thumbnail.setImageURI(file);
			}
		}

		@Override
		public void onFailure(String key) {
		}
	}

	public interface VideoClipListener {
		void onVideosChanged();
		void onClipSelected(int index);
		void onVideosLoaded();
	}
}
