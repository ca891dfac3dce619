/*
 * Watches the SMS store and scans unread inbox messages newest first whenever it changes. Only
 * messages whose sender matches a number marked as host in PhonenumdbHelper are acted on. For
 * those, keywords in the body become MESSAGE_SETSECURITY messages on the handler given at
 * construction, and the message is then marked read.
 */
package com.wt.ReadSMS;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;

import com.wt.HomeSecurity.HomeSecurity;
import com.wt.database.PhonenumdbHelper;

public class SMSDBObserver extends ContentObserver
{

	private final Handler mHandler;
	private Context ctx;
	private PhonenumdbHelper phone_db;
	public static final String SMS_URI_INBOX = "content://sms/inbox";

	public SMSDBObserver(Handler handler, Context context)
	{
		super(handler);
		this.ctx = context;
		this.mHandler = handler;
		// One helper per observer; every onChange re-reads the host list from it, so host changes
		// apply on the next change.
		phone_db=new PhonenumdbHelper(context);
	}

	@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
	
		
		try
		{
			Uri inboxUri = Uri.parse(SMS_URI_INBOX);
			String[] projection = new String[] { "_id", "address", "read",
					"body" };
			// Only unread rows are scanned, so marking a handled message read keeps it from being
			// processed again on a later change.
			String selection = "read = " + (0);
			ContentResolver cr = ctx.getContentResolver();
			Cursor c = cr.query(inboxUri, projection, selection, null,
					"date desc");
			c.moveToFirst();
			int count = c.getCount();
			if (count >= 1)
			{
				for (int i = 0; i < count; i++)
				{

					String body = c.getString(3);
					String num = c.getString(1);
					String[] hostNumbers=phone_db.getHostValue();
					// Messages from numbers that are not hosts are never marked read, so they are
					// scanned again on every later change.
					for(int j=0;j<hostNumbers.length;j++)
					{
						
						if(PhoneNumberUtils.compare(num, hostNumbers[j]))
						{
							// Each keyword fires only if its 已-prefixed form is absent. A body can
							// match several blocks and send several messages. Arg1 is 1 to 4 in
							// the order of the blocks.
							if (body.indexOf("撤防") != -1)
							{
								if (body.indexOf("已撤防") == -1)
								{
									mHandler.obtainMessage(HomeSecurity.MESSAGE_SETSECURITY, 1, -1).sendToTarget();
								}
							}
							if (body.indexOf("布防") != -1)
							{
								if (body.indexOf("已布防") == -1)
								{
									mHandler.obtainMessage(HomeSecurity.MESSAGE_SETSECURITY, 2, -1).sendToTarget();
								}
							}
							if (body.indexOf("解除报警") != -1)
							{
								if (body.indexOf("已解除报警") == -1)
								{
									mHandler.obtainMessage(HomeSecurity.MESSAGE_SETSECURITY, 3, -1).sendToTarget();
								}
							}
							if (body.indexOf("查询") != -1)
							{

								mHandler.obtainMessage(HomeSecurity.MESSAGE_SETSECURITY, 4, -1).sendToTarget();
							}

							// 将短信标记为已读
							ContentValues contentValues = new ContentValues();
							contentValues.put("read", "1");
							ctx.getContentResolver().update(
									inboxUri, contentValues,
									" _id=?",
									new String[] { "" + c.getInt(0) });
						}
					}
					c.moveToNext();
				}
			}
			c.close();
		}
		catch (Exception e)
		{
			// Any failure, including a null cursor or a null host list, ends the scan here without
			// rethrowing.
			e.printStackTrace();
		}

	}
}
