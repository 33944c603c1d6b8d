/*
 * Lets the user pick a background template, grouped by category. The BackgroundsViewModel's
 * category list fills the tabs. Selecting or reselecting a tab loads that category's templates
 * into a three-column grid, and the progress bar shows meanwhile. A tapped template is checked
 * against the premium rule, then forwarded to the ObjectClickListener set by the caller, and the
 * dialog closes. setCategoryId should be called before showing, since it is read when the tabs are
 * built.
 */
package in.garritra.ImageEditor.dialog;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import in.garritra.Helpers.PopupHelper;
import in.garritra.ImageEditor.ViewModels.BackgroundsViewModel;
import in.garritra.ImageEditor.adapters.ImageContentAdapter;
import in.garritra.R;
import in.garritra.listeners.ObjectClickListener;
import in.garritra.models.Category;
import in.garritra.models.Template;
import in.garritra.utils.Settings2;
import in.garritra.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Background picker: one tab per e-card category ("My Backgrounds", the saved ones, first when
 * there are any), a grid of its templates. A free template (or any, once premium) is reported to
 * the listener; a premium one shows the premium popup, whose button is reported instead.
 */
public class ImageSelectionDialog extends DialogFragment implements ObjectClickListener {

    private ObjectClickListener listener;
    /**
     * Category id whose tab opens first.
     */
    private int categoryId;
    /**
     * Starts as an empty list and is replaced each time the view model delivers categories; tab
     * positions index into it.
     */
    private List<Category> categories = new ArrayList<>();
    private BackgroundsViewModel viewModel;
    private ImageContentAdapter adapter;
    private ProgressBar progressBar;
    private View rootView;
    private PopupHelper popupHelper;

    public ImageSelectionDialog() {
        // Required empty public constructor
    }

    public void setListener(ObjectClickListener listener) {
        this.listener = listener;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_image_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view.findViewById(R.id.root_view);
        progressBar = view.findViewById(R.id.progressBar);
        TabLayout tabLayout = view.findViewById(R.id.tabs);
        RecyclerView recyclerView = view.findViewById(R.id.rvImages);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new ImageContentAdapter(getContext(), null, this);
        recyclerView.setAdapter(adapter);
        popupHelper = new PopupHelper(getContext());
        view.findViewById(R.id.back).setOnClickListener(v -> dismiss());

        // The observer is registered while the fragment is still being created, and LiveData
        // delivers only to a started owner. So the tab listener below is already in place when the
        // first category list arrives and its select() fires.
        viewModel = ViewModelProviders.of(this).get(BackgroundsViewModel.class);
        viewModel.getCategories().observe(this, result -> {
            if (result == null) return;
            categories = result;
            tabLayout.removeAllTabs();
            int selected = 0;
            for (int i = 0; i < categories.size(); i++) {
                // Tabs are added unselected so building the list triggers no loads; only the
                // single select() below does.
                tabLayout.addTab(tabLayout.newTab().setText(categories.get(i).getName()), false);
                // Picks the tab whose record id matches categoryId, else the first; with duplicate
                // ids the last match wins. E.g. ids [5, 12, 7] with categoryId 12 give tab 1.
                if (categories.get(i).getRecordId() == categoryId) selected = i;
            }
            if (categories.size() > 0) {
                tabLayout.getTabAt(selected).select();
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadCategory(categories.get(tab.getPosition()).getRecordId());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the tab already shown reloads its templates.
                loadCategory(categories.get(tab.getPosition()).getRecordId());
            }
        });
    }

    void loadCategory(int categoryId) {
        progressBar.setVisibility(View.VISIBLE);
        // When this category's templates arrive, the progress bar is hidden and the grid's items
        // are replaced, not appended.
        viewModel.getBackgrounds(categoryId).observe(this, templates -> {
            progressBar.setVisibility(View.GONE);
            adapter.setItems(templates);
        });
    }

    @Override
    public void onClick(Object item) {
        Template template = (Template) item;
        // A premium template is blocked only while Settings2.isEnabled is false. The popup is
        // anchored on rootView, and whatever object its button reports goes to the same listener.
        // That listener therefore receives either a Template or the popup's object and must tell
        // them apart.
        if (Utils.isPremium(template.type) && !Settings2.isEnabled) {
            popupHelper.showPopup(rootView, new ObjectClickListener() {
                @Override
                public void onClick(Object goPremium) {
                    if (listener != null) listener.onClick(goPremium);
                    dismiss();
                }
            }, rootView);
            return;
        }
        if (listener != null) listener.onClick(template);
        dismiss();
    }
}
