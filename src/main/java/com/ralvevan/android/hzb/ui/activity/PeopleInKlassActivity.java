/*
 * Lists the people of one class, loaded by LoadKlassPeopleTask, and opens ClassProfileActivity for
 * the person tapped. The class arrives as a serialized Klass extra and sets the title. loadPeople
 * starts one load from onCreate, and loadCallback fills both the list view and the people field
 * that taps read from.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.entity.PeopleInClass;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.task.ListenerHolder;
import com.ralvevan.android.hzb.request.LoadKlassPeopleTask;
import com.ralvevan.android.hzb.ui.adapter.ClassListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PeopleInKlassActivity extends BaseActivity {

	protected ClassListAdapter adapter;
	/**
	 * Starts empty, so the list has no rows to tap before the first load. loadCallback swaps in
	 * each loaded list.
	 */
	protected List<PeopleInClass> people = new ArrayList<>();

	protected ListView listView;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_people_in_klass;
	}

	private Klass klass;

    LoadKlassPeopleTask loadTask;
	/**
	 * A null list keeps what is shown, and a failure is reported. The first result creates the
	 * adapter and later ones replace its data. people is replaced too, so tap positions index the
	 * shown list.
	 */
	private ListenerHolder.Callback<List<PeopleInClass>> loadCallback =
            new ListenerHolder.Callback<List<PeopleInClass>>() {
                @Override
                public void onTaskFinished(List<PeopleInClass> list, ApiException exception) {
                    if (list != null) {
                        people = list;
                        if (adapter == null) {
                            adapter = new ClassListAdapter(PeopleInKlassActivity.this, list);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setData(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else if (exception != null) {
                        handleException(exception.getCode(), exception);
                    }
                }
            };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The starter must put a Klass under the key "Klass". Its _id drives the load and its name
		// sets the title.
		klass = (Klass) getIntent().getExtras().getSerializable("Klass");
		titleBar.setCenterText(klass.name);

		listView = (ListView) findViewById(R.id.lv_people_in_klass);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PeopleInKlassActivity.this, ClassProfileActivity.class);
				Bundle bundle = new Bundle();
				// The profile screen receives the tapped person and the same class, under the keys
				// "People" and "Klass".
				bundle.putSerializable("People", people.get(position));
				bundle.putSerializable("Klass",klass);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		loadPeople();
	}

	private void loadPeople() {
        // The task is kept in loadTask, and its result arrives through loadCallback on the terms
        // described above.
        loadTask = new LoadKlassPeopleTask(klass._id, loadCallback);
        loadTask.execute();
	}
}
