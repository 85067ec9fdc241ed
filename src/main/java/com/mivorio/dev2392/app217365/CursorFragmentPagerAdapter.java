package com.mivorio.dev2392.app217365;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * This is an extension of the FragmentPagerAdapter that automates some common practices when dealing with using a cursor
 * to provide data to the fragment creation.
 */
public abstract class CursorFragmentPagerAdapter extends FragmentPagerAdapter {

	// cached values
	protected Context context;
	
	/**
	 * Index of the "_id" column, or -1 when the adapter was built without a cursor.
	 */
	protected int idColumnIndex;
	
	/**
	 * True only when a cursor was given; every cursor access checks it first.
	 */
	protected boolean cursorValid;
	
	/* elements that track the cursor */
	
	protected Cursor cursor;
	
	/**
	 * While this is null, getItemPosition reports POSITION_NONE for every item.
	 */
	protected SparseIntArray idToPosition;

	/**
	 * Since destroyItem is called externally, the corresponding database ID is not available, so keep track of the object to DBID mapping.
	 */
	protected HashMap<Object, Integer> itemIds = new HashMap<Object, Integer>();

	/**
	 * This is the constructor for when you have a cursor available. A null cursor leaves the adapter empty.
	 * A FragmentManager is needed for the FragmentPagerAdapter mechanism to function properly.
	 */
	public CursorFragmentPagerAdapter(Context context, FragmentManager fragmentManager, Cursor cursor) {
		super(fragmentManager);
		boolean cursorPresent = cursor != null;
		this.cursor = cursor;
		cursorValid = cursorPresent;
		this.context = context;		
		// getColumnIndexOrThrow makes construction fail when the cursor has no "_id" column.
		idColumnIndex = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The mapping is dropped before the base class destroys the fragment, so itemIds holds
		// only live items.
		itemIds.remove(object);
		super.destroyItem(container, position, object);
	}

	/**
	 * Override this and use the provided cursor which will be at the appropriate position before
	 * this method is called.
	 * @param context The context used to create the fragment.
	 * @param cursor The cursor which should be used to provide the data for the fragment. The cursor
	 * 			will have been positioned to the desired location and you should not attempt
	 * 			to move the position.
	 * @return A Fragment of the correct type with correct configuration for use in the pager
	 */
	public abstract Fragment createFragment(Context context, Cursor cursor);
	
	/**
	 * Returns the number of rows in the cursor, or 0 when no valid cursor is available.
	 */
	@Override
	public int getCount() {
		return cursorValid ? cursor.getCount() : 0;
	}

	@Override
	public Fragment getItem(int position) {
		// Without a valid cursor this returns null.
		Fragment fragment = null;
		if (cursorValid) {
			cursor.moveToPosition(position);
			fragment = createFragment(context, cursor);
		}
		return fragment;
	}

	/**
	 * Returns the database id of the row at this position, or the default id when the cursor
	 * is not valid or cannot be moved there. (FragmentPagerAdapter of support-v4 r7 has no
	 * getItemId, so the default id is the position.)
	 */
	public long getItemId(int position) {
		return (cursorValid && cursor.moveToPosition(position)) ? cursor.getInt(idColumnIndex) : position;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Unknown objects or a missing id map give POSITION_NONE, which tells the pager to drop
		// and recreate the page.
		Integer id = itemIds.get(object);
		if (id != null && idToPosition != null) {
			return idToPosition.get(id, POSITION_NONE);			
		}
		return POSITION_NONE;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (!cursorValid) {
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
		if (!cursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}
		// The id is read before the base class may call getItem, which moves the cursor again.
		int id = cursor.getInt(idColumnIndex);
		Object value = super.instantiateItem(container, position);
		// Kept so getItemPosition and destroyItem can recover the row id from the object alone.
		itemIds.put(value, id);
		return value;
	}
}
