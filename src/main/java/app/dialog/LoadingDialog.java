/*
 * Full-window loading dialog that applies a loading theme and inflates a wait-progress layout
 * sized to match the parent in both directions; it has no other behavior.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanvadex.means.ResourceHelper;

public class LoadingDialog extends FullscreenDialog {
	/**
	 * Used to resolve the style and layout ids by name against this context's package.
	 */
	private Context context;

	public LoadingDialog(Context context) {

		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

	      getWindow().setAttributes(getWindow().getAttributes());
	      super.onCreate(savedInstanceState);
		// The theme is applied after super.onCreate and before the content view is inflated.
		getContext().setTheme(
				ResourceHelper.getResourceId("miya_sdk_style_loading", "style",
						context.getPackageName(), context));
		// 加载布局铺满窗口
	      setContentView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
	              .inflate(ResourceHelper.getResourceId("miya_wait_progress_dialog", "layout",context.getPackageName() , context), null),
	              new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	}

}
