/*
 * Slides a view horizontally between two stored x offsets; each Change call builds a new 250 ms
 * translate animation with no vertical movement and starts it on the view.
 */
package com.eldaria.utils.views;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class LineAnimation {
	private int start;
	private int end;
	private View view;
	private Context context;
	public LineAnimation(Context context,int start,int end,View view){
		this.start = start;
		this.end = end;
		this.view = view;
		this.context = context;
	}
	
	public void Change(){
		Animation anim = new TranslateAnimation(start, end, 0, 0);
        anim.setDuration(250);
        view.startAnimation(anim);
	}
}
