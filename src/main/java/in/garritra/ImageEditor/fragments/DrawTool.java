/*
 * Bottom sheet for the editor's brush settings. Both seek bars share one listener, which tells
 * them apart by view id and forwards each change to the DrawListener; the CircleView previews
 * colour, opacity and radius. Colours come from a ColorPickerAdapter, either built in or supplied
 * by the ColorHelper, and may arrive later through onColorsLoaded. setEraser may be called before
 * or after the view exists, because updateMode applies it whenever the containers are present.
 */
package in.garritra.ImageEditor.fragments;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import in.garritra.ImageEditor.CircleView;
import in.garritra.ImageEditor.adapters.ColorPickerAdapter;
import in.garritra.ImageEditor.helpers.ColorHelper;
import in.garritra.R;

import java.util.List;

/**
 * Brush sheet: colour, opacity (percent) and size of the brush, previewed on a CircleView. In
 * eraser mode only the size is offered, and it is reported as the eraser's size.
 */
public class DrawTool extends BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener, ColorHelper.OnColorsLoadedListener {

    private DrawListener listener;
    private ColorHelper colorHelper;
    private ColorPickerAdapter colorAdapter;
    /**
     * Also passed with every size change, so the listener can tell a brush size from an eraser
     * size.
     */
    private boolean isEraser;
    private CircleView brushPreview;
    private View colorContainer;
    private View opacityContainer;

    public interface DrawListener {
        void onColorChanged(int colorCode);

        void onOpacityChanged(int opacity);

        void onBrushSizeChanged(int brushSize, boolean isEraserOn);
    }

    public DrawTool() {
        // Required empty public constructor
    }

    public void setColorHelper(ColorHelper colorHelper) {
        this.colorHelper = colorHelper;
    }

    public void setListener(DrawListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect on the next showing, or at once when the sheet is already on screen.
     */
    public void setEraser(boolean eraser) {
        isEraser = eraser;
        // Before onViewCreated the containers are still null and updateMode does nothing;
        // onViewCreated calls it again to apply the stored flag.
        updateMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_draw_tool, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView colorRecycler = view.findViewById(R.id.rvColors);
        SeekBar opacitySeek = view.findViewById(R.id.sbOpacity);
        SeekBar sizeSeek = view.findViewById(R.id.sbSize);
        brushPreview = view.findViewById(R.id.brushPreview);
        colorContainer = view.findViewById(R.id.colorContainer);
        opacityContainer = view.findViewById(R.id.opacityContainer);

        opacitySeek.setOnSeekBarChangeListener(this);
        sizeSeek.setOnSeekBarChangeListener(this);
        // The preview starts from the seek bars' initial progress, with the radius half the size,
        // because onProgressChanged has not run yet.
        brushPreview.setRadius(sizeSeek.getProgress() / 2);
        brushPreview.setOpacity(opacitySeek.getProgress());

        colorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setHasFixedSize(true);
        // The palette of assets/colors.txt, or the built-in one when no helper was given.
        colorAdapter = (colorHelper == null) ? new ColorPickerAdapter(getContext()) : new ColorPickerAdapter(getContext(), colorHelper.getColors(this));
        colorAdapter.setListener(new ColorPickerAdapter.ColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                brushPreview.setColor(color);
                if (listener != null) {
                    listener.onColorChanged(color);
                }
            }
        });
        colorRecycler.setAdapter(colorAdapter);
        updateMode();
    }

    void updateMode() {
        // Checking one container covers both, since onViewCreated assigns them together. Hiding
        // both leaves only the size bar in eraser mode.
        if (colorContainer != null) {
            int visibility = isEraser ? View.GONE : View.VISIBLE;
            colorContainer.setVisibility(visibility);
            opacityContainer.setVisibility(visibility);
        }
    }

    @Override
    public void onColorsLoaded(List<Integer> colors) {
        // Colours that arrive before the adapter exists are ignored here.
        if (colorAdapter != null) {
            colorAdapter.setColors(colors);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so changes made to a bar from code are reported too.
        switch (seekBar.getId()) {
            case R.id.sbOpacity:
                brushPreview.setOpacity(progress);
                if (listener != null) {
                    listener.onOpacityChanged(progress);
                }
                break;
            case R.id.sbSize:
                // The size sent is the bar's progress and the preview radius is half of it.
                // Progress 40 gives radius 20, and integer division also turns 41 into 20.
                brushPreview.setRadius(progress / 2);
                if (listener != null) {
                    listener.onBrushSizeChanged(progress, isEraser);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
