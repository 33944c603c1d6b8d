/*
 * Lists Language entries as tappable rows. A tap stores the language id through PreferenceHelper
 * and dismisses the dialog, if there is one. It then marks the activity's intent with a
 * "LanguageChanged" extra and, when the activity is a MainActivity, clears its isLoading flag and
 * calls initViews.
 */
package in.garritra.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.garritra.Activities.MainActivity;
import in.garritra.Garritra;
import in.garritra.Helpers.PreferenceHelper;
import in.garritra.R;
import in.garritra.models.Language;
import in.garritra.viewholders.LanguageViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter {

    /**
     * Copy of the caller's list. If it was null, it stays null and getItemCount reports 0.
     */
    private List<Language> languages;


    private Activity activity;
    private Dialog dialog;

    public LanguageAdapter(List<Language> languages, Dialog dialog, Activity activity) {


        if (languages != null)
            this.languages = new ArrayList<>(languages);
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {

        if (languages != null && languages.size() > 0)
            return languages.size();

        return 0;
    }

    public LanguageViewHolder createLanguageHolder(ViewGroup viewGroup, int viewType) {


        // The row is inflated with Garritra.getInstance() as the context, not with the activity.
        View view = LayoutInflater.from(Garritra.getInstance()).inflate(R.layout.language_content, viewGroup, false);
        return new LanguageViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        bindLanguageHolder((LanguageViewHolder) viewHolder, position);
    }

    public void bindLanguageHolder(LanguageViewHolder languageHolder, int position) {

        final Language language = languages.get(position);
        // The language is read once at bind time, so a tap reports that row's language even after
        // scrolling.
        languageHolder.languageName.setText(language.name);
        languageHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                PreferenceHelper preferenceHelper = new PreferenceHelper();
                // The new language id is stored before initViews runs below, so the rebuilt views
                // come after the preference change.
                preferenceHelper.setLanguage(language.getId());
                if (dialog != null)
                    dialog.dismiss();
                // The extra goes on the activity's current intent, so later getIntent calls in
                // that activity see it.
                activity.getIntent().putExtra("LanguageChanged", true);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).isLoading = false;
                    ((MainActivity) activity).initViews();
                }

            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createLanguageHolder(viewGroup, viewType);
    }


}
