/*
 * Lists Klass names, each with an edit button that opens the rename dialog. Saving in that dialog
 * comes back to modifyKlassName, which starts a KlassModifyTask handed modifyCallback, a
 * RenameKlassCallback. A new task is started only while the previous one is not counted as
 * running.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.request.KlassModifyTask;
import com.ralvevan.android.hzb.request.SimpleCallback;

import java.util.List;

public class KlassManagerAdapter extends BaseAdapter {

	List<Klass> klasses;
	
	Context context;
	
	private LayoutInflater inflater;
	/**
	 * Holds the holder of the row most recently built or reused; getView reassigns it on every
	 * call.
	 */
	private KlassManagerHolder holder;
	
	private SimpleCallback<Klass> modifyCallback = new RenameKlassCallback(this);
	
	KlassModifyTask modifyTask;

    public KlassManagerAdapter(Context context, List<Klass> klasses) {
    	this.context = context;
        this.klasses = klasses;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.klasses.size();
    }

    @Override
    public Object getItem(int position) {
        return this.klasses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Klass klass = this.klasses.get(position);

        if (convertView==null) {  	
        		
            convertView = this.inflater.inflate(R.layout.item_manager_klass, parent,false);
          
            holder=new KlassManagerHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_data);
            holder.editButton = (Button) convertView.findViewById(R.id.edit_klass);
            
            convertView.setTag(holder);
        } else {
            holder = (KlassManagerHolder) convertView.getTag();
        }

        holder.nameView.setText(klass.name);
        
        // Replaced on every bind so a recycled row edits the klass now at its position.
        holder.editButton.setOnClickListener(new KlassEditClickListener(this, klass));
        
        return convertView;
    }


    final void modifyKlassName(long klassId, String name) {
    	// A rename requested while another task is counted as running is dropped with no notice to
    	// the user.
    	if(!isModifying()){
    		modifyTask = new KlassModifyTask(modifyCallback,klassId,name);
    		modifyTask.execute();
    	}
    }
    
  
    
    private boolean isModifying() {
		// Any task that exists and has not been cancelled counts as running.
		if (modifyTask == null || modifyTask.isCancelled()){
			return false;
		} else {
			 return true;
		}
	}
    
    static class KlassManagerHolder{
    	TextView nameView;
    	Button editButton;
    }
}
