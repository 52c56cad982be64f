/*
 * AlertDialog subclass whose onCreate installs a blank View, built from the stored context, as its
 * content. Its nested Builder returns instances of this subclass instead of a plain AlertDialog.
 * Builder.create makes the dialog from the builder's context alone, and Builder.show creates one
 * and then shows it.
 */
package com.baidu.weiwenda.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class CustomAlertDialog extends AlertDialog {

	private int mBackgroundResId;

	/*
	 * 此构造函数结构同父类相同
	 */
	public CustomAlertDialog(Context context) {
		super(context);
		mContext =context;
	}

	public CustomAlertDialog(Context context, int backgroundResId) {
		super(context);
		mContext = context;
		this.mBackgroundResId = backgroundResId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = new View(mContext);
		this.setView(view);

	}
	
	
	/**
	 * Context used by onCreate to build the blank View; both constructors assign it.
	 */
	private Context mContext;
	
	    public static class Builder extends AlertDialog.Builder{
	 	   private CustomAlertDialog mCostomAlertDialog;
	 	   private Context mContext;
	 	   public Builder(Context context){
	 	    super(context);
	 	    this.mContext = context;
	 	   }
	 	   
	 	   @Override
	 	   public CustomAlertDialog create(){
	 		   // Only mContext is passed on to the new dialog.
	 		   CustomAlertDialog customAlertDialog = new CustomAlertDialog(mContext);
	 	        return  customAlertDialog;
	 	   }
	 	   
	 	   @Override
	 	   public CustomAlertDialog show(){
	 	    // The same instance that is shown is returned, so the caller can dismiss it later.
	 	    final CustomAlertDialog dialog = create();
	 	    dialog.show();
	 	    return dialog;
	 	   }

}
}
