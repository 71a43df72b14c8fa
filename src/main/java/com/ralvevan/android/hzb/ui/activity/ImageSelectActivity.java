/*
 * Lets the user pick local photos, in single or multiple selection mode, and returns them as image
 * strings in the result intent. onPreCreate restores the selection and album from the launch
 * intent or from saved state. onCreate builds the image grid, a horizontal strip of chosen images
 * and the confirm button, and onResume starts a LoadImagesTask for the current album or for all
 * albums. ImageAlbumSelectFragment is shown in onReady and reports the chosen album through
 * onAlbumSet. Grid taps arrive at onItemStateChanged, which either finishes at once or updates
 * selectedImages, the strip and the confirm button.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.task.async.BaseAsyncTask;
import com.ralvevan.android.hzb.image.Album;
import com.ralvevan.android.hzb.image.LocalImage;
import com.ralvevan.android.hzb.ui.adapter.ImageSelectAdapter;
import com.ralvevan.android.hzb.ui.adapter.SelectedImageAdapter;
import com.ralvevan.android.hzb.ui.album.ImageAlbumSelectFragment;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectActivity extends BaseActivity implements ImageAlbumSelectFragment.ImageAlbumCallbacks {

    public static final String KEY_ALBUM_ID = "key.album.id";
    public static final String KEY_SELECTED_IMAGES = "key.selected.images";

    private static final String ALBUM_FRAGMENT_TAG = "fragment.image.select.album";

    private ImageAlbumSelectFragment albumFragment;

    /**
     * Read from the flag extra. In single mode the first tap finishes the activity and the
     * selected strip is hidden.
     */
    private boolean       singleSelection = false;
    private LinearLayout  imageListContainer;
    private GridView      imageGrid;
    private ImageSelectAdapter imageGridAdapter;

    private TextView confirmButton;
    RecyclerView selectedList;
    SelectedImageAdapter selectedAdapter;

    private LoadImagesTask loadTask;
    /**
     * null means all photos. onSaveInstanceState stores that case as bucket id 0.
     */
    private Album          selectedAlbum;

    /**
     * Kept in the order the images were picked. It is given to SelectedImageAdapter, saved on
     * recreation and returned as image strings.
     */
    private List<LocalImage> selectedImages;

    /**
     * Guards the grid adapter's item swap in onImagesLoaded.
     */
    private final Object lock = new Object();
    private Runnable scrollToEndTask = new ScrollToEndTask(this);

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
        super.onPreCreate(savedInstanceState);

        Intent intent = getIntent();
        singleSelection = intent.getBooleanExtra("hzb.activity.extra.flag", false);

        ArrayList<String> selectedImageStrings = null;
        // A fresh start takes preselected images from the intent. A recreation takes both the
        // images and the album from saved state, so edits made before recreation are kept instead
        // of the intent's list.
        if (savedInstanceState == null) {
            selectedImageStrings = intent.getStringArrayListExtra("hzb.activity.extra.image-list");
        } else {
            selectedImageStrings = savedInstanceState.getStringArrayList(KEY_SELECTED_IMAGES);
            long albumId = savedInstanceState.getLong(KEY_ALBUM_ID);
            // 0 stands for all photos, not for the default album.
            selectedAlbum = albumId > 0 ? Album.getAlbumById(this, albumId) : null;
        }
        selectedImages = LocalImage.parseImageStrings(selectedImageStrings);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_image_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets back the album list it had.
        albumFragment = (ImageAlbumSelectFragment) getSupportFragmentManager().findFragmentByTag(ALBUM_FRAGMENT_TAG);

        imageListContainer = (LinearLayout) findViewById(R.id.ll_select_images);
        imageGrid = (GridView) findViewById(R.id.image_select_grid);
        imageGridAdapter = new ImageSelectAdapter(this);
        imageGrid.setAdapter(imageGridAdapter);

        selectedList = (RecyclerView) findViewById(R.id.image_select_selected_list);
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        llManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedList.setLayoutManager(llManager);
        selectedAdapter = new SelectedImageAdapter(ImageSelectActivity.this, selectedImages);
        selectedList.setAdapter(selectedAdapter);

        confirmButton = (TextView) findViewById(R.id.image_select_button);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        // Called right away so the count and enabled state match any preselected images.
        refreshConfirmButton();

        if (singleSelection) {
            findViewById(R.id.image_select_selected_list_container).setVisibility(View.GONE);
        }
    }

    /**
     * The grid is reloaded on every resume: for selectedAlbum, or for every album found by
     * Album.loadImageAlbums when it is null.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (selectedAlbum != null) {
            titleBar.setCenterText(selectedAlbum.name);
            loadImagesOfAlbum(selectedAlbum);
        }
        else {
            titleBar.setCenterText("所有照片");

            loadImagesForAlbums(Album.loadImageAlbums(getApplicationContext()));
        }
    }

    /**
     * Cancels any running load, then collects every album's bucket id for a new task. With no
     * albums it returns before execute, and the grid keeps its previous items.
     */
    private void loadImagesForAlbums(List<Album> albums) {
        if (loadTask != null) {
            loadTask.cancel();
        }

        imageListContainer.setVisibility(View.VISIBLE);
        loadTask = new LoadImagesTask();

        List<Long> buckets = new ArrayList<Long>();
        if (albums == null || albums.size() == 0) return;
        for (Album album : albums)
        {
            buckets.add(album.bucketId);
        }

        // The list is wrapped in an array to fit the task's varargs parameter; queryImages reads
        // only element 0.
        loadTask.execute(new List[]{buckets});
    }

    /**
     * Shows a loading dialog tied to this task, queries images off the main thread and hands the
     * result to the grid adapter.
     */
    private class LoadImagesTask extends BaseAsyncTask
    {

        @Override
        protected Object doInBackground(Object[] params) {
            return queryImages((List<Long>[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onImagesLoaded((List<LocalImage>)result);
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog(R.string.image_select_loading, this, false);
        }

        /**
         * Throws when no bucket list is passed. Otherwise it loads images for the first list's
         * bucket ids; loadImagesOfAlbum sends bucket 0 when no album is given.
         */
        protected List<LocalImage> queryImages(List<Long>... albums)
        {
            if (albums == null || albums.length <= 0)
            {
                throw new IllegalArgumentException();
            }

            return LocalImage.getImagesFromAlbum(ImageSelectActivity.this, albums[0]);
        }

        /**
         * A result that arrives after cancellation is dropped. The progress dialog is closed in
         * both cases.
         */
        protected void onImagesLoaded(List<LocalImage> images)
        {
            if (isCancelled())
            {
                closeProgress();
                return;
            }

            synchronized (lock)
            {
                imageGridAdapter.setItems(images);
                imageGridAdapter.notifyDataSetChanged();
            }
            closeProgress();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            closeProgress();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the album's bucket id, or 0 for all photos, which onPreCreate maps back to a null
        // album.
        outState.putLong(KEY_ALBUM_ID, selectedAlbum != null ? selectedAlbum.bucketId : 0);
        outState.putStringArrayList(KEY_SELECTED_IMAGES, LocalImage.buildImageStrings(selectedImages));
    }

    @Override
    protected void onReady() {
        // The album list is shown once the base activity reports it is ready.
        showAlbumFragment();
    }

    /**
     * Reuses the fragment found by tag in onCreate, or creates one. It shows the fragment if
     * already added, or adds it under ALBUM_FRAGMENT_TAG so a recreated activity finds it again.
     */
    private void showAlbumFragment() {
        if (albumFragment == null) {
            albumFragment = new ImageAlbumSelectFragment();
        }

        if (albumFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().show(albumFragment).commit();
        }
        else {
            getSupportFragmentManager().beginTransaction().add(R.id.album_container, albumFragment, ALBUM_FRAGMENT_TAG).commit();
        }
    }

    private void hideAlbumFragment() {
        getSupportFragmentManager().beginTransaction().hide(albumFragment).commit();
    }

    /**
     * Works like loadImagesForAlbums but for one bucket; a null album sends bucket 0.
     */
    private void loadImagesOfAlbum(Album album) {
        if (loadTask != null) {
            loadTask.cancel();
        }

        imageListContainer.setVisibility(View.VISIBLE);
        loadTask = new LoadImagesTask();

        List<Long> buckets = new ArrayList<Long>();
        if (album != null)
        {
            buckets.add(album.bucketId);
        }
        else
        {
            buckets.add(0L);
        }

        loadTask.execute(new List[]{buckets});
    }

    /**
     * For multiple selection only: returns every selected image as image strings with RESULT_OK
     * and finishes. In single mode it throws.
     */
    final void finishWithSelection() {
        if (singleSelection) {
            throw new RuntimeException("Call done(image) when single selection.");
        }

        Intent intent = new Intent();
        intent.putExtra("hzb.activity.extra.image-list", LocalImage.buildImageStrings(selectedImages));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * For single selection only: wraps the tapped image in a one-element list, so the result uses
     * the same extra and format as multiple selection.
     */
    private void finishWithSingleImage(LocalImage item) {
        if (!singleSelection) {
            throw new RuntimeException("Call done() when multiple selection.");
        }

        Intent intent = new Intent();
        List<LocalImage> images = new ArrayList<LocalImage>(1);
        images.add(item);
        intent.putExtra("hzb.activity.extra.image-list", LocalImage.buildImageStrings(images));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public Album getCurrentAlbum() {
        return selectedAlbum;
    }

    @Override
    public void onAlbumSet(Album album) {
        hideAlbumFragment();
        selectedAlbum = album;
        titleBar.setCenterText(album.name);
        titleBar.setRightText("相册");
        loadImagesOfAlbum(album);
    }

    @Override
    public void onCancelAlbumSelection() {
        hideAlbumFragment();
    }

    private void refreshConfirmButton() {
        // The first line shows the count over maxImageCount; with 3 picked and maxImageCount 5 it
        // reads 3/5. The button stays disabled while nothing is picked.
        confirmButton.setText(selectedImages.size() + "/"+ maxImageCount + "\n" + getString(R.string.common_ok));
        confirmButton.setEnabled(selectedImages.size() > 0);
    }

    /**
     * In single mode any tap returns that image. Otherwise indexOf decides the toggle. A new image
     * is refused with a toast once the count equals maxImageCount; else it is appended, and the
     * strip's scroll task is posted 100 ms later. An already selected image is removed at its
     * index. The grid cell's holder comes from the tapped view's tag or, when the view is null,
     * from the image id. It is refreshed only if found.
     */
    public void onItemStateChanged(LocalImage img, @android.support.annotation.Nullable View view) {
        if (singleSelection) {
            finishWithSingleImage(img);
        } else {
            int index = selectedImages.indexOf(img);
            if (index == -1) {
                if (selectedImages.size() == maxImageCount) {
                    showToast(getString(R.string.image_select_more_than_nine), Toast.LENGTH_LONG);
                    return;
                }
                selectedImages.add(img);
                selectedAdapter.notifyItemInserted(selectedImages.size() - 1);
                Hzb.mainHandler.postDelayed(scrollToEndTask, 100);
            } else {
                selectedImages.remove(img);
                selectedAdapter.notifyItemRemoved(index);
            }

            ImageSelectAdapter.ImageGridHolder holder = null;
            if (view != null) {
                holder = (ImageSelectAdapter.ImageGridHolder) view.getTag();
            } else {
                holder = imageGridAdapter.getHolderByImageId(img.id);
            }

            if (holder != null) {
                holder.updateCheckStatus(img);
            }

            refreshConfirmButton();
        }
    }

    /**
     * Returns the field itself, so callers see and share the live selection list.
     */
    public List<LocalImage> getSelected() {
        return selectedImages;
    }
}
