/*
 * Sends a text message and reports the send result as a toast. The message is sent with a
 * PendingIntent carrying the SENT_SMS_ACTION broadcast. A one-shot receiver is then registered for
 * that action to show the outcome.
 */
package com.wt.ReadSMS;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

public class SMSSend 
{

	private Context smscontext;
	public SMSSend(Context mycontext)
	{ smscontext=mycontext;
	}

	
	
	public void sendSMS(String phoneName,String phoneNumber, String message)
	{
	        //获取短信管理器
	        SmsManager smsManager = SmsManager.getDefault();
    	// The same action string builds the PendingIntent and the receiver's IntentFilter, so the
    	// two must stay equal or the receiver never fires.
    	String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    	String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";


    	// create the sentIntent parameter
    	Intent sentIntent = new Intent(SENT_SMS_ACTION);
    	// Request code 0 and flag 0 mean repeated calls get a matching PendingIntent for the same
    	// action rather than distinct ones.
    	PendingIntent sentPI = PendingIntent.getBroadcast(smscontext, 0,sentIntent, 0);

    	// create the deilverIntent parameter
    	Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
    	PendingIntent deliverPI = PendingIntent.getBroadcast(smscontext, 0,deliverIntent, 0);
    	smsManager.sendTextMessage(phoneNumber, null, message, sentPI, deliverPI);
    	

	        // A new receiver is registered on every call. Each one unregisters itself on the first
	        // matching broadcast.
	        smscontext.registerReceiver(new BroadcastReceiver() 
	        {
	            @Override
	            public void onReceive(Context _context, Intent _intent) 
	            {
	                smscontext.unregisterReceiver(this);
	                // The result code set by the SMS system selects the toast. Codes not listed,
	                // such as no-service, show nothing.
	                switch (getResultCode()) 
	                {
	                    case Activity.RESULT_OK:
	                        Toast.makeText(smscontext, "发送成功", Toast.LENGTH_LONG).show();
	                        break;
	                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	                        Toast.makeText(smscontext, "未知错误", Toast.LENGTH_LONG).show();
	                        break;
	                    case SmsManager.RESULT_ERROR_RADIO_OFF:
	                        Toast.makeText(smscontext, "无网络信号", Toast.LENGTH_LONG).show();
	                        break;
	                    case SmsManager.RESULT_ERROR_NULL_PDU:
	                        Toast.makeText(smscontext, "PDU错误", Toast.LENGTH_LONG).show();
	                        break;
	                    default:
	                        break;
	                }
	            }
	        }, new IntentFilter(SENT_SMS_ACTION));

	    }
	}
