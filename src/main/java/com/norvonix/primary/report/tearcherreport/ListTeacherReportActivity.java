/*
 * Shows staff statistics as a pie chart for the category picked in a radio group, and fetches type
 * 1 at start. Each request first clears ReportTeacherData and the series. On success the response
 * is parsed, initPieChart rebuilds the slices and colour renderers from the parsed list, and the
 * progress overlay is hidden. The chart view is created once in onResume and bound to the mSeries
 * and mRenderer objects, so later updates refill those same objects rather than replacing them.
 * Both objects are saved and restored with the instance state.
 */
package com.norvonix.primary.report.tearcherreport;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.json.JSONObject;

public class ListTeacherReportActivity extends BasicAppCompatActivity {

	/**
	 * Slice colours cycle by slice index modulo 7, so the eighth slice reuses the first colour.
	 */
	private static int[] COLORS = new int[] { Color.rgb(255, 154, 30),
			Color.rgb(255, 48, 40), Color.rgb(0, 152, 206),
			Color.rgb(152, 206, 30), Color.rgb(128, 128, 128),
			Color.rgb(255, 51, 102), Color.rgb(245, 0, 61) };
	private ReportTeacherData reportTeacherData = new ReportTeacherData();
	private GraphicalView mChartView; 
	private ImageView mBtnBack;
	private CategorySeries mSeries = new CategorySeries("");

	private DefaultRenderer mRenderer = new DefaultRenderer();
	private RelativeLayout layoutProgress = null;

	/**
	 * Set from the checked radio button's tag; the first request passes 1 directly and leaves this
	 * field at 0.
	 */
	int type; 

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Replaces the series and renderer with the saved ones; this runs before onResume, so a
		// chart view built there binds to the restored objects.
		mSeries = (CategorySeries) savedState.getSerializable("current_series");
		mRenderer = (DefaultRenderer) savedState
				.getSerializable("current_renderer");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("current_series", mSeries);
		outState.putSerializable("current_renderer", mRenderer);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_chart);

		mRenderer.setZoomButtonsVisible(true);
		mRenderer.setStartAngle(180);
		mRenderer.setDisplayValues(true);
		initView();
		// Must be looked up before showObtaining is first called, since both overlay helpers
		// dereference it.
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		dismissObtaining();
		RadioGroup group = (RadioGroup)this.findViewById(R.id.radioAbsenceGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
			{
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
				RadioButton  rb = (RadioButton)findViewById(radioButtonId);
				// The tag must hold an integer string, because Integer.valueOf throws otherwise.
				type = Integer.valueOf(rb.getTag().toString());
				showObtaining();
				// Clearing both the data and the series before the request keeps old slices from
				// mixing with the new response, since parsing appends.
				reportTeacherData.clearTeachers();
				mSeries.clear();
				getTeachersReport(type);

			}
		});
		showObtaining();
		reportTeacherData.clearTeachers();
		getTeachersReport(1);
	}

	private void initView() {
		super.initLayout("职工统计", true, false, "发布通知");
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	public void initPieChart() {
		ArrayList<ReportTeacher> reports = reportTeacherData.getAllTeachers();// 封装的数据
		mSeries.clear();
		mRenderer.removeAllRenderers();
		for (ReportTeacher report : reports) {
			// Double.valueOf throws for a value that is not numeric, including the empty string
			// that a missing key yields.
			mSeries.add(report.name, Double.valueOf(report.value));
			SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
			// After the add, getItemCount() - 1 is the new slice's index, which keeps renderer i
			// paired with slice i; for example, the third slice gets COLORS[2].
			renderer.setColor(COLORS[(mSeries.getItemCount() - 1)
					% COLORS.length]); // 设置颜色
			mRenderer.addSeriesRenderer(renderer);
			mRenderer.setLabelsTextSize(30);
			mRenderer.setLegendTextSize(30);
			mRenderer.setLegendHeight(100);
			mChartView.repaint();
		}

		// Reuses onResume either to create the chart view on first use or to repaint the existing
		// one.
		onResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The view is built only once and later calls just repaint, which works because mSeries
		// and mRenderer are refilled in place.
		if (mChartView == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
			mChartView = ChartFactory
					.getPieChartView(ListTeacherReportActivity.this, mSeries,
							mRenderer);
			mRenderer.setClickEnabled(true);
			mRenderer.setChartTitleTextSize(24);
			mRenderer.setLabelsColor(Color.rgb(0, 0, 0));
			mRenderer.setLabelsTextSize(22);
			mRenderer.setLegendTextSize(22);

			mChartView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					SeriesSelection seriesSelection = mChartView
							.getCurrentSeriesAndPoint();
					// 如果数据不为空处理显示图表内容
					if (seriesSelection != null) {
						// 取得当前所点击的数据
						for (int i = 0; i < mSeries.getItemCount(); i++) {
							// Highlights only the clicked slice and clears the rest; this relies
							// on the one-renderer-per-slice pairing that initPieChart sets up.
							mRenderer.getSeriesRendererAt(i).setHighlighted(
									i == seriesSelection.getPointIndex());

						}
						mChartView.repaint();
					}

				}
			});
			layout.addView(mChartView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			mChartView.repaint();
		}
	}

	public void getTeachersReport(final int type) {

		Long schoolid = UserDataManager.getInstance().getSchool().getSchool_id();
		String[] replykey = { "school_id", "type" };
		Object[] replyvalue = { schoolid, type};
		final String absenceparams = Util.buildGetParams(2, replykey,
				replyvalue);
		MyAsyncHttpClient.get(ListTeacherReportActivity.this,Macro.getTeachersReport + absenceparams,
				new MyJsonResponse() {
					@Override
					public void onMySuccess(JSONObject response) {
						super.onMySuccess(response);
						// The parse result is not checked; on a nonzero code the list stays empty
						// from the earlier clear, so the pie is redrawn without slices.
						reportTeacherData.pareseGetTeachersReport(response);
						initPieChart();
						ListTeacherReportActivity.this
								.dismissObtaining();
					}

					@Override
					public void onMyFailure(JSONObject response) {
						super.onMyFailure(response);
						Toast.makeText(ListTeacherReportActivity.this,
								R.string.net_error, Toast.LENGTH_SHORT).show();
						ListTeacherReportActivity.this
								.dismissObtaining();
					}
				});
	}

}
