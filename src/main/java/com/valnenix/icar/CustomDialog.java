/*
 * Builds the car-selection dialog through a fluent Builder. The setters only store texts and
 * listeners. create inflates the layout, wires both buttons and adds one row per car from the
 * shared Data list. Tapping a row tells the given Banner which index to show, refreshes it and
 * dismisses the dialog. All setters must be called before create, because create reads the fields
 * only once.
 */
package com.valnenix.icar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.Data;
import com.valnenix.utils.ui.Banner;

import java.util.List;
import java.util.Map;

/**
 * 天气卡片上的选车对话框：标题、提示、会员的车辆列表和两个按钮。点一辆车即设为轮播默认车辆并刷新卡片。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private Banner banner;
		private String title, message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context, Banner banner) {
			this.context = context;
			this.banner = banner;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Has to run before setContentView at the end of create, otherwise the platform
			// rejects the window feature.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater factory = LayoutInflater.from(context);
			View layout = factory.inflate(R.layout.dialog_normal_layout, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.text)).setText(message);
			setButton(dialog, (TextView) layout.findViewById(R.id.btnOk), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (TextView) layout.findViewById(R.id.btnBack), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			// 会员的车辆，点哪辆就把哪辆设为卡片上显示的车辆
			LinearLayout list = (LinearLayout) layout.findViewById(R.id.list);
			List ListCar = Data.getInstance().ListCar;
			// Rows reflect the list as it is when create runs, so cars added later appear only in
			// a newly created dialog.
			for (int i = 0; i < ListCar.size(); i++) {
				Map map = (Map) ListCar.get(i);
				// A key that is missing from the map shows as the text null in the label, because
				// string concatenation turns a null value into that text.
				LinearLayout row = (LinearLayout) factory.inflate(R.layout.area_model, null);
				((TextView) row.findViewById(R.id.Name)).setText(map.get("carname") + " " + map.get("carModels") + " " + map.get("platenumber"));
				// Each row gets its own final copy of i, so every listener keeps the index it was
				// built with.
				final int index = i;
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						banner.setData(index);
						banner.refresh();
						dialog.dismiss();
					}
				});
				list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * With no listener the button simply dismisses the dialog. With a listener the dialog
		 * stays open unless the listener dismisses it, and the listener receives BUTTON_POSITIVE
		 * or BUTTON_NEGATIVE as which.
		 */
		private void setButton(final CustomDialog dialog, TextView button, String text, final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
