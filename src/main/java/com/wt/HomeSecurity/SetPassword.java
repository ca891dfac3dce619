/*
 * A screen that takes a new password twice. On the button, mismatched entries or a length other
 * than 4 show a toast and leave the screen open. Otherwise the password goes into the launching
 * intent under "password" and the screen finishes with RESULT_OK.
 */
package com.wt.HomeSecurity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class SetPassword extends Activity {
	private Intent mIntent;
	int id = 0;
	
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password);  
        final EditText mytext= (EditText)findViewById(R.id.newpassword);
        final EditText mytext1= (EditText)findViewById(R.id.newpassword1);
        Button b2 = (Button)findViewById(R.id.change_password);   
        // The launching intent is reused as the result carrier; its incoming extras are read but
        // not used.
        mIntent = this.getIntent();
        mIntent.getExtras();        
        b2.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){        		
        		String password = mytext.getText().toString();
        		String password1 = mytext1.getText().toString();
        		if(!password.equals(password1))
        		{
    				Toast.makeText(SetPassword.this, "两次输入密码不相同", Toast.LENGTH_SHORT).show();     			
        		}
        		else
        		{
					// Only the character count is checked, so any four characters pass, digits or
					// not.
					if(password.length() !=4)
					{
	    				Toast.makeText(SetPassword.this, "输入密码位数不对", Toast.LENGTH_SHORT).show();  
					}
					else
					{
		        		Bundle bundle = new Bundle();
		        		bundle.putString("password",password);	       		
		        		mIntent.putExtras(bundle);
		        		setResult(RESULT_OK,mIntent);
		        		finish();						
					}
        		}
        	}
        });
    }
}
