/*
 * Card page fragment that fills its container with a centred text view reading "CARD n" over a
 * card background, where n is its position argument plus one.
 */
package com.galnovex.ism;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SuperAwesomeCardFragment extends Fragment {

	private int position;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needs arguments that hold a "position" int; getArguments() returns null if none were
		// set, and this line then throws.
		position = getArguments().getInt("position");
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	FrameLayout fl = new FrameLayout(getActivity());
        fl.setLayoutParams(params);
        
        // 8 dp converted to pixels for the current screen density, e.g. 16 px at density 2.0.
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        TextView v = new TextView(getActivity());
        params.setMargins(margin, margin, margin, margin);
        v.setLayoutParams(params);
        v.setLayoutParams(params);
        v.setGravity(Gravity.CENTER);
        v.setBackgroundResource(R.drawable.background_card);
        v.setText("CARD " + (position+1));
        
        fl.addView(v);
        return fl;
    }
    
}
