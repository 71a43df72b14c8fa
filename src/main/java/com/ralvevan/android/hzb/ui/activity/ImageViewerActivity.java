/*
 * Shows a list of images in a swipeable full-screen pager, hosted by an activity that reads the
 * list, the start position and the local and delete flags from its launch extras and hands them to
 * a fragment. The fragment parses the strings into local or remote image requests, builds one
 * zoomable view per page, and keeps a "n/total" counter in the title bar. Tapping an image slides
 * the title bar in or out. The bar's right button either deletes the current image after a confirm
 * dialog or downloads a remote one to the gallery. Deletions rewrite the fragment arguments, and
 * on back a local viewer returns the remaining list as its result.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.image.ImageLoader;
import com.ralvevan.android.hzb.image.ImageRequest;
import com.ralvevan.android.hzb.image.LocalImage;
import com.ralvevan.android.hzb.image.RemoteImage;
import com.ralvevan.android.hzb.task.ImageDownloadTask;
import com.ralvevan.android.hzb.request.ResultCallback;
import com.ralvevan.android.hzb.ui.album.BaseFragment;
import com.ralvevan.android.hzb.ui.widget.BaseTitleBar;
import com.ralvevan.android.hzb.ui.widget.TitleBar;
import com.ralvevan.android.hzb.ui.widget.ZoomImageView;
import com.ralvevan.android.hzb.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerActivity extends BaseActivity {

    /**
     * Set in onCreate. After a restore it is replaced by the fragment the fragment manager already
     * holds, so onBackPressed reads the list that fragment really shows.
     */
    private ImageViewerFragment fragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_image_viewer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        // The flag decides whether the strings are parsed as local or remote images, so a launch
        // without it fails at once.
        if (!extras.containsKey("hzb.activity.extra.flag")) {
            throw new IllegalArgumentException("EXTRA_FLAG must be set when launching ImageViewerActivity to indicate");
        }

        final boolean isLocal = extras.getBoolean("hzb.activity.extra.flag");
        // A missing can-delete extra reads as false. The title bar then offers save for remote
        // images and nothing for local ones.
        final boolean canDelete = extras.getBoolean("hzb.activity.extra.can.delete");
        fragment = ImageViewerFragment.newInstance(
                extras.getStringArrayList("hzb.activity.extra.image-list"),
                extras.getInt("hzb.activity.extra.position", 0),
                isLocal,
                canDelete
        );
        // Only a fresh start adds the fragment. On recreation the earlier fragment is looked up in
        // the container instead of adding a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.image_viewer_container, fragment).commit();
        } else {
            fragment = (ImageViewerFragment) getSupportFragmentManager().findFragmentById(R.id.image_viewer_container);
        }
    }

    @Override
    public void onBackPressed() {
        // Only a local viewer reports back: the caller gets, with RESULT_OK, the images left after
        // any deletions, rebuilt as strings.
        if (fragment.isLocal) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("hzb.activity.extra.image-list",
                    ImageRequest.buildStrings(fragment.images));
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    public static class ImageViewerFragment extends BaseFragment implements View.OnClickListener {

        public static final String ARG_IMAGES = "image-viewer-images";
        public static final String ARG_POSITION = "image-viewer-position";
        public static final String ARG_IS_LOCAL = "image-viewer-is-local";
        public static final String ARG_CAN_DELETE = "image-viewer-can-delete";

        private Animation titleBarInAnim, titleBarOutAnim;
        private ViewPager viewPager;

        /**
         * True while the title bar is shown. It turns true only when the slide-in animation ends
         * and false when the slide-out ends, so a tap during an animation still sees the old
         * state.
         */
        boolean controlsVisible = true;

        private List<? extends ImageRequest> images;
        ImagePagerAdapter adapter;
        boolean isLocal;
        boolean canDelete;
        TitleBar titleBar;
        private ImageLoader imageLoader = new ImageLoader(R.drawable.image_view_place_holder);
        private ImageDownloadTask downloadTask;
        /**
         * Set in onAttach. When the host is not an ImageViewerActivity, the slide-out still hides
         * the bar but leaves controlsVisible true, so later taps keep choosing hideControls.
         */
        boolean attachedToViewer;

        /**
         * The list, the position, the local flag and canDelete go into the arguments bundle, so a
         * fragment the system recreates from it keeps them.
         */
        public static ImageViewerFragment newInstance(ArrayList<String> imagesUrls, int position, boolean isLocal, boolean canDelete) {
            final Bundle bundle = new Bundle();
            bundle.putStringArrayList(ARG_IMAGES, imagesUrls);
            bundle.putInt(ARG_POSITION, position);
            bundle.putBoolean(ARG_IS_LOCAL, isLocal);
            bundle.putBoolean(ARG_CAN_DELETE, canDelete);
            ImageViewerFragment fragment = new ImageViewerFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            attachedToViewer = activity instanceof ImageViewerActivity;
        }

        public void onBack() {
            getActivity().onBackPressed();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final Bundle arguments = getArguments();
            // Arguments come from newInstance. Without them, or without the local flag, the
            // fragment cannot tell how to parse the list.
            if (arguments == null) {
                throw new IllegalArgumentException("ARG_IS_LOCAL must be set when initializing ImageViewerFragment to indicate");
            }
            if (!arguments.containsKey(ARG_IS_LOCAL)) {
                throw new IllegalArgumentException("ARG_IS_LOCAL must be set when initializing ImageViewerFragment to indicate");
            }
            int position = arguments.getInt(ARG_POSITION, 0);
            isLocal = arguments.getBoolean(ARG_IS_LOCAL);
            canDelete = arguments.getBoolean(ARG_CAN_DELETE);
            final ArrayList<String> imagesUrls = arguments.getStringArrayList(ARG_IMAGES);
            // The same strings become LocalImage or RemoteImage requests depending on the flag.
            // The pager, the counter and deletion all read this one list.
            images = isLocal ? LocalImage.parseImageStrings(imagesUrls) : RemoteImage.parseImageStrings(imagesUrls);

            //layout
            LayoutInflater viewInflater = createThemeInflater();
            View view = viewInflater.inflate(R.layout.fragment_image_viewer, container, false);

            //title bar
            titleBar = (TitleBar) view.findViewById(R.id.title_bar);
            titleBar.setTitleBarOnClickListener(new BaseTitleBar.TitleBarOnClickListener() {
                @Override
                public void onLeftButtonClick(View v) {
                    onBack();
                }

                @Override
                public void onRightButtonClick(View v) {
                    // Delete wins over save: a deletable viewer never offers save. A local viewer
                    // that cannot delete has no right text and its right button does nothing.
                    if (canDelete) {
                        showDeleteConfirm();
                    } else if (!isLocal) {
                        saveCurrentImage();
                    }
                }
            });
            if (canDelete) {
                titleBar.setRightText(R.string.common_delete);
            } else if (!isLocal) {
                titleBar.setRightText(R.string.common_save);
            }

            //viewpager
            viewPager = (ViewPager) view.findViewById(R.id.image_view_pager);
            adapter = new ImagePagerAdapter();
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Every page change rewrites the counter.
                    showPageIndicator(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            viewPager.setCurrentItem(position);
            // The counter is written here for the starting position too, so it is right before any
            // page change is reported.
            showPageIndicator(position);

            //animations
            titleBarInAnim = AnimationUtils.loadAnimation(getHostContext(), R.anim.title_bar_top_in);
            titleBarOutAnim = AnimationUtils.loadAnimation(getHostContext(), R.anim.title_bar_top_out);
            titleBarInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    controlsVisible = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            titleBarOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (attachedToViewer) {
                        controlsVisible = false;
                    }
                    // INVISIBLE keeps the bar's layout space, so the pager does not move when the
                    // bar hides.
                    titleBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            return view;
        }

        final void showDeleteConfirm() {
            // Only the positive button acts; cancel leaves the image in place.
            getBaseActivity().showInfoDialog(getString(R.string.image_viewer_delete_title),
                    getString(R.string.image_viewer_delete_message),
                    getString(R.string.common_ok),
                    getString(R.string.common_cancel),
                    null,
                    new IDialogOperation() {
                        @Override
                        public void onPositiveClick() {
                            deleteCurrentImage();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }
            );
        }

        private void showPageIndicator(int position) {
            // The counter is 1-based: position 2 in a list of 5 gives "3/5".
            titleBar.setCenterText(String.valueOf(position + 1) + "/" + String.valueOf(adapter.getCount()));
        }

        final void deleteCurrentImage() {
            int position = viewPager.getCurrentItem();
            // removeItemAt shrinks images, so the size check below sees the list after the
            // removal.
            adapter.removeItemAt(position);
            if (images.size() <= 0) {
                // When the last image goes, the viewer closes through onBack; a local viewer then
                // returns an empty list.
                onBack();
            } else {
                // The pager steps back one image, or stays at 0: deleting index 3 of 5 shows index
                // 2, and deleting index 0 shows the new first image.
                position = position > 0 ? position - 1 : 0;
                showPageIndicator(position);
                viewPager.setCurrentItem(position, true);
            }
        }

        final void saveCurrentImage() {
            int position = viewPager.getCurrentItem();
            ImageRequest request = images.get(position);
            // Only remote requests are downloaded, and the URL saved is the request's getUrl(0).
            if (request != null && request instanceof RemoteImage) {
                // The task is kept in a field because SaveImageCallback reads it for the progress
                // dialog and for the saved file path.
                downloadTask = new ImageDownloadTask(((RemoteImage) request).getUrl(0), new SaveImageCallback());
                downloadTask.execute();
            }
        }

        @Override
        public void onClick(View v) {
            // A tap on any page toggles the title bar.
            if (!controlsVisible) {
                showControls();
            } else {
                hideControls();
            }
        }

        /**
         * 显示标题栏
         */
        private void showControls() {
            if (!controlsVisible) {
                titleBar.setVisibility(View.VISIBLE);
                titleBar.startAnimation(titleBarInAnim);
            }
        }

        /**
         * 隐藏标题栏
         */
        private void hideControls() {
            if (controlsVisible) {
                titleBar.startAnimation(titleBarOutAnim);
            }
        }

        /**
         * Drives the progress dialog for the download started by saveCurrentImage. Success,
         * failure and cancel each close it.
         */
        private class SaveImageCallback extends ResultCallback<Void> {
            @Override
            public void onStart() {
                showProgressDialog(R.string.image_viewer_saving_message, downloadTask, true);
            }

            @Override
            public void onSuccess(Void result) {
                closeProgress();
                // On success the path the task wrote to is shown in a toast and then added to the
                // gallery.
                String imagePath = downloadTask.getDownloadingPath();
                showToast(getString(R.string.image_viewer_saved_format, imagePath), Toast.LENGTH_LONG);
                MediaUtils.addPhotoToGallery(getHostContext(), imagePath);
            }

            @Override
            public void onFailure(int errorCode, ApiException exception, String msg) {
                closeProgress();
                handleException(errorCode, exception);
            }

            @Override
            public void onCancelled() {
                closeProgress();
            }

            @Override
            public void onLoading(long count, long current, boolean done) {
                // Passed as (current, count), the reverse of this callback's (count, current)
                // order.
                updateProgress(current, count);
            }
        }

        class ImagePagerAdapter extends PagerAdapter {

            /**
             * Index and item of the last removal, read by getItemPosition; -1 means nothing has
             * been removed yet.
             */
            private int removedIndex = -1;
            private ImageRequest removedItem = null;

            private ImagePagerAdapter() {
            }

            /**
             * Remembers the removed index and item for the getItemPosition pass that
             * notifyDataSetChanged triggers. The arguments keep the images left, so a fragment
             * recreated from them does not bring the removed one back.
             */
            public void removeItemAt(int pos) {
                removedIndex = pos;
                removedItem = images.remove(pos);
                getArguments().putStringArrayList(ARG_IMAGES, ImageRequest.buildStrings(images));
                notifyDataSetChanged();
            }

            @Override
            public int getItemPosition(Object object) {
                // Each page view carries its request as tag, set in instantiateItem, so it can be
                // matched to its place in images.
                if (object instanceof View) {
                    ImageRequest imageUrl = (ImageRequest) ((View) object).getTag();
                    if (imageUrl != null) {
                        // Compared by identity. The removed view is reported once, and then
                        // removedItem is cleared.
                        if (imageUrl == removedItem) {
                            removedItem = null;
                            return POSITION_NONE;
                        } else {
                            int index = images.indexOf(imageUrl);
                            // Views at or after the removed index report their new index; earlier
                            // ones stay. Example: images A, B, C with B removed at 1. B's view
                            // gets POSITION_NONE, C's view gets indexOf 1, and A's index 0 is
                            // below 1, so it stays unchanged.
                            return removedIndex >= 0 && index >= removedIndex ? index : POSITION_UNCHANGED;
                        }
                    }
                }
                return POSITION_UNCHANGED;
            }

            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public View instantiateItem(ViewGroup container, int position) {
                ZoomImageView imageView = new ZoomImageView(container.getContext());
                ImageRequest imageUrl = images.get(position);
                container.addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                imageUrl.displayNormal(imageLoader, imageView);
                imageView.setOnClickListener(ImageViewerFragment.this);
                // The tag must be the very object held in images, since getItemPosition matches it
                // both by identity and by indexOf.
                imageView.setTag(imageUrl);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (object instanceof ZoomImageView) {
                    ((ZoomImageView) object).setImageBitmap(null);
                }
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the view itself as the page key, so each key matches
                // exactly its own view.
                return view == o;
            }
        }

    }

}
