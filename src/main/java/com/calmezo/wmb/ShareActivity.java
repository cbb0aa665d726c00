/*
 * Shows a share screen with a single "Email" option for the item described by the launching
 * intent's "number", "type" and "name" extras. Tapping that option forwards those values, plus a
 * sharing flag, to FeedbackActivity. When that screen returns, the reverse slide animation plays.
 * The list is built from a one-element list of maps whose "title" and "thumb_url" keys carry the
 * label and the icon's drawable id.
 */
package com.calmezo.wmb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmezo.wmb.adapter.BaseListAdapter;
import com.calmezo.wmb.model.RouteDirection;
import com.calmezo.wmb.model.db.DbImpl;
import com.calmezo.wmb.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareActivity extends Activity {
	
	private ListView listView;
	
	/**
	 * These empty defaults remain when the intent has no extras; otherwise they take whatever
	 * getString returns, which is null for a missing key.
	 */
	private String number ="";
	private String type ="";
	private String name ="";
	
	/**
	 * Set only when extras exist, as number + " - " + camel-cased route name, e.g. "99 - "
	 * followed by the name.
	 */
	private String selectedRtName = "";
	private String selectedRtNumberAndRtName = "";
    
	private DbImpl datasource;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because the platform rejects window feature requests
        // once content has been added.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        
        setContentView(R.layout.routedir);
        prepareLayoutForBackgroundImage();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	number = extras.getString("number");
        	type = extras.getString("type");
        	name = extras.getString("name");
        	selectedRtName = Utility.camelCaseString(extras.getString("rtName"));
        	selectedRtNumberAndRtName =  number + " - " + selectedRtName;
        } 
            
        datasource = new DbImpl( this );
        // The data source must be opened before the direction query below reads through it.
        datasource.open( );
        
        // Directions are read for the fixed route id "1" and camel-cased one by one into
        // directionNames.
        String rtid ="1";
		List<RouteDirection> routeDirectionListsBus = datasource.getDirectionsByRoute(rtid);
		List<String> directionNames = new ArrayList<String>();
		for ( RouteDirection direction : routeDirectionListsBus )  {
			directionNames.add( Utility.camelCaseString(direction.getDir()) ) ;
		}
        listView = (ListView) findViewById( R.id.rdMainListView );
        
        ArrayList<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put( "title",  "Email" );
		// The map holds only strings, so the drawable id is stored in its decimal string form.
		hm.put( "thumb_url", Integer.valueOf(R.drawable.ic_email).toString());
		aList.add( hm );
		
		BaseListAdapter adapter = new BaseListAdapter( this, aList);
		listView.setAdapter( adapter );
		listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
        	
    		public void onItemClick( 
    			AdapterView<?> parent, final View view, int position, long id
			){

    			// The adapter holds one row, the Email entry, so position 0 is the only case that
    			// opens the feedback screen.
    			if (position == 0) {
        			Intent intent = new Intent()
        			.setClass(ShareActivity.this, FeedbackActivity.class);
        			intent.putExtra("sharing","yes");
        			intent.putExtra("number", number);
	            	intent.putExtra("type", type);
	            	intent.putExtra("name", name);
	            	// Request code 500 makes onActivityResult run when FeedbackActivity returns;
	            	// the result itself is not inspected.
	            	startActivityForResult(intent, 500);
	            	// Applied right after startActivityForResult so the new screen slides in from
	            	// the right.
	            	ShareActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    			}
            	
    		}
        });
        
        TextView textView2 = (TextView) findViewById(R.id.text2);
		Typeface font = Typeface.createFromAsset( this.getAssets( ), "fonts/GOTHICI.TTF" );
		textView2.setTypeface(font, Typeface.BOLD);
		// The <big> tag enlarges only the first letter of the heading.
		textView2.setText(Html.fromHtml("<big>S</big>hare"));
		
    }
    
    private void prepareLayoutForBackgroundImage(){
    	
    	RelativeLayout routesListLayout = (RelativeLayout) findViewById( R.id.routesList );
    	// Makes the root layout transparent so that the window background shows through it.
    	routesListLayout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));    	

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Mirrors the entry animation, so the screen slides back in from the left when the
    	// feedback screen closes.
    	this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
