package com.ralvevan.android.hzb.ui.album;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.c.a.c.c.f;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.DbFacade;
import com.ralvevan.android.hzb.database.EntityDao;
import com.ralvevan.android.hzb.database.EntityIdDao;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.entity.MessageIdHome;
import com.ralvevan.android.hzb.entity.Question;
import com.ralvevan.android.hzb.entity.Works;
import com.ralvevan.android.hzb.ui.adapter.ItemListAdapter;
import com.ralvevan.android.hzb.ui.adapter.MessageListAdapter;
import com.ralvevan.android.hzb.ui.adapter.QuestionListAdapter;
import com.ralvevan.android.hzb.ui.adapter.WorksListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One page of the main tab: a plain list of what the local store holds for the page's name.
 */
public class MainPageFragment extends BaseFragment {

    private static final String ARG_TYPE = "hzb.activity.main-frag.extra.type";
    private static final int PAGE_SIZE = 20;

    private String type;
    private ItemListAdapter adapter;

    static MainPageFragment newInstance(String type) {
        MainPageFragment fragment = new MainPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_page, container, false);
        type = getArguments().getString(ARG_TYPE);

        if (MainTabFragment.TYPE_QUEST_ANSWER.equals(type)) {
            adapter = new QuestionListAdapter(getBaseActivity(), false);
        } else if (MainTabFragment.TYPE_COMPLETE.equals(type)) {
            adapter = new WorksListAdapter(getBaseActivity());
        } else {
            adapter = new MessageListAdapter(getBaseActivity());
        }
        ((ListView) view.findViewById(R.id.main_page_list)).setAdapter(adapter);
        return view;
    }

    /**
     * Reloads on every resume, so a draft saved meanwhile shows on the trend page.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.setItems(loadItems());
        adapter.notifyDataSetChanged();
    }

    private List loadItems() {
        if (MainTabFragment.TYPE_QUEST_ANSWER.equals(type)) {
            List<Question> questions = DbFacade.getAll(f.from(Question.class));
            Collections.sort(questions);
            return questions;
        } else if (MainTabFragment.TYPE_COMPLETE.equals(type)) {
            List<Works> works = DbFacade.getAll(f.from(Works.class));
            Collections.sort(works);
            return works;
        }

        List<Message> messages = new ArrayList<Message>();
        for (Long id : EntityIdDao.getIds(MessageIdHome.class, 0L, PAGE_SIZE)) {
            Message message = EntityDao.getEntityById(Message.class, id);
            if (message != null) {
                messages.add(message);
            }
        }
        Collections.sort(messages, Message.createAtComparator);
        return messages;
    }
}
