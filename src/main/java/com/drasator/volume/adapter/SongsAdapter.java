/*
 * Lists audio files in a RecyclerView, sorting the given list by name, ignoring case, once at
 * construction. Each bound row shows the title, a thumbnail and, when a duration is known, the
 * duration and file size. On Android 10 and above the thumbnail comes from the media store by the
 * song's id; below that it comes from the art of the file at the song's path, or from its cover
 * path. Taps on a row go to the listener with the row's current adapter position.
 */
package com.drasator.volume.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drasator.volume.R;
import com.drasator.volume.app.MainApplication;
import com.drasator.volume.model.AudioFile;
import com.drasator.volume.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Sorted in place by the constructor, so the caller's list takes the same order, and the
     * positions given to the listener index into it.
     */
    private List<AudioFile> songsList;
    /**
     * May be null, in which case row taps are ignored.
     */
    private RecyclerViewClickListener listener;

    public interface RecyclerViewClickListener {
        void onViewClicked(View view, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView title, duration, size;
        private RelativeLayout songs_base;
        private LinearLayout ll;

        MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.songs_iv);
            title = view.findViewById(R.id.songs_title);
            size = view.findViewById(R.id.songs_size);
            duration = view.findViewById(R.id.songs_duration);
            songs_base = view.findViewById(R.id.songs_base);
            ll = view.findViewById(R.id.ll);
            // The position is read when the tap happens rather than at bind time, so it follows
            // later moves; RecyclerView reports NO_POSITION (-1) while a row is pending removal.
            songs_base.setOnClickListener(view1 -> {
                if (listener != null) {
                    listener.onViewClicked(view1, getAdapterPosition());
                }
            });
        }
    }

    public SongsAdapter(Context mContext, List<AudioFile> songsList, RecyclerViewClickListener listener) {
        this.mContext = mContext;
        this.songsList = songsList;
        try {
            // Orders names so that, for example, "beta" comes after "Alpha"; any failure, such as
            // from a null name, is only logged and the list is used as it stands.
            Collections.sort(songsList, (audioFile, t1) -> audioFile.getName().compareToIgnoreCase(t1.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_songs, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.songs_base.setVisibility(View.VISIBLE);
        AudioFile song = songsList.get(position);
        if (song.getName() != null)
            holder.title.setText(song.getName());

        // ContentResolver.loadThumbnail exists only from API 29 (Android Q).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Builds a content URI from the media store id, for example id 42 gives the external
            // audio URI ending in "/42".
            Uri musicUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId());
            Bitmap thumbNail;
            try {
                // Loads a 120 by 120 thumbnail on the calling thread during binding.
                thumbNail = mContext.getContentResolver().loadThumbnail(musicUri, new Size(120, 120), null);
                holder.imageView.setImageBitmap(thumbNail);
            } catch (IOException e) {
                // A song without a thumbnail, or one that fails to load, gets the generic music
                // icon.
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_library_music));
                e.printStackTrace();
            }
        } else {
            String uri = null;
            if (song.getPath() != null) {
                // A file path takes priority; the cover path is used only when no path is set.
                uri = AppUtils.getArtUriFromMusicFile(mContext, song.getPath());
            } else {
                uri = song.getCoverPath();
            }
            // Both a missing and an empty URI fall back to the generic music icon.
            if (uri == null || uri.equals("")) {
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_library_music));
            } else {
                holder.imageView.setImageURI(Uri.parse(uri));
            }
        }

        // The duration and size row is only filled when the duration is non-zero, and hidden
        // otherwise, since a recycled row may still show it. The size is the file's own.
        if (song.getDuration() != 0) {
            holder.ll.setVisibility(View.VISIBLE);
            // For example, 185000 ms is shown as "Duration: 03:05".
            holder.duration.setText("Duration: " + MainApplication.formatDuration(mContext, song.getDuration()));
            // The size is the length in bytes of the file at the song's path, formatted in KB, MB
            // or GB.
            holder.size.setText("Size: " + MainApplication.formatSize(mContext, new File(song.getPath()).length()));
        } else {
            holder.ll.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return songsList.size();
    }
}
