/*
 * Lets the user pick a province and then one of its cities from two wheels inside a
 * bottom-anchored dialog. Construction inflates the shared date-picker layout, hides its middle
 * wheel, reads province and city names from a raw JSON resource, and binds the first province's
 * cities. Moving the province wheel rebinds the city wheel to that province's list, and each
 * finished scroll writes "province-city" into the title. Confirming dismisses the dialog and hands
 * the title view to the registered listener.
 */
package com.ixverix.read.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixverix.read.R;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UICityPicker extends LinearLayout implements
		View.OnTouchListener,
		WheelView.OnPickerScrollListener {

	/**
	 * From this year on the Gregorian leap rule applies; earlier years leap every fourth year.
	 */
	private static int gregorianCutoverYear = 1582;
	private Button leftButton, rightButton;
	private int tag;

	private Calendar ctime;
	private Date date;
	private SimpleDateFormat df;
	private boolean isDayChanged = false;
	private WheelView proviceView;
	private WheelView cityView;
	private WheelView todayView;
	private Dialog dialog = null;
	private Context _context;
	private TextView titleView;
	private RelativeLayout titleLayout;
	private LinearLayout.LayoutParams layoutParams;
	private LinearLayout uidatepicker_wheelLinearLayout;
	private RelativeLayout uidatepicker_wheelRelativeLayout;
	private Window mWindow;
	private WindowManager.LayoutParams lp;

	private OnPickerSelectListener onPickerSelectListener;

	public UICityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must be set before init, which builds the dialog and the inflater from it.
		_context = context;
		init();
	}

	public UICityPicker(Context context) {
		super(context);
		_context = context;
		init();
	}

	private List<String> proList;
	private List<String> cityList;
	private Map<String, List<String>> proMap;
	private CityPickerAdapter proAdapter;
	private CityPickerAdapter cityAdapter;

	private void init() {
		dialog = new Dialog(_context, R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(true);
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.girlcalendar_uidatepicker, this);
		todayView = (WheelView) findViewById(R.id.month);
		// The middle wheel of the shared layout is hidden; the outer two hold provinces and
		// cities.
		todayView.setVisibility(View.GONE);
		proviceView = (WheelView) findViewById(R.id.year);
		proviceView.addScrollingListener(this);
		cityView = (WheelView) findViewById(R.id.day);
		cityView.addScrollingListener(this);
		leftButton = (Button) findViewById(R.id.leftButtonForDatePicker);
		rightButton = (Button) findViewById(R.id.rightButtonForDatePicker);
		rightButton.setText("确定");
		// Confirm does nothing unless a listener is set; then it dismisses the dialog and passes
		// the title view with -1.
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onPickerSelectListener != null) {
					dialog.dismiss();
					onPickerSelectListener.onSelect(titleView, -1);
				}
			}
		});
		leftButton.setText("取消");
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
			}
		});
		titleView = (TextView) findViewById(R.id.datePickerTitleView);
		titleLayout = (RelativeLayout) findViewById(R.id.titleViewLineForDatePicker);

		// Placeholder only; it is replaced below by the first province's list from proMap.
		cityList = new ArrayList<String>();
		// Must run before the adapters are built, since they read proList and proMap; if the
		// resource yields no provinces, proList.get(0) below throws.
		initData();

		proAdapter = new CityPickerAdapter();
		proAdapter.bindData(proList);
		proviceView.setAdapter(proAdapter);
		proviceView.setCurrentItem(0);

		cityAdapter = new CityPickerAdapter();
		cityList = proMap.get(proList.get(0));
		cityAdapter.bindData(cityList);
		cityView.setAdapter(cityAdapter);
		cityView.setCurrentItem(0);

		proviceView.addChangingListener(new WheelView.OnPickerChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Each province change swaps in that province's cities and parks the city wheel at
				// the middle entry, e.g. 7 cities select item 3.
				cityList = proMap.get(proList.get(proviceView.getCurrentItem()));
				cityAdapter.bindData(cityList);
				cityView.setAdapter(cityAdapter);
				cityView.setCurrentItem(cityList.size() / 2);
			}
		});
		cityView.addChangingListener(new WheelView.OnPickerChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

		// Until the first scroll finishes, the title shows this fixed prompt.
		if (dialog != null)
			titleView.setText("选择城市");
	}

	/**
	 * Expects a JSON array of objects, each with an "area_name" and a "citys" array of objects
	 * carrying their own "area_name".
	 */
	private void initData() {
		proList = new ArrayList<String>();
		proMap = new HashMap<String, List<String>>();
		JSONArray areaArray;
		String proJson;
		try {
			InputStream inputStream = getResources().openRawResource(R.raw.area);
			// The buffer is sized from available() and filled by one read call before being
			// decoded as UTF-8.
			byte[] byt = new byte[inputStream.available()];
			inputStream.read(byt);
			proJson = new String(byt, "utf-8");
			areaArray = new JSONArray(proJson);
			for (int i = 0; i < areaArray.length(); i++) {
				List<String> list = new ArrayList<String>();
				JSONObject areaObject = areaArray.getJSONObject(i);
				JSONArray cityArray = areaObject.getJSONArray("citys");
				for (int j = 0; j < cityArray.length(); j++) {
					JSONObject cityObject = cityArray.getJSONObject(j);
					list.add(cityObject.getString("area_name"));
				}
				// A repeated province name overwrites the earlier city list in proMap while
				// proList keeps both entries, so both show the later cities.
				proMap.put(areaObject.getString("area_name"), list);
				proList.add(areaObject.getString("area_name"));
			}
		} catch (Exception e) {
			// Any read or parse failure is only printed; provinces parsed before it stay in
			// proList and proMap.
			e.printStackTrace();
		}
	}

	/**
	 * For example 1900 is not leap, 2000 is, and 1500 is under the pre-1582 rule.
	 */
	private boolean isLeapYear(int year) {
		if (year >= gregorianCutoverYear) {
			return (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0));
		} else {
			return (year % 4 == 0);
		}
	}

	/**
	 * The gravity argument is not applied; text is always centered.
	 */
	private void setButton(Button button,
			String text, int gravity,
			android.view.View.OnClickListener click_listener) {
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(click_listener);
	}

	/**
	 * Unlike dismiss, checks the dialog for null first.
	 */
	public void close() {
		if (dialog != null)
			dialog.dismiss();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public Button getLeftButton() {
		return leftButton;
	}

	/**
	 * Returns the selected city name, or null if the city wheel's index lies outside its list.
	 */
	public String getMonth() {
		return cityView.getAdapter().getItem(cityView.getCurrentItem());
	}

	public Button getRightButton() {
		return rightButton;
	}

	/**
	 * Joins province and city names with a dash; a null item becomes the text "null".
	 */
	public String getSelectDate() {
		return proviceView.getAdapter().getItem(proviceView.getCurrentItem()) + "-"
				+ cityView.getAdapter().getItem(cityView.getCurrentItem());
	}

	public TextView getTitle() {
		return titleView;
	}

	public String getYear() {
		return proviceView.getAdapter().getItem(proviceView.getCurrentItem());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The wheel container's height is set to the inner wheel row's measured height plus 10
		// pixels on every measure pass, reusing one LayoutParams object.
		uidatepicker_wheelLinearLayout = (LinearLayout) findViewById(R.id.uidatepicker_wheelLinearLayout);
		uidatepicker_wheelRelativeLayout = (RelativeLayout) findViewById(R.id.uidatepicker_wheelRelativeLayout);

		if (layoutParams == null)
			layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					uidatepicker_wheelLinearLayout.getMeasuredHeight() + 10);
		layoutParams.height = uidatepicker_wheelLinearLayout.getMeasuredHeight() + 10;
		uidatepicker_wheelRelativeLayout.setLayoutParams(layoutParams);
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// The flag is never changed in this class, so every finished scroll rewrites the title.
		if (leftTitleButtonIsSelect) {
			titleView.setText(getSelectDate());
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	private boolean leftTitleButtonIsSelect = true;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every event except ACTION_UP.
		return event.getAction() != android.view.MotionEvent.ACTION_UP;
	}

	public void setLeftButton(String text, int gravity, android.view.View.OnClickListener click_listener) {
		setButton(leftButton, text, gravity, click_listener);
	}

	public void setLeftRightTime(int leftyear, int leftmonth, int leftday, int rightyear, int rightmonth,
			int rightday) {
		// Only the left date is passed on; the right values are ignored.
		setWheelDate(leftyear, leftmonth, leftday);
	}

	public void setOnPickerSelectListener(OnPickerSelectListener onPickerSelectListener) {
		// A null listener is ignored, so an existing one cannot be cleared this way.
		if (onPickerSelectListener != null)
			this.onPickerSelectListener = onPickerSelectListener;
	}

	public void setRightButton(String text, int gravity, android.view.View.OnClickListener click_listener) {
		setButton(rightButton, text, gravity, click_listener);
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setTimeTitleView(boolean isForLeftRightTime) {
	}

	public void setTitle(String s) {
		titleView.setText(s);
	}

	public void setWheelDate(int year, int month, int day) {
	}

	public void show() {
		// The window attributes are read after the dialog is shown, then bottom-aligned at full
		// width with the popup animation before this view becomes the content.
		dialog.show();
		mWindow = dialog.getWindow();
		lp = mWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = LayoutParams.MATCH_PARENT; // 宽度
		dialog.onWindowAttributesChanged(lp);
		mWindow.setWindowAnimations(R.style.PopupAnimation);
		dialog.setContentView(this);

	}

}
