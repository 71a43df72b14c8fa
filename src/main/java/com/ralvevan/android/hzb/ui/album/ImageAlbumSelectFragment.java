/*
 * Lets the user pick one image album from a list and reports the choice to the host activity
 * through ImageAlbumCallbacks, which onAttach requires the activity to implement. Each onResume
 * starts an AlbumLoadTask that loads albums in the background, stores them in the albums field and
 * pushes them into the adapter. The list is saved to the instance-state bundle and read back in
 * onViewStateRestored, so a cached list can be shown while a reload runs. Tapping a row reports
 * the album; the title bar's left button reports cancellation.
 */
package com.ralvevan.android.hzb.ui.album;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.image.Album;
import com.ralvevan.android.hzb.task.async.BaseAsyncTask;
import com.ralvevan.android.hzb.ui.adapter.ItemListAdapter;
import com.ralvevan.android.hzb.ui.widget.TitleBar;

import java.io.Serializable;
import java.util.List;

public class ImageAlbumSelectFragment extends BaseFragment implements TitleBar.OnTitleBarClickListener {
    /**
     * Bundle key under which the album list survives recreation of the fragment.
     */
    private static final String KEY_ALBUMS = "key.all.albums";
    private ImageAlbumCallbacks callbacks;

    private TitleBar titleBar;
    private ListView listView;

    private AlbumAdapter adapter;
    /**
     * Null until the first load finishes or a saved state restores it; whether it is empty decides
     * if the loading dialog is shown.
     */
    private List<Album> albums;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, so every later use of callbacks can rely on the host implementing
        // the interface.
        if (!(activity instanceof ImageAlbumCallbacks)) {
            throw new RuntimeException("Activity must implement callback: ImageAlbumCallbacks");
        }
        this.callbacks = (ImageAlbumCallbacks) activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires the List returned by Album.loadImageAlbums to be Serializable; a null
        // list is stored as null.
        outState.putSerializable(KEY_ALBUMS, (Serializable) albums);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before the superclass call, so the list is in place before onResume starts
            // the reload and checks whether it is empty.
            albums = (List<Album>) savedInstanceState.getSerializable(KEY_ALBUMS);
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate with the fragment's themed inflater instead of the passed one
        View view = createThemeInflater().inflate(R.layout.fragment_image_select_album, container, false);

        titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        titleBar.setTitleBarOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.album_list);
        // The adapter starts with whatever albums holds at this moment, possibly null;
        // AlbumLoadTask replaces the items once loading ends.
        listView.setAdapter(adapter = new AlbumAdapter());

        return view;
    }

    @Override
    public boolean onClick(TitleBar.TitleBarSide side) {
        // Only the left button is handled: it reports cancellation and returns true to mark the
        // click consumed; every other side returns false.
        if (side == TitleBar.TitleBarSide.LEFT) {
            if (callbacks != null) {
                callbacks.onCancelAlbumSelection();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        (new AlbumLoadTask()).execute(new Void[0]);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // transit and nextAnim are ignored: entering always slides in from the bottom, and leaving
        // always slides out to the bottom.
        return AnimationUtils.loadAnimation(
                getActivity(),
                enter ? R.anim.abc_slide_in_bottom : R.anim.abc_slide_out_bottom);
    }

    private class AlbumAdapter extends ItemListAdapter<Album> {

        public AlbumAdapter() {
            super(ImageAlbumSelectFragment.this.getBaseActivity());
            setItems(ImageAlbumSelectFragment.this.albums);
        }

        @Override
        protected ItemHolder createViewHolder(int viewType) {
            return new AlbumItemHolder(viewType);
        }

        @Override
        protected boolean onItemClick(int viewType, Album album, int position, View view) {
            // Returning true marks the row click as handled, even when callbacks is null and
            // nothing is reported.
            if (callbacks != null) {
                callbacks.onAlbumSet(album);
            }
            return true;
        }

        private class AlbumItemHolder extends ItemHolder {
            ImageView coverView;
            TextView nameView;

            protected AlbumItemHolder(int viewType) {
                super(viewType);
            }

            @Override
            @NonNull
            public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
                View view = inflater.inflate(R.layout.fragment_image_select_album_item, parent, false);
                coverView = (ImageView) view.findViewById(R.id.album_cover);
                nameView = (TextView) view.findViewById(R.id.album_name);
                return view;
            }

            @Override
            public void onBindItem(@NonNull Album album) {
                // The cover is loaded through the adapter's image loader, using the album's
                // coverId and the adapter's shared loadOptions.
                AlbumAdapter.this.getImageLoader().display(coverView, album.coverId, AlbumAdapter.this.loadOptions);
                // An album named "Camera" with count 12 shows "Camera (12) ", including the
                // trailing space.
                nameView.setText(album.name + " (" + album.count + ") ");
            }
        }
    }

    private class AlbumLoadTask extends BaseAsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            return loadAlbums((Void[]) params);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            onAlbumsLoaded((List<Album>) result);
        }

        @Override
        protected void onPreExecute() {
            // The blocking dialog appears only when no albums are cached; a reload over an
            // existing list runs without it.
            if (albums == null || albums.size() <= 0) {
                ImageAlbumSelectFragment.this.showLoadingDialog(R.string.image_select_album_loading, this, false);
            }
        }

        protected List<Album> loadAlbums(Void... params) {
            return Album.loadImageAlbums(getActivity());
        }

        /**
         * After the background load, stores the new list in the fragment and in the adapter,
         * redraws the list, then closes the dialog that onPreExecute may have opened.
         */
        protected void onAlbumsLoaded(List<Album> albums) {
            ImageAlbumSelectFragment.this.albums = albums;
            adapter.setItems(ImageAlbumSelectFragment.this.albums);
            adapter.notifyDataSetChanged();

            ImageAlbumSelectFragment.this.closeProgress();
        }

        @Override
        protected void onCancelled() {
            // Closes the progress dialog when the task is cancelled, so it does not stay on
            // screen.
            ImageAlbumSelectFragment.this.closeProgress();
        }
    }

    public interface ImageAlbumCallbacks {
        void onAlbumSet(Album album);
        void onCancelAlbumSelection();

        Album getCurrentAlbum();
    }
}
