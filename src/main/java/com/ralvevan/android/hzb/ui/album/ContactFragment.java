/*
 * Lists the praise entries the server returns. The fragment owns the list that PraiseListAdapter
 * reads. onCreateView builds the title bar and the adapter and starts a PraiseListRequest, and its
 * callback replaces the list's contents and redraws. Fresco is set up in onCreate, before any view
 * inflates.
 */
package com.ralvevan.android.hzb.ui.album;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.PraiseInfo;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.PraiseListRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.ui.adapter.PraiseListAdapter;
import com.ralvevan.android.hzb.ui.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact tab, shown as praise: the praises I received, newest first, each with its sender,
 * GIF and text.
 */
public class ContactFragment extends BaseFragment {

    /**
     * Handed to the adapter in onCreateView and refilled in place, so the adapter sees every load
     * without being given a new list; final keeps that shared reference fixed.
     */
    private final List<PraiseInfo> praises = new ArrayList<>();
    private PraiseListAdapter adapter;

    /**
     * Does nothing once the fragment has no activity; a null result keeps the old rows.
     */
    private SimpleCallback<List<PraiseInfo>> loadCallback = new SimpleCallback<List<PraiseInfo>>() {
        @Override
        public void onSuccess(List<PraiseInfo> result) {
            if (result != null && getActivity() != null) {
                // Clear, then add, so a second load replaces the rows rather than appending to
                // them.
                praises.clear();
                praises.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(int code, ApiException exception, String message) {
            if (getActivity() != null) {
                handleException(code, exception);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The praise rows hold Fresco views, which need Fresco set up once before they inflate,
        // on its Java path: the host has no native image pipeline.
        if (!Fresco.hasBeenInitialized()) {
            // Runs only when no Fresco setup exists yet, so a second instance of this fragment
            // leaves the first setup in place; getActivity is attached by the time onCreate runs.
            Fresco.initialize(getActivity().getApplicationContext(),
                    ImagePipelineConfig.newBuilder(getActivity().getApplicationContext())
                            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                            .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                            .experiment().setNativeCodeDisabled(true)
                            .build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        titleBar.setCenterText("表扬");
        titleBar.setLeftImageDrawable(null);
        // The adapter reads praises directly, and it is empty until the first response.
        adapter = new PraiseListAdapter(praises, getActivity());
        ((ListView) view.findViewById(R.id.praise_list)).setAdapter(adapter);

        new PraiseListRequest(loadCallback).execute();
        return view;
    }
}
