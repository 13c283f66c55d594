/*
 * Registration entry screen where the user picks client or consultant sign-up. Each choice starts
 * the matching first-step screen with a fresh User under the register_tempuser extra, which the
 * client first step reads back with getSerializable, and slides the new screen in from the right.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.vo.User;

public class RegisterActivity extends Activity {
    
	private ISMApplication app;
	private View backBtn;
	private View clientRegisterBtn;
	private View consultantRegisterBtn;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_register);
        
        
        app = (ISMApplication) getApplication();
        
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen with the same slide-back animation pair that the list screens
                // use for their up arrow.
                overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
                
                RegisterActivity.this.finish();
            }
        });
        
        clientRegisterBtn = findViewById(R.id.client_register_btn);
        clientRegisterBtn.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent intent = new Intent(RegisterActivity.this,
        				RegisterClientFirstStepActivity.class);
        		// register_tempuser is the key the client first-step screen reads, so the two must
        		// stay the same.
        		intent.putExtra("register_tempuser", new User());
        		startActivity(intent);
        		
        		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
        	}
        });
        
        consultantRegisterBtn = findViewById(R.id.consultant_register_btn);
        consultantRegisterBtn.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent intent = new Intent(RegisterActivity.this,
        				RegisterConsultantFirstStepActivity.class);
        		intent.putExtra("register_tempuser", new User());
        		startActivity(intent);
        		
        		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
        	}
        });
        
        app.registerActivity(this);
    }
	
}
