/*
 * Lets the user page through a collection's messages in a ViewPager, pick a card template from a
 * horizontal list below it, and open the editor with both. MessagesFetchTask loads one page at a
 * time, from cached JSON files first and then from GarritraClient. The fields page, nextPage,
 * loadedPage, isLoading and fetchStopped are shared by that task, the pager's scroll listener and
 * the lifecycle callbacks. onViewCreated runs readArguments before the first fetch so the counters
 * and collection id are set; later fetches start when the user reaches the last pager item. A
 * popup of categories swaps the card list through TemplateFetchTask.
 */
package in.garritra.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.R;
import logging.Logger;
import in.garritra.adapters.MessagePagerAdapter;
import in.garritra.adapters.EcardsAdapter;
import in.garritra.adapters.category.CategoryAdapter;
import in.garritra.models.Category;
import in.garritra.models.Message;
import in.garritra.models.MessageCategory;
import in.garritra.models.SearchResults;
import in.garritra.models.Template;
import in.garritra.enums.CollectionType;
import in.garritra.enums.EdgeMode;
import in.garritra.listeners.ObjectClickListener;
import in.garritra.listeners.DataProvider;
import in.garritra.utils.DividerItemDecoration;
import in.garritra.utils.EdgeSpacingDecoration;
import in.garritra.utils.Settings2;
import in.garritra.utils.Utils;
import in.garritra.Helpers.ContentLoader;
import in.garritra.Helpers.ErrorViewHolder;
import in.garritra.Helpers.ItemLocator;
import in.garritra.Helpers.JsonFileReader;
import in.garritra.Helpers.ToastHelper;
import in.garritra.Helpers.CacheManager;
import in.garritra.Services.GarritraClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Acts as the click listener for both buttons (View), for popup category rows (Object), and as the
 * retry target of ErrorViewHolder.
 */
public class MessagesPagerFragment extends android.support.v4.app.Fragment implements View.OnClickListener, ErrorViewHolder.RefreshListener, ObjectClickListener {
    private ViewPager pager;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private MessagePagerAdapter messagePager;
    private List<Message> messages;
    private List<Template> cards;
    private LinearLayout moreContainer;
    private ProgressBar progressBar;
    private RecyclerView cardRecycler;
    private CategoryAdapter cardAdapter;
    private Button createButton;
    private Activity activity;
    private PopupWindow popupWindow;
    private boolean isStatus;
    private DataProvider repository;
    View rootView;
    ErrorViewHolder errorViewHolder;
    private MessagesFetchTask messagesTask;
    public final String logTag = "MessagesWithPagerFragment";
    /**
     * Page number whose result was last applied; 0 means none yet. A fetch whose page equals it
     * makes no request, and an empty first page sets it back to 0 so a retry asks again.
     */
    private int loadedPage = 0;
    /**
     * page is the page being fetched, copied from nextPage in onPreExecute when nextPage is
     * positive; nextPage becomes page + 1 after a non-empty page and -1 once a later page comes
     * back empty.
     */
    private int page = 1, nextPage = 1, collectionId = 0;
    private boolean isMainPage = false;

    /**
     * isLoading is true from onPreExecute until the end of showMessagePage and blocks a second
     * scroll-triggered fetch; fetchStopped records that onStop cut a fetch off, so onStart can run
     * it again.
     */
    private boolean isLoading = false, reachedEnd = false, fetchStopped = false;
    /**
     * Pager index from the "Position" argument, jumped to once page 1 has loaded.
     */
    private int position = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages_with_pager, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled task's result never reaches showMessagePage, so an unfinished fetch does
        // not advance loadedPage.
        if (messagesTask != null)
            messagesTask.cancel(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * Category id of the last page that carried e-cards, handed to the editor in createCard; stays
     * 0 until such a page arrives.
     */
    int cardCategoryId =0;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorViewHolder = new ErrorViewHolder(view, this);
        rootView = view;
        pager = (ViewPager) view.findViewById(R.id.message_pager);
        leftArrow = (ImageView) view.findViewById(R.id.left);
        rightArrow = (ImageView) view.findViewById(R.id.right);
        createButton = (Button) view.findViewById(R.id.create_card);
        createButton.setOnClickListener(this);
        moreContainer = (LinearLayout) view.findViewById(R.id.more_container);
        moreContainer.setOnClickListener(this);
        progressBar =  (ProgressBar) view.findViewById(R.id.progressBarMessage);

        // May be null; onClick checks it before building the category popup.
        repository = ItemLocator.getDataProvider();
        Utils.log(logTag, "isMainPage " + isMainPage);


        // The 110 dp bottom margin applies only if markMainPage was called before the view was
        // created and Settings2.isEnabled is false.
        if (isMainPage && !Settings2.isEnabled) {
            LinearLayout lin = (LinearLayout) view.findViewById(R.id.mainHolder);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            int bottomMargin = Utils.dpToPx(110 );
            params.bottomMargin = bottomMargin;
            lin.setLayoutParams(params);

        }

        // Resets the paging counters, so a recreated view starts again from page 1.
        Bundle args = getArguments();
        readArguments(args);


         // On first creation messages is still null; the page 1 result is handed over later
         // through setMessages and later pages through addMessages.
         messagePager = new MessagePagerAdapter(activity, messages, pager);

        pager.setAdapter(messagePager);
        messagePager.expand();

        cardRecycler = (RecyclerView) view.findViewById(R.id.eCard_recycler);


        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);


        EdgeSpacingDecoration decoration = new EdgeSpacingDecoration(activity, R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, R.dimen.Dimen_0DP,
                EdgeMode.ALL);

        // cards is likewise null until a page with e-cards or a template fetch fills it; selection
        // is enabled so createCard can read the chosen template.
        cardAdapter = new CategoryAdapter(activity, cards, CollectionType.ECards.value);
        cardAdapter.enableFooter();

        cardAdapter.setSelectable(true);

        cardRecycler.setLayoutManager(layoutManager);
        cardRecycler.addItemDecoration(decoration);
        cardRecycler.setAdapter(cardAdapter);

        // Example: for a status collection (isStatus true) the chooser stays only if ItemLocator
        // finds the Status collection; otherwise the card chooser and the button bar are hidden.
        boolean isDependencyExists = (!isStatus && ItemLocator.findById(CollectionType.ECards.value) != null) || (isStatus && ItemLocator.findById(CollectionType.Status.value) != null);
        if (!isDependencyExists) {
            view.findViewById(R.id.bottomButtonHolder).setVisibility(View.GONE);
            view.findViewById(R.id.eCards_chooser).setVisibility(View.GONE);
        }

        TextView cardLabel = (TextView) view.findViewById(R.id.card_label);
        if (isStatus) {

            cardLabel.setText(activity.getResources().getString(R.string.label_selectStatus));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {


            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

                if (messagePager != null) {
                // Arrow visibility is recalculated on each scroll-state change, since
                // onPageSelected does nothing.
                if (pager.getCurrentItem() == 0) {
                    leftArrow.setVisibility(View.GONE);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                }
                // Reaching the last item starts the next page fetch, unless one is still loading.
                // Once the end is reached, nextPage stays -1, so page is unchanged and the fetch
                // returns without loading.
                if (pager.getCurrentItem() == messagePager.getCount() - 1) {
                    rightArrow.setVisibility(View.GONE);
                    if (!isLoading) {
                        messagesTask = new MessagesFetchTask();
                        messagesTask.execute(new String[0]);
                    }
                } else {

                    rightArrow.setVisibility(View.VISIBLE);
                }
                }
            }
        });
        leftArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pager.arrowScroll(View.FOCUS_LEFT);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pager.arrowScroll(View.FOCUS_RIGHT);
            }
        });

        if (isStatus) {
            createButton.setText("Create Status");
        }
        // First fetch: with the counters just reset, page becomes 1 while loadedPage is 0, so
        // cache or network is asked.
        messagesTask = new MessagesFetchTask();
        messagesTask.execute(new String[0]);

    }


    /**
     * Reached from a popup row through onClick(Object); closes the popup and loads the templates
     * for the category's recordId into the card list.
     */
    public void openMessage(Category category) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        new TemplateFetchTask(category.recordId).execute(new String[0]);
    }

    /**
     * onPreExecute and showMessagePage run on the main thread and own all writes to the fragment's
     * counters and views; fetchMessagePage runs on a background thread and only reads page,
     * loadedPage and collectionId.
     */
    class MessagesFetchTask extends AsyncTask {
        GarritraClient service;
        List<String> cachedKeys;
        MessageCategory pageResult;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The cache listing is taken on the main thread before the background work starts.
            cachedKeys = CacheManager.getInstance().listCacheFiles();
            service = new GarritraClient();
            isLoading = true;

            // Shows a placeholder item while loading. showMessagePage always removes it; for a task
            // cancelled in onStop, onStop calls it.
            messagePager.addPlaceholder();
            if (activity instanceof FragmentHolderActivity && activity != null)
                ((FragmentHolderActivity) activity).setProgressVisible(true);
            else showProgress(true);
            // Example: after page 1 loads, nextPage is 2, so page becomes 2; once the end is
            // found, nextPage is -1 and page keeps its value.
            if (nextPage > 0) {
                page = nextPage;
            }
           // Kept disabled while loading; showMessagePage enables it again unless the task was
           // cancelled or page 1 came back empty.
           createButton.setEnabled(false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchMessagePage((String[]) objects);
        }

        protected MessageCategory fetchMessagePage(String... params) {
             // Trace: the first load has page 1 and loadedPage 0, so it fetches; success sets
             // loadedPage 1 and nextPage 2, and the next load has page 2, which differs from 1.
             // When page equals loadedPage nothing is requested, and a fresh task's pageResult is
             // null.
             if (page != loadedPage) {
                // A cached response for this collection page is used before the network
                for (String key : cachedKeys
                        ) {
                    // A cache hit counts only if it holds at least one message. Otherwise the loop
                    // keeps looking, and the network is asked if no key matches.
                    if (key.contains("GetAllMappedMessages" + collectionId + "page" + page + "_")) {
                        JsonFileReader reader = new JsonFileReader();
                        pageResult = (MessageCategory) reader.readJsonFile(MessageCategory.class, key);
                        if (pageResult != null && pageResult.getMessages() != null && pageResult.getMessages().size() > 0) {
                            return pageResult;
                        }
                    }
                }

                try {
                    // If the call throws, the error is only printed and pageResult is returned as
                    // it stands: null, or a cached page that had no messages.
                    pageResult = service.getAllMappedMessages(String.valueOf(collectionId), String.valueOf(page));
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return pageResult;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread; a cancelled task never gets here.
            showMessagePage((MessageCategory) o);

        }


        /**
         * Placeholder removal, hiding the progress indicator and clearing isLoading happen on
         * every call; the cancellation check decides whether counters, lists and buttons change.
         */
        protected void showMessagePage(MessageCategory result) {
            super.onPostExecute(result);
            messagePager.removePlaceholder();

            if (activity instanceof FragmentHolderActivity && activity != null)
                ((FragmentHolderActivity) activity).setProgressVisible(false);
            else showProgress(false);
            if (!messagesTask.isCancelled()) {
                createButton.setEnabled(true);
                // Recorded before the contents are checked; the empty-page-1 branch below rolls it
                // back to 0.
                loadedPage = page;
                if (result != null && result.ecards != null && result.ecards.size() > 0) {
                    cards = new ArrayList<>(result.ecards);
                    cardAdapter.setItems(cards);
                    // Cards and cardCategoryId are replaced only when the page brings a non-empty
                    // ecards list. Otherwise the earlier cards stay.
                    cardCategoryId = result.categoryId;
                }
                if (result != null && result.getMessages() != null && result.getMessages().size() > 0) {

                    messages = new ArrayList<>(result.getMessages());
                    nextPage = page + 1;
                    if (messagePager != null) {
                        // Page 1 replaces the list and jumps to the requested position; later
                        // pages are appended, so the current item stays.
                        if (page == 1) {
                            messagePager.setMessages(messages);
                            pager.setCurrentItem(position, true);

                        } else {
                            messagePager.addMessages(messages);

                        }
                        rightArrow.setVisibility(View.VISIBLE);
                    }

                } else {

                    // Example: an empty page 1 leaves loadedPage 0 and nextPage 1 and shows the
                    // error view, so onRefresh asks for page 1 again. An empty page 3 leaves
                    // loadedPage 3 and nextPage -1, so later fetches keep page 3 and send no
                    // request.
                    if (page == 1) {
                        loadedPage = page - 1;
                        createButton.setEnabled(false);
                        errorViewHolder.showError(null);
                    } else {
                        reachedEnd = true;
                        nextPage = -1;

                    }

                }
            }
            // Cleared on every path, including cancellation, so a later scroll, refresh or onStart
            // can start a fetch.
            isLoading = false;
        }
    }

    /**
     * Fallback indicator used when the host is not a FragmentHolderActivity; progressBar is null
     * before onViewCreated.
     */
    void showProgress(boolean show) {
        if (progressBar != null)
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * Takes the text of the message at the pager's current item and the template selected in the
     * card list, then opens the editor with cardCategoryId and collectionId; with no template
     * selected only a toast appears.
     */
    public void createCard() {


        String cardText = "";

        if (pager != null && messagePager != null) {
            Message message = messagePager.getMessage(pager.getCurrentItem());
            cardText = message.text;

        }
        Template currentCard = null;
        if(cardRecycler!=null && cardAdapter!=null)
        currentCard = cardAdapter.getSelectedItem();



        if (currentCard!=null) {

            Category category = new Category();

            if (cards !=null)
                category.templates = new ArrayList<>(cards);


            Logger.log(logTag, "Launching Editor");

            Utils.openEditorForItem(activity, currentCard,  cardText, cardCategoryId,collectionId, false);
        } else

            ToastHelper.showShortToast("Select a card");
    }


    @Override
    public void onStart() {
        super.onStart();
        // The fetch that onStop cut off runs again, unless onViewCreated has started one.
        if (fetchStopped && !isLoading) {
            messagesTask = new MessagesFetchTask();
            messagesTask.execute(new String[0]);
        }
        fetchStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (messagesTask != null) {
            // A cancelled task skips onPostExecute, so showMessagePage (which then skips its
            // updates) takes the placeholder and progress away here.
            fetchStopped = isLoading;
            messagesTask.cancel(true);
            if (fetchStopped)
                messagesTask.showMessagePage(null);
        }

    }

    /**
     * Missing keys leave collectionId, position and isStatus as they were (0, 0 and false on a new
     * fragment), while the paging counters are always reset.
     */
    void readArguments(Bundle args) {
        loadedPage = 0;
        page = 1;
        nextPage = 1;
        if (args != null) {
            if (args.containsKey("Collection_id")) {
                collectionId = args.getInt("Collection_id");
                Utils.log(logTag, "Fetched Collection id  = " + collectionId);
            }
            if (args.containsKey("Position")) {
                position = args.getInt("Position");

            }
            if (args.containsKey("IsStatus"))
                isStatus = args.getBoolean("IsStatus");
        }

    }

    /**
     * Must be called before onViewCreated for the main-page margin there to apply.
     */
    public void markMainPage() {
        isMainPage = true;
    }


    /**
     * Loads the template list for one category id, cache first and then network, and replaces the
     * card list with it.
     */
    private class TemplateFetchTask extends AsyncTask {
        List<String> cachedKeys;
        int templateId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cachedKeys = CacheManager.getInstance().listCacheFiles();
            if (activity instanceof FragmentHolderActivity && activity != null)
                ((FragmentHolderActivity) activity).setProgressVisible(true);
            else showProgress(true);
        }

        private SearchResults response;


        private List<Template> templates;

        /**
         * Receives category.recordId from openMessage.
         */
        TemplateFetchTask(int templateId) {
            this.templateId = templateId;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchTemplates((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {

            showTemplates((List<Template>) o);
        }

        protected List<Template> fetchTemplates(String... names) {

            GarritraClient service = new GarritraClient();

            // A cached response for this template set is used before the network
            for (String key : cachedKeys
                    ) {

                if (key.contains("GetTemplateData" + templateId + "_")) {
                    JsonFileReader reader = new JsonFileReader();

                    response = (SearchResults) reader.readJsonFile(SearchResults.class, key);
                    // Unlike the message cache, any parsed response counts here, even one whose
                    // results are empty.
                    if (response != null) {
                        templates = response.results;
                        return templates;
                    }
                }
            }

            try {
                // On an exception templates stays null, and showTemplates then shows the failure
                // toast.
                templates = service.getTemplateData(String.valueOf(templateId));
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            return templates;
        }

        protected void showTemplates(List<Template> response) {

            super.onPostExecute(response);
            if (activity instanceof FragmentHolderActivity && activity != null)
                ((FragmentHolderActivity) activity).setProgressVisible(false);
            else showProgress(false);
            // Any non-null list, even an empty one, replaces the card list; cardCategoryId is left
            // as it was.
            if (response != null) {
                cardAdapter.setItems(response);
                cards = new ArrayList<>(response);
            } else {
                ToastHelper.showShortToast("Could not fetch Data");

            }
        }

    }


    /**
     * Lists the Status or ECards categories from the repository; row clicks come back through
     * onClick(Object) because this fragment is passed as the listener. The popup is kept in
     * popupWindow so openMessage can dismiss it.
     */
    void showMorePopup() {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final View popup = inflater.inflate(R.layout.popup_window_layout, null, false);
        popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView recycler = (RecyclerView) popup.findViewById(R.id.popup_recycler);
        List<Category> items = new ArrayList<>();
        items.addAll(repository.getCategories((isStatus) ? CollectionType.Status.value : CollectionType.ECards.value));

        EcardsAdapter adapter = new EcardsAdapter(activity, items, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);


        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new DividerItemDecoration(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.divider)));


        // Outside-touchable and focusable, with a background set, so a tap outside the popup
        // closes it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // setElevation is only available from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(20.0f);
        }

        // rootView is set in onViewCreated; the popup's top-left corner is placed at the left and
        // bottom edges returned for moreContainer.
        if (rootView != null) {
            Rect bounds = ContentLoader.getViewBounds(moreContainer);

            popupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, bounds.left, bounds.bottom);
        } else {

            popupWindow.showAsDropDown(moreContainer, -moreContainer.getWidth() - popup.getWidth(), -moreContainer.getHeight() - popup.getHeight(), Gravity.TOP | Gravity.START);
        }

    }

    /**
     * Called by ErrorViewHolder's retry; after an empty page 1 the counters still point at page 1,
     * so that page is requested again.
     */
    @Override
    public void onRefresh() {

        errorViewHolder.showContent();
        messagesTask = new MessagesFetchTask();
        messagesTask.execute(new String[0]);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_card:
                createCard();
                break;
            case R.id.more_container:
                if (repository!=null)
                    showMorePopup();
        }

    }

    @Override
    public void onClick(Object o) {

        if (o instanceof Category)
            openMessage((Category) o);
    }
}
