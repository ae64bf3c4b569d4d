package brirorio.com.brirorio.ui.view.wheel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelAdapter extends BaseWheelAdapter{

	/**
	 * Marker resource ID: the item view is built as a plain TextView in code instead of being
	 * inflated. Only such views get configureTextView styling.
	 */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	
	protected int textViewResource;
	// Item layout resource
    protected int itemResource;
	// Layout inflater
	protected LayoutInflater inflater;
	// Text settings
	private int textColor = Color.BLACK;
	private int textSize = 24;
	private int textGravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
	// Empty item layout resource
	protected int emptyItemResource;
	// Current context
	protected Context context;
	/**
     * Constructor
     * @param context the current context
     */
    protected AbstractWheelAdapter(Context context) {
        // With the marker and a text view ID of 0, each item view is itself the TextView.
        this(context, TEXT_VIEW_ITEM_RESOURCE);
    }
    
    /**
     * Constructor
     * @param context the current context
     * @param itemResource the resource ID for a layout file containing a TextView to use when
     *                 instantiating items views 
     */
    protected AbstractWheelAdapter(Context context, int itemResource){
    	this(context,itemResource,0);
    }
    
    /**
     * Constructor
     * @param context the current context
     * @param itemResource the item layout resource ID
     * @param textViewResource the ID of the text view inside the item layout
     */
    protected AbstractWheelAdapter(Context context,int itemResource,int textViewResource){
    	this.context = context;
    	this.itemResource = itemResource;
    	this.textViewResource = textViewResource;
    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View getItemView(int index, View convertView, ViewGroup parent) {
        // An index outside 0..getItemsCount()-1 yields null, and null item text is shown as empty.
        if (index >= 0 && index < getItemsCount()) {
            if (convertView == null) {
            	convertView = createItemView(itemResource, parent);
            }
            TextView textView = getTextView(convertView, textViewResource);
            if (textView != null) {
            	CharSequence text = getItemText(index);
                if (text == null) {
                    text = "";
                }
                textView.setText(text);
                // Inflated layouts keep their own styling. The in-code style is reapplied on every
                // bind, including reused views.
                if(itemResource == TEXT_VIEW_ITEM_RESOURCE) {
                	configureTextView(textView);
                }
            }
            return convertView;
        }
        return null;
    }
    
    @Override
    public View getEmptyView(View convertView, ViewGroup parent) {
       View view=null;
       
       if (convertView == null) {
    	   view = createItemView(emptyItemResource, parent);
       } else {
    	   view = convertView;
       }
       
       if(emptyItemResource == TEXT_VIEW_ITEM_RESOURCE && view instanceof TextView) {
    	   TextView textView = (TextView)view;
    	   configureTextView(textView);
       }
       
       return view;
    }
    
    protected void configureTextView(TextView textView) {
        textView.setTextColor(textColor);
        textView.setGravity(getTextGravity());
        // The float overload takes scaled pixels, so 24 means 24sp. The padding of 10 below is in
        // raw pixels.
        textView.setTextSize(textSize);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        textView.setPadding(0, 10, 0, 10);
    }

	/**
     * Returns text for specified item
     * @param index the item index
     * @return the text of specified items
     */
    protected abstract CharSequence getItemText(int index);
    
    /**
     * Returns text view associated with specified convertional
     *  @param convertView the item's layout
     *  @param id the text view Id, or 0 if convertView itself is text view
     *  @return the text view
     */
    private TextView getTextView(View convertView, int id) {
        try {
        	TextView textView;
            // If the view is not a TextView here, null is returned and the item view is shown
            // without text.
            if (id == 0) {
            	//  If no text view id was specified treat convertView as a text view itself
            	textView = (convertView instanceof TextView) ? (TextView)convertView : null;
            } else {
            	textView = (TextView)convertView.findViewById(id);
            }
            return textView;
        } catch (ClassCastException e) {
            // A nonzero ID that finds a non-TextView surfaces as IllegalStateException instead of
            // ClassCastException.
            throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
    }
    
    /**
     * Creates a view from resource
     * @param resource the resource ID
     * @param parent the parent view
     * @return the created view
     */
    private View createItemView(int resource, ViewGroup parent) {
    	View view;
    	// 0 gives no view, the marker gives a new TextView, and any other ID is inflated with
    	// parent's layout params but not attached to it.
    	switch (resource) {
    		case 0:
    			view = null;
    			break;
    		case TEXT_VIEW_ITEM_RESOURCE:
    			view=new TextView(context);
    			break;
    		default:
    			view = inflater.inflate(resource, parent, false);
    			break;
    	} 
    	return view;
    }

	public int getTextGravity() {
		return textGravity;
	}
}
