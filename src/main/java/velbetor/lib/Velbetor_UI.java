package velbetor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velbetor.apc.MyData;
import com.velbetor.apc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Builds the screens' views in the units of a base frame (SOURCE_IMAGE_WIDTH x SOURCE_IMAGE_HEIGHT):
 * sizes and margins are scaled to the window, 0 takes the size of the view's image, -1 and -2 stay
 * MATCH_PARENT and WRAP_CONTENT. drawType 1 scales heights by scaleW, 2 widths by scaleH (an image
 * keeps its aspect), 0 each by its own axis.
 */
public class Velbetor_UI {

	public enum EFFECTS { ACTIVITY_EFFECTS_NEXT, ACTIVITY_EFFECTS_BACK }

	/** What a size of 0 gives when the view has no image. */
	public enum defaultWH { DEFAULT_FPW_FPH, DEFAULT_WCW_WCH }

	public static class CustomListView extends ListView {
		public CustomListView(Context context) {
			super(context);
		}
	}

	public float scaleW = 1, scaleH = 1, scaleFont = 1, density = 1;
	public double screenSize;
	public int screenWidth;
	public int SOURCE_IMAGE_WIDTH, SOURCE_IMAGE_HEIGHT;
	public int top_height = 0;
	public TextView top_name;
	public ImageView top_left;

	private final Context context;
	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private final WeakHashMap<View, Drawable[]> touchIcons = new WeakHashMap<View, Drawable[]>();
	private final ImageView[] titleSlot = new ImageView[4];
	private int titleMargin;

	public Velbetor_UI(Activity activity, Context context, int baseWidth, int baseHeight) {
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		screenWidth = dm.widthPixels;
		double w = dm.widthPixels / dm.density, h = dm.heightPixels / dm.density;
		screenSize = Math.sqrt(w * w + h * h) / 160.0;
		SOURCE_IMAGE_WIDTH = baseWidth;
		SOURCE_IMAGE_HEIGHT = baseHeight;
		setScale(dm.widthPixels, dm.heightPixels, dm.scaledDensity);
	}

	private void setScale(int windowWidth, int windowHeight, float pxPerSp) {
		scaleW = (float) windowWidth / SOURCE_IMAGE_WIDTH;
		scaleH = (float) windowHeight / SOURCE_IMAGE_HEIGHT;
		scaleFont = Math.min(scaleW, scaleH) / pxPerSp;
	}

	/**
	 * Sets the base frame to w x h and scales it to the window that KeyEventActivity measured for
	 * that orientation (the display where nothing was measured).
	 */
	public void param_app_need_when_calculate(MyData my, int w, int h) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		SOURCE_IMAGE_WIDTH = w;
		SOURCE_IMAGE_HEIGHT = h;
		int ww = w > h ? my.realWidth : my.realWidth_v;
		int wh = w > h ? my.realHeight : my.realHeight_v;
		setScale(ww > 0 ? ww : dm.widthPixels, wh > 0 ? wh : dm.heightPixels, my.font_scale > 0 ? my.font_scale : dm.scaledDensity);
		screenWidth = dm.widthPixels;
	}

	// ---------------------------------------------------------------- sizes and positions

	private int scaleWidth(int w, int drawType) {
		return w > 0 ? (int) (w * (drawType == 2 ? scaleH : scaleW)) : w;
	}

	private int scaleHeight(int h, int drawType) {
		return h > 0 ? (int) (h * (drawType == 1 ? scaleW : scaleH)) : h;
	}

	/** {width, height} in pixels: 0 takes the image's size, else the default. */
	private int[] size(int drawType, int imageId, int w, int h, defaultWH d) {
		int def = d == defaultWH.DEFAULT_FPW_FPH ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		BitmapFactory.Options o = (w == 0 || h == 0) && imageId != 0 ? getImageWH(imageId) : null;
		int rw = w == 0 ? (o != null ? scaleWidth(o.outWidth, drawType) : def) : scaleWidth(w, drawType);
		int rh = h == 0 ? (o != null ? scaleHeight(o.outHeight, drawType) : def) : scaleHeight(h, drawType);
		return new int[] { rw, rh };
	}

	/** LayoutParams of the parent's kind, in pixels. */
	private ViewGroup.LayoutParams params(ViewGroup parent, int w, int h, int gravity, int l, int t, int r, int b) {
		ViewGroup.MarginLayoutParams p;
		if (parent instanceof LinearLayout) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
			lp.gravity = gravity;
			p = lp;
		} else if (parent instanceof FrameLayout) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
			lp.gravity = gravity;
			p = lp;
		} else {
			p = new ViewGroup.MarginLayoutParams(w, h);
		}
		p.setMargins(l, t, r, b);
		return p;
	}

	private <V extends View> V add(ViewGroup parent, V v, int drawType, int imageId, int w, int h, int gravity, int l, int t, int r, int b, defaultWH d) {
		int[] s = size(drawType, imageId, w, h, d);
		ViewGroup.LayoutParams lp = params(parent, s[0], s[1], gravity, (int) (l * scaleW), (int) (t * scaleH), (int) (r * scaleW), (int) (b * scaleH));
		parent.addView(v, lp);
		return v;
	}

	public void ViewAddToFrameLayout(FrameLayout parent, View v, int drawType, int imageId, int w, int h, int gravity, int l, int t, int r, int b, defaultWH d) {
		add(parent, v, drawType, imageId, w, h, gravity, l, t, r, b, d);
	}

	/**
	 * Changes the fields the mask names (1 gravity, 2 left, 4 top, 8 right, 16 bottom, 32 width, 64
	 * height), on a new LayoutParams so that earlier ones read back stay as they were: a positive
	 * width and height in base-frame units, scaled by drawType; the margins in pixels.
	 */
	public void reSetUiPosition(View v, int drawType, int w, int h, int mask, int gravity, int l, int t, int r, int b) {
		ViewGroup.LayoutParams old = v.getLayoutParams();
		if (old == null)
			old = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup.LayoutParams p;
		if (old instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) old);
			lp.gravity = (mask & 1) != 0 ? gravity : ((LinearLayout.LayoutParams) old).gravity;
			p = lp;
		} else if (old instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) old);
			lp.gravity = (mask & 1) != 0 ? gravity : ((FrameLayout.LayoutParams) old).gravity;
			p = lp;
		} else if (old instanceof ViewGroup.MarginLayoutParams) {
			p = new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) old);
		} else {
			p = new ViewGroup.LayoutParams(old);
		}
		if ((mask & 32) != 0)
			p.width = scaleWidth(w, drawType);
		if ((mask & 64) != 0)
			p.height = scaleHeight(h, drawType);
		if (p instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) p;
			m.setMargins((mask & 2) != 0 ? l : m.leftMargin, (mask & 4) != 0 ? t : m.topMargin,
					(mask & 8) != 0 ? r : m.rightMargin, (mask & 16) != 0 ? b : m.bottomMargin);
		}
		v.setLayoutParams(p);
	}

	/** reSetUiPosition with the margins in base-frame units too. */
	public void reSetUiPosition_scale(View v, int drawType, int w, int h, int mask, int gravity, int l, int t, int r, int b) {
		reSetUiPosition(v, drawType, w, h, mask, gravity,
				(int) (l * scaleW), (int) (t * scaleH), (int) (r * scaleW), (int) (b * scaleH));
	}

	/**
	 * Places view beside anchor in the same FrameLayout, from the anchor's LayoutParams: b below it,
	 * t above it, r to its right, l to its left, that many base units apart. Below or above, the view
	 * takes the anchor's horizontal place; beside, its vertical place.
	 */
	public void relativeView(View anchor, View view, int l, int t, int r, int b) {
		FrameLayout.LayoutParams a = (FrameLayout.LayoutParams) anchor.getLayoutParams();
		FrameLayout.LayoutParams v = (FrameLayout.LayoutParams) view.getLayoutParams();
		int ag = a.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY ? Gravity.TOP | Gravity.LEFT : a.gravity;
		int aw = Math.max(a.width, 0), ah = Math.max(a.height, 0);
		int vw = Math.max(v.width, 0), vh = Math.max(v.height, 0);
		if (b != 0 || t != 0) {
			int top = b != 0 ? a.topMargin + ah + (int) (b * scaleH) : a.topMargin - vh - (int) (t * scaleH);
			reSetUiPosition(view, 0, 0, 0, 1 | 2 | 4 | 8, (ag & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP,
					a.leftMargin, top, a.rightMargin, 0);
		} else {
			int left = r != 0 ? a.leftMargin + aw + (int) (r * scaleW) : a.leftMargin - vw - (int) (l * scaleW);
			reSetUiPosition(view, 0, 0, 0, 1 | 2 | 4 | 16, (ag & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT,
					left, a.topMargin, 0, a.bottomMargin);
		}
	}

	// ---------------------------------------------------------------- images

	/** The image's size in base-frame units; scaled to the window when scaled is set. */
	public BitmapFactory.Options getImageWH(int id, boolean scaled) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		o.inScaled = false;
		BitmapFactory.decodeResource(context.getResources(), id, o);
		if (scaled) {
			o.outWidth = (int) (o.outWidth * scaleW);
			o.outHeight = (int) (o.outHeight * scaleH);
		}
		return o;
	}

	public BitmapFactory.Options getImageWH(int id) {
		return getImageWH(id, false);
	}

	private Bitmap decode(int id) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inScaled = false;
		return BitmapFactory.decodeResource(context.getResources(), id, o);
	}

	/** Decodes the image at its own size; recycleBitmap frees it. */
	public Bitmap readBitmapForWR(int id) {
		Bitmap bm = decode(id);
		bitmaps.add(bm);
		return bm;
	}

	public Drawable readBitmapDrawableForWR(int id) {
		return readBitmapDrawableForWR(id, true);
	}

	/** With recycle false the bitmap outlives recycleBitmap (it may be shared). */
	public Drawable readBitmapDrawableForWR(int id, boolean recycle) {
		return new BitmapDrawable(context.getResources(), recycle ? readBitmapForWR(id) : decode(id));
	}

	public Drawable readNinePatchDrawableForWR(int id) {
		return context.getResources().getDrawable(id);
	}

	/** Frees the bitmaps decoded since the first n. */
	public void recycleBitmap(int n) {
		while (bitmaps.size() > n) {
			Bitmap bm = bitmaps.remove(bitmaps.size() - 1);
			if (bm != null && !bm.isRecycled())
				bm.recycle();
		}
	}

	private Drawable image(int id) {
		return id == 0 ? null : readBitmapDrawableForWR(id);
	}

	private StateListDrawable states(int id1, int id2, int state) {
		StateListDrawable s = new StateListDrawable();
		if (id2 != 0)
			s.addState(new int[] { state }, image(id2));
		s.addState(new int[] {}, image(id1));
		return s;
	}

	// ---------------------------------------------------------------- two-image controls

	private final View.OnTouchListener pressSwap = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent e) {
			Drawable[] d = touchIcons.get(v);
			if (d != null) {
				if (e.getAction() == MotionEvent.ACTION_DOWN)
					show(v, d[2], d[3]);
				else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)
					show(v, d[0], d[1]);
			}
			return false;
		}
	};

	private void show(View v, Drawable background, Drawable src) {
		v.setBackgroundDrawable(background);
		if (v instanceof ImageView)
			((ImageView) v).setImageDrawable(src);
	}

	/** The view shows background/src normally and pressedBackground/pressedSrc while pressed. */
	public void changeTouchIcon(View v, Drawable background, Drawable src, Drawable pressedBackground, Drawable pressedSrc) {
		touchIcons.put(v, new Drawable[] { background, src, pressedBackground, pressedSrc });
		show(v, background, src);
		v.setOnTouchListener(pressSwap);
	}

	/** Back to the normal images (a press whose release went elsewhere). */
	public void setOrigBackground(View v) {
		Drawable[] d = touchIcons.get(v);
		if (d != null)
			show(v, d[0], d[1]);
	}

	// ---------------------------------------------------------------- views

	public ImageView createImageView(int id1, int id2, int w, int h, int touchType, View.OnClickListener listener) {
		ImageView iv = new ImageView(context);
		if (touchType == 1 && id2 != 0)
			changeTouchIcon(iv, image(id1), null, image(id2), null);
		else
			iv.setBackgroundDrawable(image(id1));
		if (listener != null)
			iv.setOnClickListener(listener);
		return iv;
	}

	public ImageView createImageView(ViewGroup parent, int drawType, int id1, int id2, int w, int h, int touchType, int gravity, int l, int t, int r, int b, View.OnClickListener listener) {
		return add(parent, createImageView(id1, id2, w, h, touchType, listener), drawType, id1, w, h, gravity, l, t, r, b, defaultWH.DEFAULT_WCW_WCH);
	}

	public ImageView createImageView(ViewGroup parent, int drawType, int id1, int id2, int w, int h, int touchType, int gravity, int l, int t, int r, int b, View.OnClickListener listener, boolean clickable) {
		ImageView iv = createImageView(parent, drawType, id1, id2, w, h, touchType, gravity, l, t, r, b, listener);
		iv.setClickable(clickable);
		return iv;
	}

	public TextView createTextView(ViewGroup parent, int drawType, String text, int textSize, int w, int h, int color, int textGravity, int gravity, int l, int t, int r, int b) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(textSize * scaleFont);
		tv.setTextColor(color);
		tv.setGravity(textGravity);
		return add(parent, tv, drawType, 0, w, h, gravity, l, t, r, b, defaultWH.DEFAULT_WCW_WCH);
	}

	public EditText createEditText(ViewGroup parent, int bgId, String text, int drawType, String hint, int textSize, int w, int h, int gravity, int l, int t, int r, int b, int paddingLeft, int paddingRight, boolean password, int imeOptions, TextView.OnEditorActionListener listener) {
		EditText et = new EditText(context);
		et.setBackgroundDrawable(image(bgId));
		et.setText(text);
		et.setHint(hint);
		et.setTextSize(textSize * scaleFont);
		et.setSingleLine(true);
		et.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		et.setPadding((int) (paddingLeft * scaleW), 0, (int) (paddingRight * scaleW), 0);
		if (password)
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et.setImeOptions(imeOptions);
		if (listener != null)
			et.setOnEditorActionListener(listener);
		return add(parent, et, drawType, bgId, w, h, gravity, l, t, r, b, defaultWH.DEFAULT_WCW_WCH);
	}

	/** Shows id1 unchecked and id2 checked. */
	public CheckBox createCheckBox(ViewGroup parent, int id1, int id2, boolean checked, boolean enabled, boolean clickable, int w, int h, int gravity, int l, int t, int r, int b, View.OnClickListener listener) {
		CheckBox cb = new CheckBox(context);
		cb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		cb.setBackgroundDrawable(states(id1, id2, android.R.attr.state_checked));
		cb.setChecked(checked);
		cb.setEnabled(enabled);
		cb.setClickable(clickable);
		cb.setOnClickListener(listener);
		return add(parent, cb, 0, id1, w, h, gravity, l, t, r, b, defaultWH.DEFAULT_WCW_WCH);
	}

	public Button createButton(ViewGroup parent, int drawType, int id1, int id2, int w, int h, String text, int textSize, int gravity, int l, int t, int r, int b, View.OnClickListener listener) {
		Button bt = new Button(context);
		bt.setBackgroundDrawable(states(id1, id2, android.R.attr.state_pressed));
		bt.setText(text);
		bt.setTextSize(textSize * scaleFont);
		bt.setOnClickListener(listener);
		return add(parent, bt, drawType, id1, w, h, gravity, l, t, r, b, defaultWH.DEFAULT_WCW_WCH);
	}

	public FrameLayout createFrameLayout(int bgId) {
		FrameLayout fl = new FrameLayout(context);
		fl.setBackgroundDrawable(image(bgId));
		return fl;
	}

	public FrameLayout createFrameLayout(ViewGroup parent, int bgId, int w, int h, int gravity, int l, int t, int r, int b) {
		return add(parent, createFrameLayout(bgId), 0, bgId, w, h, gravity, l, t, r, b, defaultWH.DEFAULT_WCW_WCH);
	}

	public FrameLayout createFrameLayoutForSVLL(LinearLayout parent, int bgId, int w, int h, int gravity, int l, int t, int r, int b, View.OnClickListener click, View.OnTouchListener touch) {
		FrameLayout fl = createFrameLayout(parent, bgId, w, h, gravity, l, t, r, b);
		if (click != null)
			fl.setOnClickListener(click);
		if (touch != null)
			fl.setOnTouchListener(touch);
		return fl;
	}

	public ScrollView createScrollView(ViewGroup parent, int bgId, int w, int h, int gravity, int l, int t, int r, int b) {
		ScrollView sv = new ScrollView(context);
		sv.setBackgroundDrawable(image(bgId));
		return add(parent, sv, 0, bgId, w, h, gravity, l, t, r, b, defaultWH.DEFAULT_FPW_FPH);
	}

	public LinearLayout createLinearLayoutForSV(ScrollView sv) {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		sv.addView(ll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return ll;
	}

	public LinearLayout createLinearLayout(int bgId, boolean vertical) {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		ll.setBackgroundDrawable(image(bgId));
		return ll;
	}

	public LinearLayout createLinearLayout(ViewGroup parent, int bgId, boolean vertical, int w, int h, int gravity, int l, int t, int r, int b) {
		return add(parent, createLinearLayout(bgId, vertical), 0, bgId, w, h, gravity, l, t, r, b, defaultWH.DEFAULT_WCW_WCH);
	}

	/** Fills its parent, which the callers size. */
	public ProgressBar createProgressBar(FrameLayout parent, int styleAttr) {
		ProgressBar pb = new ProgressBar(context, null, styleAttr);
		parent.addView(pb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		return pb;
	}

	public CustomListView createListView(ViewGroup parent, Drawable background, Drawable selector, int drawType, ListAdapter adapter, int w, int h, int cacheColorHint, Drawable divider, int scrollBarStyle, int dividerHeight, int gravity, int l, int t, int r, int b, AdapterView.OnItemClickListener click, AdapterView.OnItemLongClickListener longClick) {
		CustomListView lv = new CustomListView(context);
		if (background != null)
			lv.setBackgroundDrawable(background);
		if (selector != null)
			lv.setSelector(selector);
		lv.setCacheColorHint(cacheColorHint);
		if (divider != null)
			lv.setDivider(divider);
		lv.setScrollBarStyle(scrollBarStyle);
		if (dividerHeight >= 0)
			lv.setDividerHeight(dividerHeight);
		if (click != null)
			lv.setOnItemClickListener(click);
		if (longClick != null)
			lv.setOnItemLongClickListener(longClick);
		lv.setAdapter(adapter);
		return add(parent, lv, drawType, 0, w, h, gravity, l, t, r, b, defaultWH.DEFAULT_FPW_FPH);
	}

	public WebView createWebView(ViewGroup parent, int drawType, boolean javaScript, boolean supportZoom, boolean builtInZoom, boolean wideViewPort, boolean overviewMode, boolean domStorage, WebViewClient client, WebChromeClient chrome, DownloadListener download, View.OnTouchListener touch, int backgroundColor, int w, int h, int gravity, int l, int t, int r, int b) {
		WebView wv = new WebView(context);
		wv.getSettings().setJavaScriptEnabled(javaScript);
		wv.getSettings().setSupportZoom(supportZoom);
		wv.getSettings().setBuiltInZoomControls(builtInZoom);
		wv.getSettings().setUseWideViewPort(wideViewPort);
		wv.getSettings().setLoadWithOverviewMode(overviewMode);
		wv.getSettings().setDomStorageEnabled(domStorage);
		if (client != null)
			wv.setWebViewClient(client);
		if (chrome != null)
			wv.setWebChromeClient(chrome);
		if (download != null)
			wv.setDownloadListener(download);
		if (touch != null)
			wv.setOnTouchListener(touch);
		wv.setBackgroundColor(backgroundColor);
		return add(parent, wv, drawType, 0, w, h, gravity, l, t, r, b, defaultWH.DEFAULT_FPW_FPH);
	}

	// ---------------------------------------------------------------- dialogs

	/** The dialog shows only content, on the image bgId, sized to it unless w and h are given. */
	public AlertDialog createAlertDialog(int bgId, int w, int h, int gravity, int drawType, final FrameLayout content) {
		final int[] s = size(drawType, bgId, w, h, defaultWH.DEFAULT_WCW_WCH);
		content.setBackgroundDrawable(image(bgId));
		AlertDialog d = new AlertDialog(context, R.style.dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				setContentView(content, new ViewGroup.LayoutParams(s[0], s[1]));
			}
		};
		d.getWindow().setGravity(gravity);
		return d;
	}

	public Dialog createDialog(FrameLayout content, String title, boolean showTitle, boolean cancelable, int bgId, int w, int h, int gravity, int drawType) {
		Dialog d = new Dialog(context, R.style.dialog);
		if (showTitle)
			d.setTitle(title);
		int[] s = size(drawType, bgId, w, h, defaultWH.DEFAULT_WCW_WCH);
		d.setContentView(content, new ViewGroup.LayoutParams(s[0], s[1]));
		d.getWindow().setLayout(s[0], s[1]);
		d.setCancelable(cancelable);
		d.getWindow().setGravity(gravity);
		return d;
	}

	// ---------------------------------------------------------------- title bar

	/** A bar across the top of parent on the image bgId, with a title and four button slots. */
	public void titleCreate(FrameLayout parent, int bgId, int textSize, int margin) {
		FrameLayout titleLayout = createFrameLayout(parent, bgId, 0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0);
		top_height = titleLayout.getLayoutParams().height;
		titleMargin = margin;
		top_name = createTextView(titleLayout, 0, "", textSize, 0, 0, Color.BLACK, Gravity.CENTER, Gravity.CENTER, 0, 0, 0, 0);
		top_name.setSingleLine(true);
		top_name.setEllipsize(TextUtils.TruncateAt.END);
		for (int i = 0; i < titleSlot.length; i++) {
			titleSlot[i] = new ImageView(context);
			titleSlot[i].setVisibility(View.GONE);
			titleLayout.addView(titleSlot[i]);
		}
		top_left = titleSlot[0];
	}

	public void titleSetText(String text, int color) {
		top_name.setText(text);
		top_name.setTextColor(color);
	}

	/**
	 * Normal and pressed image of each slot (0 = no button): slot 0 at the left, 1 right of it, 2 at
	 * the right, 3 left of it.
	 */
	public void titleSetImage(int n0, int p0, int n1, int p1, int n2, int p2, int n3, int p3) {
		int[] n = { n0, n1, n2, n3 }, p = { p0, p1, p2, p3 };
		int[] offset = new int[2];
		for (int i = 0; i < titleSlot.length; i++) {
			ImageView iv = titleSlot[i];
			iv.setVisibility(n[i] == 0 ? View.GONE : View.VISIBLE);
			if (n[i] == 0)
				continue;
			if (p[i] != 0)
				changeTouchIcon(iv, image(n[i]), null, image(p[i]), null);
			else
				iv.setBackgroundDrawable(image(n[i]));
			int[] s = size(0, n[i], 0, 0, defaultWH.DEFAULT_WCW_WCH);
			int side = i < 2 ? 0 : 1, m = (int) (titleMargin * scaleW) + offset[side];
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(s[0], s[1], (side == 0 ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
			lp.setMargins(side == 0 ? m : 0, 0, side == 0 ? 0 : m, 0);
			iv.setLayoutParams(lp);
			offset[side] = m + s[0];
		}
	}

	/** Touch type 1 lets a slot show its pressed image while touched; 0 keeps its normal image. */
	public void titleSetTouchType(int t0, int t1, int t2, int t3) {
		int[] t = { t0, t1, t2, t3 };
		for (int i = 0; i < titleSlot.length; i++)
			if (t[i] == 0 && touchIcons.remove(titleSlot[i]) != null)
				titleSlot[i].setOnTouchListener(null);
	}

	/** Replaces the images of the slots given a non-zero id. */
	public void titleSetNewTouchID(int n0, int p0, int n1, int p1, int n2, int p2, int n3, int p3) {
		int[] n = { n0, n1, n2, n3 }, p = { p0, p1, p2, p3 };
		for (int i = 0; i < titleSlot.length; i++)
			if (n[i] != 0)
				changeTouchIcon(titleSlot[i], image(n[i]), null, image(p[i] != 0 ? p[i] : n[i]), null);
	}

	public void titleSetOnClick(View.OnClickListener l0, View.OnClickListener l1, View.OnClickListener l2, View.OnClickListener l3) {
		View.OnClickListener[] l = { l0, l1, l2, l3 };
		for (int i = 0; i < titleSlot.length; i++)
			titleSlot[i].setOnClickListener(l[i]);
	}

	// ---------------------------------------------------------------- screens

	/** Opens cls and closes the current screen; NEXT slides in from the right, BACK from the left. */
	public static void changeUi(Activity activity, Context context, Class<?> cls, EFFECTS effect) {
		context.startActivity(new Intent(context, cls));
		if (effect == EFFECTS.ACTIVITY_EFFECTS_NEXT)
			activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		else
			activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		activity.finish();
	}

	/** No title, full screen, and the requested orientation (ActivityInfo.SCREEN_ORIENTATION_*). */
	public static void setFullScreen(Activity activity, int orientation) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setRequestedOrientation(orientation);
	}
}
