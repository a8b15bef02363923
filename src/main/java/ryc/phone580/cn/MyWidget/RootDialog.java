/*
 * A dialog with a checkbox and two image buttons that blocks the caller of showDialog until a
 * button is pressed, then returns a code. Each button calls endDialog, which dismisses the dialog,
 * stores the code and sends a message to the handler created in showDialog. That handler throws,
 * which breaks out of the nested Looper.loop so showDialog can return the stored code. showDialog
 * must run before any button press, because endDialog uses its handler.
 */
package ryc.phone580.cn.MyWidget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;

import ryc.phone580.cn.R;

public class RootDialog extends Dialog{
	/**
	 * Codes: 1 means OK with the box checked, 2 OK unchecked, -1 Next Time checked, 0 Next Time
	 * unchecked.
	 */
	int dialogResult;	
	Handler handler;	
	public RootDialog(Activity context) {
		super(context);
		this.setOwnerActivity(context);
	}

	public void changOwner(Activity activity){
		this.setOwnerActivity(activity);
	}
	public int getDialogResult() {
		return dialogResult;
	}

	public void setDialogResult(int dialogResult) {
		this.dialogResult = dialogResult;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.root_dialog);
		
		final CheckBox checkBox = (CheckBox)this.findViewById(R.id.checkBox1);
		
		ImageButton nextTimeBt = (ImageButton)this.findViewById(R.id.buttonNextTime);
		nextTimeBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkBox.isChecked()){
					endDialog(-1);
				}else
				{
					endDialog(0);
				}
				
			}
		});
		
		ImageButton okBt = (ImageButton)this.findViewById(R.id.buttonOk);
		okBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkBox.isChecked()){
					endDialog(1);
				}else
				{
					endDialog(2);
				}
			}
		});
	}
	
	public void endDialog(int returnVal){
		this.dismiss();
		// The result is stored before the message is sent, so it is in place when the handler
		// throws and showDialog reads it.
		setDialogResult(returnVal);
		Message msg = handler.obtainMessage();			
		handler.sendMessage(msg);
	}
	
	public int showDialog(){
		
		 // new Handler() binds to the calling thread's Looper, the same one that Looper.loop below
		 // runs. The message from endDialog is therefore handled inside that nested loop.
		 handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
				// Throwing unwinds the nested Looper.loop back to the catch in showDialog. It is
				// how the wait ends.
				throw new RuntimeException();
			}
		};
		
		super.show();
		
		// block until endDialog's message breaks out of the nested loop
		try{
			Looper.getMainLooper();
			Looper.loop();			
		}catch(RuntimeException e){			
			
		}
		
		// Any RuntimeException raised while looping also ends the wait. In that case the previous
		// result is returned, which is 0 if it was never set.
		return dialogResult;
	}
}
