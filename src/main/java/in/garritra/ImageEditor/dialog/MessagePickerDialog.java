/*
 * Shows a paged list of text messages for one SMS category and adds the tapped message's text to
 * the editor. ContentLoader fetches pages and calls back onLoadStarted and onContentLoaded. The
 * page, loading and lastPage fields link those callbacks with the PaginationScrollListener, which
 * asks for the next page through onLoadMore. setListener and setCategoryId must be called before
 * the view is created, because onViewCreated resolves the category and starts loading page 1.
 */
package in.garritra.ImageEditor.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import in.garritra.Helpers.ContentLoader;
import in.garritra.Helpers.ItemLocator;
import in.garritra.ImageEditor.listeners.OnTextSelectedListener;
import in.garritra.R;
import in.garritra.adapters.TextMessagesAdapter;
import in.garritra.enums.CollectionType;
import in.garritra.listeners.ContentCallback;
import in.garritra.models.Category;
import in.garritra.models.Message;
import in.garritra.models.MessageCategory;
import in.garritra.utils.PaginationScrollListener;

import java.util.List;

/**
 * The editor's message picker: lists the messages of one message category (the category id the
 * view model keeps), page after page, and adds the tapped one as text.
 */
public class MessagePickerDialog extends DialogFragment implements OnTextSelectedListener, ContentCallback {

    private OnTextSelectedListener.Listener listener;
    /**
     * Id of the message category shown; 0 means the first category of the catalog.
     */
    private int categoryId;
    /**
     * 1-based number of the most recent page requested; it is only ever incremented.
     */
    private int page = 1;
    /**
     * True from a request until its result arrives; the scroll listener reads it through
     * isLoading.
     */
    private boolean loading;
    /**
     * Set once a page comes back null or empty and never cleared here; the scroll listener reads
     * it through isLastPage.
     */
    private boolean lastPage;
    private TextMessagesAdapter adapter;
    private ProgressBar progressBar;
    private ContentLoader contentLoader;

    public MessagePickerDialog() {
        // Required empty public constructor
    }

    public void setListener(OnTextSelectedListener.Listener listener) {
        this.listener = listener;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_message_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progressBar);
        RecyclerView recyclerView = view.findViewById(R.id.rvMessages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TextMessagesAdapter(getActivity(), null, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void onLoadMore() {
                // The page number is advanced before loading, so after page 3 has arrived the next
                // call requests page 4.
                page++;
                loadPage();
            }

            @Override
            public boolean isLastPage() {
                return lastPage;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }
        });
        view.findViewById(R.id.back).setOnClickListener(v -> dismiss());

        // With no category given, the first SMS category of the catalog is used and sent back
        // through the listener's setCategoryId. If the catalog has none, loading still goes ahead
        // with id 0.
        if (categoryId == 0) {
            List<Category> categories = ItemLocator.getDataProvider().getCategories(CollectionType.SMS.value);
            if (categories != null && categories.size() > 0) {
                categoryId = categories.get(0).getRecordId();
                if (listener != null) listener.setCategoryId(categoryId);
            }
        }
        contentLoader = new ContentLoader(this, CollectionType.SMS);
        loadPage();
    }

    void loadPage() {
        loading = true;
        contentLoader.loadMessages(categoryId, page);
    }

    @Override
    public void onContentLoaded(Object result, CollectionType type) {
        loading = false;
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        MessageCategory messages = (MessageCategory) result;
        // A missing or empty result ends paging but leaves the list alone, so messages already
        // shown stay.
        if (messages == null || messages.getMessages() == null || messages.getMessages().size() == 0) {
            lastPage = true;
            return;
        }
        // The first page replaces the adapter's messages; later pages are appended in the order
        // they arrive.
        if (page == 1) {
            adapter.setMessages(messages.getMessages());
        } else {
            adapter.addMessages(messages.getMessages());
        }
    }

    @Override
    public void onLoadStarted() {
        // ContentLoader calls this as a request starts.
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTextSelected(Message message) {
        if (listener != null) {
            listener.addText(message.getText());
        }
        // The dialog closes even when no listener is set, in which case the pick is dropped.
        dismiss();
    }
}
