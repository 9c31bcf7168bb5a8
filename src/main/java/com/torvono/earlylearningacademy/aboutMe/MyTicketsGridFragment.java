/*
 * Shows a ticket count in two ways: through a grid adapter and through a row of five tally images,
 * each full image standing for five tickets. The count travels in the arguments bundle and is read
 * in onCreate. It is applied in onActivityCreated, once the views from onCreateView exist.
 * setNumTickets changes it later, but redraws only after the grid and adapter exist. The tally row
 * can show at most 25 tickets.
 */
package com.torvono.earlylearningacademy.aboutMe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.utils.DisplayHelper;

public class MyTicketsGridFragment extends GenericFragment{
	private static final String NUM_TICKETS = "numTickets";
	private GridView mGridView;
	private MyTicketsGridAdapter mGridAdapter;
	/**
	 * Set from the arguments in onCreate and by setNumTickets; a setNumTickets call made before
	 * onCreate is overwritten by the argument value.
	 */
	private	int		mNumTickets;
	private ImageView[] tallies;


	/**
	 * The system recreates the fragment through this constructor; the count comes back from the
	 * arguments.
	 */
	public MyTicketsGridFragment() {
		// Five slots, one per tally view; populateTallies relies on this length.
		tallies = new ImageView[5];
	}

	/**
	 * The context is not kept: the grid uses the activity the fragment is attached to.
	 */
	public MyTicketsGridFragment(int numTickets,Context con) {
		this();
		Bundle args = new Bundle();
		args.putInt(NUM_TICKETS, numTickets);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is used without a null check, so an instance built only through the
		// no-argument constructor has no count to read.
		mNumTickets = getArguments().getInt(NUM_TICKETS);
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mytickets_grid, container, false);
		mGridView = (GridView)view.findViewById(R.id.mytickets_gridView);
		mGridView.setVerticalSpacing(DisplayHelper.getInstance().getScaledSize(15));
		tallies[0] = (ImageView) view.findViewById(R.id.tally1);
		tallies[1] = (ImageView) view.findViewById(R.id.tally2);
		tallies[2] = (ImageView) view.findViewById(R.id.tally3);
		tallies[3] = (ImageView) view.findViewById(R.id.tally4);
		tallies[4] = (ImageView) view.findViewById(R.id.tally5);
		DisplayHelper.getInstance().setScaledMargin(0, 0, 0, 15,  tallies);
		return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		// The adapter is built from the count read in onCreate or a later setNumTickets value,
		// whichever was stored last.
		mGridAdapter = new MyTicketsGridAdapter(getActivity(),mNumTickets);
		if(mGridView != null){
			mGridView.setAdapter(mGridAdapter);
		}

		// Sizes are applied before populateTallies sets the images.
		DisplayHelper.getInstance().setScaledSize(45,40,tallies); 
		populateTallies(mNumTickets);

    }

	public void setNumTickets(int numTickets){
		mNumTickets = numTickets;
		// Before onActivityCreated the value is only stored; onActivityCreated then draws it.
		if(mGridView != null && mGridAdapter != null){
			mGridAdapter.setNumTickets(numTickets);
			mGridAdapter.notifyDataSetChanged();
			populateTallies(numTickets);
		}
	}
	
	private void populateTallies(int count){
		// Example: 13 tickets gives 13/5 = 2 full tallies and 13%5 = 3, so slots 0 and 1 show
		// ticket_5, slot 2 shows ticket_3, and slots 3 and 4 are blank. Counts above 25 are drawn
		// as 25.
		count = Math.min(count, 25);
		int num5Tallies = count/5;
		int finalTally = count%5;
		int i;
		for(i = 0; i < num5Tallies; i++){
			tallies[i].setImageResource(R.drawable.ticket_5);
		}
		// Clears every slot from the first non-full one onward, so a smaller count leaves none of
		// the earlier images behind.
		for(i = num5Tallies; i<tallies.length;i++){
			tallies[i].setImageBitmap(null);
		}
		switch(finalTally){
			case 1:
				tallies[num5Tallies].setImageResource(R.drawable.ticket_1);
				break;
			case 2:
				tallies[num5Tallies].setImageResource(R.drawable.ticket_2);
				break;
			case 3:
				tallies[num5Tallies].setImageResource(R.drawable.ticket_3);
				break;
			case 4:
				tallies[num5Tallies].setImageResource(R.drawable.ticket_4);
				break;
			case 5:
				tallies[num5Tallies].setImageResource(R.drawable.ticket_5);
				break;
			default:
				// At 25 tickets num5Tallies is 5, past the last slot; this guard skips the clear,
				// since all five slots are already full.
				if(num5Tallies < 5){
					tallies[num5Tallies].setImageBitmap(null);
				}
				break;
		}
	}
}
