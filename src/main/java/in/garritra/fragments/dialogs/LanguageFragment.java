/*
 * Language picker dialog: setLanguages supplies the list, onViewCreated shows it in a two-column
 * grid through LanguageAdapter, and the skip button picks the first entry. Picking stores the
 * language id through PreferenceHelper, dismisses the dialog, and restarts MainActivity with a
 * LanguageChanged extra and no transition animation. While no language is stored (getLanguage
 * below 0) the dialog is made non-cancellable in onStart.
 */
package in.garritra.fragments.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import in.garritra.Activities.MainActivity;
import in.garritra.Helpers.PreferenceHelper;
import in.garritra.R;
import in.garritra.adapters.LanguageAdapter;
import in.garritra.enums.EdgeMode;
import in.garritra.models.Language;
import in.garritra.utils.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class LanguageFragment extends DialogFragment implements View.OnClickListener {

    public final String fragmentName = "LanguageFragment";
    /**
     * Built in onStart, so the skip handler can use it once the dialog is visible.
     */
    PreferenceHelper languageHelper;
    /**
     * Null until setLanguages is called; it holds a copy of the caller's list.
     */
    private List<Language> languages;
    private int spanCount = 2;
    private Activity activity;
    private RelativeLayout skipButton;

    public LanguageFragment() {
    }

    /**
     * When a language is already stored (id 0 or more) it only dismisses: the stored choice is
     * kept and no restart happens. In this class it is reached only from the skip button.
     */
    private void selectLanguage(Language item) {

        if (languageHelper.getLanguage() >= 0) {  // Already Selected
            // dismiss is called only when a dialog is actually showing.
            if (getDialog() != null) {
                dismiss();
            }
            return;
        }

        languageHelper.setLanguage(item.getId());

        if (getDialog() != null) {
            dismiss();
        }
        // The current activity finishes before the new MainActivity starts;
        // overridePendingTransition on both sides of finish, plus the no-animation flag, keep the
        // swap from animating.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("LanguageChanged", true);
        activity.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_language, container, false);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        RecyclerView languageRecycler = v.findViewById(R.id.language_recycler);
        // The adapter also gets the dialog; setLanguages must come before the view is created,
        // otherwise the adapter receives null.
        languageRecycler.setAdapter(new LanguageAdapter(languages, getDialog(), activity));

        GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);

        GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(activity,
                spanCount,
                R.dimen.Dimen_0DP,
                R.dimen.Dimen_10DP,
                R.dimen.Dimen_0DP,
                R.dimen.Dimen_0DP,
                EdgeMode.ALL);

        languageRecycler.setLayoutManager(layoutManager);
        languageRecycler.addItemDecoration(spacingDecoration);
        skipButton = v.findViewById(R.id.skip);
        skipButton.setOnClickListener(this);
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the dialog.
     */
    public void setLanguages(List<Language> languages) {
        this.languages = new ArrayList<>(languages);
    }

    @Override
    public void onStart() {
        languageHelper = new PreferenceHelper();
        // Wrap-content size and a transparent window background leave only the layout itself
        // visible.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Only before the first choice is the dialog non-cancellable; once a language is stored,
        // back or an outside touch can close it.
        if (languageHelper.getLanguage() < 0) {
            getDialog().setCancelable(false);
        }
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip:
                // With no list, or an empty one, skip does nothing.
                if (languages != null && languages.size() > 0)
                    selectLanguage(languages.get(0));
        }
    }
}
