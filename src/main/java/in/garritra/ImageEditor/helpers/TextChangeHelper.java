/*
 * Drives the text-formatting toolbar of an image editor by binding a CustomTextView, or in stencil
 * mode an ImageView, to bold, italic, caps, outline, highlight and shadow buttons, a horizontal
 * color list and one shared seek bar. The Builder collects the views, and the constructor wires
 * the color list and takes over the seek bar with a 0–255 range. setEditingView reads the edited
 * view's current style into the fields and refreshes the buttons, and the toggles act on text only
 * after it has bound a view. The text, outline and highlight modes decide what both the color
 * picker and the seek bar change, and selecting one of them clears the others. Fonts are fetched
 * asynchronously from the downloadable fonts provider on a background handler.
 */
package in.garritra.ImageEditor.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import logging.Logger;
import in.garritra.Helpers.ToastHelper;
import in.garritra.ImageEditor.adapters.ColorPickerAdapter;
import in.garritra.ImageEditor.utils.FontQueryBuilder;
import in.garritra.R;
import in.garritra.utils.Utils;

import ja.burhanrashid52.photoeditor.CustomTextView;

import java.util.List;

/**
 * Listens to the seek bar, to colors that ColorHelper may deliver after the adapter is built, and
 * to size changes of the edited text view.
 */
public class TextChangeHelper implements SeekBar.OnSeekBarChangeListener, ColorHelper.OnColorsLoadedListener, CustomTextView.OnTextChangeListener
{
	private final String tag = "TextChangeHelper";
	CustomTextView textView;
	ImageView imageView;
	ImageView boldButton;
	ImageView italicButton;
	ImageView textButton;
	ImageView capsButton;
	ImageView outlineButton;
	ImageView highlightButton;
	ImageView shadowButton;
	SeekBar seekBar;
	/**
	 * Static, so one font thread is shared by every instance of this helper.
	 */
	static Handler fontHandler;
	private Context context;
	private ProgressBar progressBar;
	ColorPickerAdapter colorAdapter = null;
	private TextView statusText;
	/**
	 * bold and italic mirror textStyle, which holds one of the Typeface style constants.
	 */
	boolean bold;
	boolean italic;
	boolean highlight;
	boolean shadow;
	int textStyle;
	int strokeColor;
	int gravity;
	int textColor;
	/**
	 * Shown on the seek bar multiplied by 3.
	 */
	float strokeWidth;
	/**
	 * While true, further requestFont calls are ignored; both font callbacks clear it.
	 */
	boolean fontRequestPending;
	Typeface typeface;
	/**
	 * True only while the user drags the bar; text is resized only then, and size changes coming
	 * from the view move the bar only when it is false.
	 */
	boolean seekBarTracking=false;
	private View rootView;

	private ColorHelper colorHelper;

	/**
	 * Each setter returns the builder for chaining; the seek bar and recycler view must be set
	 * because the constructor uses them directly.
	 */
	public static class Builder
	{
		private Context context;
		private SeekBar seekBar;
		RecyclerView recyclerView;
		ImageView boldButton;
		ImageView italicButton;
		ImageView textButton;
		ImageView outlineButton;
		ImageView capsButton;
		ImageView highlightButton;
		ImageView shadowButton;
		ProgressBar progressBar;
		TextView statusText;
		ColorHelper colorHelper;

		public Builder(final Context context)
		{
			this.context = context;
		}

		public Builder setRecyclerView(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
			return this;
		}

		public Builder setBoldButton(ImageView boldButton) {
			this.boldButton = boldButton;
			return this;
		}

		public Builder setProgressBar(ProgressBar progressBar) {
			this.progressBar = progressBar;
			return this;
		}

		public Builder setSeekBar(SeekBar seekBar) {
			this.seekBar = seekBar;
			return this;
		}

		public Builder setStatusText(TextView statusText) {
			this.statusText = statusText;
			return this;
		}

		public Builder setColorHelper(ColorHelper colorHelper) {
			this.colorHelper = colorHelper;
			return this;
		}

		public TextChangeHelper build()
		{
			return new TextChangeHelper(this);
		}

		public Builder setItalicButton(ImageView italicButton) {
			this.italicButton = italicButton;
			return this;
		}

		public Builder setTextButton(ImageView textButton) {
			this.textButton = textButton;
			return this;
		}

		public Builder setOutlineButton(ImageView outlineButton) {
			this.outlineButton = outlineButton;
			return this;
		}

		public Builder setCapsButton(ImageView capsButton) {
			this.capsButton = capsButton;
			return this;
		}

		public Builder setHighlightButton(ImageView highlightButton) {
			this.highlightButton = highlightButton;
			return this;
		}

		public Builder setShadowButton(ImageView shadowButton) {
			this.shadowButton = shadowButton;
			return this;
		}
	}

	/**
	 * setupColorList runs before the seek bar is configured, and a max of 255 matches the alpha
	 * range that highlight mode writes through the bar.
	 */
	public TextChangeHelper(Builder builder)
	{
		this.context = builder.context;
		this.seekBar = builder.seekBar;

		this.boldButton = builder.boldButton;
		this.italicButton = builder.italicButton;
		this.textButton = builder.textButton;
		this.outlineButton = builder.outlineButton;
		this.capsButton = builder.capsButton;

		this.colorHelper = builder.colorHelper;
		this.statusText=builder.statusText;
		this.progressBar = builder.progressBar;

		this.highlightButton=builder.highlightButton;
		this.shadowButton=builder.shadowButton;

		setupColorList(builder.recyclerView);

		this.seekBar.setMax(255);
		this.seekBar.setOnSeekBarChangeListener(this);

	}

	/**
	 * The RGB comes from the picked color and the alpha from the bar, e.g. color 0xFF3366CC with
	 * progress 128 gives argb(128, 0x33, 0x66, 0xCC).
	 */
	private void applyBackgroundColor(final int color)
	{
		if(textView!=null) {
			Logger.print(tag,"Changing background color to "+textView.getBackground().getAlpha());
			// The seek bar position is used as the background alpha
			textView.setBackgroundColor(Color.argb(this.seekBar.getProgress(), Color.red(color), Color.green(color), Color.blue(color)));
			textView.invalidate();
		}
	}

	/**
	 * Needs a bound text view that has a background drawable.
	 */
	private void setBackgroundAlpha(final int alpha)
	{
		Logger.print(tag,"Setting alpha to "+alpha);
		textView.getBackground().setAlpha(alpha);
	}

	/**
	 * The handler thread is created on first use and reused for every later font request, by every
	 * helper.
	 */
	private Handler getFontHandler() {
		if (this.fontHandler == null) {
			HandlerThread handlerThread = new HandlerThread("fonts");
			handlerThread.start();
			this.fontHandler = new Handler(handlerThread.getLooper());
		}
		return this.fontHandler;
	}

	/**
	 * The new style combines the flipped bold flag with the current italic flag, e.g. turning bold
	 * on while italic is set gives BOLD_ITALIC; the stored typeface is reapplied with that style.
	 */
	public void toggleBold()
	{
		bold=!bold;
		if(bold)
		{
			boldButton.setImageResource(R.drawable.ic_format_bold_selected);
			if(!italic) {
				textStyle = Typeface.BOLD;
			}
			else
			{
				textStyle=Typeface.BOLD_ITALIC;
			}
		}
			else
		{
			boldButton.setImageResource(R.drawable.ic_format_bold);
			if(!italic) {
				textStyle = Typeface.NORMAL;
			}
			else
			{
				textStyle=Typeface.ITALIC;
			}
		}
		if(textView!=null) {
			textView.setTypeface(typeface, textStyle);
			textView.setTextStyle(textStyle);
		}
	}
	// Keeps the seek bar in sync with the text size while the user is not dragging it
	@Override
	public void onTextSizeChanged(float pixelSize)
	{
		// The bar is offset by 5, so 20sp text puts the bar at 15, and this happens only in text
		// mode.
		final int fontSize=(int)Utils.pxToSp(context,pixelSize);
		if(!seekBarTracking&&textButton.isSelected()) this.seekBar.setProgress(fontSize-5);
	}
	//Left, center or end, gravity
	public void setTextGravity(int gravity)
	{
		ja.burhanrashid52.photoeditor.Alignment alignment;
		if(gravity==Gravity.CENTER) alignment= ja.burhanrashid52.photoeditor.Alignment.Center;
		else if(gravity==Gravity.START) alignment= ja.burhanrashid52.photoeditor.Alignment.Left;
		else alignment= ja.burhanrashid52.photoeditor.Alignment.Right;
		this.gravity=gravity;
		if(textView!=null) {
			// TOP is added so the text keeps its vertical position while the horizontal gravity
			// changes.
			textView.setGravity(gravity | Gravity.TOP);
			textView.setAlignment(alignment);
		}
	}

	void setupColorList(RecyclerView recyclerView)
	{
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setHasFixedSize(true);
		// Passing this to getColors registers the helper so onColorsLoaded can replace the list
		// later.
		colorAdapter = (colorHelper == null) ? new ColorPickerAdapter(context) : new ColorPickerAdapter(context, colorHelper.getColors(this));
		colorAdapter.setListener(new ColorPickerAdapter.ColorSelectListener() {
			@Override
			public void onColorSelected(int color)
			{
				String valueText="value = "+color;
				String redText="R = "+Color.red(color)+"\n";
				String greenText="G = "+Color.green(color)+"\n";
				String blueText="B = "+Color.blue(color)+"\n";
				String alphaText="A = "+Color.alpha(color)+"\n";
				String textState="Text "+textButton.isSelected()+" ";
				String highlightState="Highlight "+highlight+" ";
				String strokeState="Stroke "+outlineButton.isSelected();
				Logger.print(tag,valueText+redText+greenText+blueText+alphaText+textState+highlightState+strokeState);

				// Routing order: a stencil image is tinted first, then text color, then highlight
				// background, then stroke; with no mode selected the color is only logged.
				if(textView==null&&imageView !=null) {
					imageView.setColorFilter(color,PorterDuff.Mode.SRC_ATOP);
				}
				else if(textButton.isSelected()) {
					textColor =color;
					if(textView !=null) {
						textView.setTextColor(color);
					}
				}
				else if(highlight)
				{
					applyBackgroundColor(color);
				}
				else if (outlineButton.isSelected()) {
					strokeColor = color;
					if(textView!=null) {
						textView.setStrokeColor(color);
						textView.invalidate();
					}
				}
			}
		});
		recyclerView.setAdapter(colorAdapter);
	}

	/**
	 * Clearing textView makes later color picks tint the image, and the text toggles then change
	 * only their button icons.
	 */
	public void setStencilView(View rootView)
	{
		imageView=(ImageView)rootView.findViewById(R.id.imgPhotoEditorImage);
		textView=null;
	}

	/**
	 * Style values are read from the found view before it is assigned to this.textView; without a
	 * view the defaults are black, centered, neither bold nor italic.
	 */
	public void setEditingView(View rootView,EditText editText)
	{
		CustomTextView textView = (CustomTextView) rootView.findViewById(R.id.tvPhotoEditorText);
		this.rootView=rootView;
		textStyle=Typeface.NORMAL;
		if (textView != null)
		{
			strokeColor = textView.getStrokeColor();
			gravity = textView.getGravity();
			strokeWidth = textView.getStrokeWidth();
			typeface = textView.getTypeFace();
			textColor = textView.getTextColors().getDefaultColor();

			textStyle = textView.getTextStyle();
			if (textView.isAllToCaps())
			{
				capsButton.setImageResource(R.drawable.fonts_caps_ov_ic);
			}
			else
			{
				capsButton.setImageResource(R.drawable.fonts_caps_ic);
			}
		}
		// Each newly edited view starts outside highlight mode.
		setHighlight(false);

		this.textView = textView;

		// Derives the bold and italic flags from the style read off the view.
		setTextStyle(textStyle);
		// Editing always opens in text mode, which also syncs the bar to the current text size.
		setTextSelected(true);

		if(this.textView!=null) {

			//set size change listener
			this.textView.setOnTextChangeListener(this::onTextSizeChanged);
		}
		else
		{
			textColor=ContextCompat.getColor(context,R.color.black);
			gravity = Gravity.CENTER;

			bold=false;
			italic=false;
		}

		// Inverted here because the toggles below flip them back while refreshing the buttons
		bold=!bold;
		italic=!italic;

		toggleBold();
		toggleItalic();
	}

	public void requestFont(final String font, int weight, final int savedStyle)
	{
		if (!fontRequestPending)
		{
			// Without a view the query uses a width of 50, and a weight of 0 is sent as 400.
			final String query = new FontQueryBuilder(font).setWidth(textView == null ? 50.0F : textView.getWidth()).setWeight(weight == 0 ? 400 : weight).setItalic(savedStyle).setBestEffort(true).build();
			Utils.log(tag,"Requesting a font. Query: " + query);
			final FontRequest fontRequest = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query, R.array.com_google_android_gms_fonts_certs);
			if(progressBar!=null)progressBar.setVisibility(View.VISIBLE);
			fontRequestPending = true;

			// The style is captured when the request is made, so later toggles do not change what
			// the callbacks apply.
			final int typefaceStyle=(bold && italic)?Typeface.BOLD_ITALIC:italic?Typeface.ITALIC:bold?Typeface.BOLD:Typeface.NORMAL;

			FontsContractCompat.FontRequestCallback fontLoaderCallback = new FontsContractCompat.FontRequestCallback()
			{
				@Override
				public void onTypefaceRetrieved(Typeface retrieved) {
					if (textView != null) {
						textView.setTypeface(retrieved, typefaceStyle);
						textView.setTypeFace(retrieved);
					}
					typeface = retrieved;
					if(progressBar!=null)progressBar.setVisibility(View.GONE);
					fontRequestPending = false;
				}

				@Override
				public void onTypefaceRequestFailed(int reason) {
					// A failed request for "normal", in any letter case, shows no toast, but the
					// view still falls back to the default typeface.
					if (font != null && !font.toLowerCase().equals("normal")) {
						ToastHelper.showLongToast(context.getResources().getString(R.string.request_failed));
					}
					if(progressBar!=null)progressBar.setVisibility(View.GONE);
					if (textView != null) {
						textView.setTypeface(null, typefaceStyle);
						textView.setTypeFace(null);
					}
					fontRequestPending = false;
				}
			};
			FontsContractCompat.requestFont(context, fontRequest, fontLoaderCallback, getFontHandler());
		}
	}

	/**
	 * Outline mode has priority over highlight, and highlight over text size, matching the color
	 * routing order.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean b)
	{
		if(outlineButton!=null)
		{
			if(outlineButton.isSelected()) {
				// Progress is divided by 3, e.g. 30 gives a stroke width of 10.0.
				strokeWidth=(progress/3.0f);
				if(textView!=null) {
					textView.setStrokeWidth(strokeWidth);
					textView.invalidate();
				}
			}
			else if (highlight){
				setBackgroundAlpha(progress);
			}
			else if(textButton.isSelected())
			{	//only allowing minimum of 5sp adding it
				// Shifting by 5 keeps the smallest size at 5sp, e.g. progress 15 means 20sp.
				progress+=5;
				if(textView!=null && seekBarTracking) {
					Logger.print(tag,"Changed progress is " +progress);
					// The root view is re-laid out at its measured width and centered in its
					// parent before resizing.
					RelativeLayout.LayoutParams lp  = new RelativeLayout.LayoutParams(rootView.getMeasuredWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
					rootView.setLayoutParams(lp);
					// auto-size range is given in sp

					if(progress<Utils.pxToSp(context,textView.getTextSize())){
						Logger.print(tag,"Changed progress is IF");
						TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,1,progress,1, TypedValue.COMPLEX_UNIT_SP);
					}else{
						TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,progress,context.getResources().getInteger(R.integer.max_text_size),1, TypedValue.COMPLEX_UNIT_SP);
						Logger.print(tag,"Changed progress is ELSE");
					}
					textView.requestLayout();
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seekBarTracking=true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		seekBarTracking=false;
	}

	/**
	 * Swaps in colors that arrive after the adapter was created; ignored if no adapter exists yet.
	 */
	@Override
	public void onColorsLoaded(List<Integer> colors) {
		if (this.colorAdapter != null) {
			this.colorAdapter.setColors(colors);
		}
	}

	/**
	 * Changes only the flag and its icon, not the text view's background.
	 */
	public void setHighlight(boolean set)
	{
		highlight = set;
		if(this.highlightButton!=null) {
			if (highlight) {
				this.highlightButton.setImageResource(R.drawable.highlight_on_ic);
			} else {
				this.highlightButton.setImageResource(R.drawable.highlight_ic);
			}
		}
	}

	/**
	 * savedStyle starts as NORMAL and becomes ITALIC, BOLD_ITALIC or BOLD depending on the new
	 * italic flag and the current bold flag.
	 */
	public void toggleItalic()
	{
		italic=!italic;
		int savedStyle=Typeface.NORMAL;
		if(italic)
		{
			italicButton.setImageResource(R.drawable.ic_format_italic_selected);
			savedStyle = bold?Typeface.BOLD_ITALIC:Typeface.ITALIC;
			textStyle = savedStyle;
		}
		else
		{
			italicButton.setImageResource(R.drawable.ic_format_italic);
			if(bold)
			{
				savedStyle=Typeface.BOLD;
			}
			textStyle = savedStyle;
		}

		if(textView!=null) {
			textView.setTypeface(typeface, textStyle);
			textView.setTextStyle(textStyle);
		}
	}

	/**
	 * Callers pass 0 for text mode, 1 for outline and 2 for highlight.
	 */
	public void updateButtonColors(int buttonId)
	{
		int start=0,end=0;
		switch (buttonId)
		{
			case 0: {
				start = ContextCompat.getColor(context, R.color.colorDekraYellow);
				end = ContextCompat.getColor(context, R.color.colorDekraOrange);
				break;
			}
			case 1: {
				start = ContextCompat.getColor(context, R.color.colorStrokeLite);
				end = ContextCompat.getColor(context, R.color.colorStroke);
				break;
			}
			case 2:{
				start = ContextCompat.getColor(context, R.color.colorHighlightLite);
				end = ContextCompat.getColor(context, R.color.colorHighlight);
				break;
			}
		}
		// Both variables refer to the bar's single progress drawable, so layer 1 gets the start
		// color and layer 0 the end color.
		LayerDrawable out = (LayerDrawable) seekBar.getProgressDrawable();
		LayerDrawable under = (LayerDrawable) seekBar.getProgressDrawable();

		Drawable outLeftProgress = out.getDrawable(1);
		Drawable underLeftProgress = under.getDrawable(0);

		DrawableCompat.setTint(outLeftProgress, start);
		DrawableCompat.setTint(underLeftProgress, end);
	}

	/**
	 * Selecting text clears highlight and outline and shows the bar; deselecting hides the bar
	 * only if neither outline nor highlight still needs it.
	 */
	public void setTextSelected(boolean set)
	{
		textButton.setSelected(set);
		if(textButton.isSelected())
		{
			setHighlight(false);
			textButton.setImageResource(R.drawable.fonts_colo_ov_ic);
			setSeekBarVisible(true);
			setOutlineSelected(false);

			if(statusText!=null)statusText.setText("Text Selected");

			if(textView!=null)
			{
				// Same offset of 5 as onTextSizeChanged, e.g. 18sp gives progress 13.
				int currentSize=(int)Utils.pxToSp(context,textView.getTextSize())-5;
				seekBar.setProgress(currentSize);
			}
			updateButtonColors(0);
		}else{
			if (!outlineButton.isSelected() && !highlight) {
				setSeekBarVisible(false);
			}
			textButton.setImageResource(R.drawable.fonts_colo_ic);
		}
	}

	/**
	 * The caps state is read from the view itself, so it cannot drift from a field.
	 */
	public void toggleCaps()
	{
		if(this.textView!=null) {
			if(!this.textView.isAllToCaps()) {
				this.textView.setAllToCaps(true);
				capsButton.setImageResource(R.drawable.fonts_caps_ov_ic);
			}
			else
			{
				capsButton.setImageResource(R.drawable.fonts_caps_ic);
				this.textView.setAllToCaps(false);
			}
		}
	}

	/**
	 * Only sets the flags; the view and the buttons are left unchanged, and unknown values count
	 * as NORMAL.
	 */
	public void setTextStyle(int textStyle) {

		switch (textStyle)
		{
			case (Typeface.BOLD):{
				bold=true;
				italic=false;
			}break;
			case (Typeface.ITALIC):{
				bold=false;
				italic=true;
			}break;
			case (Typeface.BOLD_ITALIC):{
				bold=true;
				italic=true;
			}break;
			case Typeface.NORMAL:
			default:{
				bold=false;
				italic=false;
			}
		}
	}

	/**
	 * Mirrors setTextSelected for outline mode, with the bar restored from the stored stroke
	 * width.
	 */
	public void setOutlineSelected(boolean set)
	{
		outlineButton.setSelected(set);
		if(outlineButton.isSelected())
		{
			setHighlight(false);
			outlineButton.setImageResource(R.drawable.fonts_outline_ov_ic);
			setSeekBarVisible(true);
			setTextSelected(false);
			if(statusText!=null)statusText.setText("Outline Selected");
			updateButtonColors(1);

			Utils.log(tag,"Stroke Width is "+strokeWidth+" and "+(int)strokeWidth);
			// stroke width is shown on the seek bar scaled by 3
			seekBar.setProgress((int)(strokeWidth*3));
		}
		else
		{
			if (!textButton.isSelected() && !highlight) {
				setSeekBarVisible(false);
			}
			outlineButton.setImageResource(R.drawable.fonts_outline_ic);
		}
	}

	/**
	 * The first activation gives the view an opaque white background; later ones keep the current
	 * color, and the bar then shows its alpha. Nothing happens without a text view.
	 */
	public void setHighlightSelected()
	{
		if(textView!=null)
		{
			if(!textView.isHighlighted())
			{
				textView.setHighlighted(true);
				textView.setBackgroundColor(context.getResources().getColor(R.color.white));
				setBackgroundAlpha(255);
			}
			setHighlight(true);
			setOutlineSelected(false);
			setTextSelected(false);
			if(statusText!=null)statusText.setText("Highlight Selected");
			updateButtonColors(2);

			seekBar.setProgress(textView.getBackground().getAlpha());
		}
	}

	/**
	 * The bar and the status label are always shown or hidden together.
	 */
	public void setSeekBarVisible(boolean visible)
	{
		int visibility=(visible)?View.VISIBLE:View.GONE;
        this.seekBar.setVisibility(visibility);
        statusText.setVisibility(visibility);
	}

	/**
	 * The new shadow state is the opposite of what the view reports, and the icon follows it.
	 */
	public void toggleShadow()
	{
		if(this.textView!=null) {
			shadow = !this.textView.hasShadow();

			if(shadow) shadowButton.setImageResource(R.drawable.shadow_on_ic);
			else shadowButton.setImageResource(R.drawable.shadow_ic);

			this.textView.setShadow(shadow);
			this.textView.invalidate();
		}
	}
}
