package in.garritra.ImageEditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.robolectric.Robolectric;


import in.garritra.Helpers.ItemLocator;
import in.garritra.Helpers.PreferenceHelper;
import in.garritra.ImageEditor.controller.ToolType;
import in.garritra.Launcher;
import in.garritra.R;
import in.garritra.enums.CollectionType;
import in.garritra.models.Category;
import in.garritra.Services.GarritraClient;
import in.garritra.models.Template;
import in.garritra.utils.Utils;
import ja.burhanrashid52.photoeditor.PhotoEditorView;

/**
 * Opens the editor the app's way, after the main screen has loaded its data: a template of the stand-in server (category 1, through the app's
 * client), Utils.openEditorForItem from an activity, and the started intent run as an EditorActivity.
 * Returns once the template image is the background.
 */
public final class EditorLauncher {

    private EditorLauncher() {
    }

    /** The first template of category 1 (the first e-card category) whose type is {@code type} ("REGULAR" or "PREMIUM"). */
    public static Template template(String type) throws Exception {
        // The templates come through the app's own client. An AssertionError is thrown when none
        // of them has the type.
        for (Template template : new GarritraClient().getTemplateData("1")) {
            if (type.equals(template.type)) {
                return template;
            }
        }
        throw new AssertionError("no " + type + " template in category 1");
    }

    public static EditorActivity open(Template template, String message) throws Exception {
        // the main screen has loaded the home data (sticker and background categories) in language 1
        new PreferenceHelper().setLanguage(1);
        Launcher.installFontProvider();
        // Home data has to be loaded before the ECards category is read. get(0) throws if that
        // list is empty.
        ItemLocator.getDataProvider().loadHome(false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Category category = ItemLocator.getDataProvider().getCategories(CollectionType.ECards.value).get(0);
        Utils.openEditorForItem(caller, template, message, category.getRecordId(), category.smsId, false);
        // Robolectric does not start the editor by itself. The intent the caller started is taken
        // here and built, so the editor gets exactly the extras openEditorForItem put in.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        ImageView source = ((PhotoEditorView) editor.findViewById(R.id.photoEditorView)).getSource();
        // The background loads off the main thread. waitFor runs the looper until the drawable is
        // set, or fails after its hundred rounds.
        Launcher.waitFor(() -> source.getDrawable() != null);
        return editor;
    }

    /** Taps the tool's row in the editor's tool strip. */
    public static void tool(EditorActivity editor, ToolType tool) throws InterruptedException {
        RecyclerView tools = editor.findViewById(R.id.rvConstraintTools);
        // The test takes the tool's ordinal as its row in the strip. Scrolling binds the row so
        // findViewHolderForAdapterPosition is not null.
        tools.scrollToPosition(tool.ordinal());
        Launcher.waitFor(() -> tools.findViewHolderForAdapterPosition(tool.ordinal()) != null);
        tools.findViewHolderForAdapterPosition(tool.ordinal()).itemView.performClick();
        // The condition always holds, so this only idles the looper and lets the click's posted
        // work run.
        Launcher.waitFor(() -> true);
    }
}
