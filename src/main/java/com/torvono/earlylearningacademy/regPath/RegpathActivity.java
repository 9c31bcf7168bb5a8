/*
 * Shows registration as a shell activity: a vertical strip of four step images forms the
 * navigation, and a survey web page is loaded as the root content fragment. Step images are looked
 * up by name as "regpath_step<n><state>", with the states "_off", "_on" and "_done".
 * progressRegPath may be called from any thread; it posts to the UI thread and repaints each step
 * image according to the given step.
 */
package com.torvono.earlylearningacademy.regPath;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.web.WebFragment;

public class RegpathActivity extends GenericShellActivity 
{
	private static String TAG = RegpathActivity.class.getName();
	
	private LinearLayout regpathContainer;
	private int scaledStepWidth;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// All setup is skipped when stopActivityLoading is set after the base onCreate.
		if(!stopActivityLoading)
		{
			int paddingLR;
			int paddingTB;
			
			scaledStepWidth = DisplayHelper.getInstance().getScaledSize(74);
			
			paddingTB = DisplayHelper.toDps(20);
			paddingLR = DisplayHelper.toDps(10);
			
			regpathContainer = new LinearLayout(this);
			regpathContainer.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout.LayoutParams scrollLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			scrollLayout.bottomMargin = 0;
			scrollLayout.topMargin = 0;
			scrollLayout.leftMargin = 0;
			scrollLayout.rightMargin = 0;
			scrollLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			regpathContainer.setLayoutParams(scrollLayout);
			regpathContainer.setBackgroundResource(R.drawable.menu_background);
			
			// Step n becomes child n-1 of the container, the index that progressRegPath reads
			// back.
			regpathContainer.addView(createStep(1));
			regpathContainer.addView(createStep(2));
			regpathContainer.addView(createStep(3));
			regpathContainer.addView(createStep(4));
			
			regpathContainer.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
			regpathContainer.setGravity(Gravity.CENTER);
			
			setNavigation(regpathContainer);
			
			replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.regpathSurvey)).build(), FragmentFlags.ROOT);
		}
	}
	
	/**
	 * Left empty so that the step strip passed to setNavigation in onCreate is not replaced.
	 */
	@Override
	protected void setDefaultNavigation() 
	{
		//no op
	}
	
	private View createStep(int step)
	{
		ImageView itemLayout = new ImageView(this);
		
		// getIdentifier returns 0 when no drawable has that name.
		int drawableResID = getResources().getIdentifier("regpath_step" + step + "_off", "drawable", getPackageName());
		
		itemLayout.setImageResource(drawableResID);
		itemLayout.setScaleType(ImageView.ScaleType.FIT_CENTER);
		itemLayout.setAdjustViewBounds(true);
		itemLayout.setPadding(0, 0, 0, 0);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scaledStepWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemLayout.setLayoutParams(params);
		
		return itemLayout;
	}

	
	private static int NUM_STEPS = 4;
	
	/**
	 * For step 3, steps 1 and 2 get "_done", step 3 gets "_on" and step 4 gets "_off". A step
	 * above NUM_STEPS changes nothing, and a step of 0 or below sets every image to "_off".
	 */
	public void progressRegPath(final int step)
	{
		try
		{
			if(step <= NUM_STEPS)
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for(int i=1; i<=NUM_STEPS; i++)
						{
							View v = regpathContainer.getChildAt(i-1);
							
							// The null check covers a container with fewer than NUM_STEPS
							// children.
							if(v != null && v instanceof ImageView)
							{
								if(step == i)
								{
									((ImageView)v).setImageResource(getStepResId(i, "_on"));
								}
								else if(step > i)
								{
									((ImageView)v).setImageResource(getStepResId(i, "_done"));
								}
								else
								{
									((ImageView)v).setImageResource(getStepResId(i, "_off"));
								}
							}
						}
					}
				});
			}
		}
		catch(Exception e)
		{
			Logger.e(TAG, "Error Progressing Regppath " + step);
		}
	}
	
	private int getStepResId(int step, String state)
	{
		return getResources().getIdentifier("regpath_step" + step + state, "drawable", getPackageName());
	}
}
