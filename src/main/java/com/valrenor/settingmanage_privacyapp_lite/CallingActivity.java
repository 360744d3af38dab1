/*
 * Lists every contact row from DataManager with its number and a call icon that dials that number.
 * onCreate sets the layout, then fetchAllContactData copies each cursor row into the parallel
 * ContactName and ContactNum lists before setting the adapter, which reads both lists by position.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class CallingActivity extends ListActivity {
	 TextView name;
	TextView number;
	ImageView img;
	int count=0;
	String ContName,ContNum;
	/**
	 * Parallel lists: index i in each one holds the name and number of the same contact row.
	 */
	ArrayList<String> ContactName,ContactNum;
	private DataManager dataManager;
    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.callling_list);
        dataManager = new DataManager(this);
        ContactName=new ArrayList<String>();
		ContactNum=new ArrayList<String>();

        fetchAllContactData();
        }
        
        
       @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);

    	
   }
        
        private void fetchAllContactData()
		{ 
			
			// Opens the database, walks every row, closes it, and only then sets the adapter so it
			// sees the filled lists. An empty cursor gives an empty list.
			dataManager.open();

			Cursor c = dataManager.fetchAllContactData();

			if (c.moveToFirst())
			{
				do 
				{
					ContName=c.getString(c.getColumnIndex("name"));
					
					ContNum = c.getString(c.getColumnIndex("number"));
					 InsertDataIntoList(ContName, ContNum);
				} 
				while (c.moveToNext());
			} 
			c.close();
			dataManager.close();
			setListAdapter(new IconicAdapter());
		}
        
        private void InsertDataIntoList(String Contname,String contNum)
		{
        	// Adds the fields ContName and ContNum, which the caller assigns just before each
        	// call, so they hold the same values as the parameters.
        	ContactName.add(ContName);
        	ContactNum.add(ContNum);
			
		}
        
        
        class IconicAdapter extends ArrayAdapter
	    {
	        IconicAdapter() 
	        {
	            super(CallingActivity.this, R.layout.callingrow, ContactName);
	        }
	        public View getView(int position, View convertView, ViewGroup parent) 
	        {
	            LayoutInflater inflater = getLayoutInflater();
	            // A new row is inflated on every call, so the name, number and img fields always
	            // refer to the most recently built row.
	            View row = inflater.inflate(R.layout.callingrow, parent, false);
	            name = (TextView)row.findViewById(R.id.name);
	            number= (TextView) row.findViewById(R.id.number);
	            img = (ImageView) row.findViewById(R.id.img);
	            
	            name.setText(String.valueOf(ContactName.get(position)));
	            number.setText(String.valueOf(ContactNum.get(position)));
	            img.setImageResource(android.R.drawable.sym_action_call);
	            img.setOnClickListener(new OnClickListener() {
					
					public void onClick(View arg0) {
						// Builds a tel: URI from the number at this row's position and starts a
						// direct call with ACTION_CALL, which needs the CALL_PHONE permission.
						Uri uri = Uri.fromParts("tel",ContactNum.get(position), null);
						Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(callIntent);
					}
				});
	            return(row);
	        }
	    }



    
}
