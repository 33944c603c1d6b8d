/*
 * Shows stored notifications newest first and lets the user delete one by swiping it left. On
 * attach, rows are read from NotificationDatabaseHelper into the notifications list, and the list
 * is reversed. The unread count in preferences is then reset, and the main activity's navigation
 * menu is reloaded if that activity is still reachable. When the view is created, the same list is
 * handed to NotificationAdapter, the empty message is shown or hidden from its size, and an
 * ItemTouchHelper is attached. A left swipe deletes the row from the database and from the
 * adapter, while onChildDraw paints a red strip with a delete icon under the sliding item.
 */
package in.garritra.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.Activities.MainActivity;
import in.garritra.Helpers.PreferenceHelper;
import in.garritra.R;
import in.garritra.adapters.NotificationAdapter;
import in.garritra.database.NotificationDatabaseHelper;
import in.garritra.enums.EdgeMode;
import in.garritra.models.NotificationItem;
import in.garritra.utils.EdgeSpacingDecoration;
import in.garritra.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationFragment extends Fragment {

    /**
     * Filled once in onAttach and handed to the adapter. Adapter positions from the swipe callback
     * are used as indexes into it.
     */
    List<NotificationItem> notifications = new ArrayList<>();
    NotificationDatabaseHelper dbHelper;
    PreferenceHelper preferenceHelper;
    RecyclerView recycler;
    NotificationAdapter adapter;
    private static String logTag = "NotificationFragment";
    private Activity activity;
    private TextView emptyView;

    /**
     * One Paint reused for every swipe frame, both for the red background and for the icon bitmap.
     */
    private Paint paint = new Paint();

    private void attachSwipeToDelete() {
        // No drag directions (0) and only left swipes are allowed, so onMove never reorders
        // anything and returns false.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recycler, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The item at this position is deleted from the database first, and the adapter
                // removal comes after it, so the lookup still sees the row.
                int position = viewHolder.getAdapterPosition();
                if (swipeDir == ItemTouchHelper.LEFT) {
                    Utils.log(logTag, "Size : " + String.valueOf(notifications.size()));
                    dbHelper.deleteNotification(notifications.get(position));

                    adapter.removeItem(position);

                }
            }

            @Override
            public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float xPos, float yPos, int actionState, boolean isActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View item = viewHolder.itemView;
                    // The icon square and its margins are each a third of the row height. For a 90
                    // px row, width is 30, so the icon spans from 60 to 30 px left of the right
                    // edge, inset 30 px from the top and the bottom.
                    float height = (float) item.getBottom() - (float) item.getTop();
                    float width = height / 3;
                    // xPos is zero or negative during a left swipe. The red rectangle runs from
                    // the right edge back by the swipe distance, so it grows as the row slides.
                    if (!(xPos > 0)) {
                        paint.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF((float) item.getRight() + xPos, (float) item.getTop(), (float) item.getRight(), (float) item.getBottom());
                        canvas.drawRect(background, paint);
                        Drawable dr = ContextCompat.getDrawable(getContext(), R.drawable.ic_delete_white);
                        // The drawable is rendered at its intrinsic size into a bitmap, which
                        // drawBitmap then scales into icon_dest.
                        Bitmap b = Bitmap.createBitmap(dr.getIntrinsicWidth(), dr.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        // render the delete icon into the bitmap
                        Canvas iconCanvas = new Canvas(b);
                        dr.setBounds(0, 0, iconCanvas.getWidth(), iconCanvas.getHeight());
                        dr.draw(iconCanvas);
                        RectF icon_dest = new RectF((float) item.getRight() - 2 * width, (float) item.getTop() + width, (float) item.getRight() - width, (float) item.getBottom() - width);
                        canvas.drawBitmap(b, null, icon_dest, paint);
                    }
                }
                // The default drawing, which moves the row by xPos, runs after the background so
                // the row is painted on top of it.
                super.onChildDraw(canvas, recyclerView, viewHolder, xPos, yPos, actionState, isActive);
            }
        };
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recycler);
    }

    public NotificationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity is assigned in onAttach, which runs before onCreateView, so this check already
        // sees the host.
        if (activity instanceof FragmentHolderActivity) {
            ((FragmentHolderActivity) activity).setProgressVisible(false);
        }
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        recycler = view.findViewById(R.id.notification_recycler);
        emptyView = view.findViewById(R.id.notification_no_data);
        // These padding values are raw pixels, not dp.
        recycler.setPadding(8, 5, 8, 5);
        adapter = new NotificationAdapter(getContext(), notifications);
        // Empty-message visibility is decided only here, from the list as it was loaded at attach
        // time.
        if (notifications != null && notifications.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        Utils.log(logTag, "size : " + String.valueOf(notifications.size()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        EdgeSpacingDecoration spacingDecoration = new EdgeSpacingDecoration(getContext(), R.dimen.Dimen_0DP, R.dimen.Dimen_30DP, R.dimen.Dimen_0DP, R.dimen.Dimen_0DP, EdgeMode.ALL);
        recycler.addItemDecoration(spacingDecoration);
        recycler.setAdapter(adapter);
        attachSwipeToDelete();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        dbHelper = new NotificationDatabaseHelper(context);
        // Columns are read by index: 0 title, 1 content, 2 id, 3 type and 4 date. The reads depend
        // on getNotifications returning its columns in that order.
        Cursor cursor = dbHelper.getNotifications();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    NotificationItem current = new NotificationItem();
                    current.setTitle(cursor.getString(0));
                    current.setContent(cursor.getString(1));
                    current.setNotificationId(cursor.getInt(2));
                    current.setType(cursor.getInt(3));
                    Utils.log(logTag, "notificationDate : " + cursor.getString(4));
                    Utils.log(logTag, "notificationID : " + String.valueOf(cursor.getInt(2)));
                    current.setDate(cursor.getString(4));
                    notifications.add(current);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Newest first: reversed once as the rows are read, not on each view creation.
        Collections.reverse(notifications);
        // Opening this screen resets the notification count, and the menu is rebuilt afterwards so
        // it reads the reset value.
        preferenceHelper = new PreferenceHelper();
        preferenceHelper.resetNotificationCount();
        // instance.get() can return null even when instance itself is set, so both checks are
        // needed before calling into the activity.
        if(MainActivity.instance!=null&&MainActivity.instance.get()!=null){
            MainActivity.instance.get().loadNavigationMenu();
        }
    }

}
