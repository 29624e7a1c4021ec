/*
 * A compound row view for one subway line: it inflates a layout with a line sign and a left and a
 * right direction panel, and each panel shows an arrow and two arrival texts. The context-only and
 * XML constructors read these seven values from styled attributes in init and copy them into the
 * child views once. The value constructor only stores them in fields. The getters and setters
 * touch only those fields, so a setter called after init does not change what the inflated views
 * show.
 */
package com.melmetia.mta.subwaytimeforandroid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ScheduleRowView extends RelativeLayout {

	/**
	 * The seven fields below hold the values that init reads from attributes. Only the XML and
	 * context-only constructors copy them into the child views.
	 */
	private Drawable lineSignDrawble;
	private Drawable leftDirectionDrawable;
	private Drawable rightDirectionDrawable;
	private String leftDirectionFirstArrival;
	private String rightDirectionFirstArrival;
	private String leftDirectionSecondArrival;
	private String rightDirectionSecondArrival;

	/**
	 * Passes null attrs to init, so the row is still inflated and filled, but its values can come
	 * only from defaults.
	 */
	public ScheduleRowView(Context context) {
		super(context);
		init(null, 0, context);
	}

	/**
	 * Stores the given drawables and texts without calling init, so no child layout is inflated or
	 * filled by this constructor.
	 */
	public ScheduleRowView(Context context, Drawable lineSignDrawble,
			Drawable leftDirectionDrawable, Drawable rightDirectionDrawable,
			String leftDirectionFirstArrival, String rightDirectionFirstArrival,
			String leftDirectionSecondArrival,
			String rightDirectionSecondArrival) {
		super(context);

		this.lineSignDrawble = lineSignDrawble;
		this.leftDirectionDrawable = leftDirectionDrawable;
		this.rightDirectionDrawable = rightDirectionDrawable;
		this.leftDirectionFirstArrival = leftDirectionFirstArrival;
		this.rightDirectionFirstArrival = rightDirectionFirstArrival;
		this.leftDirectionSecondArrival = leftDirectionSecondArrival;
		this.rightDirectionSecondArrival = rightDirectionSecondArrival;
	}

	/**
	 * The constructor used when the view is declared in an XML layout. It reads the attributes set
	 * on that element.
	 */
	public ScheduleRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0, context);
	}

	/**
	 * defStyle is passed on to obtainStyledAttributes, so a theme style can supply values that the
	 * XML element leaves out.
	 */
	public ScheduleRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle, context);
	}

	/**
	 * Reads the styled attributes, then fills a newly inflated row layout with them.
	 * With null attrs, values not defined elsewhere come back as null.
	 */
	private void init(AttributeSet attrs, int defStyle, Context context) {
		// Load attributes
		final TypedArray attributes = getContext().obtainStyledAttributes(
				attrs, R.styleable.ScheduleRowView, defStyle, 0);

		lineSignDrawble = attributes.getDrawable(R.styleable.ScheduleRowView_lineSignDrawble);
		leftDirectionDrawable = attributes.getDrawable(R.styleable.ScheduleRowView_leftDirectionDrawable);
		rightDirectionDrawable = attributes.getDrawable(R.styleable.ScheduleRowView_rightDirectionDrawable);

		leftDirectionFirstArrival = attributes.getString(R.styleable.ScheduleRowView_leftDirectionFirstArrival);
		leftDirectionSecondArrival = attributes.getString(R.styleable.ScheduleRowView_leftDirectionSecondArrival);

		rightDirectionFirstArrival = attributes.getString(R.styleable.ScheduleRowView_rightDirectionFirstArrival);
		rightDirectionSecondArrival = attributes.getString(R.styleable.ScheduleRowView_rightDirectionSecondArrival);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so its root layout params are dropped; it is then added to
		// this view.
		View l1RowView = inflater.inflate(
				R.layout.schedule_list_item_train, null);
		addView(l1RowView);

		// Set the drawable of the line sign!
		ImageView lineNumberView = (ImageView) l1RowView
				.findViewById(R.id.line_number);
		lineNumberView.setImageDrawable(lineSignDrawble);

		// Set the drawble of the DIRECTION arrow and the first and second
		// arrivals for both left and right
		View directionContainer = l1RowView.findViewById(R.id.left_direction);
		ImageView directionDrawable = ((ImageView) directionContainer
				.findViewById(R.id.routeDirectionImage));
		directionDrawable.setImageDrawable(leftDirectionDrawable);
		TextView firstArrivalTextView = (TextView) directionContainer
				.findViewById(R.id.firstArrival);
		firstArrivalTextView.setText(leftDirectionFirstArrival);
		TextView secondArrivalTextView = ((TextView) directionContainer
				.findViewById(R.id.secondArrival));
		secondArrivalTextView.setText(leftDirectionSecondArrival);

		// Same steps as for the left panel, now scoped to the right_direction container so that
		// its own copies of the ids are found.
		directionContainer = l1RowView.findViewById(R.id.right_direction);
		directionDrawable = ((ImageView) directionContainer
				.findViewById(R.id.routeDirectionImage));
		directionDrawable.setImageDrawable(rightDirectionDrawable);
		firstArrivalTextView = (TextView) directionContainer
				.findViewById(R.id.firstArrival);
		firstArrivalTextView.setText(rightDirectionFirstArrival);
		secondArrivalTextView = ((TextView) directionContainer
				.findViewById(R.id.secondArrival));
		secondArrivalTextView.setText(rightDirectionSecondArrival);

		// Gives the TypedArray back for reuse. This is safe only here, because every value has
		// already been copied into fields and views.
		attributes.recycle();
	}

	public Drawable getLineSignDrawble() {
		return lineSignDrawble;
	}

	public void setLineSignDrawble(Drawable lineSignDrawble) {
		this.lineSignDrawble = lineSignDrawble;
	}

	public Drawable getLeftDirectionDrawable() {
		return leftDirectionDrawable;
	}

	public void setLeftDirectionDrawable(Drawable leftDirectionDrawable) {
		this.leftDirectionDrawable = leftDirectionDrawable;
	}

	public Drawable getRightDirectionDrawable() {
		return rightDirectionDrawable;
	}

	public void setRightDirectionDrawable(Drawable rightDirectionDrawable) {
		this.rightDirectionDrawable = rightDirectionDrawable;
	}

	public String getLeftDirectionFirstArrival() {
		return leftDirectionFirstArrival;
	}

	public void setLeftDirectionFirstArrival(String leftDirectionFirstArrival) {
		this.leftDirectionFirstArrival = leftDirectionFirstArrival;
	}

	public String getRightDirectionFirstArrival() {
		return rightDirectionFirstArrival;
	}

	public void setRightDirectionFirstArrival(String rightDirectionFirstArrival) {
		this.rightDirectionFirstArrival = rightDirectionFirstArrival;
	}

	public String getLeftDirectionSecondArrival() {
		return leftDirectionSecondArrival;
	}

	public void setLeftDirectionSecondArrival(String leftDirectionSecondArrival) {
		this.leftDirectionSecondArrival = leftDirectionSecondArrival;
	}

	public String getRightDirectionSecondArrival() {
		return rightDirectionSecondArrival;
	}

	public void setRightDirectionSecondArrival(
			String rightDirectionSecondArrival) {
		this.rightDirectionSecondArrival = rightDirectionSecondArrival;
	}
}
